/*
 * Signs existing Google and Facebook accounts in from the log-in screen and checks the result code
 * 4444, the saved account kind and name, and a request made with the saved token. socialAccount
 * creates the account directly on the backend, and facebookSignIn drives the Facebook SDK's login
 * round trip; RegisterTest uses both. Google sign-in takes its id token from
 * GoogleSignIn.setNextIdToken, and one test expects the failure toasts when no token is set or the
 * token is unknown.
 */
package pl.fenrolix.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.fenrolix.application.FenrolixApplication.loadStringFromSettings;
import static pl.fenrolix.application.FenrolixApplication.loadUserToken;

/** On the log-in screen: an existing Google or Facebook account signs in from the sign-in's result. */
@RunWith(RobolectricTestRunner.class)
public class SocialLogInTest extends AppTestBase {

    /** An account registered earlier with that Google or Facebook identity (kind "google" or "facebook"). */
    static void socialAccount(String kind, String identity) throws Exception {
        // Step 1 of registration is sent without a token and returns the X-Temporary-Token that
        // step 5 requires.
        String temp = call("PUT", "/api/registration/1", null, null,
                "{\"age\":40,\"sex\":false,\"units\":\"metric\",\"height\":{\"cm\":165},\"weight\":{\"kg\":70}}")
                .getJSONObject("data").getString("X-Temporary-Token");
        // The body key follows kind: "google" sends google_id_token, any other kind sends
        // fb_token; for example ("facebook", "fb-bob") posts {"fb_token":"fb-bob"}.
        call("POST", "/api/registration/5/" + kind, "X-Temporary-Token", temp,
                "{\"" + (kind.equals("google") ? "google_id_token" : "fb_token") + "\":\"" + identity + "\"}");
    }

    /**
     * Taps the Facebook button; Facebook's servers are not reached: the login FacebookActivity that the SDK started for
     * result answers as it does when the user accepts, with the SDK's token result for the request it was started
     * with. As on a device without Google's advertising-id service, the SDK's logger cannot bind to it.
     */
    static void facebookSignIn(Activity host, int button, String fbToken) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        host.findViewById(button).performClick();
        // A one-slot array lets the lambda store the intent it polls for, since a lambda may only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] facebook = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (facebook[0] = shadowOf(host).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult started = facebook[0];
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // The login request the SDK put in the intent; its runtime class selects the matching
        // createTokenResult overload below.
        Parcelable request = started.intent.getParcelableExtra("request");
        AccessToken token = new AccessToken(fbToken, FacebookSdk.getApplicationId(), "fb-user",
                Arrays.asList("user_friends", "public_profile", "email"), null, null, null, null);
        // LoginClient.Result is not public API, so its factory is found by reflection, made
        // accessible, and invoked statically with null as the receiver.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // Delivered against the exact intent the SDK started, so the SDK can pair this result with
        // its own pending request.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
    }

    @Test
    public void googleLogInSavesAccount() throws Exception {
        socialAccount("google", "g-ann");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        GoogleSignIn.setNextIdToken("g-ann");
        login.findViewById(R.id.rlLoginGoogle).performClick();
        waitFor(login::isFinishing);
        // The same result code the e-mail log-in returns.
        assertEquals(4444, shadowOf(login).getResultCode());
        assertEquals("google", loadStringFromSettings("profile_facebook"));
        assertEquals("Google user", loadStringFromSettings("profile_name"));
        // Makes an authorised request with the saved token; no field of the reply is checked.
        call("GET", "/api/user/settings", "X-Access-Token", loadUserToken(), null);
    }

    @Test
    public void googleSignInWithoutAccountShowsFailure() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no id token set for the next sign-in, the Google attempt fails and shows the
        // generic failure toast.
        login.findViewById(R.id.rlLoginGoogle).performClick();
        waitFor(() -> login.getString(R.string.google_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        GoogleSignIn.setNextIdToken("g-unknown");
        login.findViewById(R.id.rlLoginGoogle).performClick();
        // A token with no account behind it reaches the backend and is refused with the
        // unauthorized text; no token is saved.
        waitFor(() -> login.getString(R.string.register_data_unauthorized).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loadUserToken().isEmpty());
    }

    @Test
    public void facebookLogInSavesAccount() throws Exception {
        socialAccount("facebook", "fb-bob");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        facebookSignIn(login, R.id.rlLoginFacebook, "fb-bob");
        waitFor(login::isFinishing);
        assertEquals(4444, shadowOf(login).getResultCode());
        assertEquals("facebook", loadStringFromSettings("profile_facebook"));
        assertEquals("Facebook user", loadStringFromSettings("profile_name"));
        call("GET", "/api/user/settings", "X-Access-Token", loadUserToken(), null);
    }
}
