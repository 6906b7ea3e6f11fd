/*
 * Drives FenrolixProviderService the way the watch would. The test creates the service, has a peer
 * ask for a connection, takes the socket the application stores under the current connection id,
 * and injects JSON requests on channel 144. The service replies from its own thread, so
 * nextMessage polls the socket's sent queue and expects exactly one message per request. A
 * current_day request must echo its id and return the scenario the server reports. A
 * dashboard_item request must update the server, the local done record and the day sent back.
 */
package pl.fenrolix.background;

import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.rich.FenrolixProviderService;
import pl.fenrolix.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The watch app asks the provider service for today's plan and marks a meal eaten. */
@RunWith(RobolectricTestRunner.class)
public class WatchServiceTest extends BackgroundTestBase {

    @Test
    public void watchGetsTodaysPlanAndMarksAMealEaten() throws Exception {
        openMainScreen("watch@example.com", "lunch", 30);  // the main screen keeps today's plan for the watch
        FenrolixProviderService service = Robolectric.buildService(FenrolixProviderService.class).create().get();
        service.peerRequestsConnection(new SAPeerAgent("gear"));
        SASocket socket = FenrolixApplication.getInstance().mConnectionsMap.get(FenrolixApplication.getInstance().mConnectionId);
        // Drains anything sent on connect, so the first nextMessage sees only the reply to
        // current_day.
        SASocket.takeSentMessages();

        socket.peerSends(144, "{\"function\":\"current_day\",\"id\":5}".getBytes("UTF-8"));
        JSONObject reply = nextMessage();
        assertEquals("current_day", reply.getString("function"));
        assertEquals(5, reply.getInt("id"));
        JSONObject day = reply.getJSONObject("current_day");
        // The reply's day must be today in the app's date format, and its scenario id must match
        // the server's current day.
        assertEquals(DateUtils.getCurrentDate(), day.getString("for_day"));
        JSONObject onServer = call("GET", "/api/scenarios/current_day", "X-Access-Token", FenrolixApplication.loadUserToken(), null)
                .getJSONObject("data");
        assertEquals(onServer.getJSONObject("scenario").getInt("id"), day.getJSONObject("scenario").getInt("id"));

        // The request carries id 7, a label and a status; the reply must echo the id and hold the
        // updated day.
        socket.peerSends(144, "{\"function\":\"dashboard_item\",\"id\":7,\"label\":\"lunch\",\"status\":\"eaten_fenrolix_meal_on_time\"}"
                .getBytes("UTF-8"));
        reply = nextMessage();
        assertEquals(7, reply.getInt("id"));
        assertEquals("eaten_other_meal_on_time", lunchStatusOnServer());  // a free account's meal counts as another one
        assertTrue(isDoneToday("lunch"));
        JSONArray meals = reply.getJSONObject("current_day").getJSONObject("scenario").getJSONArray("meals");
        boolean shown = false;
        // Scans the reply's meals for lunch with the stored status; the |= keeps the flag set once
        // any entry matches.
        for (int i = 0; i < meals.length(); i++) {
            shown |= meals.getJSONObject(i).getString("meal_label").equals("lunch")
                    && "eaten_other_meal_on_time".equals(meals.getJSONObject(i).optString("status"));
        }
        assertTrue(reply.toString(), shown);
    }

    /** The next message the service sent to the watch (it sends from its own thread). */
    private static JSONObject nextMessage() throws Exception {
        // A one-element array lets the lambda store the list it took, since a lambda can only
        // capture effectively final locals.
        List<SASocket.Message>[] sent = new List[1];
        // takeSentMessages empties the queue, so the assignment keeps the batch that ended the
        // wait, and a batch of more than one message fails the size check.
        waitFor(() -> !(sent[0] = SASocket.takeSentMessages()).isEmpty());
        assertEquals(1, sent[0].size());
        assertEquals(144, sent[0].get(0).channelId);
        return new JSONObject(new String(sent[0].get(0).data, "UTF-8"));
    }
}
