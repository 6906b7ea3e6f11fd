/*
 * Collects a name, an e-mail and a password, enables the join button only when the whole form
 * passes its checks and the terms box is ticked, then posts the registration. The three text
 * fields share one watcher, and the tick box has its own click handler; both call isFormValid and
 * setJoinButton, so the button follows each change to the form. The request carries the temporary
 * token held by the host RegisterActivity. On success the returned access token, the account type
 * and the password go into the app settings and the activity finishes with
 * IntroActivity.RESULT_REGISTERED; errors become toasts chosen from the code in the error body.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.activities.RegisterActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.constants.BundleConstants;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.model.ErrorResponse;
import pl.fenrolix.net.requests.RegisterEmailRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ValidationUtils;

import roboguice.inject.InjectView;

/**
 * End of registration with an e-mail account: name, e-mail, password and the accepted terms.
 * A new account finishes the registration with 4445.
 */
public class RegisterEmailFragment extends RoboEventFragment {

    /**
     * Codes compared with the statusCode of the JSON error body, not with the HTTP status:
     * ERROR_EMAIL_CONFLICT picks the email-conflict message and ERROR_DEVICE_LIMIT the
     * device-limit message.
     */
    private static final int ERROR_EMAIL_CONFLICT = 2;
    private static final int ERROR_DEVICE_LIMIT = 3;

    @InjectView(R.id.txtvRegisterEmailTitle)
    private TextView mTxtvTitle;
    @InjectView(R.id.edtRegisterEmailName)
    private EditText mEdtName;
    @InjectView(R.id.edtRegisterEmailMail)
    private EditText mEdtMail;
    @InjectView(R.id.edtRegisterEmailPassword)
    private EditText mEdtPassword;
    @InjectView(R.id.imgvRegisterEmailVisibility)
    private ImageView mImgvPasswordVisibility;
    @InjectView(R.id.txtvRegisterEmailPasswordInfo)
    private TextView mTxtvPasswordInfo;
    @InjectView(R.id.rlRegisterEmailTick)
    private RelativeLayout mRlTick;
    @InjectView(R.id.txtvRegisterEmailOk)
    private TextView mTxtvOk;
    @InjectView(R.id.llRegisterEmailJoin)
    private LinearLayout mLlJoin;

    /**
     * Set in onAttach only for a RegisterActivity and cleared in onDetach. The response callbacks
     * check it for null; the toolbar, submit and header code expect it to be set.
     */
    private RegisterActivity mActivity;

    /**
     * False at start, which matches a masked password; each tap on the eye icon flips it.
     */
    private boolean mIsPasswordVisibility;

    private void setFonts() {
        mTxtvTitle.setTypeface(RobotoLight.getTypeface());
        mTxtvPasswordInfo.setTypeface(RobotoLight.getTypeface());
        mTxtvOk.setTypeface(RobotoLight.getTypeface());
        mEdtName.setTypeface(RobotoRegular.getTypeface());
        mEdtMail.setTypeface(RobotoRegular.getTypeface());
        mEdtPassword.setTypeface(RobotoRegular.getTypeface());
    }

    private void setText() {
        mTxtvTitle.setText(Html.fromHtml(getResources().getString(R.string.registration_text5)));
    }

    private void setToolbarTitle() {
        mActivity.setActionBarTitle(getResources().getString(R.string.register_email_title));
    }

    private void changePasswordVisibility() {
        mIsPasswordVisibility = !mIsPasswordVisibility;
        // The selection is saved before the transformation change and restored after it, so the
        // cursor stays where the user left it. A null transformation shows plain text, and
        // PasswordTransformationMethod masks it again.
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

    private void setListeners() {
        // One watcher serves all three fields, so editing any one of them re-checks the whole
        // form.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setJoinButton(isFormValid());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        mEdtName.addTextChangedListener(watcher);
        mEdtMail.addTextChangedListener(watcher);
        mEdtPassword.addTextChangedListener(watcher);

        mEdtMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Checked only when the field loses focus, so no error mark appears while typing,
                // and a valid address clears the mark. The mark does not affect the join button;
                // the watcher handles that.
                if (!hasFocus) {
                    if (!ValidationUtils.isValidEmail(mEdtMail.getText().toString())) {
                        mEdtMail.setError(getResources().getString(R.string.login_incorrect_email));
                    } else {
                        mEdtMail.setError(null);
                    }
                }
            }
        });

        mImgvPasswordVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePasswordVisibility();
            }
        });

        // The terms are accepted by ticking the box; its picture follows the selected state.
        mRlTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ticked state is not text, so the watcher never sees it; the form is
                // re-checked here instead.
                mRlTick.setSelected(!mRlTick.isSelected());
                setJoinButton(isFormValid());
            }
        });

        mLlJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataOnServer();
            }
        });
    }

    private boolean isFormValid() {
        // After trimming, the name needs at least one character: "  " fails while " Ann " passes.
        // The e-mail and password rules are in ValidationUtils, and the box must be ticked.
        return mEdtName.getText().toString().trim().length() > 0
                && ValidationUtils.isValidEmail(mEdtMail.getText().toString())
                && ValidationUtils.isValidPassword(mEdtPassword.getText().toString())
                && mRlTick.isSelected();
    }

    private void setJoinButton(boolean valid) {
        if (valid) {
            mLlJoin.setBackgroundResource(R.drawable.intro_green_button);
            mLlJoin.setEnabled(true);
        } else {
            mLlJoin.setBackgroundResource(R.drawable.login_gray_button);
            mLlJoin.setEnabled(false);
        }
    }

    private void sendDataOnServer() {
        mActivity.showDialog();

        // Read once into a final local so that the success callback stores exactly the password
        // that was sent.
        final String password = mEdtPassword.getText().toString();
        // The name is sent trimmed; the e-mail and the password are sent as typed.
        JSONObject body = RegisterEmailRequest.getJson(mActivity, mEdtName.getText().toString().trim(),
                mEdtMail.getText().toString(), password);

        JsonRequest objectRequest = new JsonRequest(Request.Method.POST, "https://api2.example/api/registration/5/email",
                body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    try {
                        // The token is read before the first save, so a reply without data or
                        // without X-Access-Token throws JSONException and nothing is stored; the
                        // catch shows the default error and leaves the activity open.
                        FenrolixApplication.saveToSettings("logged_access_token",
                                response.getJSONObject("data").getString("X-Access-Token"));
                        FenrolixApplication.saveToSettings("profile_facebook", BundleConstants.AccountType.EMAIL.getName());
                        FenrolixApplication.saveToSettings("profile_password", password);
                        mActivity.setResult(IntroActivity.RESULT_REGISTERED);
                        mActivity.finish();
                    } catch (JSONException e) {
                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    // Tested in order: time error first, then no connection, then a code from the
                    // error body, and the default message last.
                    if (FenrolixApplication.isInvalidTime(error)) {
                        mActivity.showTimeDialog();
                    } else if (error instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else if (error.networkResponse != null && error.networkResponse.data != null) {
                        Gson gson = new GsonBuilder()
                                .setPrettyPrinting().create();
                        try {
                            // The body bytes become a string in the platform default charset and
                            // are mapped onto ErrorResponse. Any failure, such as a body that
                            // isn't JSON, reaches the catch and the default message. A parsed
                            // statusCode of 2 shows the conflict message; any code not named by
                            // the constants shows the default.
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
                // The temporary token is read from the host when Volley asks for the headers; with
                // the device time it makes up all the headers this method supplies, since super is
                // not called.
                headers.put("X-Temporary-Token", mActivity.mTemporaryToken);
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFonts();
        setText();
        setToolbarTitle();
        setListeners();
        // Starts disabled; it turns green only when a text edit or a tap on the tick box makes
        // isFormValid true.
        setJoinButton(false);
    }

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
}
