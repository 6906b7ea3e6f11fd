/*
 * Runs the login screen: an email and password form, plus Facebook and Google sign-in, each of
 * which posts to the server and gets back an access token under data.X-Access-Token. Every path
 * then shares one chain: getUserSettings fetches settings with that token, loadData saves token,
 * settings and account type off the main thread, getUserProfile fetches the profile, and loadUser
 * saves it and finishes the host with RESULT_LOGGED_IN. A progress dialog is shown when a request
 * starts and stays up through the chain until it finishes or fails. mActivity is set in onAttach
 * and cleared in onDetach, and network callbacks check it for null so that late responses skip all
 * UI work.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.activities.LoginActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.constants.BundleConstants;
import pl.fenrolix.events.GoogleResultEvent;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.model.ErrorResponse;
import pl.fenrolix.net.model.User;
import pl.fenrolix.net.model.UserResponse;
import pl.fenrolix.net.model.UserSettings;
import pl.fenrolix.net.model.UserSettingsData;
import pl.fenrolix.net.requests.LoginRequest;
import pl.fenrolix.net.requests.RegisterFacebookRequest;
import pl.fenrolix.net.requests.RegisterGoogleRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ValidationUtils;

import roboguice.inject.InjectView;

/**
 * Needs a LoginActivity host, because dialogs, toasts, fragment switching and finishing all go
 * through mActivity.
 */
public class LoginFragment extends RoboEventFragment {
    /**
     * These views are filled by roboguice view injection from the fragment_login ids. The code
     * first touches them in onViewCreated.
     */
    @InjectView(R.id.rlLoginFacebook)
    private RelativeLayout mRlFacebook;
    @InjectView(R.id.edtLoginEmail)
    private EditText mEdtMail;
    @InjectView(R.id.edtLoginPassword)
    private EditText mEdtPassword;
    @InjectView(R.id.txtvLoginForgot)
    private TextView mTxtvForgot;
    @InjectView(R.id.txtvLoginOr)
    private TextView mTxtvOr;
    @InjectView(R.id.llLoginLogin)
    private LinearLayout mLlLogin;
    @InjectView(R.id.imgvLoginVisibility)
    private ImageView mImgvPasswordVisibility;
    @InjectView(R.id.rlLoginGoogle)
    private RelativeLayout mRlGoogle;

    /**
     * These are compared with the status code parsed from an error response body, not with the
     * HTTP status. sendDataOnServer checks only the first two.
     */
    private static final int ERROR_EMAIL_CONFLICT   = 0x02;
    private static final int ERROR_DEVICE_LIMIT     = 0x03;
    private static final int UNAUTHORIZED           = 0x07;

    /**
     * This is compared with the HTTP status of the network response, where 401 means unauthorized.
     */
    private static final int INVALID_PASSWORD = 401;

    /**
     * Null before attach, after detach, or when the host is not a LoginActivity; every network
     * callback checks it before touching the UI.
     */
    private LoginActivity mActivity;

    /**
     * Created in onCreate. onActivityResult forwards results into it so that mCallback gets
     * called.
     */
    public CallbackManager mCallbackManager;
    /**
     * Blocks a second Facebook login from starting while one is in progress. Each of the three
     * mCallback branches resets it.
     */
    private boolean mIsFacebookClicked;
    /**
     * Starts false, so the password begins masked. changePasswordVisibility flips it.
     */
    private boolean mIsPasswordVisibility;

    private void setFonts() {
        mTxtvOr.setTypeface(RobotoLight.getTypeface());
        mEdtMail.setTypeface(RobotoRegular.getTypeface());
        mEdtPassword.setTypeface(RobotoRegular.getTypeface());
    }

    /**
     * Registered on each Facebook click. Only onSuccess continues the login, passing the SDK's
     * token string to loginByFacebook; cancel and error only show a toast.
     */
    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            loginByFacebook(accessToken.getToken());
            mIsFacebookClicked = false;
        }

        @Override
        public void onCancel() {
            mActivity.showToast(getResources().getString(R.string.facebook_login_failed));
            mIsFacebookClicked = false;
        }

        @Override
        public void onError(FacebookException e) {
            mActivity.showToast(getResources().getString(R.string.facebook_login_failed));
            mIsFacebookClicked = false;
        }
    };

    /**
     * Shows the progress dialog and posts the JSON built from the Facebook token. On success the
     * dialog stays up while getUserSettings continues the chain. On failure the dialog is hidden
     * and one message is picked: no connection, the time dialog, a message keyed on the error
     * body's code, or the default.
     */
    private void loginByFacebook(final String token) {
        mActivity.showDialog();

        JSONObject js = RegisterFacebookRequest.getJson(mActivity, token);

        // The response listener passes getToken's result, which may be "invalid_token", straight
        // on as the access token for the settings request.
        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, "https://api.service.example/api/registration/5/facebook",
                js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    getUserSettings(getToken(response), BundleConstants.AccountType.FACEBOOK);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    // When FenrolixApplication.isInvalidTime reports this error, showTimeDialog is
                    // shown instead of any toast.
                    if (!FenrolixApplication.isInvalidTime(error)) {
                        if (error instanceof NoConnectionError) {
                            mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                        } else {
                            // Only a response with a body and an HTTP status below 500 is parsed.
                            // For example, a 4xx body whose code equals ERROR_DEVICE_LIMIT shows
                            // the device-limit toast, while a 503, or an error with no response,
                            // shows the default toast without parsing.
                            if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode < 500) {
                                Gson gson = new GsonBuilder()
                                        .setPrettyPrinting()
                                        .create();

                                try {
                                    // The body is decoded with the platform default charset.
                                    // Malformed JSON throws, and an empty body makes fromJson
                                    // return null, so getStatusCode throws; both end in the catch
                                    // below with the default toast.
                                    ErrorResponse json = gson.fromJson(new String(error.networkResponse.data), ErrorResponse.class);
                                    if (json.getStatusCode() == ERROR_EMAIL_CONFLICT) {
                                        mActivity.showToast(getResources().getString(R.string.register_data_email_conflict));
                                    } else if (json.getStatusCode() == ERROR_DEVICE_LIMIT) {
                                        mActivity.showToast(getResources().getString(R.string.register_data_device_limit));
                                    } else if (json.getStatusCode() == UNAUTHORIZED) {
                                        mActivity.showToast(getResources().getString(R.string.register_data_unauthorized));
                                    } else {
                                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                    }
                                } catch (Exception e) {
                                    mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                }
                            } else {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                            }
                        }
                    } else {
                        mActivity.showTimeDialog();
                    }
                }
            }
        }) {
            // Builds the headers fresh on each call, so each send carries the device time from
            // when it is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        // Requests go on the application-wide Volley queue, which delivers both listeners on the
        // main thread.
        FenrolixApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Works the same way as loginByFacebook with the Google token and registration JSON. It tags
     * the account as GOOGLE, and it is started from update when a GoogleResultEvent carries a
     * result.
     */
    private void loginByGoogle(final String token) {
        mActivity.showDialog();

        JSONObject js = RegisterGoogleRequest.getJson(mActivity, token);

        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, "https://api.service.example/api/registration/5/google",
                js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    getUserSettings(getToken(response), BundleConstants.AccountType.GOOGLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                // Same error branching as the Facebook path, including the UNAUTHORIZED body code.
                if (!FenrolixApplication.isInvalidTime(error)) {
                    if (error instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else {
                        if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode < 500) {
                            Gson gson = new GsonBuilder()
                                    .setPrettyPrinting()
                                    .create();

                            try {
                                ErrorResponse json = gson.fromJson(new String(error.networkResponse.data), ErrorResponse.class);
                                if (json.getStatusCode() == ERROR_EMAIL_CONFLICT) {
                                    mActivity.showToast(getResources().getString(R.string.register_data_email_conflict));
                                } else if (json.getStatusCode() == ERROR_DEVICE_LIMIT) {
                                    mActivity.showToast(getResources().getString(R.string.register_data_device_limit));
                                } else if (json.getStatusCode() == UNAUTHORIZED) {
                                    mActivity.showToast(getResources().getString(R.string.register_data_unauthorized));
                                } else {
                                    mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                }
                            } catch (Exception e) {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                            }
                        } else {
                            mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                        }
                    }
                } else {
                    mActivity.showTimeDialog();
                }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Switches the password field between plain text (no transformation method) and masked text,
     * and sets the matching icon. The selection is read before the switch and set again after it,
     * so the cursor or selected range stays where the user left it.
     */
    private void changePasswordVisibility() {
        mIsPasswordVisibility = !mIsPasswordVisibility;
        int indexStart = mEdtPassword.getSelectionStart();
        int indexEnd = mEdtPassword.getSelectionEnd();
        if (mIsPasswordVisibility) {
            mImgvPasswordVisibility.setImageResource(R.drawable.ic_password_show);
            mEdtPassword.setTransformationMethod(null);
        } else {
            mImgvPasswordVisibility.setImageResource(R.drawable.ic_password_hide);
            mEdtPassword.setTransformationMethod(new PasswordTransformationMethod());
        }
        mEdtPassword.setSelection(indexStart, indexEnd);
    }

    /**
     * Wires every control on the form. The login button is enabled only by the text watchers
     * below, so sendDataOnServer runs only while isFormValid holds.
     */
    private void setListeners() {
        mRlGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Google sign-in is delegated to the activity. Its result comes back to this
                // fragment as a GoogleResultEvent through update.
                mActivity.signInByGoogle();
            }
        });

        mImgvPasswordVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePasswordVisibility();
            }
        });

        mLlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataOnServer();
            }
        });

        mRlFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until mCallback clears the flag, so two login flows cannot overlap.
                if (!mIsFacebookClicked) {
                    mIsFacebookClicked = true;
                    // The SDK returns its result through onActivityResult, which forwards it into
                    // mCallbackManager. That delivery comes after this click handler returns, so
                    // the callback registered on the next line is already in place when it
                    // arrives.
                    LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Arrays.asList("user_friends", "public_profile", "email"));
                    LoginManager.getInstance().registerCallback(mCallbackManager, mCallback);
                }
            }
        });

        mEdtMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checks both fields on every keystroke in either field, so the button follows the
                // whole form, not just this field.
                setLoginButton(isFormValid());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEdtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same whole-form check as the email watcher, because either field can make the
                // form valid or invalid.
                setLoginButton(isFormValid());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEdtMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The email error is set or cleared only when focus leaves the field, not while
                // typing.
                if (!hasFocus) {
                    if (!ValidationUtils.isValidEmail(mEdtMail.getText().toString())) {
                        mEdtMail.setError(getResources().getString(R.string.login_incorrect_email));
                    } else {
                        mEdtMail.setError(null);
                    }
                }
            }
        });

        mTxtvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current email text, even if it is empty or invalid, to the
                // forgot-password screen.
                mActivity.setFragment(ForgotPasswordFragment.createInstance(mEdtMail.getText().toString()), true);
            }
        });
    }

    /**
     * Posts the typed email and password. The error handling differs from the social paths: HTTP
     * 401 is checked before any body parsing and shows the wrong-credentials toast, and the
     * UNAUTHORIZED body code has no branch of its own, so it falls to the default toast.
     */
    private void sendDataOnServer() {
        mActivity.showDialog();

        JSONObject js = LoginRequest.getJson(mEdtMail.getText().toString(), mEdtPassword.getText().toString(), mActivity);

        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, "https://api.service.example/api/login/password",
                js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    // The password is read from the field when the response arrives, not when the
                    // request was sent, so any edit made in between is what gets saved.
                    FenrolixApplication.saveToSettings("profile_password", mEdtPassword.getText().toString());
                    getUserSettings(getToken(response), BundleConstants.AccountType.EMAIL);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    if (!FenrolixApplication.isInvalidTime(error)) {
                        if (error instanceof NoConnectionError) {
                            mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                        } else if (error.networkResponse != null && error.networkResponse.statusCode == INVALID_PASSWORD) {
                            mActivity.showToast(getResources().getString(R.string.wrong_credentials));
                        } else if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode < 500) {
                            Gson gson = new GsonBuilder()
                                    .setPrettyPrinting()
                                    .create();

                            try {
                                ErrorResponse json = gson.fromJson(new String(error.networkResponse.data), ErrorResponse.class);
                                if (json.getStatusCode() == ERROR_EMAIL_CONFLICT) {
                                    mActivity.showToast(getResources().getString(R.string.register_data_email_conflict));
                                } else if (json.getStatusCode() == ERROR_DEVICE_LIMIT) {
                                    mActivity.showToast(getResources().getString(R.string.register_data_device_limit));
                                } else {
                                    mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                }
                            } catch (Exception e) {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                            }
                        } else {
                            mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                        }
                    } else {
                        mActivity.showTimeDialog();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Runs three settings writes off the main thread, then starts getUserProfile back on the main
     * thread. getUserProfile takes its token from FenrolixApplication.loadUserToken instead of a
     * parameter, so saveToken has to finish before the profile request is built.
     */
    private void loadData(final String token, final JSONObject response, final BundleConstants.AccountType type) {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                saveToken(token);
                saveUserSettings(response);
                // The account type name, such as the EMAIL, FACEBOOK or GOOGLE value's getName(),
                // is stored under this same key for all three login paths.
                FenrolixApplication.saveToSettings("profile_facebook", type.getName());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                getUserProfile();
            }
        };
        loader.execute();
    }

    /**
     * The last step of the chain. It parses the profile and stores email, name, gender flag, start
     * date and avatar, then reports RESULT_LOGGED_IN and finishes the host. This is the only place
     * where a login succeeds.
     */
    private void loadUser(final JSONObject response) {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Gson gson = new GsonBuilder()
                        .setPrettyPrinting()
                        .create();
                UserResponse userResponse = gson.fromJson(response.toString(), UserResponse.class);

                User user = userResponse.getUserData().getUser();

                FenrolixApplication.saveToSettings("profile_user", user.getEmail());
                FenrolixApplication.saveToSettings("profile_name", user.getName());
                FenrolixApplication.saveToSettings("profile_is_male", user.isMale());
                FenrolixApplication.saveToSettings("first_run_app", user.getStartedDate());
                // A missing avatar is saved as an empty string instead of null.
                FenrolixApplication.saveToSettings("profile_avatar", user.getAvatar() != null ? user.getAvatar() : "");

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The data is already saved at this point. Only the dialog and the closing of the
                // screen are skipped if the fragment detached during the background work.
                if (mActivity != null) {
                    mActivity.hideDialog();
                    mActivity.setResult(IntroActivity.RESULT_LOGGED_IN);
                    mActivity.finish();
                }
            }
        };
        loader.execute();
    }

    /**
     * A failure here only hides the dialog with no message, even though token and settings are
     * already saved.
     */
    private void getUserProfile() {
        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.GET, "https://api.service.example/api/user/profile", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    loadUser(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Uses the token passed in, because it has not been saved yet; loadData saves it only after
     * this request succeeds. Unlike the login requests, errors skip the isInvalidTime check. A 401
     * here shows the wrong-credentials toast on every login path.
     */
    private void getUserSettings(final String token, final BundleConstants.AccountType type) {
        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.GET, "https://api.service.example/api/user/settings", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    loadData(token, response, type);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    if (error instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else if (error.networkResponse != null && error.networkResponse.statusCode == INVALID_PASSWORD) {
                        mActivity.showToast(getResources().getString(R.string.wrong_credentials));
                    } else {
                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", token);
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Runs on the AsyncTask's background thread. The week and weekend wake-up times must arrive as
     * HH:mm:ss and are saved as HH:mm, so for example "07:30:00" is stored as "07:30". The other
     * settings are copied unchanged.
     */
    private void saveUserSettings(final JSONObject response) {
        final DateTimeFormatter formatterLong = DateTimeFormat.forPattern("HH:mm:ss");
        final DateTimeFormatter formatterShort = DateTimeFormat.forPattern("HH:mm");

        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        UserSettingsData userSettingsData = gson.fromJson(response.toString(), UserSettingsData.class);

        UserSettings userSettings = userSettingsData.getSettings();

        DateTime weekTime = formatterLong.parseDateTime(userSettings.getWeek());
        DateTime weekendTime = formatterLong.parseDateTime(userSettings.getWeekend());

        FenrolixApplication.saveToSettings("wake_up_week", formatterShort.print(weekTime));
        FenrolixApplication.saveToSettings("wake_up_weekend", formatterShort.print(weekendTime));
        FenrolixApplication.saveToSettings("profile_units", userSettings.getUnits());
        FenrolixApplication.saveToSettings("profile_language", userSettings.getDeviceLang());
        FenrolixApplication.saveToSettings("profile_measurement_units", userSettings.getMeasurementUnits());
        FenrolixApplication.saveToSettings("profile_special_diet", userSettings.getSpecialDiet());
    }

    /**
     * Reads data.X-Access-Token from the response. If "data" or the key is missing, it returns the
     * literal "invalid_token" instead of throwing, and callers pass that on as the token.
     */
    private String getToken(JSONObject jsonObject) {
        String result = "invalid_token";
        try {
            result = jsonObject.getJSONObject("data").getString("X-Access-Token");

        } catch (JSONException ignored) {

        }
        return result;
    }

    private void saveToken(String token) {
        FenrolixApplication.saveToSettings("logged_access_token", token);
    }

    /**
     * The button's background and its enabled state always change together, so a gray button
     * cannot be clicked.
     */
    private void setLoginButton(boolean valid) {
        if (valid) {
            mLlLogin.setBackgroundResource(R.drawable.intro_green_button);
            mLlLogin.setEnabled(true);
        } else {
            mLlLogin.setBackgroundResource(R.drawable.login_gray_button);
            mLlLogin.setEnabled(false);
        }
    }

    /**
     * Both checks run on the current text. The email check must pass before the password check
     * runs.
     */
    private boolean isFormValid() {
        return ValidationUtils.isValidEmail(mEdtMail.getText().toString()) && ValidationUtils.isValidPassword(mEdtPassword.getText().toString());
    }

    private void setToolbarTitle() {
        mActivity.setActionBarTitle(getResources().getString(R.string.login_title));
    }

    /**
     * Only inflates the layout, with attachToRoot false because the fragment framework attaches
     * the view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * The button starts disabled because the text watchers only fire on edits, so an untouched
     * empty form is never checked.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle();
        setFonts();
        setListeners();
        mLlLogin.setEnabled(false);
    }

    /**
     * The Facebook SDK is initialised with the application context before the callback manager is
     * created, and both happen before any view or click handler exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(FenrolixApplication.getAppContext());
        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Forwarding here is what lets the Facebook login reach mCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An event bus subscriber for the Google sign-in result. A non-null result string starts the
     * server login, and null shows the failure toast.
     */
    @Subscribe
    public void update(GoogleResultEvent event) {
        if (event.getResult() != null) {
            loginByGoogle(event.getResult());
        } else {
            mActivity.showToast(getResources().getString(R.string.google_login_failed));
        }
    }

    /**
     * With any host other than LoginActivity, mActivity stays null and the network callbacks skip
     * their UI work.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof LoginActivity)
            mActivity = (LoginActivity) activity;
    }

    /**
     * Clearing this reference is the signal the null checks in the callbacks depend on.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Only calls the superclass and adds no behaviour of its own.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
