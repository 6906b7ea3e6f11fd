/*
 * Obtains a Google Cloud Messaging registration id and stores it, with the app's version code, in
 * the application settings so that later calls can reuse it. One process-wide instance, created
 * lazily, holds the GoogleCloudMessaging client. registerInBackground runs the blocking
 * registration on an AsyncTask and reports the outcome to a listener on the main thread.
 * getRegistrationId reads the stored id back and treats it as absent when the stored version code
 * differs from the installed one. LoginRequest and RegisterFacebookRequest read the push key
 * through getRegistrationId.
 */
package pl.fenrolix.net.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;

import pl.fenrolix.application.FenrolixApplication;

public class GcmCredentialsManager {

    /**
     * These settings keys are shared by the writes in registerInBackground and the reads in
     * getRegistrationId, so renaming either key leaves ids already stored unreachable.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";

    /**
     * GCM sender ID.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * The single instance, created on the first getInstance call.
     */
    private static GcmCredentialsManager sManager;

    /**
     * Instance of GoogleCloudMessaging.
     */
    private GoogleCloudMessaging mGcm;

    /**
     * Private, so instances come only from getInstance.
     */
    private GcmCredentialsManager() {}

    /**
     * Get instance of GcmCredentialsManager.
     */
    @NonNull
    public static GcmCredentialsManager getInstance() {
        if (sManager == null) {
            sManager = new GcmCredentialsManager();
        }
        return sManager;
    }

    /**
     * Check if play services is available on device.
     * @return true if available, false otherwise.
     */
    public boolean playServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(FenrolixApplication.getAppContext());
        // Any status other than SUCCESS, such as missing or outdated services, counts as
        // unavailable.
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Registers at GCM in the background, stores the registration id and app version in settings
     * and reports the result to the listener.
     */
    public void registerInBackground(@NonNull OnGcmRegistrationFinishedListener registrationListener) {
        // Throws a NullPointerException on a null listener before any task is created.
        Preconditions.checkNotNull(registrationListener, "registrationListener cannot be null");
        AsyncTask<Void, Void, Optional<String>> registrationTask =
                new AsyncTask<Void, Void, Optional<String>>() {
                    @Override
                    @NonNull
                    protected Optional<String> doInBackground(Void... params) {
                        String registrationId;
                        try {
                            // The client is created once and kept in mGcm, so later registrations
                            // reuse it.
                            if (mGcm == null) {
                                mGcm = GoogleCloudMessaging.getInstance(FenrolixApplication.getAppContext());
                            }
                            // This blocking network call is why the work runs in doInBackground.
                            // On IOException the two saves below are skipped, so settings change
                            // only after a successful registration.
                            registrationId = mGcm.register(SENDER_ID);

                            FenrolixApplication.saveToSettings(PROPERTY_REG_ID, registrationId);
                            // The current version code is stored as text beside the id, and
                            // getRegistrationId parses it back to detect app updates.
                            FenrolixApplication.saveToSettings(
                                    PROPERTY_APP_VERSION, String.valueOf(getAppVersion(FenrolixApplication.getAppContext())));
                        }
                        catch (IOException e) {
                            // A failed registration becomes an absent Optional, which
                            // onPostExecute reports as succeeded == false.
                            registrationId = null;
                        }
                        return Optional.fromNullable(registrationId);
                    }

                    @Override
                    protected void onPostExecute(Optional<String> optRegistrationId) {
                        // Runs on the main thread, and succeeded always matches isPresent; for
                        // example, an IOException yields (false, absent).
                        registrationListener.onGcmRegistrationFinished(optRegistrationId.isPresent(), optRegistrationId);
                    }
                };

        // Every call builds and starts a new task, so repeated calls register again.
        registrationTask.execute();
    }

    /**
     * Get registration ID; absent if none is stored or the app version changed since registration.
     */
    @NonNull
    public Optional<String> getRegistrationId() {
        String optRegId = FenrolixApplication.loadStringFromSettings(PROPERTY_REG_ID);
        // An empty stored id is treated as no registration.
        if (optRegId.isEmpty()) {
            return Optional.fromNullable(null);
        }

        String optAppVersion = FenrolixApplication.loadStringFromSettings(PROPERTY_APP_VERSION);
        if (optAppVersion.isEmpty()) {
            return Optional.fromNullable(null);
        }

        int registeredVersion;
        try {
            // The version was saved as a decimal string, and text that does not parse as an int is
            // treated like a missing registration.
            registeredVersion = FenrolixApplication.loadIntegerFromSettings(PROPERTY_APP_VERSION);

        }
        catch (NumberFormatException e) {
            return Optional.fromNullable(null);
        }

        int currentVersion = getAppVersion(FenrolixApplication.getAppContext());
        // Example: if the id was stored under version code 12 and the app is now at 13, absent is
        // returned even though an id is stored.
        if (registeredVersion != currentVersion) {
            // APP UPDATE
            return Optional.fromNullable(null);
        }

        return Optional.fromNullable(optRegId);
    }

    /**
     * Get app version.
     */
    private static int getAppVersion(@NonNull Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is rethrown as an unchecked exception, so
            // callers handle no checked error.
            throw new RuntimeException("Could not get package name: " + e);
        }

        // versionCode is the integer build number that getRegistrationId compares, not the display
        // versionName.
        return packageInfo.versionCode;
    }

    // ----------------------------------
    // Listener
    // ----------------------------------

    public interface OnGcmRegistrationFinishedListener {
        /**
         * Called from onPostExecute on the main thread. registrationId is present exactly when
         * succeeded is true.
         */
        public void onGcmRegistrationFinished(boolean succeeded, @NonNull Optional<String> registrationId);
    }

}
