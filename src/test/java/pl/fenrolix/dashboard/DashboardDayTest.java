/*
 * Robolectric tests of the main screen's day view, run against a backend account made by the base
 * class's helpers. Each test opens MainActivity, clicks tabs, cards and drawer entries, and waits
 * with settle until asynchronous reloads reach the expected state. It then checks rows, started
 * intents, the fragment in the container and the backend's own data, read with the shared token.
 * Tests that shift the Joda clock or hold AsyncTask runnables undo the change before they return,
 * so the next test starts from the default clock and executor.
 */
package pl.fenrolix.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.fenrolix.R;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.activities.WorkoutActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fragments.CalendarFragment;
import pl.fenrolix.fragments.DashboardFragment;
import pl.fenrolix.fragments.FeedbackFragment;
import pl.fenrolix.fragments.GuideListFragment;
import pl.fenrolix.fragments.ProfileFragment;
import pl.fenrolix.fragments.SettingsListFragment;
import pl.fenrolix.fragments.SettingsSubscriptionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's day plan, its tabs and cards, the drawer, and the token and clock guards. */
@RunWith(RobolectricTestRunner.class)
public class DashboardDayTest extends DashboardTestBase {

    /**
     * Adds the offset to the wake-up time and formats it in 12-hour US form; for example, 07:00
     * with offset 330 gives "12:30 PM". LocalTime wraps past midnight, so 23:00 with 600 gives
     * "09:00 AM".
     */
    static String time(LocalTime wake, int offset) {
        return wake.plusMinutes(offset).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
    }

    @Test
    public void todaysPlanFollowsTheWakeUpTimeAndTabsShowTheNextDays() throws Exception {
        MainActivity main = openDashboard("plan@example.com");
        // Reads the wake-up time the app stored after logging in, rather than the value sent in
        // account(), so the expectations follow what the app itself uses; the stored text must
        // parse as an ISO time such as "07:00".
        LocalTime wake = LocalTime.parse(FenrolixApplication.loadStringFromSettings("wake_up_week"));
        // The first shown text of each row is its time: breakfast at wake-up, lunch 330 minutes
        // (5.5 hours) later, the workout 600 minutes (10 hours) later.
        assertEquals(time(wake, 0), texts(row(main, "Breakfast")).get(0));
        assertEquals(time(wake, 330), texts(row(main, "Lunch")).get(0));
        assertEquals(time(wake, 600), texts(row(main, "Workout")).get(0));
        // Only today's breakfast row carries the "Time to eat:" prompt; the tomorrow tab is
        // checked below to show it without the prompt.
        assertTrue(texts(row(main, "Breakfast")).contains("Time to eat:"));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The second tab is labelled with tomorrow's short US weekday name, such as "Tue".
        assertEquals(tomorrow.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US),
                ((TextView) main.findViewById(R.id.txtvDashboardDay2)).getText().toString());

        main.findViewById(R.id.txtvDashboardDay2).performClick();
        // The title begins with tomorrow's day of month and a space (the 5th gives "5 "), which
        // marks that the tab switch has finished loading.
        settle(() -> main.getTitle().toString().startsWith(tomorrow.getDayOfMonth() + " "));
        // Index 1 of next_seven_days is tomorrow, so tomorrow's planned lunch name from the
        // backend must appear in the shown Lunch row.
        String planned = call("GET", "/api/scenarios/next_seven_days", "X-Access-Token", token, null).getJSONArray("data")
                .getJSONObject(1).getJSONObject("meals").getJSONObject("lunch").getString("name");
        assertTrue(texts(row(main, "Lunch")).contains(planned));
        assertTrue(!texts(row(main, "Breakfast")).contains("Time to eat:"));

        main.findViewById(R.id.txtvDashboardDay1).performClick();
        // Returning to the first tab must bring today's rows back, shown by the prompt
        // reappearing.
        settle(() -> texts(row(main, "Breakfast")).contains("Time to eat:"));
    }

    @Test
    public void cardsOpenMealAndWorkoutDetails() throws Exception {
        MainActivity main = openDashboard("details@example.com");
        // Page 2 of the breakfast pager holds the recommended meal; its card starts MealActivity
        // with type "breakfast". getNextStartedActivity takes intents in order, so each check
        // reads the intent of the click just before it.
        card(page(main, "Breakfast", 2)).performClick();
        Intent meal = shadowOf(main).getNextStartedActivity();
        assertEquals(MealActivity.class.getName(), meal.getComponent().getClassName());
        assertEquals("breakfast", meal.getStringExtra("type"));
        // Page 1 is the crisis meal, whose card sends the type "crisis_meal".
        card(page(main, "Breakfast", 1)).performClick();
        assertEquals("crisis_meal", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        // The Workout row is selected first, as the other tests do before using its pager.
        choose(main, "Workout");
        card(page(main, "Workout", 0)).performClick();
        assertEquals(WorkoutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The fragment currently held in the container, which drawer entries replace.
     */
    static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerOpensEachSectionAndShowsTheFreePlan() throws Exception {
        MainActivity main = openDashboard("drawer@example.com");
        // On the free plan, the diet and shopping-list entries show lock icons and the premium
        // block is visible. The target-diet image is INVISIBLE rather than GONE, so it still takes
        // its space.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgvDrawerDietLock).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgvDrawerListLock).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llDrawerPremium).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgvDrawerTargetDiet).getVisibility());

        // Parallel arrays: clicking entries[i] must put an instance of sections[i] into the
        // container. The dashboard comes last, so the loop ends back on the day view.
        int[] entries = {R.id.rlDrawerProfile, R.id.rlDrawerCalendar, R.id.rlDrawerGuideline, R.id.rlDrawerFeedback,
                R.id.rlDrawerSettings, R.id.llDrawerDashboard};
        Class<?>[] sections = {ProfileFragment.class, CalendarFragment.class, GuideListFragment.class, FeedbackFragment.class,
                SettingsListFragment.class, DashboardFragment.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Copied to a local because the lambda cannot capture the changing loop index i.
            Class<?> section = sections[i];
            // Also waits for any progress dialog to close, so the next click does not land while a
            // section is still loading.
            settle(() -> section.isInstance(section(main)) && !shownProgress());
        }
        // the shopping list and the diet are locked: each opens the premium prompt, which leads to the subscription
        for (int entry : new int[]{R.id.rlDrawerShoppingList, R.id.rlDrawerDiet, R.id.llDrawerPremiumBtn}) {
            // A locked entry leaves the dashboard in place and only adds the dialog tagged
            // "premium dialog".
            main.findViewById(entry).performClick();
            settle(() -> main.getSupportFragmentManager().findFragmentByTag("premium dialog") != null);
            assertTrue(section(main) instanceof DashboardFragment);
            DialogFragment premium = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("premium dialog");
            // The dialog's OK opens the subscription section.
            premium.getDialog().findViewById(R.id.txtvDialogPremiumOk).performClick();
            settle(() -> section(main) instanceof SettingsSubscriptionFragment && !shownProgress());
            main.findViewById(R.id.llDrawerDashboard).performClick();
            // Waits until the old premium dialog is gone, so the next round's lookup by tag cannot
            // find a stale one.
            settle(() -> section(main) instanceof DashboardFragment && !premium.isAdded());
        }
    }

    @Test
    public void expiredTokenLogsOutAndWrongClockShowsTheTimeDialog() {
        // Set before the activity is built, as account() does for logged-in tests.
        FenrolixApplication.saveToSettings("guide_dashboard", "true");
        // A stored token the backend does not accept; the activity is expected to finish and start
        // IntroActivity.
        FenrolixApplication.saveToSettings("logged_access_token", "expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(main::isFinishing);
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The logout clears the stored token to an empty string.
        assertEquals("", FenrolixApplication.loadUserToken());

        // Stored again, because the first run cleared it.
        FenrolixApplication.saveToSettings("logged_access_token", "expired");
        // Moves the Joda clock one hour (3,600,000 ms) ahead. With the same token, the app now
        // shows the "invalid time dialog" instead of logging out. The finally block restores the
        // system clock, even when the wait fails.
        DateTimeUtils.setCurrentMillisOffset(3600 * 1000);
        try {
            Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(() -> ((MainActivity) second).getSupportFragmentManager().findFragmentByTag("invalid time dialog") != null);
            assertTrue(!second.isFinishing());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void leavingDuringADayReloadIsSafeAndReloadsBuildNewRowsApartFromTheShownList() throws Exception {
        // the reload after a meal is eaten is still running when the user opens another section
        MainActivity main = openDashboard("leave@example.com");
        // Runnables given to AsyncTask are collected here instead of run, so the reload started by
        // the button stays pending while the user moves on.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Pressing the action button on the recommended-meal page starts the reload that is held.
        page(main, "Breakfast", 2).findViewById(R.id.btnDashboardItemFuture).performClick();
        waitFor(() -> !held.isEmpty());
        main.findViewById(R.id.rlDrawerSettings).performClick();
        settle(() -> section(main) instanceof SettingsListFragment);
        // The default executor is restored before the held tasks run, so any tasks they start run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Iterates over a copy, so the loop is not disturbed if held changes while tasks run.
        for (Runnable task : new ArrayList<>(held)) {
            task.run();
        }
        // Only idles the looper, so results of the held tasks are delivered while the settings
        // section is shown.
        settle(() -> true);

        main.findViewById(R.id.llDrawerDashboard).performClick();
        settle(() -> section(main) instanceof DashboardFragment && row(main, "Breakfast") != null);
        // Keeps the adapter shown now and its first item. Switching tabs must build new row
        // objects for the new day instead of replacing the items of this adapter; assertSame
        // checks identity, not equality.
        Adapter shown = ((ListView) main.findViewById(R.id.lvDashboard)).getAdapter();
        Object wakeUp = shown.getItem(0);
        main.findViewById(R.id.txtvDashboardDay2).performClick();
        settle(() -> true);
        assertSame("the rows the list showed are not rebuilt under it", wakeUp, shown.getItem(0));
    }

    /** The premium prompt, recreated by the system (as on rotation) without its caller, closes itself. */
    @Test
    public void premiumPromptRecreatedBySystemClosesItself() throws Exception {
        // The account is made without open() because the test needs the controller to recreate the
        // activity.
        account("again@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the Workout row, the same readiness check open() uses.
        settle(() -> row(controller.get(), "Workout") != null);
        controller.get().findViewById(R.id.rlDrawerDiet).performClick();
        settle(() -> controller.get().getSupportFragmentManager().findFragmentByTag("premium dialog") != null);
        // recreate() destroys and rebuilds the activity as a configuration change does, and the
        // fragment manager restores the dialog without the code that opened it.
        controller.recreate();
        settle(() -> controller.get().getSupportFragmentManager().findFragmentByTag("premium dialog") == null);
    }
}
