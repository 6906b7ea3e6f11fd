/*
 * Base for the Robolectric tests. It provides a class-wide test HTTP backend whose address is
 * published through a system property, a per-test reset of the database and cache singletons, and
 * helpers that tests combine. waitFor pumps the main looper until a condition holds, shownTexts
 * and screenshot read what a window shows, and call sends raw JSON requests to the backend.
 * createAccount followed by logIn gives a logged-in user by driving the real log-in screen. The
 * backend must be started before any helper that uses it.
 */
package pl.fenrolix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pl.fenrolix.activities.LoginActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.db.DatabaseManager;
import stubs.backend.StandInBackend;

import static org.junit.Assert.fail;

/** Shared set-up of the app's tests: the stand-in backend on 127.0.0.1, and waiting for the app's own threads. */
public abstract class AppTestBase {

    /**
     * Shared by every test of a subclass; it is set in startBackend before the first test and
     * stopped after the last.
     */
    protected static StandInBackend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandInBackend.start();
        // Code that reads fenrolix.backend.url gets the test backend's address; stopBackend clears
        // the property again.
        System.setProperty("fenrolix.backend.url", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("fenrolix.backend.url");
    }

    /** Robolectric gives each test a new application but keeps statics: start the app's singletons afresh, as a new process. */
    @Before
    public void freshProcess() throws Exception {
        // Reflection reaches DatabaseManager's private static instance and its helper field, so
        // renaming either field there makes every test fail at this step.
        Field database = DatabaseManager.class.getDeclaredField("sInstance");
        Field helper = DatabaseManager.class.getDeclaredField("mHelper");
        database.setAccessible(true);
        helper.setAccessible(true);
        // The old helper is closed before the static reference is cleared, so its open database is
        // not left behind unreachable.
        if (database.get(null) != null) {
            ((android.database.sqlite.SQLiteOpenHelper) helper.get(database.get(null))).close();
        }
        database.set(null, null);
        AppCache.getInstance().onDestroy();
    }

    /** Runs the main looper until the condition holds (network answers arrive on Volley's threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // Fixed 15 second limit. Each round idles the main looper, checks the condition, then
        // sleeps 20 ms so other threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                // Boolean.TRUE.equals treats a null answer as not yet met.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition, or an interrupted sleep, fails the test at once
            // instead of being retried.
            throw new AssertionError(e);
        }
        // Reached only when the time limit runs out.
        fail("condition not met in time");
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view skips its whole subtree; isShown is also false when an ancestor is hidden.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. A view's own text is added before its children's, giving
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs Robolectric's native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file goes into the directory named by fenrolix.outputDir, or target by default; for
        // example, the name start gives target/start.png.
        File file = new File(System.getProperty("fenrolix.outputDir", "target"), name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Sends one request to the stand-in backend as a test's own call; returns the parsed JSON reply (throws on an error status). */
    public static JSONObject call(String method, String path, String tokenHeader, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        // The device time is this JVM's local time with no zone, in yyyy-MM-dd HH:mm:ss form.
        connection.setRequestProperty("X-Device-Datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // tokenHeader is used only together with a non-null token, so callers pass null for both
        // when no token is needed.
        if (token != null) {
            connection.setRequestProperty(tokenHeader, token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int status = connection.getResponseCode();
        // For status 400 and above the body comes from the error stream, which can be null, hence
        // the check below.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes the whole stream a single token.
        Scanner scanner = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner != null && scanner.hasNext() ? scanner.next() : "";
        if (status >= 400) {
            throw new IllegalStateException(method + " " + path + " -> " + status + " " + text);
        }
        // An empty success body becomes an empty JSON object, so parsing never fails on a reply
        // without content.
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }

    /** Creates an e-mail account through the backend's registration steps (metric units, wake-up 07:00 / 09:00). */
    public static void createAccount(String email, String password) throws Exception {
        // Step 1 answers with a temporary token under data; steps 2 to 5 must follow in order and
        // send that token in the X-Temporary-Token header.
        String temp = call("PUT", "/api/registration/1", null, null,
                "{\"age\":34,\"sex\":true,\"units\":\"metric\",\"height\":{\"cm\":180},\"weight\":{\"kg\":86}}")
                .getJSONObject("data").getString("X-Temporary-Token");
        call("PUT", "/api/registration/2", "X-Temporary-Token", temp, "{\"body_type\":0,\"wrist_type\":0,\"form_type\":2}");
        call("PUT", "/api/registration/3", "X-Temporary-Token", temp, "{\"wake_up_time_monday\":\"07:00\",\"wake_up_time_saturday\":\"09:00\"}");
        call("PUT", "/api/registration/4", "X-Temporary-Token", temp, "{\"target_weight\":{\"kg\":80},\"special_diet\":1}");
        // email and password are pasted into the JSON as they are, so they must hold no quotes or
        // backslashes.
        call("POST", "/api/registration/5/email", "X-Temporary-Token", temp, "{\"name\":\"Ann\",\"email\":\"" + email
                + "\",\"password\":\"" + password + "\",\"device_identity_hash\":\"test\",\"user_timezone\":\""
                + TimeZone.getDefault().getID() + "\"}");
    }

    /** Logs in through the app's own log-in screen as a user would; the app saves the token, settings and profile. */
    public static void logIn(String email, String password) {
        // setup runs the activity through create, start and resume, so its views exist before they
        // are filled in.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        View root = login.get().getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.edtLoginEmail)).setText(email);
        ((TextView) root.findViewById(R.id.edtLoginPassword)).setText(password);
        // The click goes through the button's own handler, as a tap would.
        root.findViewById(R.id.llLoginLogin).performClick();
        // Closing the screen comes first. The second wait then holds until the profile_user
        // setting is non-empty.
        waitFor(() -> login.get().isFinishing());
        waitFor(() -> !FenrolixApplication.loadStringFromSettings("profile_user").isEmpty());
    }

    /** A new account, logged in through the app. */
    public static void createAccountAndLogIn(String email) throws Exception {
        // Every account made through this helper shares the same password.
        createAccount(email, "secret12");
        logIn(email, "secret12");
    }
}
