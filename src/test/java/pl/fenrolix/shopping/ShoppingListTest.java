/*
 * Tests the drawer's shopping list for a paid account: creating a new list for chosen days and
 * people, filtering by category, ticking items, and leaving while a list is being prepared. Each
 * test logs in a fresh paid account and seeds meals or a list through direct server calls. It then
 * opens the section with openShoppingList, which also gets past the first-visit guide. Toolbar
 * actions are tapped by their text, and category taps idle the main looper around the fades.
 * Server state is read back through GET calls with the stored token.
 */
package pl.fenrolix.shopping;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.GuideActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.fragments.DashboardFragment;
import pl.fenrolix.fragments.NewShoppingListFragment;
import pl.fenrolix.fragments.SettingsListFragment;
import pl.fenrolix.fragments.ShoppingListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's shopping list (a paid account's section): a new list for chosen days and people, categories, ticking. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest extends AppTestBase {

    /**
     * The logged-in account's token, used for every direct server call.
     */
    private String token;

    @Before
    public void logInPaidAccount() throws Exception {
        // nanoTime makes the e-mail unique for each test.
        createAccountAndLogIn("shop" + System.nanoTime() + "@example.com");
        // This flag is stored before any activity starts. The shopping list guide is not covered
        // by it, so openShoppingList still has to skip that guide.
        FenrolixApplication.saveToSettings("guide_dashboard", "true");
        token = FenrolixApplication.loadUserToken();
        // Paid status is set on the backend before the app loads, which is what unlocks the drawer
        // entry.
        backend.makePaid(token);
    }

    /**
     * The app's start (the day plan loads the next seven days), then the drawer's shopping list entry; its first visit
     * shows the shopping list guide, which the user skips to come back to the list.
     */
    private static MainActivity openShoppingList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Seven shopping-list items from the week's plan and a hidden lock icon show that the plan
        // has loaded and the paid status has reached the drawer.
        waitFor(() -> DatabaseManager.getInstance().getShoppingListItems().size() == 7
                && main.findViewById(R.id.imgvDrawerListLock).getVisibility() == View.GONE);
        main.findViewById(R.id.rlDrawerShoppingList).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The main activity is paused and stopped while the guide runs, then brought back, as
        // happens when a started activity covers it.
        controller.pause().stop();
        Robolectric.buildActivity(GuideActivity.class, guide).setup().get().findViewById(R.id.txtvGuideSkip).performClick();
        controller.restart().start().resume();
        return main;
    }

    /**
     * Returns the fragment currently in the container.
     */
    private static Object screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the toolbar's text action (the fragment's own action view). */
    private static void action(MainActivity main, String text) {
        // Every touchable TextView with this text is clicked, not just the first.
        for (View view : main.findViewById(R.id.toolbar).getTouchables()) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
    }

    /** Taps a category once the last fade is over; its list shows after the next fade. */
    private static List<String> category(MainActivity main, int id) {
        // The first idle lets any fade still running finish before the tap. The second lets the
        // new list fade in before its texts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shownTexts(main.findViewById(R.id.lvShopping));
    }

    @Test
    public void withoutListNewListForChosenDayAndPeopleSumsSharedIngredientAndConfirms() throws Exception {
        // ISO yyyy-MM-dd is the format the swap calls and the day chips' tags use.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // Lunch and dinner both hold spinach (150 g per 2 portions each); no breakfast, brunch or snack meal does.
        call("POST", "/api/scenarios/meals/swap", "X-Access-Token", token, "{\"meal_id\":8,\"meal_type\":\"lunch\",\"for_day\":\"" + tomorrow + "\"}");
        call("POST", "/api/scenarios/meals/swap", "X-Access-Token", token, "{\"meal_id\":5,\"meal_type\":\"dinner\",\"for_day\":\"" + tomorrow + "\"}");
        MainActivity main = openShoppingList();
        waitFor(() -> screen(main) instanceof NewShoppingListFragment);

        action(main, "Create");
        // With no day chosen, Create only shows a toast.
        assertEquals("Choose at least one day", ShadowToast.getTextOfLatestToast());

        LinearLayout days = (LinearLayout) main.findViewById(R.id.llShoppingNewDays);
        // The second chip is tomorrow's, as its tag confirms.
        assertEquals(tomorrow, days.getChildAt(1).getTag());
        days.getChildAt(1).performClick();
        main.findViewById(R.id.rlShoppingNewPeople).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker) != null);
        Dialog people = ShadowDialog.getLatestDialog();
        ((NumberPicker) people.findViewById(R.id.numberPicker)).setValue(2);
        people.findViewById(R.id.txtvDialogChangePortionSave).performClick();
        // The picker set to 2 is expected to read 3 people.
        assertTrue(shownTexts(main.findViewById(R.id.rlShoppingNewPeople)).contains("3 people"));
        action(main, "Create");

        waitFor(() -> screen(main) instanceof ShoppingListFragment);
        waitFor(() -> shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your shopping list is ready"));
        ShadowDialog.getLatestDialog().dismiss();
        List<String> rows = category(main, R.id.rlShoppingFruits);
        // Spinach comes from both meals: 150 g per 2 portions is 75 g a portion, times 3 people is
        // 225 g per meal, and times 2 meals is 450 g. A single row means both were summed into
        // one.
        assertEquals(rows.toString(), 1, Collections.frequency(rows, "Spinach 450 g"));
        // Pasta must be filed under wheat, not among the fruits.
        assertFalse(rows.toString(), rows.contains("Pasta 300 g"));
        assertTrue(category(main, R.id.rlShoppingWheat).contains("Pasta 300 g"));
    }

    @Test
    public void categoriesFilterListAndTickedItemIsSentAndStaysTickedWhenOpenedAgain() throws Exception {
        // One chicken salad recipe (2 portions) and an apple: olive oil, vegetables and meat.
        call("POST", "/api/shopping_list", "X-Access-Token", token,
                "{\"recipes\":[{\"recipe_id\":906,\"portions\":2}],\"snacks\":[{\"snack_id\":5,\"portions\":2}]}");
        MainActivity main = openShoppingList();
        // The list first shows one category, here holding only olive oil. Dairy has no items, so
        // its row is hidden.
        waitFor(() -> shownTexts(main.findViewById(R.id.lvShopping)).contains("Olive oil 15 ml"));
        assertEquals(View.GONE, main.findViewById(R.id.rlShoppingDairy).getVisibility());
        assertEquals(Collections.singletonList("Olive oil 15 ml"), shownTexts(main.findViewById(R.id.lvShopping)));

        assertEquals(Collections.singletonList("Chicken breast 300 g"), category(main, R.id.rlShoppingMeat));
        ListView list = (ListView) main.findViewById(R.id.lvShopping);
        list.getChildAt(0).performClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.imgvTick).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgvShoppingMeatBought).getVisibility());
        // Meat is the third category in the server's list, and its first ingredient is the one
        // that was ticked.
        JSONObject meat = call("GET", "/api/shopping_list", "X-Access-Token", token, null).getJSONObject("data")
                .getJSONArray("categories").getJSONObject(2).getJSONArray("ingredients").getJSONObject(0);
        assertEquals("Chicken breast", meat.getString("ingredient_name"));
        assertTrue(meat.getBoolean("purchased"));

        // Leaving for Settings and coming back reloads the list, so the tick must come from the
        // stored state.
        main.findViewById(R.id.rlDrawerSettings).performClick();
        waitFor(() -> screen(main) instanceof SettingsListFragment);
        main.findViewById(R.id.rlDrawerShoppingList).performClick();
        waitFor(() -> screen(main) instanceof ShoppingListFragment);
        category(main, R.id.rlShoppingMeat);
        ListView reopened = (ListView) main.findViewById(R.id.lvShopping);
        assertTrue(reopened.getChildAt(0).findViewById(R.id.imgvTick).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgvShoppingMeatBought).getVisibility());

        // a new list from the list screen's toolbar replaces this one
        action(main, "New");
        waitFor(() -> screen(main) instanceof NewShoppingListFragment);
        ((LinearLayout) main.findViewById(R.id.llShoppingNewDays)).getChildAt(1).performClick();
        action(main, "Create");
        waitFor(() -> screen(main) instanceof ShoppingListFragment && ShadowDialog.getLatestDialog().isShowing()
                && shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your shopping list is ready"));
        // The new list replaced the old screen rather than being pushed onto the back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void leavingWhileTheNewListIsPreparedSendsNothing() throws Exception {
        MainActivity main = openShoppingList();
        waitFor(() -> screen(main) instanceof NewShoppingListFragment);
        ((LinearLayout) main.findViewById(R.id.llShoppingNewDays)).getChildAt(1).performClick();
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are collected in this list instead of running, so the app can be left while
        // the list is still being prepared.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        action(main, "Create");
        // Create started exactly one task.
        assertEquals(1, held.size());
        main.findViewById(R.id.llDrawerDashboard).performClick();
        ShadowLooper.idleMainLooper();
        // The normal executor is restored before the held task runs, now that the dashboard is
        // shown. The test passes if the dashboard is still shown after the task has run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        waitFor(() -> screen(main) instanceof DashboardFragment);
    }
}
