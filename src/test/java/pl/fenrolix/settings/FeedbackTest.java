/*
 * Tests the drawer's Feedback screen. The send action on an empty field only shows a toast, while
 * written text is sent and the app returns to the dashboard. What reached the server is read from
 * the test backend's feedback list for the user's token.
 */
package pl.fenrolix.settings;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fragments.DashboardFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An empty feedback is not sent; a written one is sent and the app goes back to the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends SettingsTestBase {

    @Test
    public void emptyFeedbackIsNotSentWrittenOneIsSentThenDashboard() throws Exception {
        MainActivity main = openMain("feedback@example.com");
        // The token is taken up front to look up this user's feedback on the backend.
        String token = FenrolixApplication.loadUserToken();
        main.findViewById(R.id.rlDrawerFeedback).performClick();
        waitFor(() -> main.findViewById(R.id.metFeedback) != null);

        tapAction(main, R.id.action_send);
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());
        // The empty send must leave the backend with no feedback at all.
        assertTrue(backend.feedback(token).isEmpty());

        ((TextView) main.findViewById(R.id.metFeedback)).setText("More fish, please");
        tapAction(main, R.id.action_send);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        List<String> sent = backend.feedback(token);
        assertEquals(1, sent.size());
        // Only the end is checked, since the sent text carries more before the user's words.
        // Exactly one entry proves the empty tap sent nothing.
        assertTrue(sent.get(0), sent.get(0).endsWith("Feedback: More fish, please"));
    }
}
