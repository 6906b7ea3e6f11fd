/*
 * Robolectric tests of the profile's circumference and skin-fold tabs and of imperial units on
 * every tab, drawn with native graphics on a 360x640dp xhdpi screen so plots can be rendered into
 * bitmaps. Each test opens a new account's profile through ProfileTestBase, taps a measurement
 * tile, picks a value in the measurement dialog and waits for the tile's text. It then checks the
 * plot's direction with plotDirection and reads the stored value back from the backend through
 * lastValue. The last test recreates the main screen through the shared controller field.
 */
package pl.fenrolix.profile;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fragments.ProfileCreasesFragment;

import static org.junit.Assert.assertEquals;

/** Circumferences and skin folds (metric), and every profile tab in imperial units. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileBodyTest extends ProfileTestBase {

    @Test
    public void waistAndHipsShowInTheListAndPlot() throws Exception {
        MainActivity main = openProfile("b1@example.com", false);
        tab(main, "Circumferences");
        // An empty tile reads "Add measurement", which also shows the tab has loaded.
        waitFor(() -> text(main, R.id.txtvProfileLeftTop).equals("Add measurement"));

        main.findViewById(R.id.llProfileLeftTop).performClick();
        // Whole part 92 and tenths 5 give 92.5, shown with one decimal and "cm".
        enter(main, 92, 5);
        waitFor(() -> text(main, R.id.txtvProfileLeftTop).equals("92.5 cm"));
        // With a single value the line is expected flat.
        assertEquals(0, plotDirection(main.findViewById(R.id.linePlotLeftTop)));
        main.findViewById(R.id.llProfileLeftTop).performClick();
        enter(main, 90, 0);
        waitFor(() -> text(main, R.id.txtvProfileLeftTop).equals("90.0 cm"));
        // The second value is lower, so the line's right end sits lower on screen and
        // plotDirection gives -1.
        assertEquals(-1, plotDirection(main.findViewById(R.id.linePlotLeftTop)));

        main.findViewById(R.id.llProfileLeftBottom).performClick();
        enter(main, 101, 0);
        waitFor(() -> text(main, R.id.txtvProfileLeftBottom).equals("101.0 cm"));
        assertEquals(0, plotDirection(main.findViewById(R.id.linePlotLeftBottom)));
        // Both values are checked in the backend as well; the lower-left tile is stored under the
        // "loins" type.
        assertEquals(90.0, lastValue("waist").getDouble("cm"), 0.01);
        assertEquals(101.0, lastValue("loins").getDouble("cm"), 0.01);
    }

    @Test
    public void skinFoldsShowInTheListAndPlot() throws Exception {
        MainActivity main = openProfile("b2@example.com", false);
        tab(main, "Skinfolds");
        waitFor(() -> text(main, R.id.txtvProfileRightBottom).equals("Add measurement"));
        // The arm/chest fold label reads "Chest" for this account.
        assertEquals("Chest", text(main, R.id.txtvProfileArmThorax));

        main.findViewById(R.id.llProfileRightBottom).performClick();
        enter(main, 12, 0);
        // Folds show whole millimetres with no decimal, so whole 12 reads "12 mm".
        waitFor(() -> text(main, R.id.txtvProfileRightBottom).equals("12 mm"));
        main.findViewById(R.id.llProfileRightBottom).performClick();
        enter(main, 15, 0);
        waitFor(() -> text(main, R.id.txtvProfileRightBottom).equals("15 mm"));
        // The rise from 12 to 15 gives 1.
        assertEquals(1, plotDirection(main.findViewById(R.id.linePlotRightBottom)));

        main.findViewById(R.id.llProfileRightTop).performClick();
        enter(main, 9, 0);
        waitFor(() -> text(main, R.id.txtvProfileRightTop).equals("9 mm"));
        // The stored number equals the millimetres shown.
        assertEquals(15.0, lastValue("fat_fold_thigh").getDouble("cm"), 0.01);
        assertEquals(9.0, lastValue("fat_fold_arm_thorax").getDouble("cm"), 0.01);
    }

    @Test
    public void imperialUnitsOnEveryTab() throws Exception {
        MainActivity main = openProfile("b3@example.com", true);
        // 180 cm is about 70.9 in, so the height text starts with 5 ft and 10 whole inches.
        waitFor(() -> text(main, R.id.txtvProfileInfoHeight).startsWith("5 ft 10 in"));

        tab(main, "Weight");
        // 86 kg is about 189.6 lbs; the 80 kg target, about 176.4 lbs, is shown rounded to 176.
        waitFor(() -> text(main, R.id.txtvProfileWeightCurrentSwitch).equals("189.6 lbs"));
        assertEquals("Target: lose weight to 176 lbs", text(main, R.id.txtvProfileWeightTargetSwitch));
        main.findViewById(R.id.txtvProfileWeightCurrentSwitch).performClick();
        enter(main, 185, 0);
        waitFor(() -> text(main, R.id.txtvProfileWeightCurrentSwitch).equals("185.0 lbs"));
        // The wider 0.1 tolerance allows for rounding when converting between kilograms and
        // pounds.
        assertEquals(185.0, lastValue("weight").getDouble("lbs"), 0.1);

        tab(main, "Circumferences");
        main.findViewById(R.id.llProfileLeftTop).performClick();
        enter(main, 36, 5);
        waitFor(() -> text(main, R.id.txtvProfileLeftTop).equals("36.5 in"));
        assertEquals(36.5, lastValue("waist").getDouble("in"), 0.01);

        tab(main, "Skinfolds");
        main.findViewById(R.id.llProfileRightBottom).performClick();
        // Whole 0 and tenths 5 enter half an inch; imperial folds keep one decimal.
        enter(main, 0, 5);
        waitFor(() -> text(main, R.id.txtvProfileRightBottom).equals("0.5 in"));
        assertEquals(0.5, lastValue("fat_fold_thigh").getDouble("in"), 0.01);
        // a fold's "cm" number is millimetres to the app: 0.5 in is 12.7 mm in metric
        call("PUT", "/api/user/settings", "X-Access-Token", FenrolixApplication.loadUserToken(), "{\"measurement_units\":\"metric\"}");
        // 0.5 in × 25.4 = 12.7, read again after the backend's measurement units are switched to
        // metric.
        assertEquals(12.7, lastValue("fat_fold_thigh").getDouble("cm"), 0.01);
    }

    /** The skin-fold tab the system recreates (rotation, process restore) keeps a man's chest fold. */
    @Test
    public void recreatedSkinFoldTabKeepsTheUsersSex() throws Exception {
        MainActivity first = openProfile("b4@example.com", false);
        tab(first, "Skinfolds");
        waitFor(() -> text(first, R.id.txtvProfileArmThorax).equals("Chest"));
        // recreate() rebuilds the main activity from saved state, as the system does; its new
        // instance is used from here on.
        MainActivity main = controller.recreate().get();
        // A laid-out view pager shows the restored tabs have views to read.
        waitFor(() -> main.findViewById(R.id.view_pager).getWidth() > 0);
        int checked = 0;
        // The profile's tabs are child fragments of the fragment in the container.
        for (Fragment tab : main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            if (tab instanceof ProfileCreasesFragment) {
                checked++;
                assertEquals("Chest", ((TextView) tab.getView().findViewById(R.id.txtvProfileArmThorax)).getText().toString());
            }
        }
        // The test expects exactly two skin-fold fragment instances, and each must show "Chest".
        assertEquals(2, checked);
    }

    /**
     * Reads the first entry of data the backend returns with limit=1, which the tests treat as the
     * newest stored value of that type.
     */
    private static org.json.JSONObject lastValue(String type) throws Exception {
        return call("GET", "/api/measurements/" + type + "?limit=1", "X-Access-Token", FenrolixApplication.loadUserToken(), null)
                .getJSONArray("data").getJSONObject(0).getJSONObject("value");
    }
}
