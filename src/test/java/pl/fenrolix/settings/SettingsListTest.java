/*
 * Tests the settings list. The Language and Units screens send the choice to the server, save it
 * locally and return to the list. The list itself shows a version footer and a link to the store.
 * Server values come from GET /api/user/settings, read through serverSettings.
 */
package pl.fenrolix.settings;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings list's footer and store row; language and units: the choice is sent, saved, and the list shown again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest extends SettingsTestBase {

    @Test
    public void languageIsSentAndSaved() throws Exception {
        MainActivity main = openSettings("lang@example.com");
        openRow(main, "Language");
        main.findViewById(R.id.rlLanguagePolish).performClick();
        save(main);
        // Saving ends with the list shown again, which is what this waits for.
        waitFor(() -> main.findViewById(R.id.lvSettingsList) != null);
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertEquals("pl", FenrolixApplication.loadStringFromSettings("profile_language"));
        assertEquals("pl", serverSettings().getString("device_lang"));
    }

    @Test
    public void unitsAreSentAndSaved() throws Exception {
        MainActivity main = openSettings("units@example.com");
        // A stored height of 180 is set first to show that switching to imperial measurements
        // resets it to -1.
        FenrolixApplication.saveToSettings("profile_height", 180);
        openRow(main, "Units");
        // Both the meals row and the measurements row are set to imperial, and they are saved
        // under separate keys.
        main.findViewById(R.id.rlUnitsImperialMeals).performClick();
        main.findViewById(R.id.rlUnitsImperialMeasurements).performClick();
        save(main);
        waitFor(() -> main.findViewById(R.id.lvSettingsList) != null);
        assertEquals("imperial", FenrolixApplication.loadStringFromSettings("profile_units"));
        assertEquals("imperial", FenrolixApplication.loadStringFromSettings("profile_measurement_units"));
        assertEquals(-1, FenrolixApplication.loadIntegerFromSettings("profile_height"));
        JSONObject server = serverSettings();
        assertEquals("imperial", server.getString("units"));
        assertEquals("imperial", server.getString("measurement_units"));
    }

    @Test
    public void listShowsVersionAndOtherAppsOpensTheStorePage() throws Exception {
        MainActivity main = openSettings("apps@example.com");
        ListView list = (ListView) main.findViewById(R.id.lvSettingsList);
        // The version text sits in the list's first footer view, not among its items.
        TextView footer = (TextView) shadowOf(list).getFooterViews().get(0).findViewById(R.id.txtvFooter);
        assertEquals("Fenrolix 1.0", footer.getText().toString());
        shadowOf(list).clickFirstItemContainingText("other apps");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A market search for the publisher, with the colon encoded as %3A.
        assertEquals("market://search?q=pub%3AFenrolix", store.getDataString());
    }

    private static JSONObject serverSettings() throws Exception {
        // The settings sit under the response's data object.
        return call("GET", "/api/user/settings", "X-Access-Token", FenrolixApplication.loadUserToken(), null).getJSONObject("data");
    }
}
