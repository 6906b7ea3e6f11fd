/*
 * Robolectric tests that start from a freshly logged-in main screen, tap a card on tomorrow's day
 * plan through the MealTestBase helpers, and check which activity the returned intent targets.
 * Each test then builds that activity from the same intent and compares the texts on screen with
 * the model object carried in the intent's extras. Meal screens are checked for calories, recipe,
 * author, first step and comment. A portion change made through the ingredients tab must survive a
 * recreation of the activity, and the workout screen must show its description.
 */
package pl.fenrolix.meal;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.activities.WorkoutActivity;
import pl.fenrolix.fragments.MealInformationFragment;
import pl.fenrolix.fragments.MealIngredientsFragment;
import pl.fenrolix.fragments.MealPreparationFragment;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.model.Ingredient;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.model.Recipe;
import pl.fenrolix.net.model.Step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tap on the day plan opens the meal's tabs or the workout's details. */
@RunWith(RobolectricTestRunner.class)
public class MealDetailsTest extends MealTestBase {

    @Test
    public void mealCardOpensInformationAndPreparation() throws Exception {
        // openMainScreen waits until the seven days are cached and the dashboard has rows.
        // tapTomorrowCard switches to tomorrow when the title shows another day and returns the
        // next started intent that is not a guide.
        Intent intent = tapTomorrowCard(openMainScreen("info@example.com"), ScenarioMealType.LUNCH);
        assertEquals(MealActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume. The idle() after it advances the main looper
        // three seconds so the tab fragments lay out and fill their views.
        MealActivity activity = Robolectric.buildActivity(MealActivity.class, intent).setup().get();
        idle();
        // The expected texts are built from the meal in the extra, the same data the activity
        // reads.
        Meal meal = (Meal) intent.getSerializableExtra("meal");
        Recipe recipe = meal.getRecipes()[0];
        Step step = recipe.getStepBlocks()[0].getSteps()[0];
        List<String> texts = shownTexts(activity.getWindow().getDecorView());
        // The calorie count is expected rounded to the nearest whole number, so 512.6 shows as
        // "513 kcal".
        assertTrue(texts.toString(), texts.contains(Math.round(meal.getKcal()) + " kcal"));
        assertTrue(texts.toString(), texts.contains(recipe.getName()) && texts.contains(recipe.getAuthor()));
        // Only the prefix is compared because the step text may go on after its name; step 1 named
        // "Boil" must show a text beginning "1. Boil".
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(step.getStepOrder() + ". " + step.getName())));
        assertTrue(texts.toString(), texts.contains(meal.getComment()));
    }

    @Test
    public void chosenPortionsRescaleIngredientsAndStayWithTheMealWhenTheScreenIsRecreated() throws Exception {
        Intent intent = tapTomorrowCard(openMainScreen("portions@example.com"), ScenarioMealType.LUNCH);
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<MealActivity> controller = Robolectric.buildActivity(MealActivity.class, intent).setup();
        MealActivity activity = controller.get();
        idle();
        Recipe recipe = ((Meal) intent.getSerializableExtra("meal")).getRecipes()[0];
        Ingredient ingredient = recipe.getIngredientBlocks()[0].getIngredients()[0];
        // The last entry of this array is the portion count the dialog is set to below.
        int[] portions = recipe.getAvailablePortions();
        // The ingredients tab is picked from the attached fragments by type; get() throws if no
        // such tab exists.
        Fragment tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MealIngredientsFragment).findFirst().get();

        // Tapping the portions label opens the dialog fragment that is looked up right after by
        // its tag.
        tab.getView().findViewById(R.id.txtvMealPreparationPortions).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("change portion dialog");
        ((NumberPicker) dialog.getDialog().findViewById(R.id.numberPicker)).setValue(portions.length - 1);
        // Picker index portions.length - 1 selects the last available portion count, and Save
        // applies it.
        dialog.getDialog().findViewById(R.id.txtvDialogChangePortionSave).performClick();
        idle();

        // The expected amount is the per-portion value times the chosen count, cut to an int. For
        // example, a value of 300 for 2 recipe portions with 5 chosen gives 300 / 2 * 5 = 750.
        int amount = (int) (ingredient.getValue() / recipe.getRecipePortions() * portions[portions.length - 1]);
        // The row is expected as name, amount and lower-cased unit name joined by single spaces.
        List<String> texts = shownTexts(tab.getView());
        assertTrue(texts.toString(), texts.contains(ingredient.getIngredientEntry().getName() + " " + amount + " "
                + ingredient.getUnit().getName().toLowerCase()));
        // The header must name the chosen count, not the recipe's own portion count.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Ingredients for " + portions[portions.length - 1] + " servings")));

        // recreate() destroys the activity and builds a new one from its saved state, as on
        // rotation; the new instance comes from controller.get().
        controller.recreate();
        idle();
        List<Fragment> pages = controller.get().getSupportFragmentManager().getFragments();
        Fragment again = pages.stream().filter(f -> f instanceof MealIngredientsFragment).findFirst().get();
        // The whole text list must equal the one taken before recreation, so the chosen portions
        // and the scaled amounts carry over.
        assertEquals(texts, shownTexts(again.getView()));
        for (Fragment page : pages) {
            // The other two tabs must still show the recipe after recreation.
            if (page instanceof MealPreparationFragment || page instanceof MealInformationFragment) {
                assertTrue(shownTexts(page.getView()).toString(), shownTexts(page.getView()).contains(recipe.getName()));
            }
        }
    }

    @Test
    public void workoutCardOpensItsDetails() throws Exception {
        Intent intent = tapTomorrowCard(openMainScreen("workout@example.com"), ScenarioMealType.WORKOUT);
        assertEquals(WorkoutActivity.class.getName(), intent.getComponent().getClassName());
        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class, intent).setup().get();
        // The model class shares its simple name with the activity, so it is written fully
        // qualified.
        pl.fenrolix.net.model.WorkoutActivity workout = (pl.fenrolix.net.model.WorkoutActivity) intent.getSerializableExtra("workout");
        assertTrue(shownTexts(activity.getWindow().getDecorView()).contains(workout.getDescription()));
    }
}
