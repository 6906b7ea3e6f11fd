package pl.fenrolix.dashboard;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.Slider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B7-B9: swapping the day's meals and workout, changing a day's wake-up time and plan, the day's result. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPlanTest extends DashboardTestBase {

    static JSONObject day(int index) throws Exception {
        return call("GET", "/api/scenarios/next_seven_days", "X-Access-Token", token, null).getJSONArray("data").getJSONObject(index);
    }

    static String name(View card) {
        return ((TextView) card.findViewById(R.id.txtvDashboardItemPastMealName)).getText().toString();
    }

    @Test
    public void mealAndWorkoutAreSwappedForOffers() throws Exception {
        MainActivity main = openDashboard("swap@example.com");
        View breakfast = page(main, "Breakfast", 3);
        settle(() -> name(card(row(main, "Breakfast"))).length() > 0);
        String offered = name(card(row(main, "Breakfast")));
        assertNotEquals(day(0).getJSONObject("meals").getJSONObject("breakfast").getString("name"), offered);
        press(main, "Breakfast");
        assertEquals(offered, day(0).getJSONObject("meals").getJSONObject("breakfast").getString("name"));
        assertEquals(offered, name(card(page(main, "Breakfast", 2))));

        choose(main, "Workout");
        page(main, "Workout", 1);
        settle(() -> name(card(row(main, "Workout"))).length() > 0);
        String activity = name(card(row(main, "Workout")));
        press(main, "Workout");
        assertEquals(activity, day(0).getJSONObject("workout").getJSONObject("activity").getString("name"));
        assertEquals(activity, name(card(page(main, "Workout", 0))));
    }

    /** Opens the wake-up dialog of the shown day and saves the time two hours from the usual one (earlier late in the day). */
    static String changeWakeUp(MainActivity main) {
        choose(main, "Wake up").findViewById(R.id.btnDashboardWakeUp).performClick();
        settle(() -> true);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        boolean later = LocalTime.now().getHour() < 12;
        ((Slider) dialog.getDialog().findViewById(R.id.sbTarget)).setValue(later ? 30 : 14, false);
        String time = ((TextView) dialog.getDialog().findViewById(R.id.txtvDialogChangeTargetCurrent)).getText().toString();
        dialog.getDialog().findViewById(R.id.txtvDialogChangeTargetSave).performClick();
        settle(() -> !shownProgress() && !dialog.isAdded());
        return time;
    }

    static String hhmm(String shown) {
        return LocalTime.parse(shown.trim(), DateTimeFormatter.ofPattern("h:mm a", Locale.US)).toString();
    }

    /** The day's lunch row shows the usual wake-up time plus the lunch offset of the plan the backend now holds. */
    static void assertLunchTime(MainActivity main, JSONObject day) throws Exception {
        JSONArray meals = day.getJSONObject("scenario").getJSONArray("meals");
        for (int i = 0; i < meals.length(); i++) {
            if (meals.getJSONObject(i).getString("meal_label").equals("lunch")) {
                LocalTime usual = LocalTime.parse(FenrolixApplication.loadStringFromSettings("wake_up_week"));
                assertEquals(usual.plusMinutes(meals.getJSONObject(i).getInt("meal_time_offset")).toString(),
                        hhmm(texts(row(main, "Lunch")).get(0)));
            }
        }
    }

    @Test
    public void wakeUpChangeRebuildsTodayAndAnotherDay() throws Exception {
        MainActivity main = openDashboard("wake@example.com");
        String today = changeWakeUp(main);
        assertEquals(hhmm(today) + ":00", day(0).getString("wake_up_time"));
        assertNotEquals(1, day(0).getJSONObject("scenario").getInt("id"));
        assertEquals(hhmm(today), hhmm(texts(row(main, "Wake up")).get(0)));
        assertLunchTime(main, day(0));

        main.findViewById(R.id.txtvDashboardDay3).performClick();
        settle(() -> main.getTitle().toString().startsWith(String.valueOf(LocalDate.now().plusDays(2).getDayOfMonth())));
        String other = changeWakeUp(main);
        assertEquals(hhmm(other) + ":00", day(2).getString("wake_up_time"));
        assertEquals(day(0).getJSONObject("scenario").getInt("id"), day(2).getJSONObject("scenario").getInt("id"));
        assertEquals(hhmm(other), hhmm(texts(row(main, "Wake up")).get(0)));
        assertLunchTime(main, day(2));
    }

    @Test
    public void planChangeRefusedAfterAMealShowsWhy() throws Exception {
        MainActivity main = openDashboard("refused@example.com");
        eaten("breakfast", "eaten_other_meal_on_time");
        changeWakeUp(main);
        DialogFragment refused = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("change dialog");
        assertTrue(texts(refused.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.dialog_menu_change_plan_desc)));
        assertFalse(shownProgress());
        refused.getDialog().findViewById(R.id.txtvDialogMenuChangePlanOk).performClick();
        settle(() -> !refused.isAdded());
        assertEquals(1, day(0).getJSONObject("scenario").getInt("id"));
    }

    @Test
    public void greatDayShowsBannerAndShares() throws Exception {
        account("great@example.com");
        assignToday();
        for (String label : new String[]{"breakfast", "appetizer", "lunch"}) {
            eaten(label, "eaten_crisis_meal_on_time");
        }
        MainActivity main = open();
        assertFalse(shown(main.getWindow().getDecorView(), R.id.llDashboardFenrolix));
        choose(main, "Workout");
        press(main, "Workout");
        settle(() -> main.getSupportFragmentManager().findFragmentByTag("target dialog") != null);
        assertTrue(shown(main.getWindow().getDecorView(), R.id.llDashboardFenrolix));
        assertEquals("fenrolix", FenrolixApplication.loadStringFromSettings("dashboard_last_note"));

        DialogFragment share = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("target dialog");
        share.getDialog().findViewById(R.id.txtvDialogShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I have reached my daily targets with Fenrolix", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
