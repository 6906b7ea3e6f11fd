/*
 * Tests the calendar screen reached from the drawer. Each test logs in a fresh account and records
 * past days on the server through record, which sets the plan, the meal statuses and an optional
 * workout. It then opens MainActivity and waits for start-up loading before opening the calendar.
 * cell steps back through months with the previous arrow and finds a day's view in the grid of the
 * visible month page, whose items are ISO date strings. Other tests check that year and day pages
 * survive recreation, that recycled adapter cells reset their markers, and that the crystal fill
 * animation reports completion.
 */
package pl.fenrolix.calendar;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.adapters.CalendarDayAdapter;
import pl.fenrolix.adapters.CalendarMonthAdapter;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.fragments.CalendarDayFragment;
import pl.fenrolix.fragments.CalendarFragment;
import pl.fenrolix.fragments.CalendarMonthFragment;
import pl.fenrolix.fragments.CalendarYearFragment;
import pl.fenrolix.fragments.DashboardFragment;
import pl.fenrolix.net.model.ArchiveDay;
import pl.fenrolix.net.model.ArchiveMonth;
import pl.fenrolix.views.FillImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's calendar of recorded days (month and year views) and a past day's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CalendarTest extends AppTestBase {

    /**
     * The server status for a planned meal eaten on time, used for most of the recorded meals.
     */
    private static final String ON_TIME = "eaten_fenrolix_meal_on_time";
    /**
     * Taken once for the class, so every test and helper compares against the same date.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Access token of the account made in logInFreeAccount, sent with every server call.
     */
    private String token;
    /**
     * Kept so that tests can recreate the activity and reach its new instance.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void logInFreeAccount() throws Exception {
        // nanoTime makes the email unique to each test, and the guide_dashboard setting is stored
        // before any activity starts.
        createAccountAndLogIn("cal" + System.nanoTime() + "@example.com");
        FenrolixApplication.saveToSettings("guide_dashboard", "true");
        token = FenrolixApplication.loadUserToken();
    }

    /** A past day as the server records it: its plan, the meals eaten (labels of scenario 1 in order) and the workout. */
    private void record(LocalDate day, String[] meals, boolean workout) throws Exception {
        // Labels follow scenario 1's meal order, so meals[i] belongs to labels[i]. Each meal time
        // is 8 + 2*i o'clock, so lunch at index 2 is at 12:00, and a null entry leaves that meal
        // unrecorded.
        String[] labels = {"breakfast", "appetizer", "lunch", "afternoon_snack", "dinner"};
        call("PUT", "/api/scenarios/next_seven_days", "X-Access-Token", token,
                "{\"days\":[{\"for_day\":\"" + day + "\",\"scenario_id\":1,\"wake_up_time\":\"07:00\"}]}");
        for (int i = 0; i < meals.length; i++) {
            if (meals[i] != null) {
                call("PUT", "/api/meals/current_day/meal_status", "X-Access-Token", token, "{\"date\":\"" + day + "\",\"meal_label\":\""
                        + labels[i] + "\",\"meal_status\":\"" + meals[i] + "\",\"time\":\"" + (8 + 2 * i) + ":00\",\"meal_description\":\"Sandwich\"}");
            }
        }
        if (workout) {
            call("PUT", "/api/workouts/current_day/workout_status", "X-Access-Token", token, "{\"date\":\"" + day + "\",\"workout_status\":\"completed\"}");
        }
    }

    /** The app's start (the day plan loads and today gets its plan), then the drawer's calendar entry. */
    private MainActivity openCalendar() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The shopping list reaching seven items is taken as the sign that start-up loading has
        // finished before the drawer is used.
        waitFor(() -> DatabaseManager.getInstance().getShoppingListItems().size() == 7);
        main.findViewById(R.id.rlDrawerCalendar).performClick();
        // Once filled in, the month title is longer than one character.
        waitFor(() -> ((TextView) main.findViewById(R.id.txtvCalendarMonth)).getText().length() > 1);
        return main;
    }

    private static CalendarFragment calendar(MainActivity main) {
        return (CalendarFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The day's cell in month view; the previous-month arrow is used until that month shows. */
    private static View cell(MainActivity main, LocalDate day) {
        // The title the month view shows: the month name from calendar_month, a space, then the
        // year.
        String title = main.getResources().getStringArray(R.array.calendar_month)[day.getMonthValue() - 1] + " " + day.getYear();
        TextView month = (TextView) main.findViewById(R.id.txtvCalendarMonth);
        // At most two steps back, which covers days up to two months before the shown month; the
        // assert fails otherwise.
        for (int i = 0; i < 2 && !month.getText().toString().equals(title); i++) {
            main.findViewById(R.id.imgvMonthPrevious).performClick();
        }
        assertEquals(title, month.getText().toString());
        // Only the page named by the title is searched. Its grid items are ISO dates, so a child's
        // position is the first visible position plus its index.
        for (Fragment page : calendar(main).getChildFragmentManager().getFragments()) {
            if (page instanceof CalendarMonthFragment && title.equals(((CalendarMonthFragment) page).getName())) {
                GridView grid = (GridView) page.getView().findViewById(R.id.gvCalendar);
                // Every month has at least 28 days, so more than 27 children means the grid is
                // laid out.
                waitFor(() -> grid.getChildCount() > 27);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (day.toString().equals(grid.getItemAtPosition(grid.getFirstVisiblePosition() + i))) {
                        return grid.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    private static boolean shows(View cell, int id) {
        // INVISIBLE and GONE both count as not shown.
        return cell.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void recordedDaysShowInMonthAndYearViewsAndTodayLeadsBackToDashboard() throws Exception {
        // Yesterday has all five meals on time and a workout, three days ago has three meals, and
        // two days ago has nothing.
        record(TODAY.minusDays(1), new String[]{ON_TIME, ON_TIME, ON_TIME, ON_TIME, ON_TIME}, true);
        record(TODAY.minusDays(3), new String[]{ON_TIME, ON_TIME, ON_TIME, null, null}, false);
        MainActivity main = openCalendar();

        assertTrue(shows(cell(main, TODAY), R.id.imgvCellToday));
        assertTrue(shows(cell(main, TODAY.minusDays(1)), R.id.imgvFenrolix));
        View empty = cell(main, TODAY.minusDays(2));
        assertTrue(shows(empty, R.id.imgvEmpty));
        assertFalse(shows(empty, R.id.imgvRegular) || shows(empty, R.id.imgvFenrolix) || shows(empty, R.id.imgvSaddie));
        // performClick returns false when the cell has no click listener.
        assertFalse("a day with nothing recorded opens nothing", empty.performClick());
        View partly = cell(main, TODAY.minusDays(3));
        assertTrue(shows(partly, R.id.imgvRegular) && shows(partly, R.id.imgvDiet) && shows(partly, R.id.imgvActive));

        // action_month switches to the year view, whose title, once trimmed, is just the year.
        main.findViewById(R.id.action_month).performClick();
        TextView title = (TextView) main.findViewById(R.id.txtvCalendarMonth);
        assertEquals(String.valueOf(TODAY.getYear()), title.getText().toString().trim());
        CalendarYearFragment year = null;
        for (Fragment page : calendar(main).getChildFragmentManager().getFragments()) {
            // If there are several year fragments, the last one in the child list is used.
            year = page instanceof CalendarYearFragment ? (CalendarYearFragment) page : year;
        }
        GridView months = (GridView) year.getView().findViewById(R.id.gvCalendar);
        waitFor(() -> months.getChildCount() > 0);
        // The last child and the last visible item are both the current month, the latest in the
        // year grid.
        View thisMonth = months.getChildAt(months.getChildCount() - 1);
        assertEquals(TODAY.getMonthValue(), ((ArchiveMonth) months.getItemAtPosition(months.getLastVisiblePosition())).getMonth());
        assertTrue(shows(thisMonth, R.id.imgvRegular) || shows(thisMonth, R.id.imgvFenrolix));
        // Clicking a month cell returns to the month view titled with that month.
        thisMonth.performClick();
        assertEquals(main.getResources().getStringArray(R.array.calendar_month)[TODAY.getMonthValue() - 1] + " " + TODAY.getYear(),
                title.getText().toString());

        // Today's cell opens the dashboard rather than a day page.
        cell(main, TODAY).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
    }

    /**
     * Yesterday has breakfast on time, the appetizer as an other meal, lunch as a crisis meal and
     * the rest unrecorded, and the expected names come from the server's archive details.
     */
    @Test
    public void pastDayShowsItsMealsAndWorkoutWithStatusesAndLocksDietCrystalOfFreeAccount() throws Exception {
        LocalDate yesterday = TODAY.minusDays(1);
        record(yesterday, new String[]{ON_TIME, "eaten_other_meal_on_time", "eaten_crisis_meal_on_time", null, null}, true);
        JSONObject day = call("GET", "/api/archives/details/" + yesterday, "X-Access-Token", token, null).getJSONObject("data");
        MainActivity main = openCalendar();

        cell(main, yesterday).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CalendarDayFragment);
        // Waits until the workout name is shown before the list's texts are read once.
        waitFor(() -> shownTexts(main.findViewById(R.id.lvDashboard)).contains(day.getJSONObject("workout").getJSONObject("activity").getString("name")));
        List<String> texts = shownTexts(main.findViewById(R.id.lvDashboard));
        assertTrue(texts.toString(), texts.contains(day.getJSONObject("meals").getJSONObject("breakfast").getString("name")));
        // An other meal shows its label and the description sent by record, and unrecorded meals
        // show Not eaten.
        assertTrue(texts.toString(), texts.contains("Other meal") && texts.contains("Sandwich"));
        assertTrue(texts.toString(), texts.contains(day.getJSONObject("meals").getJSONObject("crisis_meal").getString("name")));
        assertTrue(texts.toString(), texts.contains("Not eaten"));
        // The title is the day of month, the month name from dashboard_month, and the year.
        assertEquals(yesterday.getDayOfMonth() + " " + main.getResources().getStringArray(R.array.dashboard_month)[yesterday.getMonthValue() - 1]
                + " " + yesterday.getYear(), main.getTitle().toString());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // the crystals' fill animation has run
        // For a free account the diet crystal shows its lock and hides its background.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgvDietLocked).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgvDashboardDietBg).getVisibility());
    }

    /**
     * The screen is recreated in the year view, then in the month view, and then on a day page,
     * and after each recreation the pages must rebuild with their data.
     */
    @Test
    public void yearMonthAndDayPagesKeepTheirDataWhenTheScreenIsRecreated() throws Exception {
        LocalDate yesterday = TODAY.minusDays(1);
        record(yesterday, new String[]{ON_TIME, null, null, null, null}, true);
        String workout = call("GET", "/api/archives/details/" + yesterday, "X-Access-Token", token, null)
                .getJSONObject("data").getJSONObject("workout").getJSONObject("activity").getString("name");
        openCalendar().findViewById(R.id.action_month).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int years = 0;
        for (Fragment page : calendar(controller.get()).getChildFragmentManager().getFragments()) {
            if (page instanceof CalendarYearFragment) {
                // Year page names are a space followed by four digits.
                assertTrue(((CalendarYearFragment) page).getName(), ((CalendarYearFragment) page).getName().matches(" \\d{4}"));
                years++;
            }
        }
        assertTrue(years > 0);

        // action_day goes back to the month grid that cell searches.
        controller.get().findViewById(R.id.action_day).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.recreate();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        cell(main, yesterday).performClick();
        // lvDashboard may not exist yet while the day page loads, so it is null-checked before its
        // texts are read.
        waitFor(() -> main.findViewById(R.id.lvDashboard) != null && shownTexts(main.findViewById(R.id.lvDashboard)).contains(workout));
        controller.recreate();
        waitFor(() -> shownTexts(controller.get().findViewById(R.id.lvDashboard)).contains(workout));
        // After recreation on the day page, the title still starts with yesterday's day of month.
        assertTrue(controller.get().getTitle().toString().startsWith(yesterday.getDayOfMonth() + " "));
    }

    /** A grid cell recycled for another day or month shows only what that day or month has. */
    @Test
    public void recycledCellsShowOnlyTheirOwnDayOrMonth() {
        // The adapters are exercised directly, with a bare activity as context and no server data.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HashMap<Integer, ArchiveDay> days = new HashMap<>();
        days.put(TODAY.getDayOfMonth(), new Gson().fromJson("{\"note\":\"fenrolix\",\"for_day\":\"" + TODAY + "\"}", ArchiveDay.class));
        // The adapter covers today's month from the 1st. Today's position is found by scanning
        // down from the end, and another day is found by scanning up from 0: the 15th, or the 14th
        // when today is the 15th.
        CalendarDayAdapter adapter = new CalendarDayAdapter(main, new GregorianCalendar(TODAY.getYear(), TODAY.getMonthValue() - 1, 1), days);
        int today = adapter.getCount() - 1, other = 0;
        while (!TODAY.toString().equals(adapter.getItem(today))) {
            today--;
        }
        while (!TODAY.withDayOfMonth(TODAY.getDayOfMonth() == 15 ? 14 : 15).toString().equals(adapter.getItem(other))) {
            other++;
        }
        // Passing the first view back as convertView makes the adapter reuse it, so today's
        // markers must be cleared for the other day.
        View cell = adapter.getView(today, null, null);
        assertTrue(shows(cell, R.id.imgvFenrolix) && shows(cell, R.id.imgvCellToday));
        cell = adapter.getView(other, cell, null);
        assertTrue(shows(cell, R.id.imgvEmpty));
        assertFalse(shows(cell, R.id.imgvFenrolix) || shows(cell, R.id.imgvCellToday));
        // The reused cell's number colour must also be reset to this value.
        assertEquals(0xFF212121, ((TextView) cell.findViewById(R.id.txtvCellNumber)).getCurrentTextColor());

        // A month with note fenrolix shows the fenrolix marker and a neutral one shows the regular
        // marker, and each getView call reuses the other month's view.
        ArchiveMonth happy = new Gson().fromJson("{\"month_note\":\"fenrolix\"}", ArchiveMonth.class);
        ArchiveMonth plain = new Gson().fromJson("{\"month_note\":\"neutral\"}", ArchiveMonth.class);
        happy.setMonth(1);
        plain.setMonth(2);
        CalendarMonthAdapter months = new CalendarMonthAdapter(main, new ArrayList<>(Arrays.asList(happy, plain)));
        cell = months.getView(1, months.getView(0, null, null), null);
        assertTrue(shows(cell, R.id.imgvRegular) && !shows(cell, R.id.imgvFenrolix));
        cell = months.getView(0, cell, null);
        assertTrue(shows(cell, R.id.imgvFenrolix) && !shows(cell, R.id.imgvRegular));
    }

    /** Filling a crystal to the full while its tick already shows (a view's default alpha) still reports the end. */
    @Test
    public void fillToFullWithTheTickShownStillCompletes() {
        // Laid out at 40 by 100 so the fill has a size to animate over; the plain View passed in
        // plays the tick, and its alpha is 1 by default.
        FillImageView fill = new FillImageView(RuntimeEnvironment.getApplication());
        fill.layout(0, 0, 40, 100);
        boolean[] completed = {false};
        fill.animateView(100, new View(RuntimeEnvironment.getApplication()), () -> completed[0] = true);
        // Two seconds of main looper time lets the animation end and run the callback.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(completed[0]);
    }
}
