package pl.fenrolix.meal;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.LocalDate;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.GuideActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.adapters.DashboardItem;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.net.enums.ScenarioMealType;

import static org.robolectric.Shadows.shadowOf;

/** Area helpers: the main screen with a day plan from the backend, and the details a tap on it opens. */
public abstract class MealTestBase extends AppTestBase {


    /** A new account logged in through the app, then the main screen with its seven days loaded. */
    static MainActivity openMainScreen(String email) throws Exception {
        createAccountAndLogIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the cached seven days and the rows built from them.
        waitFor(() -> AppCache.getInstance().getSevenDays() != null && ((ListView) main.findViewById(R.id.lvDashboard)).getCount() > 0);
        idle();
        return main;
    }

    /** Runs the main looper three seconds on, so animations end and posted work runs. */
    static void idle() {
        // Three seconds of looper time covers the animations these screens run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The next activity the given one started, leaving out guides. */
    static Intent nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Guides may start before the screen the tap opened; the loop ends on null when nothing
        // else was started.
        while (intent != null && intent.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** On tomorrow's plan, selects the row of the meal type (or WORKOUT), taps its card and returns what the app started. */
    static Intent tapTomorrowCard(MainActivity main, ScenarioMealType type) {
        ListView list = (ListView) main.findViewById(R.id.lvDashboard);
        Object shown = list.getAdapter();
        // The title starts with the shown day of the month and a space, e.g. "15 "; if that is
        // already tomorrow, the day tab is not tapped.
        if (!main.getTitle().toString().startsWith(LocalDate.now().plusDays(1).getDayOfMonth() + " ")) {
            main.findViewById(R.id.txtvDashboardDay2).performClick();
            idle();
            waitFor(() -> list.getAdapter() != shown && list.getAdapter().getCount() > 0);   // tomorrow's rows, built in the background
        }
        int position = 0;
        // No bound: the type must be on tomorrow's plan.
        while (type == ScenarioMealType.WORKOUT ? !((DashboardItem) list.getItemAtPosition(position)).isWorkout()
                : ((DashboardItem) list.getItemAtPosition(position)).getMealType() != type) {
            position++;
        }
        final int row = position;
        // The row gets a child view only once scrolled into view; child index is row minus the
        // first visible position.
        list.setSelection(row);
        waitFor(() -> list.getChildAt(row - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        // Waits again because the item click may rebuild the children.
        waitFor(() -> list.getChildAt(row - list.getFirstVisiblePosition()) != null);
        // The card's content view is what opens the details, not the list item itself.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.rlContent).performClick();
        return nextStarted(main);
    }
}
