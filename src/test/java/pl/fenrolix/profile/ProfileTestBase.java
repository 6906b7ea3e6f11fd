package pl.fenrolix.profile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

/** Profile-area helpers: an account's profile opened from the drawer, its tabs, dialogs and plots. */
abstract class ProfileTestBase extends AppTestBase {

    /** The controller of the main screen openProfile opened, to recreate it as the system does. */
    static ActivityController<MainActivity> controller;

    /** A new account (86 kg, 180 cm, target 80 kg) whose profile is opened from the drawer. */
    static MainActivity openProfile(String email, boolean imperial) throws Exception {
        return openProfile(email, imperial, 80);
    }

    /** As above with another target (set in kg), in imperial units if asked. */
    static MainActivity openProfile(String email, boolean imperial, int targetKg) throws Exception {
        // The token from this login sets up the account on the backend before the app itself logs
        // in.
        createAccount(email, "secret12");
        String token = call("POST", "/api/login/password", null, null, "{\"email\":\"" + email + "\",\"password\":\"secret12\"}")
                .getJSONObject("data").getString("X-Access-Token");
        // Set before the app logs in, so the app's first load already sees this target.
        call("PUT", "/api/user/target_weight", "X-Access-Token", token, "{\"value\":{\"kg\":" + targetKg + "}}");
        if (imperial) {
            // Both unit settings are changed, for body values and for measurements.
            call("PUT", "/api/user/settings", "X-Access-Token", token, "{\"units\":\"imperial\",\"measurement_units\":\"imperial\"}");
        }
        logIn(email, "secret12");
        // Saved before the activity is set up, so its first setup already reads them.
        FenrolixApplication.saveToSettings("guide_dashboard", "true");
        FenrolixApplication.saveToSettings("guide_profile", "true");
        // Kept in the static field so tests can recreate this same screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rlDrawerProfile).performClick();
        waitFor(() -> shown(main, R.id.txtvProfileInfoName));
        return main;
    }

    static boolean shown(MainActivity main, int id) {
        View view = main.findViewById(id);
        return view != null && view.isShown();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the tab with the given title. */
    static void tab(MainActivity main, String title) {
        // The strip's first child holds one text view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Case is ignored, since tab titles may be shown upper case.
            if (((TextView) strip.getChildAt(i)).getText().toString().equalsIgnoreCase(title)) {
                strip.getChildAt(i).performClick();
            }
        }
        waitFor(() -> true);
    }

    /** The shown dialog of the dialog fragment with the tag. */
    static Dialog dialog(MainActivity main, String tag) {
        // The dialog fragment is added asynchronously after the tap.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Picks a value in the measurement dialog (whole part on the first wheel, tenths on the second) and saves it. */
    static void enter(MainActivity main, int whole, int tenths) {
        Dialog dialog = dialog(main, "measurement dialog");
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        // The whole-number wheel uses displayed labels, so its value is an index: labels "30",
        // "31", "32" put 32 at index 2.
        for (int i = 0; i <= picker.getMaxValue(); i++) {
            if (picker.getDisplayedValues()[i].equals(String.valueOf(whole))) {
                picker.setValue(i);
            }
        }
        ((NumberPicker) dialog.findViewById(R.id.numberPicker2)).setValue(tenths);
        dialog.findViewById(R.id.txtvDialogChangePortionSave).performClick();
    }

    /** How the drawn plot line runs from its left end to its right end: 1 up, -1 down, 0 flat; fails if nothing is drawn. */
    static int plotDirection(View plot) {
        Bitmap bitmap = Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888);
        plot.draw(new Canvas(bitmap));
        // Columns at 5% and 95% of the width stay off the plot's edges: a 400 px plot is sampled
        // at x 20 and 380.
        int left = lineY(bitmap, bitmap.getWidth() / 20), right = lineY(bitmap, bitmap.getWidth() * 19 / 20);
        if (left < 0 || right < 0) {
            throw new AssertionError("no plot line drawn");
        }
        // Y grows downward, so a left end at y 120 and a right end at y 80 is a rising line: 1.
        return Integer.signum(left - right);
    }

    private static int lineY(Bitmap bitmap, int x) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // The first pixel from the top with alpha over 128 counts, so faint pixels are passed
            // over.
            if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                return y;
            }
        }
        return -1;
    }
}
