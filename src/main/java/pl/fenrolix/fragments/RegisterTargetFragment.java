/*
 * Runs the fourth registration step: the user picks a target weight on a slider and a diet from a
 * list fetched from the server, then continues by email, Google or Facebook. Each of the three
 * continue buttons first sends the weight, unit system and diet code in a PUT, and runs its
 * follow-up only after that request succeeds. The Google and Facebook follow-ups post a social
 * sign-up. A response code of 200 leads to fetching settings and then the profile with the
 * returned access token, and finishes the activity as logged in; any other response stores the
 * token and finishes as registered. Slider bounds, the default weight and the weeks table come
 * from the host RegisterActivity, which also holds the temporary token and the dialog and toast
 * helpers, and the async callbacks check that the fragment is still attached before using it.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Slider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.activities.RegisterActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.constants.BundleConstants;
import pl.fenrolix.events.GoogleResultEvent;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.UnitType;
import pl.fenrolix.net.model.DietType;
import pl.fenrolix.net.model.DietTypeItem;
import pl.fenrolix.net.model.ErrorResponse;
import pl.fenrolix.net.model.User;
import pl.fenrolix.net.model.UserResponse;
import pl.fenrolix.net.model.UserSettings;
import pl.fenrolix.net.model.UserSettingsData;
import pl.fenrolix.net.model.WeightTargetEntry;
import pl.fenrolix.net.requests.RegisterFacebookRequest;
import pl.fenrolix.net.requests.RegisterGoogleRequest;
import pl.fenrolix.net.requests.RegisterTargetRequest;
import pl.fenrolix.utils.DateUtils;

import roboguice.inject.InjectView;

/**
 * Fragment for the target step, hosted by RegisterActivity; its views are injected by id, and its
 * network callbacks may arrive after detach, so they test mActivity first.
 */
public class RegisterTargetFragment extends RoboEventFragment {

    /**
     * Status codes read from the JSON error body of a failed social sign-up through
     * ErrorResponse.getStatusCode(); any other code gets the default error toast.
     */
    private static final int ERROR_EMAIL_CONFLICT = 2;
    private static final int ERROR_DEVICE_LIMIT = 3;

    /**
     * Slider bounds and the starting weight in whole units of the current system.
     * setValuesFromServer overwrites them when the host has a weight target, and because they are
     * static, later instances of this fragment start from the last values written; otherwise 50,
     * 65 and 80 apply.
     */
    private static int MIN_WEIGHT = 50;
    private static int DEFAULT_WEIGHT = 65;
    private static int MAX_WEIGHT = 80;

    /**
     * Maps a whole target weight to the number of weeks the server estimates for it.
     * setProgressOnViews looks up the exact current weight, so a weight with no entry leaves both
     * texts unchanged.
     */
    private HashMap<Integer, Integer> mWeeks = new HashMap<>();
    /**
     * Unit label shown after weights, taken from the kg or lb string resource by the host's metric
     * flag; it is set only when a weight target exists.
     */
    private String mCurrentUnit;
    /**
     * Set in onAttach only when the host is a RegisterActivity and cleared in onDetach, which is
     * why every response handler tests it for null before touching the UI.
     */
    private RegisterActivity mActivity;

    /**
     * Absolute target weight sent to the server, always MIN_WEIGHT plus the slider value, because
     * the slider itself runs from zero.
     */
    private int mWeightValue;

    @InjectView(R.id.txtvRegisterTargetTitle)
    private TextView mTxtvTitle;

    @InjectView(R.id.sbRegisterTarget)
    private Slider mSbTarget;

    @InjectView(R.id.imgvRegisterTargetPlus)
    private ImageView mImgvPlus;

    @InjectView(R.id.imgvRegisterTargetMinus)
    private ImageView mImgvMinus;

    @InjectView(R.id.txtvRegisterTargetWeight)
    private TextView mTxtvWeight;

    @InjectView(R.id.txtvRegisterTargetTime)
    private TextView mTxtvTime;

    @InjectView(R.id.llRegisterTargetEmail)
    private LinearLayout mLlEmail;

    @InjectView(R.id.rlRegisterTargetGoogle)
    private RelativeLayout mRlGoogle;

    @InjectView(R.id.rlRegisterTargetFacebook)
    private RelativeLayout mRlFacebook;

    @InjectView(R.id.txtvLoginOr)
    private TextView mTxtvOr;

    @InjectView(R.id.rlRegisterTargetDietGroup)
    private RadioGroup mRgDiet;

    @InjectView(R.id.llDiet)
    private LinearLayout mLlDiet;

    /**
     * Diet button that is currently checked; its tag holds the diet code as an Integer. It is null
     * until the diet list has loaded with at least one entry, and the continue buttons do nothing
     * while it is null.
     */
    private RadioButton mCurrentRadioButton;

    /**
     * Created in onCreate; onActivityResult passes results into it so the Facebook login outcome
     * reaches mCallback.
     */
    public CallbackManager mCallbackManager;

    /**
     * Receives the Facebook login outcome. On success the access token string is passed to
     * loginByFacebook for the sign-up call; cancel and error are ignored.
     */
    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            loginByFacebook(accessToken.getToken());
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
        }
    };

    /**
     * Copies the server-supplied limits into the static fields and builds the weeks table; with no
     * weight target on the host, the previous values and an empty table remain.
     */
    private void setValuesFromServer() {
        if (mActivity.getWeightTarget() != null) {
            mCurrentUnit = getResources().getString(mActivity.isMetric() ? R.string.kg : R.string.lb);

            // The casts drop any fraction, so a limit of 49.8 becomes 49.
            MIN_WEIGHT = (int) mActivity.getWeightTarget().getMinWeight().getWeight();
            MAX_WEIGHT = (int) mActivity.getWeightTarget().getMaxWeight().getWeight();
            DEFAULT_WEIGHT = mActivity.getDefaultWeight();

            // Entry weights are truncated the same way, so two entries sharing an integer part
            // collapse to one key and the later entry's weeks win.
            for (WeightTargetEntry entry : mActivity.getWeightTarget().getEntryList())
                mWeeks.put((int) entry.getWeight().getWeight(), entry.getWeeks());
        }
    }

    private void setFonts() {
        mTxtvTitle.setTypeface(RobotoLight.getTypeface());
        mTxtvOr.setTypeface(RobotoLight.getTypeface());
    }

    /**
     * The format arguments are the lower bound, upper bound and unit, in that order; Html.fromHtml
     * lets the string resource carry markup.
     */
    private void setText() {
        mTxtvTitle.setText(Html.fromHtml(
                getResources()
                        .getString(R.string.registration_text4, MIN_WEIGHT, MAX_WEIGHT, mCurrentUnit)));
    }

    private void setToolbarTitle() {
        mActivity.setActionBarTitle(getResources().getString(R.string.register_step_4_title));
    }

    /**
     * Adds one radio button per diet in the order the server lists them; with null data the diet
     * section stays hidden.
     */
    private void setDietListeners(DietType data) {
        if (data != null) {
            for (DietTypeItem dietType : data.getEntryList()) {
                mRgDiet.addView(getRadioButton(dietType.getName(), dietType.getDietCode()));
            }

            // An empty list gives a null first child, so nothing is checked and the section is
            // still shown. Checking the first button fires its listener, which already records it;
            // the next assignment just sets the same button again.
            RadioButton first = (RadioButton) mRgDiet.getChildAt(0);
            if (first != null) {
                first.setChecked(true);
                mCurrentRadioButton = first;
            }

            mLlDiet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tap moves the slider one unit with animation; the slider's position listener then
     * updates mWeightValue and the texts.
     */
    private void setSeekBarsButtons() {
        mImgvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSbTarget.setValue(mSbTarget.getValue() + 1, true);
            }
        });

        mImgvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSbTarget.setValue(mSbTarget.getValue() - 1, true);
            }
        });
    }

    /**
     * Builds a styled diet button with the application context; the diet code goes into the tag,
     * and sendDataOnServer and saveUnits read it back with an int cast.
     */
    private RadioButton getRadioButton(String text, int code) {
        int padding = (int) getResources().getDimension(R.dimen.padding_large);
        RadioButton radioButton = new RadioButton(FenrolixApplication.getAppContext());
        radioButton.setTag(code);
        radioButton.applyStyle(R.style.MaterialRadioButton);
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        radioButton.setTextColor(getResources().getColor(R.color.toolbar_label));
        radioButton.setText(text);
        radioButton.setPadding(
                padding,
                padding / 4,
                0,
                padding / 4);
        radioButton.setTypeface(RobotoRegular.getTypeface());

        // These buttons are kept exclusive by hand: checking one unchecks the previous one and
        // records the new one. The uncheck fires the old button's listener with false, which does
        // nothing, so there is no loop.
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (mCurrentRadioButton != null) mCurrentRadioButton.setChecked(false);
                    mCurrentRadioButton = (RadioButton) compoundButton;
                }
            }
        };

        radioButton.setOnCheckedChangeListener(changeListener);

        return radioButton;
    }

    private void setWeightSeekBar() {
        // The slider works in offsets from the lower bound. With bounds 50 and 80 its range is 0
        // to 30, the default 65 sits at 15, and moving to 20 gives a weight of 70.
        mSbTarget.setValueRange(0, (MAX_WEIGHT - MIN_WEIGHT), false);
        mSbTarget.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                mWeightValue = MIN_WEIGHT + newValue;
                setProgressOnViews();
            }
        });
        // The texts are refreshed directly after the slider is positioned, so they show the
        // default weight even if setValue does not notify the listener.
        mWeightValue = DEFAULT_WEIGHT;
        mSbTarget.setValue(mWeightValue - MIN_WEIGHT, false);
        setProgressOnViews();
    }

    /**
     * Every path forward first goes through sendDataOnServer, so the target data reaches the
     * server before email, Google or Facebook sign-up begins.
     */
    private void setButtonsListeners() {
        mLlEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataOnServer(new Runnable() {
                    @Override
                    public void run() {
                        // Records a tracking event, then replaces this step with the email
                        // registration fragment.
                        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_step_4_mail);
                        mActivity.setFragment(new RegisterEmailFragment(), true);
                    }
                });
            }
        });

        mRlGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataOnServer(new Runnable() {
                    @Override
                    public void run() {
                        // The host starts Google sign-in; its ID token comes back to this fragment
                        // through update(GoogleResultEvent).
                        mActivity.signInByGoogle();
                    }
                });
            }
        });

        mRlFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataOnServer(new Runnable() {
                    @Override
                    public void run() {
                        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_step_4_google);
                        // Starts Facebook login with three read permissions and then registers
                        // mCallback on the manager; the login result comes back through
                        // onActivityResult and mCallbackManager.
                        LoginManager.getInstance().logInWithReadPermissions(RegisterTargetFragment.this, Arrays.asList("user_friends", "public_profile", "email"));
                        LoginManager.getInstance().registerCallback(mCallbackManager, mCallback);
                    }
                });
            }
        });
    }

    /**
     * Reads data.X-Access-Token from the response. If it is missing, a short error toast is shown
     * and nothing is stored, but the caller still goes on to finish the activity.
     */
    private void saveToken(JSONObject response) {
        try {
            FenrolixApplication.saveToSettings("logged_access_token", response.getJSONObject("data").getString("X-Access-Token"));
        } catch (JSONException e) {
            Toast.makeText(mActivity, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the Facebook token, with a body built by RegisterFacebookRequest, to the registration
     * endpoint, authorised by the host's temporary token.
     */
    private void loginByFacebook(String token) {
        JSONObject body = RegisterFacebookRequest.getJson(mActivity, token);

        JsonRequest objectRequest = new JsonRequest(
                Request.Method.POST,
                "https://api2.example/api/registration/5/facebook",
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mActivity != null) {
                            // A code of 200 means the account already exists, so the settings and
                            // profile are fetched; any other or missing code is treated as a fresh
                            // registration and finishes right away.
                            if (!isLogged(response)) {
                                saveToken(response);
                                FenrolixApplication.saveToSettings("profile_facebook", BundleConstants.AccountType.FACEBOOK.getName());
                                mActivity.hideDialog();
                                mActivity.setResult(IntroActivity.RESULT_REGISTERED);
                                mActivity.finish();
                            } else {
                                // If the token is missing, getToken returns "invalid_token", and
                                // the settings request is sent with that value.
                                getUserSettings(getToken(response), BundleConstants.AccountType.FACEBOOK);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mActivity != null) {
                            mActivity.hideDialog();
                            // Error handling order: no connection first, then a parsed error body,
                            // then the generic message. Any exception while parsing the body also
                            // falls back to the generic message.
                            if (error instanceof NoConnectionError) {
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            } else if (error.networkResponse != null && error.networkResponse.data != null) {
                                Gson gson = new GsonBuilder()
                                        .setPrettyPrinting().create();
                                try {
                                    ErrorResponse jError = gson.fromJson(new String(error.networkResponse.data), ErrorResponse.class);
                                    // For example, a body whose status code is 2 shows the
                                    // email-conflict message, and 3 shows the device-limit
                                    // message.
                                    if (jError.getStatusCode() == ERROR_EMAIL_CONFLICT) {
                                        mActivity.showToast(getResources().getString(R.string.register_data_email_conflict));
                                    } else if (jError.getStatusCode() == ERROR_DEVICE_LIMIT) {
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
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Registration calls are authorised by the temporary token held on the host
                // activity; each request also sends the device time in the format DateUtils
                // produces.
                headers.put("X-Temporary-Token", mActivity.mTemporaryToken);
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Returns true only for a numeric code of exactly 200; a missing or non-integer code is
     * swallowed and yields false.
     */
    private boolean isLogged(JSONObject response) {
        boolean isLogged = false;

        try {
            isLogged = (response.getInt("code") == 200);
        } catch (JSONException e) {
        }
        return isLogged;
    }


    /**
     * Shows the progress dialog before posting; the success and error handlers each hide it, or
     * hand it on to the settings and profile chain.
     */
    private void loginByGoogle(String tokenId) {
        mActivity.showDialog();

        JSONObject body = RegisterGoogleRequest.getJson(mActivity, tokenId);

        JsonRequest objectRequest = new JsonRequest(
                Request.Method.POST,
                "https://api2.example/api/registration/5/google",
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mActivity != null) {
                            if (!isLogged(response)) {
                                saveToken(response);
                                // The GOOGLE account name is stored under the "profile_facebook"
                                // key, the same key every sign-up path here uses for the account
                                // type.
                                FenrolixApplication.saveToSettings("profile_facebook", BundleConstants.AccountType.GOOGLE.getName());
                                mActivity.hideDialog();
                                mActivity.setResult(IntroActivity.RESULT_REGISTERED);
                                mActivity.finish();
                            } else {
                                getUserSettings(getToken(response), BundleConstants.AccountType.GOOGLE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mActivity != null) {
                            mActivity.hideDialog();
                            if (error instanceof NoConnectionError) {
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            } else if (error.networkResponse != null && error.networkResponse.data != null) {
                                Gson gson = new GsonBuilder()
                                        .setPrettyPrinting().create();
                                try {
                                    ErrorResponse jError = gson.fromJson(new String(error.networkResponse.data), ErrorResponse.class);
                                    if (jError.getStatusCode() == ERROR_EMAIL_CONFLICT) {
                                        mActivity.showToast(getResources().getString(R.string.register_data_email_conflict));
                                    } else if (jError.getStatusCode() == ERROR_DEVICE_LIMIT) {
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
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Temporary-Token", mActivity.mTemporaryToken);
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }


    /**
     * Stores the chosen system under both unit keys and the selected diet code. It runs only from
     * the PUT success handler, after sendDataOnServer has checked that a diet button is selected.
     */
    private void saveUnits() {
        FenrolixApplication.saveToSettings("profile_units",
                mActivity.isMetric() ?
                        UnitType.METRIC.getName() :
                        UnitType.IMPERIAL.getName());
        FenrolixApplication.saveToSettings("profile_measurement_units",
                mActivity.isMetric() ?
                        UnitType.METRIC.getName() :
                        UnitType.IMPERIAL.getName());
        FenrolixApplication.saveToSettings("profile_special_diet", (int) mCurrentRadioButton.getTag());
    }

    /**
     * With no diet selected nothing is shown and no request goes out. Every sign-in path depends
     * on this PUT succeeding first.
     */
    private void sendDataOnServer(final Runnable success) {
        if (mCurrentRadioButton != null) {
            mActivity.showDialog();
            // The body carries the absolute target weight, the metric flag and the diet code from
            // the selected button's tag.
            JSONObject body = RegisterTargetRequest.getJson(mWeightValue, mActivity.isMetric(), (int) mCurrentRadioButton.getTag(), mActivity);

            JsonRequest objectRequest = new JsonRequest(
                    Request.Method.PUT,
                    "https://api2.example/api/registration/4",
                    body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (mActivity != null) {
                                // Units are saved before the follow-up runs, and the dialog is
                                // hidden only after the follow-up returns, so any dialog the
                                // follow-up opens is hidden by that call.
                                saveUnits();
                                success.run();
                                mActivity.hideDialog();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mActivity != null) {
                                mActivity.hideDialog();
                                if (error instanceof NoConnectionError) {
                                    // No error body is parsed here; connection loss gets its own
                                    // message and every other failure gets the generic one.
                                    mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                                } else {
                                    mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                }
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Temporary-Token", mActivity.mTemporaryToken);
                    headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                    return headers;
                }
            };

            FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
        }
    }

    /**
     * With a weeks entry for the current weight: at the default it shows the keep text and clears
     * the time; below it shows the lose text; above, the gain text. For example, with default 65
     * and an entry of 8 weeks for 60, choosing 60 shows the lose text and the subtitle followed by
     * "8" and the plural form for 8.
     */
    private void setProgressOnViews() {
        Integer weeks = mWeeks.get(mWeightValue);

        if (weeks != null) {
            if (mWeightValue == DEFAULT_WEIGHT) {
                mTxtvWeight.setText(getResources()
                        .getString(R.string.target_title_keep, mWeightValue, mCurrentUnit));
                mTxtvTime.setText("");
            } else if (mWeightValue < DEFAULT_WEIGHT) {
                mTxtvWeight.setText(getResources()
                        .getString(R.string.target_title_loose, mWeightValue, mCurrentUnit));
                mTxtvTime.setText(getResources().getString(R.string.target_subtitle) + weeks + " "
                        + getResources().getQuantityString(R.plurals.week, weeks));
            } else {
                mTxtvWeight.setText(getResources()
                        .getString(R.string.target_title_gain, mWeightValue, mCurrentUnit));
                mTxtvTime.setText(getResources().getString(R.string.target_subtitle) + weeks + " "
                        + getResources().getQuantityString(R.plurals.week, weeks));
            }
        }
    }


    /**
     * Saves the token and the parsed settings off the main thread, then requests the profile. This
     * order matters because getUserProfile reads the token back from settings, so it must already
     * be stored.
     */
    private void loadData(String token, JSONObject response, final BundleConstants.AccountType type) {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Uses the String overload, which stores the token without parsing or showing a
                // toast.
                saveToken(token);
                saveUserSettings(response);

                // Records which social account type was used, under the same key the
                // new-registration path writes.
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
     * Parses the profile response into a UserResponse off the main thread and stores the email,
     * name, gender flag, start date and avatar.
     */
    private void loadUser(JSONObject response) {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                Gson gson = new GsonBuilder()
                        .setPrettyPrinting().create();

                UserResponse json = gson.fromJson(response.toString(), UserResponse.class);
                User user = json.getUserData().getUser();

                FenrolixApplication.saveToSettings("profile_user", user.getEmail());
                FenrolixApplication.saveToSettings("profile_name", user.getName());
                FenrolixApplication.saveToSettings("profile_is_male", user.isMale());

                // The account's start date is stored under the "first_run_app" key.
                FenrolixApplication.saveToSettings("first_run_app", user.getStartedDate());
                // A null avatar is saved as an empty string.
                FenrolixApplication.saveToSettings("profile_avatar",
                        user.getAvatar() != null
                                ? user.getAvatar()
                                : "");

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This runs on the main thread after the profile is saved, and ends the activity
                // with the result code for existing accounts, unless the fragment has detached.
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
     * Fetches the profile with the token that loadData stored, read back through loadUserToken. On
     * failure it only hides the dialog, with no toast, and the activity stays open.
     */
    private void getUserProfile() {
        //Get profile
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.GET,
                "https://api2.example/api/user/profile",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mActivity != null)
                            loadUser(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mActivity != null)
                            mActivity.hideDialog();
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

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }


    /**
     * The token is passed in directly because it has not been stored yet at this point; on success
     * loadData stores it and continues the chain.
     */
    private void getUserSettings(String token, final BundleConstants.AccountType type) {
        //Get settings
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.GET,
                "https://api2.example/api/user/settings",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mActivity != null)
                            loadData(token, response, type);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mActivity != null) {
                            mActivity.hideDialog();
                            if (error instanceof NoConnectionError) {
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            } else {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The access token from the sign-up response authorises this call; the temporary
                // token is not sent.
                headers.put("X-Access-Token", token);
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Wake-up times arrive as HH:mm:ss and are stored as HH:mm, so "06:45:00" becomes "06:45".
     * Joda's parseDateTime throws IllegalArgumentException on a string that does not match the
     * pattern.
     */
    private void saveUserSettings(JSONObject response) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm:ss");
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("HH:mm");

        Gson gson = new GsonBuilder()
                .setPrettyPrinting().create();
        UserSettingsData json = gson.fromJson(response.toString(), UserSettingsData.class);
        UserSettings entry = json.getSettings();

        DateTime dt = dtf.parseDateTime(entry.getWeek());
        DateTime dt2 = dtf.parseDateTime(entry.getWeekend());

        FenrolixApplication.saveToSettings("wake_up_week", dtfOut.print(dt));
        FenrolixApplication.saveToSettings("wake_up_weekend", dtfOut.print(dt2));

        // These writes overwrite the unit keys and the diet code that saveUnits stored after the
        // PUT, so for an existing account the server's settings take their place.
        FenrolixApplication.saveToSettings("profile_units", entry.getUnits());
        FenrolixApplication.saveToSettings("profile_language", entry.getDeviceLang());
        FenrolixApplication.saveToSettings("profile_measurement_units", entry.getMeasurementUnits());
        FenrolixApplication.saveToSettings("profile_special_diet", entry.getSpecialDiet());

    }

    /**
     * Returns "invalid_token" when data or X-Access-Token is missing; the parse exception is
     * swallowed.
     */
    private String getToken(JSONObject response) {
        String token = "invalid_token";

        try {
            token = response.getJSONObject("data").getString("X-Access-Token");
        } catch (JSONException e) {
        }

        return token;
    }

    /**
     * Stores an already-extracted token; it is the overload loadData uses.
     */
    private void saveToken(String token) {
        FenrolixApplication.saveToSettings("logged_access_token", token);
    }

    /**
     * The diet list is requested in the device language, for example "pl" in a Polish locale. On
     * error a toast is shown, and the diet section is only made visible on success.
     */
    private void getPossibleDietTypes() {
        // Sends only the device-time header, with no temporary or access token.
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.GET,
                String.format("https://api2.example/api/%s/weeks/currently_supported_diets", Locale.getDefault().getLanguage()),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mActivity != null) {
                            Gson gson = new GsonBuilder()
                                    .setPrettyPrinting().create();
                            // Passes the parsed list to setDietListeners, which builds the buttons
                            // and preselects the first.
                            DietType json = gson.fromJson(response.toString(), DietType.class);
                            setDietListeners(json);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mActivity != null) {
                            if (error instanceof NoConnectionError) {
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            } else {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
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

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_target, container, false);
    }

    /**
     * Order matters: setValuesFromServer must run before setText and setWeightSeekBar, because
     * both read the bounds, the unit label and the default weight.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setValuesFromServer();
        setFonts();
        setText();
        setToolbarTitle();
        setSeekBarsButtons();
        setWeightSeekBar();
        setButtonsListeners();
        getPossibleDietTypes();
        // Tells the host this is step 4 of the registration flow.
        mActivity.setStep(4);
    }

    /**
     * Initialises the Facebook SDK before creating the CallbackManager that the Facebook button
     * registers with.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(FenrolixApplication.getAppContext());
        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Facebook login results are passed to the callback manager only while attached, since
     * mCallback then calls into the host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mActivity != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A host that is not a RegisterActivity leaves mActivity null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RegisterActivity) {
            mActivity = (RegisterActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Called by the event bus when a GoogleResultEvent is posted. A non-null ID token starts
     * loginByGoogle; null shows the Google failure toast.
     */
    @Subscribe
    public void update(GoogleResultEvent event) {
        String tokenId = event.getResult();
        if (tokenId != null) {
            loginByGoogle(tokenId);
        } else {
            mActivity.showToast(getResources().getString(R.string.google_login_failed));
        }
    }
}
