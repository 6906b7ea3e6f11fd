/*
 * Checks the help screen reached from the dashboard menu and the four guides listed in the drawer.
 * The tests read what is on screen through shownTexts and move ViewPagers directly, idling the
 * looper after each change. Each guide is paged with its Next button once per indicator circle
 * after the first, until the button reads Done. Done must then finish the guide and store "true"
 * under its guide_<type> flag, and a new dashboard must start no guide. A third test recreates a
 * guide and checks its first page's title.
 */
package pl.fenrolix.meal;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.activities.GuideActivity;
import pl.fenrolix.activities.HelpActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's help shows both tabs; each guide pages through to its end and is shown once. */
@RunWith(RobolectricTestRunner.class)
public class HelpGuideTest extends MealTestBase {

    @Test
    public void helpShowsBothTabs() throws Exception {
        MainActivity main = openMainScreen("help@example.com");
        shadowOf(main).clickMenuItem(R.id.action_help);
        Intent intent = nextStarted(main);
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        idle();
        List<String> texts = shownTexts(help.getWindow().getDecorView());
        // The first tab must show both its heading and the crystals text; the second tab is
        // checked after moving the pager to item 1.
        assertTrue(texts.toString(), texts.contains("Meals and exercises") && texts.contains(help.getString(R.string.help_crystals_desc_1)));
        ((ViewPager) help.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        texts = shownTexts(help.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(help.getString(R.string.help_meals_exercises_10)));
    }

    @Test
    public void eachGuidePagesToItsEndAndIsShownOnce() throws Exception {
        MainActivity main = openMainScreen("guide@example.com");
        // Opening the main screen starts the dashboard guide first, while its flag is still unset.
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals("dashboard", first.getStringExtra("guide_type"));
        main.findViewById(R.id.rlDrawerGuideline).performClick();
        idle();
        String[] types = {"dashboard", "profile", "shopping_list", "meal"};
        int[] rows = {R.id.llGuideListDashboard, R.id.llGuideListProfile, R.id.llGuideListShoppingList, R.id.llGuideListMeal};
        for (int i = 0; i < types.length; i++) {
            // Clears the type's flag first, so the "true" checked after Done can only have been
            // stored by this run of the guide.
            FenrolixApplication.clearSetting("guide_" + types[i]);
            main.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(types[i], intent.getStringExtra("guide_type"));
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
            TextView next = (TextView) guide.findViewById(R.id.txtvGuideNext);
            // The page count comes from the indicator circles; with 4 circles, Next is tapped 3
            // times to reach item 3, where the button reads Done.
            int pages = ((LinearLayout) guide.findViewById(R.id.llGuideCircles)).getChildCount();
            for (int page = 1; page < pages; page++) {
                assertEquals("Next", next.getText().toString());
                next.performClick();
                idle();
            }
            assertEquals(pages - 1, ((ViewPager) guide.findViewById(R.id.pagerGuide)).getCurrentItem());
            assertEquals("Done", next.getText().toString());
            next.performClick();
            assertTrue(guide.isFinishing());
            assertEquals("true", FenrolixApplication.loadStringFromSettings("guide_" + types[i]));
        }
        // After all four guides the drawer's guide list is still shown.
        assertTrue(main.findViewById(R.id.llGuideListMeal).isShown());
        // With its flag saved, the dashboard no longer opens its guide.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The fresh MainActivity must not have started any activity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void guideKeepsItsPagesWhenRecreated() {
        // Built straight from an intent with guide type "meal", without going through the
        // dashboard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("guide_type", "meal");
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        // The recreated guide must still show the first meal page's title.
        guide.recreate();
        idle();
        String title = guide.get().getString(R.string.guide_meal_1_title);
        assertTrue(shownTexts(guide.get().getWindow().getDecorView()).contains(title));
    }
}
