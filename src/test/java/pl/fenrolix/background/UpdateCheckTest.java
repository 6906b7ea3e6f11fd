/*
 * The first test points the JVM's HTTPS proxy at a local socket that reads each request line and
 * closes the connection unanswered. It starts MainActivity, waits for a CONNECT to the store host
 * and then for no thread to be running UpdateRunnable. It then checks that no update dialog or
 * stored update value appeared, and restores the proxy port. The second test fixes how
 * DefaultArtifactVersion orders version strings.
 */
package pl.fenrolix.background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.updater.UpdateRunnable;
import pl.fenrolix.updater.utils.versioning.DefaultArtifactVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The main screen checks the store page for a newer version; here the page can't be reached, so there is no update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTestBase {

    @Test
    public void mainScreenAsksTheStoreAndUnreachableMeansNoUpdate() throws Exception {
        createAccountAndLogIn("update@example.com");
        // The original port is kept so the finally block can put it back.
        String proxyPort = System.getProperty("https.proxyPort");
        System.setProperty("jsoup.useHttpClient", "false");  // jsoup's HttpClient would ignore the JVM's proxy settings
        // Port 0 lets the system choose a free port, and binding to loopback with a backlog of 5
        // keeps the listener local to the test.
        try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // The 30-second timeout makes accept throw instead of blocking forever if the app
            // never connects.
            proxy.setSoTimeout(30000);
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            String asked;
            do {  // the HTTPS proxy sees where the app goes; it lets nothing through
                // Each connection is read for its first line and then closed without a reply, so
                // requests to other hosts are skipped until the store's CONNECT appears.
                try (Socket connection = proxy.accept()) {
                    asked = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).readLine();
                }
            } while (!asked.startsWith("CONNECT play.google.com:443"));
            // The check counts as finished once no live thread has an UpdateRunnable frame on its
            // stack.
            waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().equals(UpdateRunnable.class.getName()))));
            waitFor(() -> true);
            assertNull(main.getSupportFragmentManager().findFragmentByTag("update dialog"));
            // The app_update setting must stay empty, so no newer version was recorded.
            assertEquals("", FenrolixApplication.loadStringFromSettings("app_update"));
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
    }

    @Test
    public void storeVersionIsNewerOnlyWhenItSortsHigher() {
        // Parts compare as numbers, so 1.10 sorts above 1.9. 1.0 equals 1.0.0, a -beta qualifier
        // sorts below its release, and in 1.2.9 against 1.3 the second part decides.
        assertEquals(-1, new DefaultArtifactVersion("1.9").compareTo(new DefaultArtifactVersion("1.10")));
        assertEquals(1, new DefaultArtifactVersion("1.10").compareTo(new DefaultArtifactVersion("1.9")));
        assertEquals(0, new DefaultArtifactVersion("1.0").compareTo(new DefaultArtifactVersion("1.0.0")));
        assertEquals(-1, new DefaultArtifactVersion("2.0-beta").compareTo(new DefaultArtifactVersion("2.0")));
        assertEquals(-1, new DefaultArtifactVersion("1.2.9").compareTo(new DefaultArtifactVersion("1.3")));
    }
}
