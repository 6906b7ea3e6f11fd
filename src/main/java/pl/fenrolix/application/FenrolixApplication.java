/*
 * Application subclass that, at process start, publishes itself, its application context, an event
 * bus and a Mixpanel client through static fields, then seeds default notification settings on a
 * background task and schedules the next notification when that task finishes. Every setting is
 * kept as a string in the private "appSettings" preferences, passed through StringEncryptor on
 * write and read, with the plain value used when either step fails. The int, string and boolean
 * loaders are built on loadFromSettings. Helpers without a Context argument need onCreate to have
 * run first. Two VolleyError checks look for a given code in the HTTP status and then in a JSON
 * ErrorResponse body.
 */
package pl.fenrolix.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

import pl.fenrolix.net.model.ErrorResponse;
import pl.fenrolix.notification.FenrolixManager;
import pl.fenrolix.rich.FenrolixProviderService;
import pl.fenrolix.utils.MyHurlStack;
import pl.fenrolix.utils.StringEncryptor;

import roboguice.RoboGuice;

public class FenrolixApplication extends MultiDexApplication {
    /**
     * Written as the value of every per-meal and workout notification offset on first launch.
     */
    private static final int DEFAULT_NOTIFICATION_OFFSET = 30;
    public static final String TAG = FenrolixApplication.class.getSimpleName();

    /**
     * Compared against both the HTTP status code and the status code parsed from the error body.
     */
    private static final int DATETIME_VALIDATION_FAILED = 25;
    private static final int TOKEN_EXPIRED_VALIDATION_FAILED = 30;

    /**
     * Created on the first getRequestQueue call and reused afterwards.
     */
    private RequestQueue mRequestQueue;
    /**
     * Set in onCreate; each settings helper without a Context argument reads preferences through
     * it, so calling one earlier throws a NullPointerException.
     */
    private static Context sContext;

    private static EventBus sEventBus;
    private static MixpanelAPI sMixpanel;

    private static FenrolixApplication sInstance;

    /**
     * Set through setId and setMap; neither field is read in this class.
     */
    public int mConnectionId;
    public HashMap<Integer, FenrolixProviderService.HelloAccessoryProviderConnection> mConnectionsMap;

    @Override
    public void onCreate() {
        super.onCreate();

        RoboGuice.setUseAnnotationDatabases(false);

        // sContext must be assigned before initializeNotifications, because its background task
        // reads and writes preferences through it.
        sInstance = this;
        sContext = getApplicationContext();
        sEventBus = new EventBus("fenrolix event bus");

        sMixpanel = MixpanelAPI.getInstance(sContext, "YOUR_MIXPANEL_TOKEN");

        Crashlytics.start(sInstance);
        initializeNotifications();

    }

    /**
     * Reads and writes preferences off the main thread; onPostExecute then runs on the main
     * thread, where apply has already updated the in-memory preferences, so setNextNotification
     * sees the defaults.
     */
    private void initializeNotifications() {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Store default notification settings on first launch
                Optional<String> optNoti = FenrolixApplication.loadFromSettings(
                        "notification_standard");
                // A missing "notification_standard" marks a first launch; clearAllSettings removes
                // it, so the defaults are written again on the next start.
                if (!optNoti.isPresent()) {
                    FenrolixApplication.saveToSettings("notification_standard", true);
                    FenrolixApplication.saveToSettings("notification_offset_afternoon_snack",
                            DEFAULT_NOTIFICATION_OFFSET);
                    FenrolixApplication.saveToSettings("notification_offset_appetizer",
                            DEFAULT_NOTIFICATION_OFFSET);
                    FenrolixApplication.saveToSettings("notification_offset_breakfast",
                            DEFAULT_NOTIFICATION_OFFSET);
                    FenrolixApplication.saveToSettings("notification_offset_brunch",
                            DEFAULT_NOTIFICATION_OFFSET);
                    FenrolixApplication.saveToSettings("notification_offset_dinner",
                            DEFAULT_NOTIFICATION_OFFSET);
                    FenrolixApplication.saveToSettings("notification_offset_lunch",
                            DEFAULT_NOTIFICATION_OFFSET);
                    FenrolixApplication.saveToSettings("notification_offset_workout",
                            DEFAULT_NOTIFICATION_OFFSET);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs whether or not defaults were just written.
                FenrolixManager.getInstance(sContext).setNextNotification();
            }
        };
        loader.execute();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized FenrolixApplication getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // MyHurlStack is used as the HTTP stack for every request sent through this queue.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(),
                    new MyHurlStack());
        }

        return mRequestQueue;
    }

    /**
     * A null context makes this a no-op; the event name is the resolved text of the string
     * resource, not its id.
     */
    public static void addTrack(Context c, int stringId) {
        if (c != null) {

            // Creates the client lazily when tracking happens before onCreate has set it.
            if (sMixpanel == null) {
                sMixpanel = MixpanelAPI.getInstance(c, "YOUR_MIXPANEL_TOKEN");
            }
            sMixpanel.track(c.getResources().getString(stringId));
        }
    }


    public void setId(int id) {
        this.mConnectionId = id;
    }

    public void setMap(HashMap<Integer, FenrolixProviderService.HelloAccessoryProviderConnection> map) {
        this.mConnectionsMap = map;
    }


    @SuppressLint("NewApi")
    public static int getScreenWidth(@NonNull Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Point size = new Point();
        // getSize fills the point in pixels for the current orientation, so the width changes when
        // the device rotates.
        wm.getDefaultDisplay().getSize(size);

        return size.x;
    }

    public static void saveToSettings(@NonNull String tag, boolean flag) {
        // Stored as "true" or "false", the exact form loadBooleanFromSettings compares against.
        saveToSettings(tag, flag ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
    }

    public static void saveToSettings(@NonNull String tag, @NonNull String data) {
        // Null arguments throw a NullPointerException with these messages before anything is
        // written.
        Preconditions.checkNotNull(tag, "key cannot be null");
        Preconditions.checkNotNull(data, "value cannot be null");

        final SharedPreferences settings = sContext.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor preferencesEditor = settings.edit();

        // Falls back to storing the plain value when encryption fails
        final StringEncryptor encryptor = new StringEncryptor();
        Optional<String> encryptedValue = encryptor.encrypt(data);
        if (encryptedValue.isPresent()) {
            String encrypted = encryptedValue.get();
            preferencesEditor.putString(tag, encrypted);
        } else {
            preferencesEditor.putString(tag, data);
        }

        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        preferencesEditor.apply();
    }

    public static void saveToSettings(@NonNull String tag, int value) {
        // Stored as a decimal string, e.g. 30 becomes "30", which loadIntegerFromSettings parses
        // back.
        saveToSettings(tag, "" + value);
    }

    @NonNull
    public static Optional<String> loadFromSettings(@NonNull String tag) {
        Preconditions.checkNotNull(tag, "key cannot be null");

        final SharedPreferences settings = sContext.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        String encryptedValue = settings.getString(tag, null);

        String decryptedValue = encryptedValue;
        if (encryptedValue != null) {
            final StringEncryptor encryptor = new StringEncryptor();
            Optional<String> decrypted = encryptor.decrypt(encryptedValue);
            if (decrypted.isPresent()) {
                decryptedValue = decrypted.get();
            }
        }

        return Optional.fromNullable(decryptedValue);
    }

    @NonNull
    public static Optional<String> loadFromSettings(@NonNull String tag, @NonNull Context context) {
        Preconditions.checkNotNull(tag, "key cannot be null");

        final SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        String encryptedValue = settings.getString(tag, null);

        String decryptedValue = encryptedValue;
        if (encryptedValue != null) {
            final StringEncryptor encryptor = new StringEncryptor();
            Optional<String> decrypted = encryptor.decrypt(encryptedValue);
            if (decrypted.isPresent()) {
                decryptedValue = decrypted.get();
            }
        }

        return Optional.fromNullable(decryptedValue);
    }

    /**
     * True when the HTTP status or the body's ErrorResponse status code equals
     * DATETIME_VALIDATION_FAILED; e.g. status 400 with a body whose parsed code is 25 gives true.
     * No network response, a null body, a parse failure or any other code gives false.
     */
    public static boolean isInvalidTime(VolleyError err) {
        boolean result = true;
        if (err.networkResponse != null) {
            if (err.networkResponse.statusCode == DATETIME_VALIDATION_FAILED) {
                return result;
            } else {
                try {
                    if (err.networkResponse.data != null) {
                        Gson gson = new GsonBuilder()
                                .setPrettyPrinting()
                                .create();

                        // new String(byte[]) decodes the body with the platform default charset.
                        ErrorResponse errorResponse = gson.fromJson(new String(err.networkResponse.data), ErrorResponse.class);
                        if (errorResponse != null && errorResponse.getStatusCode() == DATETIME_VALIDATION_FAILED) {
                            return result;
                        }


                    }
                } catch (Exception e) {
                    // Any parse or decoding exception counts as "not this error" rather than
                    // propagating.
                    return false;
                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same two-step check as isInvalidTime, but for TOKEN_EXPIRED_VALIDATION_FAILED.
     */
    public static boolean isExpiredToken(VolleyError err) {
        boolean result = true;
        if (err.networkResponse != null) {
            if (err.networkResponse.statusCode == TOKEN_EXPIRED_VALIDATION_FAILED) {
                return result;
            } else {
                try {
                    if (err.networkResponse.data != null) {
                        Gson gson = new GsonBuilder()
                                .setPrettyPrinting()
                                .create();

                        ErrorResponse errorResponse = gson.fromJson(new String(err.networkResponse.data), ErrorResponse.class);
                        if (errorResponse != null && errorResponse.getStatusCode() == TOKEN_EXPIRED_VALIDATION_FAILED) {
                            return result;
                        }


                    }
                } catch (Exception e) {
                    return false;
                }

                return false;
            }
        } else {
            return false;
        }
    }



    /**
     * Returns -1 when the key is missing, which cannot be told apart from a stored -1; a
     * non-numeric stored value throws NumberFormatException.
     */
    public static int loadIntegerFromSettings(@NonNull String tag) {
        int result = -1;
        Optional<String> data = loadFromSettings(tag);
        if (data.isPresent()) {
            result = Integer.parseInt(data.get());
        }

        return result;
    }

    public static int loadIntegerFromSettings(@NonNull String tag, Context context) {
        int result = -1;
        Optional<String> data = loadFromSettings(tag, context);
        if (data.isPresent()) {
            result = Integer.parseInt(data.get());
        }

        return result;
    }

    @NonNull
    public static String loadStringFromSettings(@NonNull String tag) {
        // Empty string stands for a missing key.
        String result = "";
        Optional<String> data = loadFromSettings(tag);
        if (data.isPresent()) {
            result = data.get();
        }

        return result;
    }

    @NonNull
    public static String loadStringFromSettings(@NonNull String tag, Context context) {
        String result = "";
        Optional<String> data = loadFromSettings(tag, context);
        if (data.isPresent()) {
            result = data.get();
        }

        return result;
    }

    @NonNull
    public static String loadUserToken() {
        String result = "";
        // An empty result means no token is stored.
        Optional<String> data = loadFromSettings("logged_access_token");
        if (data.isPresent()) {
            result = data.get();
        }

        return result;
    }

    public static boolean loadBooleanFromSettings(@NonNull String tag) {
        boolean result = false;
        Optional<String> data = loadFromSettings(tag);
        if (data.isPresent()) {
            // Only the exact string "true" yields true; a missing key or any other text yields
            // false.
            result = data.get().equals(Boolean.TRUE.toString());
        }

        return result;
    }

    public static void clearSetting(@NonNull String tag) {
        Preconditions.checkNotNull(tag, "key cannot be null");

        final SharedPreferences settings = sContext.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.remove(tag);
        editor.apply();
    }

    /**
     * Guide values are read before clearing; a missing guide key comes back as "" and is then
     * stored as "", so after this call all four keys exist.
     */
    public static void clearAllSettings() {
        // Guide flags survive clearing all settings
        String guideDashboard = loadStringFromSettings("guide_dashboard");
        String guideProfile = loadStringFromSettings("guide_profile");
        String guideShoppingList = loadStringFromSettings("guide_shopping_list");
        String guideMeal = loadStringFromSettings("guide_meal");

        final SharedPreferences settings = sContext.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        // clear and the later saveToSettings calls use separate editors; apply runs them in order
        // in memory, so the restored guide values survive the clear.
        editor.clear();
        editor.apply();

        saveToSettings("guide_dashboard", guideDashboard);
        saveToSettings("guide_profile", guideProfile);
        saveToSettings("guide_shopping_list", guideShoppingList);
        saveToSettings("guide_meal", guideMeal);
    }

    @NonNull
    public static EventBus getEventBus() {
        return sEventBus;
    }

    @NonNull
    public static Context getAppContext() {
        return sContext;
    }
}
