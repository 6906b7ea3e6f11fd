package pl.fenrolix.dashboard;

import android.view.View;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.rey.material.widget.Slider;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashExploreTest extends DashboardTestBase {
    @Test
    public void explore() throws Exception {
        MainActivity main = openDashboard("dash@example.com");
        View bf = page(main, "Breakfast", 2);
        card(bf).performClick();
        System.out.println("STARTED " + shadowOf(main).getNextStartedActivity());
        bf = page(main, "Breakfast", 1);
        card(bf).performClick();
        System.out.println("STARTED " + shadowOf(main).getNextStartedActivity());
        View w = choose(main, "Wake up");
        System.out.println("WAKE " + texts(w));
        w.findViewById(R.id.btnDashboardWakeUp).performClick();
        settle(() -> true);
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        System.out.println("DIALOG " + d + " " + texts(d.getDialog().getWindow().getDecorView()));
        ((Slider) d.getDialog().findViewById(R.id.sbTarget)).setValue(30, false);
        System.out.println("DIALOG " + texts(d.getDialog().getWindow().getDecorView()));
        d.getDialog().findViewById(R.id.txtvDialogChangeTargetSave).performClick();
        settle(() -> !shownProgress());
        System.out.println("DASH " + shownTexts(main.getWindow().getDecorView()));
        System.out.println("DAY " + call("GET", "/api/scenarios/current_day", "X-Access-Token", token, null));
        screenshot(main, "wake");
        main.findViewById(R.id.txtvDashboardDay2).performClick();
        settle(() -> true);
        System.out.println("DAY2 " + shownTexts(main.getWindow().getDecorView()));
        screenshot(main, "day2");
    }
}
