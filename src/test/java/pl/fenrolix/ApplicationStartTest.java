/*
 * Tests of the application's start-up and settings store. One test checks that the reminder
 * defaults written at start survive a second onCreate without undoing a change. The other checks
 * that values saved through the typed savers read back the same, and which keys survive
 * clearAllSettings. Each test gets a fresh application from Robolectric, with the singletons reset
 * by the base class.
 */
package pl.fenrolix;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first start stores the default reminders; a later start keeps what the user changed. Also the settings store. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest extends AppTestBase {

    /**
     * The seven labels whose reminder offsets are stored under notification_offset_ followed by
     * the label.
     */
    private static final String[] LABELS = {"afternoon_snack", "appetizer", "breakfast", "brunch", "dinner", "lunch", "workout"};

    @Test
    public void firstStartStoresDefaultRemindersAndLaterStartKeepsChanges() {
        // The test waits for the workout key before reading, as the defaults may not be stored yet
        // when the test begins.
        waitFor(() -> FenrolixApplication.loadFromSettings("notification_offset_workout").isPresent());
        assertTrue(FenrolixApplication.loadBooleanFromSettings("notification_standard"));
        for (String label : LABELS) {
            assertEquals(30, FenrolixApplication.loadIntegerFromSettings("notification_offset_" + label));
        }

        FenrolixApplication.saveToSettings("notification_offset_lunch", 45);
        // Calling onCreate again plays out a later start on the same stored settings.
        RuntimeEnvironment.getApplication().onCreate();
        // A condition that is already true just idles the main looper once.
        waitFor(() -> true);
        // Getting 45 back shows that the start does not overwrite an offset that already exists.
        assertEquals(45, FenrolixApplication.loadIntegerFromSettings("notification_offset_lunch"));
        assertEquals(30, FenrolixApplication.loadIntegerFromSettings("notification_offset_dinner"));
    }

    @Test
    public void settingsComeBackAsSavedAndClearingKeepsGuideFlags() {
        FenrolixApplication.saveToSettings("logged_access_token", "abc-123");
        FenrolixApplication.saveToSettings("profile_height", 181);
        FenrolixApplication.saveToSettings("guide_dashboard", true);
        FenrolixApplication.saveToSettings("guide_meal", false);
        assertEquals("abc-123", FenrolixApplication.loadUserToken());
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", Context.MODE_PRIVATE)
                .getString("logged_access_token", null);
        // The raw preference exists but does not contain the token as plain text, while
        // loadUserToken returns it.
        assertTrue(stored != null && !stored.contains("abc-123"));
        assertEquals(181, FenrolixApplication.loadIntegerFromSettings("profile_height"));
        // An integer that was never saved reads back as -1.
        assertEquals(-1, FenrolixApplication.loadIntegerFromSettings("profile_weight"));
        assertTrue(FenrolixApplication.loadBooleanFromSettings("guide_dashboard"));

        FenrolixApplication.clearAllSettings();

        assertEquals("", FenrolixApplication.loadUserToken());
        assertEquals(-1, FenrolixApplication.loadIntegerFromSettings("profile_height"));
        assertTrue(FenrolixApplication.loadBooleanFromSettings("guide_dashboard"));
        // The guide flag saved as false survives clearing and reads back through the string loader
        // as the text false.
        assertEquals("false", FenrolixApplication.loadStringFromSettings("guide_meal"));
    }
}
