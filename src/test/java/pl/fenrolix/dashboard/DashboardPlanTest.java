/*
 * Tests that change the day's plan: page 3 swap offers for meals and the workout, the wake-up
 * dialog for today and a later day, a plan change refused after a meal, the great-day banner with
 * its share intent, and dialog recreation. Checks go to the backend through day(index), which
 * fetches next_seven_days afresh on each call, so every read sees the latest saved state. Swap
 * offers and their names load asynchronously, so tests wait for a non-empty card name before
 * reading it.
 */
package pl.fenrolix.dashboard;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.Slider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Swapping the day's meals, crisis meal and workout, changing a day's wake-up time and plan, the day's result. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPlanTest extends DashboardTestBase {

    /**
     * Fetches next_seven_days again on every call; index 0 is today and index 2 is two days ahead,
     * matching the third tab.
     */
    static JSONObject day(int index) throws Exception {
        return call("GET", "/api/scenarios/next_seven_days", "X-Access-Token", token, null).getJSONArray("data").getJSONObject(index);
    }

    /**
     * Reads the card's meal-name text; it is empty until the offer behind the card has loaded.
     */
    static String name(View card) {
        return ((TextView) card.findViewById(R.id.txtvDashboardItemPastMealName)).getText().toString();
    }

    @Test
    public void mealAndWorkoutAreSwappedForOffers() throws Exception {
        MainActivity main = openDashboard("swap@example.com");
        // Page 3 of the breakfast pager is the swap offer.
        View breakfast = page(main, "Breakfast", 3);
        settle(() -> name(card(row(main, "Breakfast"))).length() > 0);
        String offered = name(card(row(main, "Breakfast")));
        // The offer must differ from the planned breakfast before the swap.
        assertNotEquals(day(0).getJSONObject("meals").getJSONObject("breakfast").getString("name"), offered);
        press(main, "Breakfast");
        // After the press, the backend's breakfast and the recommended card on page 2 both carry
        // the offered name.
        assertEquals(offered, day(0).getJSONObject("meals").getJSONObject("breakfast").getString("name"));
        assertEquals(offered, name(card(page(main, "Breakfast", 2))));

        choose(main, "Workout");
        // Page 1 of the workout pager is its swap offer; page 0 shows the planned workout
        // afterwards.
        page(main, "Workout", 1);
        settle(() -> name(card(row(main, "Workout"))).length() > 0);
        String activity = name(card(row(main, "Workout")));
        press(main, "Workout");
        assertEquals(activity, day(0).getJSONObject("workout").getJSONObject("activity").getString("name"));
        assertEquals(activity, name(card(page(main, "Workout", 0))));
    }

    @Test
    public void crisisMealIsSwappedForAnOffer() throws Exception {
        account("crisis@example.com");
        // as from another device: today gets the late wake-up plan, which opens with a crisis meal
        call("PUT", "/api/scenarios/current_day", "X-Access-Token", token, "{\"scenario_id\":4}");
        MainActivity main = open();
        // The crisis meal row has its own pager, and page 3 is again the swap offer.
        page(main, "Crisis meal", 3);
        settle(() -> name(card(row(main, "Crisis meal"))).length() > 0);
        String offered = name(card(row(main, "Crisis meal")));
        assertNotEquals(day(0).getJSONObject("meals").getJSONObject("crisis_meal").getString("name"), offered);
        press(main, "Crisis meal");
        assertEquals(offered, day(0).getJSONObject("meals").getJSONObject("crisis_meal").getString("name"));
        assertEquals(offered, name(card(page(main, "Crisis meal", 2))));
    }

    /** Opens the wake-up dialog of the shown day and saves the time two hours before the usual 07:00. */
    static void changeWakeUp(MainActivity main) {
        // Opens the wake-up dialog from the row's button, after selecting the row.
        choose(main, "Wake up").findViewById(R.id.btnDashboardWakeUp).performClick();
        settle(() -> true);
        // The wake-up dialog is found by the plain tag "dialog".
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ((Slider) dialog.getDialog().findViewById(R.id.sbTarget)).setValue(14, false);
        dialog.getDialog().findViewById(R.id.txtvDialogChangeTargetSave).performClick();
        // Waits both for the save's progress to end and for the dialog to be removed.
        settle(() -> !shownProgress() && !dialog.isAdded());
    }

    @Test
    public void wakeUpChangeRebuildsTodayAndAnotherDay() throws Exception {
        account("wake@example.com", "07:00");
        MainActivity main = open();
        // at 16:10 the dialog offers its latest time, 8:15 after the usual wake-up
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(16, 10, 0, 0).getMillis());
        try {
            choose(main, "Wake up").findViewById(R.id.btnDashboardWakeUp).performClick();
            settle(() -> true);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("03:15 PM", ((TextView) dialog.getDialog().findViewById(R.id.txtvDialogChangeTargetCurrent)).getText().toString().trim());
        // Cancel closes the dialog without saving anything.
        dialog.getDialog().findViewById(R.id.txtvDialogChangeTargetCancel).performClick();
        settle(() -> !dialog.isAdded());

        changeWakeUp(main);
        // Saving 05:00 switches today to scenario 3. Lunch now shows 12:00 PM, seven hours after
        // the new wake-up.
        assertEquals("05:00:00", day(0).getString("wake_up_time"));
        assertEquals(3, day(0).getJSONObject("scenario").getInt("id"));
        assertEquals("05:00 AM", texts(row(main, "Wake up")).get(0));
        assertEquals("12:00 PM", texts(row(main, "Lunch")).get(0));

        // The third tab is two days ahead; its day of month at the start of the title marks that
        // it has loaded.
        main.findViewById(R.id.txtvDashboardDay3).performClick();
        settle(() -> main.getTitle().toString().startsWith(LocalDate.now().plusDays(2).getDayOfMonth() + " "));
        changeWakeUp(main);
        assertEquals("05:00:00", day(2).getString("wake_up_time"));
        assertEquals(3, day(2).getJSONObject("scenario").getInt("id"));
        assertEquals("05:00 AM", texts(row(main, "Wake up")).get(0));
        // That day's Evening snack row shows the meal the backend lists as appetizer1.
        assertTrue(texts(row(main, "Evening snack")).contains(day(2).getJSONObject("meals").getJSONObject("appetizer1").getString("name")));
    }

    @Test
    public void planChangeRefusedAfterAMealShowsWhy() throws Exception {
        account("refused@example.com", "07:00");
        MainActivity main = open();
        // Breakfast is recorded on the backend after the day is shown, so the app does not yet
        // know a meal was eaten.
        eaten("breakfast", "eaten_other_meal_on_time");
        changeWakeUp(main);
        // The refusal arrives as the "change dialog" carrying the plan-change description, and no
        // progress dialog remains.
        DialogFragment refused = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("change dialog");
        assertTrue(texts(refused.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.dialog_menu_change_plan_desc)));
        assertFalse(shownProgress());
        refused.getDialog().findViewById(R.id.txtvDialogMenuChangePlanOk).performClick();
        settle(() -> !refused.isAdded());
        // The day keeps scenario 1, so nothing was changed.
        assertEquals(1, day(0).getJSONObject("scenario").getInt("id"));
    }

    @Test
    public void greatDayShowsBannerAndShares() throws Exception {
        account("great@example.com");
        assignToday();
        // Three meals are recorded before opening, so the workout is the last item of the day.
        for (String label : new String[]{"breakfast", "appetizer", "lunch"}) {
            eaten(label, "eaten_crisis_meal_on_time");
        }
        MainActivity main = open();
        // The banner is hidden until the workout completes the day.
        assertFalse(shown(main.getWindow().getDecorView(), R.id.llDashboardFenrolix));
        choose(main, "Workout");
        press(main, "Workout");
        settle(() -> main.getSupportFragmentManager().findFragmentByTag("target dialog") != null);
        assertTrue(shown(main.getWindow().getDecorView(), R.id.llDashboardFenrolix));
        // Completing the day stores "fenrolix" as the dashboard's last note.
        assertEquals("fenrolix", FenrolixApplication.loadStringFromSettings("dashboard_last_note"));

        DialogFragment share = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("target dialog");
        share.getDialog().findViewById(R.id.txtvDialogShare).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with
        // the subject.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I have reached my daily targets with Fenrolix", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Swap pages the server has no offer for go from the pager; the pages left show the items left. */
    @Test
    public void swapPagesWithoutOffersLeaveThePager() throws Exception {
        MainActivity main = openDashboard("fewer@example.com");
        // The pager is taken from the row after showing page 3; its page count is polled because
        // offers load asynchronously.
        ViewPager pager = (ViewPager) page(main, "Breakfast", 3).findViewById(R.id.pagerMeal);
        // own meal, crisis meal, recommended meal, and the one other breakfast of the catalogue
        settle(() -> pager.getAdapter().getCount() == 4);
    }

    /** The wake-up dialog, recreated by the system (as on rotation) without its caller, closes itself. */
    @Test
    public void wakeUpDialogRecreatedBySystemClosesItself() throws Exception {
        account("again@example.com", "07:00");
        // The controller is kept so the activity can be recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(() -> row(controller.get(), "Workout") != null);
        choose(controller.get(), "Wake up").findViewById(R.id.btnDashboardWakeUp).performClick();
        settle(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // recreate() rebuilds the activity as a configuration change does; the restored dialog
        // must then remove itself.
        controller.recreate();
        settle(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }
}
