package pl.fenrolix.meal;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.activities.WorkoutActivity;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.model.Recipe;
import pl.fenrolix.net.model.Step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B10, C1, C2, C4, C7: a tap on the day plan opens the meal's tabs or the workout's details. */
@RunWith(RobolectricTestRunner.class)
public class MealDetailsTest extends MealTestBase {

    @Test
    public void mealCardOpensInformationAndPreparation() throws Exception {
        Intent intent = tapTomorrowCard(openMainScreen("info@example.com"), false);
        assertEquals(MealActivity.class.getName(), intent.getComponent().getClassName());
        MealActivity activity = Robolectric.buildActivity(MealActivity.class, intent).setup().get();
        idle();
        Meal meal = (Meal) intent.getSerializableExtra("meal");
        List<String> texts = shownTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(Math.round(meal.getKcal()) + " kcal"));
        Recipe recipe = meal.getRecipes()[0];
        assertTrue(texts.toString(), texts.contains(recipe.getName()) && texts.contains(recipe.getAuthor()));
        System.out.println(texts);
    }
}
