/*
 * Tests the Subscription screen for a free and a paid account on a device without the Play billing
 * service. The @Before hook makes binding to the billing action fail, so MainActivity's
 * mReadyToPurchase stays false and the purchase options stay hidden. The status comes from the
 * server, and its stored copy is checked under app_premium.
 */
package pl.fenrolix.settings;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscription screen shows the status the server gives; buying is not offered while billing is not ready. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends SettingsTestBase {

    /** As on a device without Google Play: its billing service cannot be bound. */
    @Before
    public void noPlayBilling() {
        // Any bindService to this action fails, so billing never becomes ready.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    @Test
    public void freeAccountSeesUnpaidStatusAndNoPurchase() throws Exception {
        MainActivity main = openSettings("free@example.com");
        openSubscription(main);
        List<String> texts = shownTexts(main.findViewById(R.id.container));
        assertTrue(texts.toString(), texts.contains("You are using the free version"));
        // Both the extend row and the options list stay hidden because buying is not ready.
        assertFalse(main.mReadyToPurchase);
        assertFalse(main.findViewById(R.id.llSubscriptionExtend1).isShown());
        assertFalse(main.findViewById(R.id.llSubscriptionOptions).isShown());
        assertEquals("free", FenrolixApplication.loadStringFromSettings("app_premium"));
    }

    @Test
    public void paidAccountSeesPremiumUntilDate() throws Exception {
        MainActivity main = openSettings("paid@example.com");
        // The account is marked paid before the screen opens, so the status it fetches is premium.
        // The expected date is today plus 30 days, in dd.MM.yyyy.
        backend.makePaid(FenrolixApplication.loadUserToken());
        openSubscription(main);
        Calendar paidTo = Calendar.getInstance();
        paidTo.add(Calendar.DAY_OF_MONTH, 30);
        List<String> texts = shownTexts(main.findViewById(R.id.container));
        assertTrue(texts.toString(), texts.contains("Premium until " + new SimpleDateFormat("dd.MM.yyyy").format(paidTo.getTime())));
        assertFalse(main.findViewById(R.id.llSubscriptionOptions).isShown());
        assertEquals("premium", FenrolixApplication.loadStringFromSettings("app_premium"));
    }

    private static void openSubscription(MainActivity main) {
        openRow(main, "Subscription");
        waitFor(() -> main.findViewById(R.id.txtvSubscriptionInfo).isShown());
        // Runs main-looper work due within the next second, so the views have settled before the
        // visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
