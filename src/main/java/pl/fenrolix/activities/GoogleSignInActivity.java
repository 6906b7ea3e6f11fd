package pl.fenrolix.activities;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.events.GoogleResultEvent;

/**
 * Toolbar activity that signs in with Google for its fragments: the result is posted on the event
 * bus as a GoogleResultEvent with the account's ID token, or with null when sign-in fails.
 * Activity results are left to FragmentActivity, which hands them on to the fragment that asked
 * (Facebook login).
 */
public abstract class GoogleSignInActivity extends RoboEventToolbarActivity {

    private static final String TAG = GoogleSignInActivity.class.getSimpleName();

    public void signInByGoogle() {
        GoogleSignIn.signIn(new GoogleSignIn.Listener() {
            @Override
            public void onSignedIn(String idToken) {
                FenrolixApplication.getEventBus().post(new GoogleResultEvent(idToken));
            }

            @Override
            public void onFailed(String reason) {
                Log.w(TAG, "Google sign-in failed: " + reason);
                FenrolixApplication.getEventBus().post(new GoogleResultEvent(null));
            }
        });
    }
}
