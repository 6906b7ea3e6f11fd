package pl.fenrolix.calendar;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fragments.CalendarFragment;
import pl.fenrolix.fragments.CalendarMonthFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarTest extends AppTestBase {

    private static void record(String token, LocalDate day, String[] eaten, boolean workout) throws Exception {
        call("PUT", "/api/scenarios/next_seven_days", "X-Access-Token", token,
                "{\"days\":[{\"for_day\":\"" + day + "\",\"scenario_id\":1,\"wake_up_time\":\"07:00\"}]}");
        String[] labels = {"breakfast", "appetizer", "lunch", "afternoon_snack", "dinner"};
        for (int i = 0; i < eaten.length; i++) {
            if (eaten[i] != null) {
                call("PUT", "/api/meals/current_day/meal_status", "X-Access-Token", token, "{\"date\":\"" + day
                        + "\",\"meal_label\":\"" + labels[i] + "\",\"meal_status\":\"" + eaten[i] + "\",\"time\":\"" + (8 + 2 * i) + ":00\"}");
            }
        }
        if (workout) {
            call("PUT", "/api/workouts/current_day/workout_status", "X-Access-Token", token,
                    "{\"date\":\"" + day + "\",\"workout_status\":\"completed\"}");
        }
    }

    @Test
    public void explore() throws Exception {
        createAccountAndLogIn("cal@example.com");
        FenrolixApplication.saveToSettings("guide_dashboard", "true");
        String token = FenrolixApplication.loadUserToken();
        LocalDate today = LocalDate.now();
        String on = "eaten_fenrolix_meal_on_time";
        record(token, today.minusDays(1), new String[]{on, on, on, on, on}, true);
        record(token, today.minusDays(2), new String[]{on, "eaten_other_meal_on_time", on, null, null}, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(3000);
        waitFor(() -> true);
        System.out.println("DASH " + shownTexts(main.getWindow().getDecorView()));
        screenshot(main, "dash");
        main.findViewById(R.id.rlDrawerCalendar).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CalendarFragment);
        Thread.sleep(3000);
        waitFor(() -> true);
        System.out.println("CAL " + shownTexts(main.getWindow().getDecorView()));
        screenshot(main, "cal");
        android.widget.TextView months = null;
        for (View v : main.findViewById(R.id.toolbar).getTouchables()) { System.out.println("TOUCH " + v); if (v instanceof android.widget.TextView && "Months".equalsIgnoreCase(((android.widget.TextView) v).getText().toString())) months = (android.widget.TextView) v; }
        months.performClick();
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("YEAR " + shownTexts(main.getWindow().getDecorView()));
        screenshot(main, "year");
        GridView grid = findGrid(main.getWindow().getDecorView());
        grid.getChildAt(0).performClick();
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("MONTH " + shownTexts(main.getWindow().getDecorView()));
        grid = findGrid(main.getWindow().getDecorView());
        System.out.println("GRID " + grid.getChildCount() + " " + grid.getFirstVisiblePosition() + " " + grid.getAdapter().getItem(0));
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i).equals(LocalDate.now().minusDays(2).toString())) grid.getChildAt(i).performClick();
        }
        Thread.sleep(2000); waitFor(() -> true);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("DAY " + shownTexts(main.getWindow().getDecorView()));
        screenshot(main, "day");
    }

    static GridView findGrid(View v) {
        if (v instanceof GridView && v.isShown()) return (GridView) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i)); if (g != null) return g; }
        return null;
    }
}
