/*
 * Checks the copy-meal dialog that a meal's details open from the action menu. Tomorrow's dinner
 * is opened from the main screen, every enabled day in the dialog is ticked and saved, and the
 * next seven days' plan from the backend must then hold the same meal id on each chosen day.
 * openCopyDialog finds the dialog by fragment tag and its days list by id, idling the looper
 * around the menu click. A second test recreates the activity while the dialog is open and checks
 * that the restored dialog still marks tomorrow and can save.
 */
package pl.fenrolix.meal;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.model.Meal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A meal copied to other days from its details is in those days' plans afterwards. */
@RunWith(RobolectricTestRunner.class)
public class CopyMealTest extends MealTestBase {

    @Test
    public void copiedMealIsInTheChosenDaysPlans() throws Exception {
        Intent intent = tapTomorrowCard(openMainScreen("copy@example.com"), ScenarioMealType.DINNER);
        int mealId = ((Meal) intent.getSerializableExtra("meal")).getId();
        MealActivity activity = Robolectric.buildActivity(MealActivity.class, intent).setup().get();
        LinearLayout days = openCopyDialog(activity);
        // Tomorrow already holds the meal: shown checked, and it cannot be chosen.
        CompoundButton tomorrow = (CompoundButton) days.getChildAt(1).findViewById(R.id.checkBox);
        assertTrue(tomorrow.isChecked() && !tomorrow.isEnabled());

        List<String> chosen = new ArrayList<>();
        // Only enabled boxes are ticked; each ticked row's tag is the day string later matched
        // against the plan's for_day.
        for (int i = 0; i < days.getChildCount(); i++) {
            CompoundButton box = (CompoundButton) days.getChildAt(i).findViewById(R.id.checkBox);
            if (box.isEnabled()) {
                box.performClick();
                chosen.add((String) days.getChildAt(i).getTag());
            }
        }
        // At least one day must have been free, or the plan check below would pass without
        // anything being copied.
        assertFalse(chosen.isEmpty());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("copy meal dialog");
        dialog.getDialog().findViewById(R.id.txtvDialogChangeTargetSave).performClick();
        // The dialog's fragment is removed once the save has been handled.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("copy meal dialog") == null);

        JSONArray plan = call("GET", "/api/scenarios/next_seven_days", "X-Access-Token",
                FenrolixApplication.loadUserToken(), null).getJSONArray("data");
        // remove returns true only for a chosen day and drops it, so each chosen day is checked
        // once and any day left over was missing from the plan; the intent's type extra names the
        // meal slot in that day's meals object.
        for (int i = 0; i < plan.length(); i++) {
            if (chosen.remove(plan.getJSONObject(i).getString("for_day"))) {
                assertEquals(mealId, plan.getJSONObject(i).getJSONObject("meals").getJSONObject(intent.getStringExtra("type")).getInt("id"));
            }
        }
        assertTrue("not in the plan: " + chosen, chosen.isEmpty());
        // Opened again, the dialog shows every day as already holding the meal.
        days = openCopyDialog(activity);
        for (int i = 0; i < days.getChildCount(); i++) {
            assertFalse(days.getChildAt(i).findViewById(R.id.checkBox).isEnabled());
        }
    }

    @Test
    public void copyDialogRecreatedBySystemKeepsItsMealAndCopiesIt() throws Exception {
        Intent intent = tapTomorrowCard(openMainScreen("again@example.com"), ScenarioMealType.DINNER);
        ActivityController<MealActivity> controller = Robolectric.buildActivity(MealActivity.class, intent).setup();
        openCopyDialog(controller.get());
        controller.recreate();   // as on rotation
        // After recreation the dialog fragment is looked up in the new activity's fragment
        // manager, not the old one.
        idle();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("copy meal dialog");
        LinearLayout days = (LinearLayout) dialog.getDialog().findViewById(R.id.llDialogCopyMealDays);
        CompoundButton tomorrow = (CompoundButton) days.getChildAt(1).findViewById(R.id.checkBox);
        assertTrue(tomorrow.isChecked() && !tomorrow.isEnabled());
        // Ticks the row at index 2 and saves, then waits for the restored dialog to close.
        days.getChildAt(2).findViewById(R.id.checkBox).performClick();
        dialog.getDialog().findViewById(R.id.txtvDialogChangeTargetSave).performClick();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("copy meal dialog") == null);
    }

    private static LinearLayout openCopyDialog(MealActivity activity) {
        // Idles first so the activity's pending work is done before the menu is used, and again
        // after so the dialog fragment's transaction has run and findFragmentByTag can see it.
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("copy meal dialog");
        return (LinearLayout) dialog.getDialog().findViewById(R.id.llDialogCopyMealDays);
    }
}
