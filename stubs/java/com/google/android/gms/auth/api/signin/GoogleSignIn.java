/*
 * Stand-in for Google Sign-In (play-services-auth), which is not served here. It is no sign-in
 * service: there is no Google account on this machine, so a sign-in fails as "no account" unless a
 * test has set the ID token of the next account with setNextIdToken. The answer comes back on the
 * main thread, as the account picker's result would.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Handler;
import android.os.Looper;

public final class GoogleSignIn {

    public interface Listener {
        void onSignedIn(String idToken);

        void onFailed(String reason);
    }

    private static String sNextIdToken;

    private GoogleSignIn() {
    }

    /**
     * Test's own call: the next sign-in succeeds once with this ID token.
     */
    public static synchronized void setNextIdToken(String idToken) {
        sNextIdToken = idToken;
    }

    public static void signIn(final Listener listener) {
        final String idToken;
        synchronized (GoogleSignIn.class) {
            idToken = sNextIdToken;
            sNextIdToken = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (idToken != null) {
                    listener.onSignedIn(idToken);
                } else {
                    listener.onFailed("no account");
                }
            }
        });
    }
}
