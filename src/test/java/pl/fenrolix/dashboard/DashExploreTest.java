package pl.fenrolix.dashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashExploreTest extends AppTestBase {
    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        createAccountAndLogIn("dash@example.com");
        FenrolixApplication.saveToSettings("guide_dashboard", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100; i++) { Thread.sleep(50); waitFor(() -> true); }
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " " + (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        System.out.println("DASH " + shownTexts(main.getWindow().getDecorView()));
        screenshot(main, "dash");
    }
}
