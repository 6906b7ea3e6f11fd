/*
 * Robolectric tests for likes and dislikes. Each test opens a details screen from an intent
 * tapTomorrowCard returned, or from one built for the crisis meal, then likes or dislikes through
 * the screen. It waits for the icon to change and reads the account's seven-day plan straight from
 * the backend to check the stored liked value. Most tests then reopen the details from a parcelled
 * copy of the first intent to see the like again. In these tests, liked is 2 after a like and 1
 * after a dislike; plan index 0 is the first cached day and index 1 is tomorrow. Icons are
 * compared by the drawable resource a Robolectric shadow records.
 */
package pl.fenrolix.meal;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.activities.WorkoutActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.events.CrisisMealEvent;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.model.Ingredient;
import pl.fenrolix.net.model.Meal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A like of an ingredient, a meal, a crisis meal or a workout is sent, stored and shown again; a served day keeps its meal. */
@RunWith(RobolectricTestRunner.class)
public class MealLikeTest extends MealTestBase {

    @Test
    public void ingredientLikeIsSentStoredAndShownAgain() throws Exception {
        Intent intent = tapTomorrowCard(openMainScreen("ingredient@example.com"), ScenarioMealType.LUNCH);
        // The copy is taken before the activity is built, so reopening later starts from the plan
        // as it was when tapped.
        Intent later = copy(intent);
        // The "type" extra is the meal's key inside the plan JSON's meals object, used to find it
        // in the backend data.
        String type = intent.getStringExtra("type");
        Ingredient ingredient = ((Meal) intent.getSerializableExtra("meal")).getRecipes()[0].getIngredientBlocks()[0].getIngredients()[0];
        View row = ingredientRow(Robolectric.buildActivity(MealActivity.class, intent).setup().get(), ingredient.getIngredientEntry().getName());
        // The icon starts neutral; the wait also lets the screen finish loading its rows.
        waitFor(() -> icon(row) == R.drawable.ic_ingredient_neutral);

        // A tap on the ingredient row sends the like.
        row.performClick();
        // The hidden progress bar shows that the request has ended, not just that the icon was
        // swapped.
        waitFor(() -> icon(row) == R.drawable.ic_ingredient_like && row.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // The path runs from tomorrow's meal of this type through its first recipe, first
        // ingredient block and first ingredient, down to the ingredient's liked value.
        assertEquals(2, plan().getJSONObject(1).getJSONObject("meals").getJSONObject(type).getJSONArray("recipes").getJSONObject(0)
                .getJSONArray("ingredient_blocks").getJSONObject(0).getJSONArray("ingredients").getJSONObject(0)
                .getJSONObject("ingredient").getInt("liked"));
        // A second activity built from the untouched copy must load the like from stored data.
        View again = ingredientRow(Robolectric.buildActivity(MealActivity.class, later).setup().get(), ingredient.getIngredientEntry().getName());
        waitFor(() -> icon(again) == R.drawable.ic_ingredient_like);
    }

    @Test
    public void mealCrisisMealAndWorkoutLikesAreSentStoredAndShownAgain() throws Exception {
        MainActivity main = openMainScreen("rate@example.com");
        // Both cards are tapped on the same main screen, so the meal and the workout come from one
        // day.
        Intent meal = tapTomorrowCard(main, ScenarioMealType.LUNCH);
        Intent workout = tapTomorrowCard(main, ScenarioMealType.WORKOUT);
        // The crisis meal has no card to tap; it is taken from the first cached day and opened
        // through MealActivity.getIntent with a CrisisMealEvent.
        Meal crisis = AppCache.getInstance().getSevenDays()[0].getMeals().getMeal(ScenarioMealType.CRISIS_MEAL);
        Intent crisisMeal = MealActivity.getIntent(main, new CrisisMealEvent(crisis, crisis.getName()));

        likeAndReopen(MealActivity.class, meal);
        likeAndReopen(MealActivity.class, crisisMeal);
        likeAndReopen(WorkoutActivity.class, workout);

        JSONObject tomorrow = plan().getJSONObject(1);
        assertEquals(2, tomorrow.getJSONObject("meals").getJSONObject(meal.getStringExtra("type")).getInt("liked"));
        assertEquals(2, tomorrow.getJSONObject("workout").getJSONObject("activity").getInt("liked"));
        // The crisis meal came from day 0 of the cache, so its like is checked on day 0 of the
        // plan, under "crisis_meal".
        assertEquals(2, plan().getJSONObject(0).getJSONObject("meals").getJSONObject("crisis_meal").getInt("liked"));
    }

    @Test
    public void dislikedMealStaysOnTheDayItWasServedFor() throws Exception {
        Intent intent = tapTomorrowCard(openMainScreen("dislike@example.com"), ScenarioMealType.LUNCH);
        Activity activity = Robolectric.buildActivity(MealActivity.class, intent).setup().get();
        idle();
        // The dislike is sent through the toolbar menu item, not a row tap.
        shadowOf(activity).clickMenuItem(R.id.action_like_dislike);
        waitFor(() -> likeIcon(activity) == R.drawable.ic_ingredient_dislike);
        JSONObject lunch = plan().getJSONObject(1).getJSONObject("meals").getJSONObject(intent.getStringExtra("type"));
        // A dislike is stored as 1.
        assertEquals(1, lunch.getInt("liked"));
        // The stored name still matches the meal the card carried, so the disliked meal was not
        // swapped out of that day.
        assertEquals(((Meal) intent.getSerializableExtra("meal")).getName(), lunch.getString("name"));
    }

    /** Likes from the menu, then opens the details again from the plan as it was before: the like shows. */
    private static void likeAndReopen(Class<? extends Activity> screen, Intent intent) {
        // The copy must be taken before the build, because the details screen changes the meal
        // inside the intent it is given.
        Intent later = copy(intent);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        // Starting from neutral shows that the later like icon comes from this tap.
        assertEquals(R.drawable.ic_ingredient_neutral, likeIcon(activity));
        shadowOf(activity).clickMenuItem(R.id.action_like_like);
        waitFor(() -> likeIcon(activity) == R.drawable.ic_ingredient_like);
        // A new instance from the copy has to load the like from stored data.
        Activity reopened = Robolectric.buildActivity(screen, later).setup().get();
        idle();
        assertEquals(R.drawable.ic_ingredient_like, likeIcon(reopened));
    }

    /**
     * Idles first so the toolbar menu exists, then returns the resource id the like item's icon
     * was created from.
     */
    private static int likeIcon(Activity activity) {
        idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_like).getIcon()).getCreatedFromResId();
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case, so the id and
     * the exact prefix name plus a space are checked again. The row is the name view's
     * grandparent; an AssertionError is thrown when no name view matches.
     */
    private static View ingredientRow(MealActivity activity, String name) {
        idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, name + " ", View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.txtvMealIngredientName && ((TextView) view).getText().toString().startsWith(name + " ")) {
                return (View) view.getParent().getParent();
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private static int icon(View row) {
        ImageView image = (ImageView) row.findViewById(R.id.imgvMealIngredientLiked);
        // With no drawable set, 0 is returned, which equals no icon id, so the callers' waits keep
        // polling.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The seven days of the account's plan as the backend holds them now. */
    private static org.json.JSONArray plan() throws Exception {
        // Uses the token the app stored at login, so it reads the plan of the account under test.
        return call("GET", "/api/scenarios/next_seven_days", "X-Access-Token", FenrolixApplication.loadUserToken(), null).getJSONArray("data");
    }

    /** The intent as a separate copy, as the system hands it over (the details screen changes its own meal). */
    private static Intent copy(Intent intent) {
        // Writing to a parcel and rewinding to position 0 before reading yields a separate Intent
        // with its own extras; the parcel is recycled after reading.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
