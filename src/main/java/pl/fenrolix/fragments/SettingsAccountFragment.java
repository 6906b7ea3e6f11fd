/*
 * Shows the signed-in account on a settings screen and offers log-out and, for e-mail accounts, a
 * password change. On view creation, loadAccount reads the e-mail, gender flag and account type
 * cached in app settings. If the e-mail is empty or the type is unknown, sendRequest fetches the
 * profile, and loadData parses it off the main thread, writes it back to settings and hands it to
 * displayEmail. mActivity is shared by every callback: onAttach sets it and onDetach clears it, so
 * asynchronous results check it before touching the UI.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.constants.BundleConstants;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.dialogs.ChangePasswordDialog;
import pl.fenrolix.dialogs.LogOutDialog;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.listeners.AcceptListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.model.User;
import pl.fenrolix.net.model.UserResponse;
import pl.fenrolix.notification.FenrolixManager;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.views.CustomTypefaceSpan;

import roboguice.inject.InjectView;

public class SettingsAccountFragment extends RoboEventFragment
{
    /**
     * Host activity, kept only when it is a MainActivity; it is null once detached, which the
     * network and background callbacks test before updating views.
     */
    private MainActivity mActivity;

    /**
     * Holds the formatted account line; it is hidden while a profile request is pending and shown
     * again by displayEmail.
     */
    @InjectView(R.id.txtvAccountEmail)
    private TextView mTxtvEmail;
    @InjectView(R.id.rlAccountLogOut)
    private RelativeLayout mRlLogOut;
    /**
     * Row for changing the password; displayEmail makes it visible only for accounts that are
     * neither Facebook nor Google.
     */
    @InjectView(R.id.rlAccountChangePassword)
    private RelativeLayout mRlChangePassword;

    /**
     * Wires both rows to confirmation dialogs; the real action runs only from each dialog's
     * onAccept callback.
     */
    private void setListeners()
    {
        mRlLogOut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LogOutDialog dialog = LogOutDialog.getDialog(new AcceptListener()
                {
                    @Override
                    public void onAccept()
                    {
                        // Local state is wiped before leaving: all settings, including the profile
                        // keys loadAccount reads, then scheduled notifications, the in-memory
                        // cache and the database, so the next sign-in starts from nothing.
                        FenrolixApplication.clearAllSettings();
                        FenrolixManager.getInstance(mActivity).cancelNotifications();
                        AppCache.getInstance().onDestroy();
                        DatabaseManager.getInstance().clearDatabase();

                        // Starting IntroActivity and then finishing the host removes this screen,
                        // so Back cannot return to the signed-out account.
                        Intent intent = new Intent(mActivity, IntroActivity.class);
                        startActivity(intent);
                        mActivity.finish();
                    }
                });

                dialog.show(mActivity.getSupportFragmentManager(), "logout dialog");
            }
        });

        mRlChangePassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ChangePasswordDialog dialog = ChangePasswordDialog.getDialog(new AcceptListener()
                {
                    @Override
                    public void onAccept()
                    {
                        mActivity.setFragment(new ChangePasswordFragment(), true);
                    }
                });

                dialog.show(mActivity.getSupportFragmentManager(), "change password dialog");
            }
        });
    }

    /**
     * Turns the raw profile response into a User on a background thread, caches its fields in
     * settings, then shows them on the main thread.
     */
    private void loadData(final JSONObject response)
    {
        AsyncTask<Void, Void, User> loader = new AsyncTask<Void, Void, User>()
        {
            @Override
            protected User doInBackground(Void... voids)
            {
                // Gson parses the JSONObject's string form; pretty printing only affects output,
                // not this parsing.
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                UserResponse userResponse = gson.fromJson(response.toString(), UserResponse.class);

                // The user sits two levels down, inside the response's user-data wrapper.
                User user = userResponse.getUserData().getUser();

                // These keys are the ones loadAccount reads back; the account type name is
                // stored under "profile_facebook" whatever the type is.
                FenrolixApplication.saveToSettings("profile_user", user.getEmail());
                FenrolixApplication.saveToSettings("profile_is_male", user.isMale());
                FenrolixApplication.saveToSettings("first_run_app", user.getStartedDate());
                FenrolixApplication.saveToSettings("profile_facebook", user.getAccountType().getName());

                return user;
            }

            @Override
            protected void onPostExecute(User user)
            {
                // The task can finish after the fragment has been detached; this check keeps
                // displayEmail from calling getResources with no host, while the settings above
                // are still saved.
                if (mActivity != null)
                {
                    displayEmail(user.getAccountType().getName(), user.isMale(), user.getEmail());
                }
            }
        };

        loader.execute();
    }

    /**
     * Builds the text from a gendered template filled with a localized account-type label and the
     * e-mail, then styles it in two typeface runs.
     */
    private void displayEmail(String accountType, boolean isMale, String email)
    {
        String type;

        // Matching is by the enum's name string, as stored in settings; any type that is neither
        // Facebook nor Google is treated as an e-mail login.
        if (accountType.equals(BundleConstants.AccountType.FACEBOOK.getName()))
        {
            type = getResources().getString(R.string.settings_account_logged_facebook);
        }
        else if (accountType.equals(BundleConstants.AccountType.GOOGLE.getName()))
        {
            type = getResources().getString(R.string.settings_account_logged_google);
        }
        else
        {
            type = getResources().getString(R.string.settings_account_logged_email);
            mRlChangePassword.setVisibility(View.VISIBLE);
        }

        // Only the wording depends on gender; both templates get the same two arguments, type
        // first, then e-mail.
        int textId = isMale ?
                R.string.settings_account_logged_as_male :
                R.string.settings_account_logged_as_female;

        String finalText = getResources().getString(textId, type, email);
        // The e-mail ends the text and gets the medium typeface
        int divider = finalText.length() - email.length();

        Spannable spannable = new SpannableString(finalText);

        // Example: for a 30-character text ending in a 9-character e-mail, divider is 21, so
        // characters 0–20 get the regular face and 21–29 the medium one; EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge outside each span.
        spannable.setSpan(
                new CustomTypefaceSpan("sans-serif", RobotoRegular.getTypeface()),
                0,
                divider,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spannable.setSpan(
                new CustomTypefaceSpan("sans-serif", RobotoMedium.getTypeface()),
                divider,
                finalText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        mTxtvEmail.setText(spannable);
        mTxtvEmail.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the account line and asks the server for the profile; the token and device-time
     * headers come from getHeaders each time the request is built.
     */
    private void sendRequest() {
        mTxtvEmail.setVisibility(View.GONE);

        JsonRequest objectRequest = new JsonRequest(Request.Method.GET, "https://api2.service.example/api/user/profile", null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        // A response arriving after detach is dropped, so nothing is parsed or
                        // saved for a fragment that can no longer show it.
                        if (mActivity != null)
                            loadData(response);
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        // Volley runs the request off the main thread and calls these listeners back on it.
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Uses the settings cache only when an e-mail is stored and the stored type equals one of
     * AccountType's names. Example: on first open nothing is stored, so the profile is fetched;
     * loadData's saves then let later opens skip the request.
     */
    private void loadAccount()
    {
        String accountType = FenrolixApplication.loadStringFromSettings("profile_facebook");
        boolean isRightValue = false;

        // Linear scan over the enum constants; isRightValue stays false unless the stored string
        // equals some constant's name.
        for (int i = 0; i < BundleConstants.AccountType.values().length; i++)
        {
            if (accountType.equals(BundleConstants.AccountType.values()[i].getName()))
            {
                isRightValue = true;
                break;
            }
        }

        String email = FenrolixApplication.loadStringFromSettings("profile_user");

        if (TextUtils.isEmpty(email) || !isRightValue)
        {
            sendRequest();
        }
        else
        {
            boolean isMale = FenrolixApplication.loadBooleanFromSettings("profile_is_male");
            displayEmail(accountType, isMale, email);
        }
    }

    private void setToolbarTitle()
    {
        mActivity.setTitle(getResources().getString(R.string.settings_account));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_settings_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle();
        // Runs before setListeners, so the rows are wired whichever path loadAccount takes.
        loadAccount();
        setListeners();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Only a MainActivity host is kept, because this code calls its setFragment, setTitle and
        // getSupportFragmentManager.
        if (activity instanceof MainActivity)
        {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        
        // Cleared so pending callbacks see null and the fragment stops referring to the old
        // activity.
        mActivity = null;
    }
}
