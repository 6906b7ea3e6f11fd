package pl.fenrolix.dashboard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.adapters.DashboardItem;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.ItemDone;
import pl.fenrolix.utils.DateUtils;

/** Dashboard-area helpers: an account whose day began a few minutes ago, its dashboard, rows and cards. */
abstract class DashboardTestBase extends AppTestBase {

    /**
     * Set by account() and used by every call helper; each new account replaces it.
     */
    static String token;

    /**
     * A new free account whose wake-up (weekdays and weekends alike) was up to ten minutes ago, so that
     * breakfast is due now and the rest of the day lies ahead; logged in through the app.
     */
    static void account(String email) throws Exception {
        // Before 00:10 (600 s after midnight) it uses midnight, because subtracting ten minutes
        // would wrap to the previous evening. substring keeps HH:mm, so 08:42:17.123 becomes
        // "08:32".
        LocalTime now = LocalTime.now();
        account(email, (now.toSecondOfDay() < 600 ? LocalTime.MIDNIGHT : now.minusMinutes(10)).toString().substring(0, 5));
    }

    /** A new free account with the wake-up time (HH:mm, weekdays and weekends alike), logged in through the app. */
    static void account(String email, String wake) throws Exception {
        createAccount(email, "secret12");
        // The JSON is built by concatenation, so the email must hold no quotes or backslashes.
        token = call("POST", "/api/login/password", null, null, "{\"email\":\"" + email + "\",\"password\":\"secret12\"}")
                .getJSONObject("data").getString("X-Access-Token");
        call("PUT", "/api/user/settings", "X-Access-Token", token,
                "{\"wake_up_time_monday\":\"" + wake + "\",\"wake_up_time_saturday\":\"" + wake + "\"}");
        logIn(email, "secret12");
        FenrolixApplication.saveToSettings("guide_dashboard", "true");
    }

    /** The main screen, once its dashboard shows the day. */
    static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Workout row is the sign that the day has loaded.
        settle(() -> row(main, "Workout") != null);
        return main;
    }

    static MainActivity openDashboard(String email) throws Exception {
        account(email);
        return open();
    }

    /** The test's own call, as from another device: today gets the default plan. */
    static void assignToday() throws Exception {
        call("PUT", "/api/scenarios/current_day", "X-Access-Token", token, "{\"scenario_id\":1}");
    }

    /** The test's own call, as from another device: today's meal with the label recorded with the status. */
    static void eaten(String label, String status) throws Exception {
        call("PUT", "/api/meals/current_day/meal_status", "X-Access-Token", token,
                "{\"meal_label\":\"" + label + "\",\"meal_status\":\"" + status + "\"}");
    }

    /** Runs the app's threads, animations included, until the condition holds. */
    static void settle(Callable<Boolean> condition) {
        waitFor(() -> {
            // Each poll runs 100 ms of main-looper work and then checks. Once the condition holds,
            // up to 3 more seconds run, so settle(() -> true) just drains pending work and
            // animations.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** The list row whose name is the text, scrolled into view; null while the day has no such row. */
    static View row(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.lvDashboard);
        // The list or its adapter may not exist while the dashboard loads; null lets callers keep
        // polling.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DashboardItem) list.getAdapter().getItem(i)).getName())) {
                // Only laid-out positions have child views, so an off-screen row is scrolled in
                // first. The child index is relative to the first visible position.
                if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
                    list.setSelection(i);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                }
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** Taps the row (selects it) and returns it once laid out again. */
    static View choose(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.lvDashboard);
        View row = row(main, name);
        // The row must exist; a null row throws here.
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle(() -> true);
        // Fetched again because the tap can lay the rows out anew.
        return row(main, name);
    }

    /** The shown texts of the row. */
    static List<String> texts(View view) {
        // A null view gives an empty list, so contains checks fail as plain assertions.
        return view == null ? new ArrayList<String>() : shownTexts(view);
    }

    /** Shows the page of the chosen row's pager; returns the row. */
    static View page(MainActivity main, String name, int page) {
        ((ViewPager) row(main, name).findViewById(R.id.pagerMeal)).setCurrentItem(page, false);
        settle(() -> true);
        // Fetched again after the page change has settled.
        return row(main, name);
    }

    /** The card on the shown page of the row's pager. */
    static View card(View row) {
        // Returns the first touchable rlContent in the pager, or null if there is none.
        for (View view : row.findViewById(R.id.pagerMeal).getTouchables()) {
            if (view.getId() == R.id.rlContent) {
                return view;
            }
        }
        return null;
    }

    /** Taps the row's action button (Eaten, Done or Swap) and waits for the reload. */
    static void press(MainActivity main, String name) {
        row(main, name).findViewById(R.id.btnDashboardItemFuture).performClick();
        settle(() -> !shownProgress());
    }

    static boolean shownProgress() {
        // Only the latest dialog is checked; an older progress dialog behind a newer dialog is not
        // seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Today's meal slot with the label, as the backend keeps it. */
    static JSONObject slot(String label) throws Exception {
        JSONArray meals = call("GET", "/api/scenarios/current_day", "X-Access-Token", token, null)
                .getJSONObject("data").getJSONObject("scenario").getJSONArray("meals");
        for (int i = 0; i < meals.length(); i++) {
            if (meals.getJSONObject(i).getString("meal_label").equals(label)) {
                return meals.getJSONObject(i);
            }
        }
        // null when today has no slot with that label.
        return null;
    }

    /** The item types in today's local done-items table. */
    static List<String> doneToday() {
        List<String> types = new ArrayList<>();
        // Reads the entries for today's date as the app's DateUtils gives it.
        for (ItemDone item : DatabaseManager.getInstance().getItemsDoneForDay(DateUtils.getCurrentDate())) {
            types.add(item.getType());
        }
        return types;
    }

    static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        // isShown also requires every ancestor to be visible.
        return view != null && view.isShown();
    }
}
