package pl.fenrolix.settings;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreW10 extends AppTestBase {

    @Test
    public void explore() throws Exception {
        createAccountAndLogIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        Thread.sleep(1500);
        waitFor(() -> true);
        main.findViewById(R.id.rlDrawerSettings).performClick();
        waitFor(() -> main.findViewById(R.id.lvSettingsList) != null);
        screenshot(main, "w10-list");
        System.out.println("LIST " + shownTexts(main.getWindow().getDecorView()));
        String[] rows = {"Account", "Subscription", "Language", "Units", "Notifications", "Wake-up"};
        for (int i = 0; i < 6; i++) {
            ListView lv = (ListView) main.findViewById(R.id.lvSettingsList);
            shadowOf(lv).performItemClick(i);
            waitFor(() -> true);
            Thread.sleep(1000);
            waitFor(() -> true);
            screenshot(main, "w10-row" + i);
            System.out.println("ROW" + i + " " + shownTexts(main.getWindow().getDecorView()));
            main.onBackPressed();
            waitFor(() -> true);
        }
    }
}
