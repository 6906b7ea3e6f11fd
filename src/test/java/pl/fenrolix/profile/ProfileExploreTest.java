package pl.fenrolix.profile;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileExploreTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        createAccountAndLogIn("ann@example.com");
        FenrolixApplication.saveToSettings("guide_dashboard", "true");
        FenrolixApplication.saveToSettings("guide_profile", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        main.findViewById(R.id.rlDrawerProfile).performClick();
        View root = main.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.txtvProfileInfoAge) != null && root.findViewById(R.id.txtvProfileInfoAge).isShown());
        Thread.sleep(1500);
        waitFor(() -> true);
        System.out.println("TEXTS " + shownTexts(root));
        screenshot(main, "profile_info");
    }
}
