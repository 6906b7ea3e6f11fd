/*
 * Tests, on a free account, that mark meals and the workout as done through card buttons,
 * past-item dialogs and the own-meal screen. After each step they compare three views of the
 * result. These are the backend's record through slot and the current_day call, the row icons and
 * crystal progress, and the local done-items table read by doneToday. The helpers at the end open
 * the own-meal screen and press its toolbar Save; the two recreation and connection tests build on
 * them.
 */
package pl.fenrolix.dashboard;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.fragments.DashboardFragment;
import pl.fenrolix.fragments.OwnMealFragment;
import pl.fenrolix.views.FillImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meals eaten and the workout done from the day's cards and dialogs, on a free account. */
@RunWith(RobolectricTestRunner.class)
public class DashboardMealsTest extends DashboardTestBase {

    /**
     * Uses Robolectric's drawable shadow to recover the resource id the ImageView's drawable was
     * created from, so it can be compared with R.drawable constants.
     */
    static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void freeAccountsRecommendedMealCountsAsOther() throws Exception {
        MainActivity main = openDashboard("free@example.com");
        View breakfast = page(main, "Breakfast", 2);
        // Page 2's card names the recommended meal in its second text; the list itself is the
        // failure message.
        assertTrue(texts(card(breakfast)).toString(), texts(card(breakfast)).get(1).startsWith("Recommended"));
        // On the free account the Eaten press is recorded as another meal, not as the recommended
        // one.
        press(main, "Breakfast");

        assertEquals("eaten_other_meal_on_time", slot("breakfast").getString("status"));
        breakfast = row(main, "Breakfast");
        assertTrue(texts(breakfast).contains("Other meal"));
        assertEquals(R.drawable.task_diet_other, icon(breakfast, R.id.imgvDashboardItemDiet));
        assertEquals(R.drawable.task_regular_done, icon(breakfast, R.id.imgvDashboardItemRegular));
        // Only breakfast is in today's local table, so the press was stored locally as well as on
        // the backend.
        assertEquals(Collections.singletonList("breakfast"), doneToday());
        // The regular crystal shows 20 after breakfast alone.
        assertEquals(20, ((FillImageView) main.findViewById(R.id.imgvDashboardRegularBg)).getProgress());
        // The diet crystal stays locked on the free plan even after a meal.
        assertTrue(shown(main.getWindow().getDecorView(), R.id.imgvDietLocked));
    }

    @Test
    public void crisisMealAndWorkoutAreMarkedFromTheirCards() throws Exception {
        MainActivity main = openDashboard("crisis@example.com");
        View breakfast = page(main, "Breakfast", 1);
        // Page 1 is the crisis meal; its card's second text starts with "Crisis meal".
        assertTrue(texts(card(breakfast)).toString(), texts(card(breakfast)).get(1).startsWith("Crisis meal"));
        press(main, "Breakfast");
        assertEquals("eaten_crisis_meal_on_time", slot("breakfast").getString("status"));
        assertEquals(R.drawable.task_diet_crisis, icon(row(main, "Breakfast"), R.id.imgvDashboardItemDiet));
        // the free plan keeps the diet crystal locked, crisis meals or not
        View root = main.getWindow().getDecorView();
        assertTrue(shown(root, R.id.imgvDietLocked));
        // The diet background stays hidden while the lock is shown.
        assertFalse(shown(root, R.id.imgvDashboardDietBg));

        choose(main, "Workout");
        // The Done press is read back from the backend's current_day workout status.
        press(main, "Workout");
        assertEquals("completed", call("GET", "/api/scenarios/current_day", "X-Access-Token", token, null)
                .getJSONObject("data").getJSONObject("workout").getString("status"));
        assertEquals(R.drawable.task_active_done, icon(row(main, "Workout"), R.id.imgvDashboardItemActive));
        // The active crystal is full (100) after the single workout.
        assertEquals(100, ((FillImageView) main.findViewById(R.id.imgvDashboardActiveBg)).getProgress());
        // List equality is order-sensitive: breakfast, marked first, comes before workout.
        assertEquals(Arrays.asList("breakfast", "workout"), doneToday());
    }

    @Test
    public void pastMealAndWorkoutAreChangedInTheirDialogs() throws Exception {
        account("past@example.com");
        // Both items are recorded on the backend before the activity opens, so the app loads them
        // as already done. doneToday below shows that opening the day fills the local table from
        // the server.
        assignToday();
        eaten("breakfast", "eaten_other_meal_on_time");
        call("PUT", "/api/workouts/current_day/workout_status", "X-Access-Token", token, "{\"workout_status\":\"completed\"}");
        MainActivity main = open();
        assertEquals(Arrays.asList("breakfast", "workout"), doneToday());

        // Tapping the crystals area of a done row opens its change dialog, tagged "meal past
        // dialog".
        row(main, "Breakfast").findViewById(R.id.rlDashboardItemCrystals).performClick();
        settle(() -> true);
        DialogFragment meal = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("meal past dialog");
        // free plan: neither the recommended nor the crisis meal is offered, "other" is preselected
        assertFalse(meal.getDialog().findViewById(R.id.rbRecommended).isShown());
        assertFalse(meal.getDialog().findViewById(R.id.rbCrisis).isShown());
        assertTrue(((Checkable) meal.getDialog().findViewById(R.id.rbOther)).isChecked());
        // Choosing "nothing" and confirming clears the slot: the status key disappears entirely
        // instead of holding another value.
        meal.getDialog().findViewById(R.id.rbNothing).performClick();
        meal.getDialog().findViewById(R.id.txtvDialogMealEatenChange).performClick();
        settle(() -> !slot("breakfast").has("status"));

        // The change reloads the list, so the Workout row is looked up again once it exists.
        settle(() -> row(main, "Workout") != null);
        row(main, "Workout").findViewById(R.id.rlDashboardItemCrystals).performClick();
        settle(() -> true);
        // The workout's change dialog is tagged "menu active dialog".
        DialogFragment workout = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("menu active dialog");
        workout.getDialog().findViewById(R.id.rbNotDone).performClick();
        workout.getDialog().findViewById(R.id.txtvDialogActivityChange).performClick();
        settle(() -> !shownProgress());
        assertEquals("not_completed", call("GET", "/api/scenarios/current_day", "X-Access-Token", token, null)
                .getJSONObject("data").getJSONObject("workout").getString("status"));
        // Undoing both items empties today's local table and hides the breakfast diet icon.
        assertEquals(Collections.emptyList(), doneToday());
        assertFalse(shown(row(main, "Breakfast"), R.id.imgvDashboardItemDiet));
    }

    /** Opens the own-meal card of breakfast, enters the text and saves it from the toolbar. */
    static void saveOwnMeal(MainActivity main, String text) {
        // Page 0 of the breakfast pager is the own-meal card, which opens OwnMealFragment in the
        // container.
        card(page(main, "Breakfast", 0)).performClick();
        settle(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OwnMealFragment);
        ((TextView) main.findViewById(R.id.edtOwnMeal)).setText(text);
        // Saving goes through the toolbar action, as a user would.
        save(main);
    }

    /**
     * Clicks each touchable TextView in the toolbar whose text is "Save". If none is found,
     * nothing is clicked and the wait ends as soon as no progress dialog shows.
     */
    static void save(MainActivity main) {
        for (View view : main.findViewById(R.id.toolbar).getTouchables()) {
            if (view instanceof TextView && "Save".equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
        // Waits for the save's progress dialog to close.
        settle(() -> !shownProgress());
    }

    @Test
    public void ownMealIsSentAsOther() throws Exception {
        MainActivity main = openDashboard("own@example.com");
        // without a connection nothing is saved, and the day is shown again
        System.setProperty("fenrolix.backend.url", "http://127.0.0.1:9");
        try {
            saveOwnMeal(main, "Two sandwiches");
        } finally {
            System.setProperty("fenrolix.backend.url", backend.url());
        }
        // After the failed save the day view returns, and the slot still has no status.
        settle(() -> row(main, "Breakfast") != null);
        assertFalse(slot("breakfast").has("status"));

        // The same save against the real backend is stored as another meal, carrying the entered
        // text as other_meal_description.
        saveOwnMeal(main, "Two sandwiches");
        assertEquals("eaten_other_meal_on_time", slot("breakfast").getString("status"));
        assertEquals("Two sandwiches", slot("breakfast").getString("other_meal_description"));
        // The row's texts pick up the saved description after the reload.
        settle(() -> texts(row(main, "Breakfast")).contains("Two sandwiches"));
    }

    @Test
    public void ownMealScreenRecreatedBySystemGoesBackToTheDay() throws Exception {
        account("recreated@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(() -> row(controller.get(), "Workout") != null);
        // Opens the own-meal screen through page 0 before recreating.
        card(page(controller.get(), "Breakfast", 0)).performClick();
        settle(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof OwnMealFragment);

        controller.recreate();
        MainActivity main = controller.get();
        // Only idles, letting the recreated activity restore its fragments.
        settle(() -> true);
        if (main.findViewById(R.id.edtOwnMeal) != null) {   // the recreated screen has lost where to send the meal
            ((TextView) main.findViewById(R.id.edtOwnMeal)).setText("Soup");
            save(main);
        }
        // Whether or not the own-meal screen survived recreation, the container must end up back
        // on the day view.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
    }
}
