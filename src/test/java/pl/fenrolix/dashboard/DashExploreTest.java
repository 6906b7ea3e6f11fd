package pl.fenrolix.dashboard;

import android.view.View;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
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
        for (String l : new String[]{"breakfast", "appetizer", "lunch"}) {
            call("PUT", "/api/meals/current_day/meal_status", "X-Access-Token", token, "{\"meal_label\":\"" + l + "\",\"meal_status\":\"eaten_crisis_meal_on_time\"}");
        }
        // refusal
        View w = choose(main, "Wake up");
        w.findViewById(R.id.btnDashboardWakeUp).performClick();
        settle(() -> true);
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ((Slider) d.getDialog().findViewById(R.id.sbTarget)).setValue(30, false);
        d.getDialog().findViewById(R.id.txtvDialogChangeTargetSave).performClick();
        settle(() -> main.getSupportFragmentManager().findFragmentByTag("change dialog") != null);
        DialogFragment c = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("change dialog");
        System.out.println("CHANGE " + texts(c.getDialog().getWindow().getDecorView()) + " progress " + shownProgress());
        c.getDialog().findViewById(R.id.txtvDialogMenuChangePlanOk).performClick();
        settle(() -> true);
        System.out.println("CHANGE2 " + c.getDialog() + " " + (c.getDialog() != null && c.getDialog().isShowing()));
        // share
        choose(main, "Workout");
        press(main, "Workout");
        settle(() -> main.getSupportFragmentManager().findFragmentByTag("target dialog") != null);
        DialogFragment t = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("target dialog");
        System.out.println("SHARE " + texts(t.getDialog().getWindow().getDecorView()) + " banner " + shown(main.getWindow().getDecorView(), R.id.llDashboardFenrolix));
        screenshot(main, "fenrolix");
        t.getDialog().findViewById(R.id.txtvDialogShare).performClick();
        android.content.Intent i = shadowOf(main).getNextStartedActivity();
        System.out.println("STARTED " + i + " " + i.getParcelableExtra(android.content.Intent.EXTRA_INTENT) + " " + ((android.content.Intent) i.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getExtras());
        // drawer
        main.findViewById(R.id.rlDrawerShoppingList).performClick();
        settle(() -> true);
        System.out.println("SHOP " + main.getSupportFragmentManager().getFragments() );
        main.findViewById(R.id.rlDrawerCalendar).performClick();
        settle(() -> true);
        System.out.println("CAL " + main.getSupportFragmentManager().findFragmentById(R.id.container));
        System.out.println("DRAWER " + shownTexts(main.findViewById(R.id.svDrawer)) + " " + main.findViewById(R.id.imgvDrawerDietLock).getVisibility() + " " + main.findViewById(R.id.llDrawerPremium).getVisibility());
    }
}
