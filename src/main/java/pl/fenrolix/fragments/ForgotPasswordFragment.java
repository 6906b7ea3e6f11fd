/*
 * Sends a forgot-password request for the address in the e-mail field and goes back one screen
 * when the server accepts it. createInstance stores the prefilled address in the arguments, and
 * onViewCreated copies it into the field. A text watcher checks the address again after each edit
 * and turns the send button green and enabled or gray and disabled, so a request can only start
 * from an address that passes the check. sendDataOnServer shows the host's progress dialog and
 * posts the JSON body on the app's shared request queue; both callbacks hide the dialog and report
 * the outcome through the host LoginActivity.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.LoginActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.requests.ForgotPasswordRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ValidationUtils;

import roboguice.inject.InjectView;

/**
 * Asks the server to send a new-password link to the e-mail address, then goes back to the login
 * form.
 */
public class ForgotPasswordFragment extends RoboEventFragment {

    /**
     * Argument key under which createInstance stores the address and onViewCreated reads it back.
     */
    private static final String EXTRA_EMAIL = "email";

    /**
     * HTTP status of an e-mail address that has no account.
     */
    private static final int UNKNOWN_EMAIL = 404;

    @InjectView(R.id.edtForgotPasswordEmail)
    private EditText mEdtEmail;
    @InjectView(R.id.txtvForgotPasswordInfo)
    private TextView mTxtvInfo;
    @InjectView(R.id.llForgotPasswordSend)
    private LinearLayout mLlSend;

    /**
     * Set in onAttach only when the host is a LoginActivity, and cleared in onDetach. The request
     * callbacks check it for null because they can arrive after the fragment is detached; the
     * toolbar and send code use it without a check, so the host must be a LoginActivity.
     */
    private LoginActivity mActivity;

    @NonNull
    public static ForgotPasswordFragment createInstance(String email) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_EMAIL, email);
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setFonts() {
        mTxtvInfo.setTypeface(RobotoLight.getTypeface());
        mEdtEmail.setTypeface(RobotoRegular.getTypeface());
    }

    private void setToolbarTitle() {
        mActivity.setActionBarTitle(getResources().getString(R.string.forgot_password_title));
    }

    /**
     * Keeps the button's look and its clickability in step, so a gray button never accepts a tap.
     */
    private void setSendButton(boolean valid) {
        if (valid) {
            mLlSend.setBackgroundResource(R.drawable.intro_green_button);
            mLlSend.setEnabled(true);
        } else {
            mLlSend.setBackgroundResource(R.drawable.login_gray_button);
            mLlSend.setEnabled(false);
        }
    }

    private void setListeners() {
        mEdtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change, so clearing the field or breaking the address disables
                // sending at once.
                setSendButton(ValidationUtils.isValidEmail(mEdtEmail.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mLlSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataOnServer();
            }
        });
    }

    private void sendDataOnServer() {
        mActivity.showDialog();

        JSONObject js = ForgotPasswordRequest.getJson(mEdtEmail.getText().toString(), mActivity);

        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, "https://api.service.example/api/user/forgot_password",
                js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    mActivity.showToast(getResources().getString(R.string.forgot_password_sent));
                    // Pops the top back-stack entry, which returns to the screen below this one.
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    // The cases are tested in order, so a time error wins over all others. The
                    // unknown-address message needs a reply with HTTP status 404; a 500 reply, or
                    // an error with no networkResponse, falls through to the default message.
                    if (FenrolixApplication.isInvalidTime(error)) {
                        mActivity.showTimeDialog();
                    } else if (error instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else if (error.networkResponse != null && error.networkResponse.statusCode == UNKNOWN_EMAIL) {
                        mActivity.showToast(getResources().getString(R.string.forgot_password_unknown_email));
                    } else {
                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                    }
                }
            }
        }) {
            // Does not call super, so the device-time header from DateUtils.getHeaderTime is the
            // only header this method supplies.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread.
        FenrolixApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before the argument text is put into the field, so the watcher
        // can react to it. The explicit check after that sets the starting button state from the
        // prefilled address; a null or malformed address leaves sending disabled.
        setToolbarTitle();
        setFonts();
        setListeners();
        mEdtEmail.setText(getArguments().getString(EXTRA_EMAIL));
        setSendButton(ValidationUtils.isValidEmail(mEdtEmail.getText().toString()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof LoginActivity)
            mActivity = (LoginActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
