package pl.fenrolix.background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class TmpJsoupTest {
    @Test
    public void jsoup() throws Exception {
        System.out.println("PROPS " + System.getProperty("https.proxyHost") + ":" + System.getProperty("https.proxyPort"));
        try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            proxy.setSoTimeout(10000);
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            Thread t = new Thread(() -> {
                try {
                    org.jsoup.Jsoup.connect("https://play.google.com/store/apps/details?id=pl.fenrolix&hl=it").timeout(30000).get();
                } catch (Throwable e) { System.out.println("JSOUP " + e); e.printStackTrace(System.out); }
            });
            t.start();
            try { System.out.println("ACCEPTED " + new java.io.BufferedReader(new java.io.InputStreamReader(proxy.accept().getInputStream())).readLine()); }
            catch (Exception e) { System.out.println("NOACCEPT " + e); }
            t.join();
        }
    }
}
