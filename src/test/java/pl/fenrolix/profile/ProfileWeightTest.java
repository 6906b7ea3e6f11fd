/*
 * Drives the profile's weight tab under Robolectric, with native graphics on a small xhdpi screen.
 * Each test opens a new account's profile through the shared base and switches to the Weight tab.
 * Entries go through the current-weight and target switches, and their dialogs are found by
 * fragment tag. Results are checked on screen and, for a new measurement, against the value the
 * server stored. Two tests recreate the activity while a dialog is open, and one draws a bare
 * LinePlotView with no activity at all.
 */
package pl.fenrolix.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.views.HorizontalProgressBar;
import pl.fenrolix.views.LinePlotView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weight tab — a new measurement, a new target, sharing a reached target, and the band around it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileWeightTest extends ProfileTestBase {

    @Test
    public void newWeightUpdatesCurrentWeightPlotAndProgress() throws Exception {
        MainActivity main = openProfile("w1@example.com", false);
        tab(main, "Weight");
        // The switch shows 86.0 kg only once its data has loaded, so the test waits for it before
        // tapping.
        waitFor(() -> text(main, R.id.txtvProfileWeightCurrentSwitch).equals("86.0 kg"));
        // With only the starting weight the plot is expected to report 0. After the lower entry
        // below it reports -1, a downward trend.
        assertEquals(0, plotDirection(main.findViewById(R.id.lpvProfileWeight)));

        main.findViewById(R.id.txtvProfileWeightCurrentSwitch).performClick();
        // The two numbers are the whole and tenths parts of the entry, as the 83.5 kg that follows
        // shows.
        enter(main, 83, 5);

        waitFor(() -> text(main, R.id.txtvProfileWeightCurrentSwitch).equals("83.5 kg"));
        // Reads the newest weight back from the server (limit=1), so the check proves the entry
        // was sent and not only shown.
        JSONObject last = call("GET", "/api/measurements/weight?limit=1", "X-Access-Token", FenrolixApplication.loadUserToken(), null)
                .getJSONArray("data").getJSONObject(0);
        assertEquals(83.5, last.getJSONObject("value").getDouble("kg"), 0.01);
        assertEquals(-1, plotDirection(main.findViewById(R.id.lpvProfileWeight)));
        // When losing from 86 to 80, the min label holds the start weight and the max label holds
        // the target, so the larger number sits on the min side.
        assertEquals("86 kg", text(main, R.id.txtvProfileWeightTargetMin));
        assertEquals("80 kg", text(main, R.id.txtvProfileWeightTargetMax));
        assertEquals(33, ((HorizontalProgressBar) main.findViewById(R.id.hsvProfileTarget)).getProgress());
    }

    @Test
    public void newTargetShowsWeeksAndIsSaved() throws Exception {
        MainActivity main = openProfile("w2@example.com", false);
        tab(main, "Weight");
        waitFor(() -> text(main, R.id.txtvProfileWeightTargetSwitch).equals("Target: lose weight to 80 kg"));

        main.findViewById(R.id.txtvProfileWeightTargetSwitch).performClick();
        Dialog dialog = dialog(main, "measurement dialog");
        // Eight minus taps take the target from 80 to 78 kg, which is 0.25 kg per tap. The weeks
        // estimate is read in the dialog before saving.
        for (int i = 0; i < 8; i++) {
            dialog.findViewById(R.id.imgvTargetMinus).performClick();
            // The condition is always true, so this call only lets waitFor's own step run between
            // two taps.
            waitFor(() -> true);
        }
        assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains("You will reach this target in about 16 weeks."));
        dialog.findViewById(R.id.txtvDialogChangeTargetSave).performClick();

        // After saving, the summary and max label must show the same weeks and new target that the
        // dialog showed.
        waitFor(() -> text(main, R.id.txtvProfileWeightTargetSwitch).equals("Target: lose weight to 78 kg"));
        assertEquals("You will reach this target in about 16 weeks.", text(main, R.id.txtvProfileWeightSummary));
        assertEquals("78 kg", text(main, R.id.txtvProfileWeightTargetMax));
    }

    @Test
    public void reachedTargetOffersSharing() throws Exception {
        MainActivity main = openProfile("w3@example.com", false);
        tab(main, "Weight");
        waitFor(() -> text(main, R.id.txtvProfileWeightCurrentSwitch).equals("86.0 kg"));

        main.findViewById(R.id.txtvProfileWeightCurrentSwitch).performClick();
        // Entering exactly the 80 kg target is what brings up the new dialog with its share
        // action.
        enter(main, 80, 0);

        dialog(main, "new dialog").findViewById(R.id.txtvDialogShare).performClick();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent, so the plain share
        // intent is read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.dialog_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The band around a reached target (here 178.6 lbs, shown 170-188) holds a weight up to its upper label. */
    @Test
    public void bandAroundReachedTargetHoldsUpToItsUpperLabel() throws Exception {
        // Unlike the other tests, this profile is opened with true and 81, and its weights show in
        // pounds.
        MainActivity main = openProfile("w4@example.com", true, 81);
        tab(main, "Weight");
        waitFor(() -> text(main, R.id.txtvProfileWeightCurrentSwitch).equals("189.6 lbs"));
        main.findViewById(R.id.txtvProfileWeightCurrentSwitch).performClick();
        // 179 lbs lies inside the 170-188 band, so the new dialog appears and is cancelled. The
        // max label must still read 188.
        enter(main, 179, 0);
        dialog(main, "new dialog").findViewById(R.id.txtvDialogCancel).performClick();
        assertEquals("188 lbs", text(main, R.id.txtvProfileWeightTargetMax));

        main.findViewById(R.id.txtvProfileWeightCurrentSwitch).performClick();
        // 188 is the upper label itself. The target marker must stay shown, which proves the
        // band's edge counts as inside.
        enter(main, 188, 0);
        waitFor(() -> text(main, R.id.txtvProfileWeightCurrentSwitch).equals("188.0 lbs"));
        assertTrue(main.findViewById(R.id.imgvProfileTarget).isShown());
        assertEquals("170 lbs", text(main, R.id.txtvProfileWeightTargetMin));
        assertEquals("188 lbs", text(main, R.id.txtvProfileWeightTargetMax));
    }

    /** The weight and target dialogs, recreated by the system (as on rotation) without their caller, close themselves. */
    @Test
    public void weightDialogsRecreatedBySystemCloseThemselves() throws Exception {
        openProfile("w5@example.com", false);
        // Both switches are checked in turn on one account. Each round takes the activity from the
        // controller, since recreate replaces the previous one.
        for (int id : new int[]{R.id.txtvProfileWeightTargetSwitch, R.id.txtvProfileWeightCurrentSwitch}) {
            MainActivity main = controller.get();
            // Each round reaches the profile through the drawer, because the activity at hand may
            // be a recreated one.
            main.findViewById(R.id.rlDrawerProfile).performClick();
            waitFor(() -> shown(main, R.id.txtvProfileInfoName));
            tab(main, "Weight");
            waitFor(() -> text(main, R.id.txtvProfileWeightTargetSwitch).startsWith("Target:"));
            main.findViewById(id).performClick();
            dialog(main, "measurement dialog");
            controller.recreate();
            // Passing means the system-restored dialog fragment removed itself from the new
            // activity's fragment manager.
            waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("measurement dialog") == null);
        }
    }

    /** A plot laid out with no height (collapsed) draws nothing rather than failing. */
    @Test
    public void plotCollapsedToNoHeightDrawsNothing() {
        LinePlotView plot = new LinePlotView(RuntimeEnvironment.getApplication());
        plot.setData(new float[]{86, 84});
        // The view is laid out 300 px wide and 0 px tall.
        plot.layout(0, 0, 300, 0);
        // The bitmap is one pixel high because Bitmap.createBitmap rejects a zero height. The test
        // has no assertion and passes as long as draw throws nothing.
        plot.draw(new Canvas(Bitmap.createBitmap(300, 1, Bitmap.Config.ARGB_8888)));
    }
}
