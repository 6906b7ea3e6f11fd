package pl.fenrolix.meal;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.events.MealEvent;
import pl.fenrolix.net.model.CurrentDay;
import pl.fenrolix.net.model.CurrentDayArrayData;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.model.ScenarioMeal;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MealExploreTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        createAccountAndLogIn("ex@example.com");
        pl.fenrolix.activities.MainActivity main = Robolectric.buildActivity(pl.fenrolix.activities.MainActivity.class).setup().get();
        waitFor(() -> pl.fenrolix.cache.AppCache.getInstance().getSevenDays() != null);
        Thread.sleep(2000);
        waitFor(() -> true);
        System.out.println("TEXTS " + shownTexts(main.getWindow().getDecorView()));
        System.out.println("NEXT " + shadowOf(main).getNextStartedActivity());
        System.out.println("SETTINGS " + FenrolixApplication.loadStringFromSettings("scenario_week").length());
        screenshot(main, "main");
    }
}
