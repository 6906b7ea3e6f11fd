/*
 * Lets the user set a new password. The toolbar save item runs validate, which checks both inputs
 * against the password rule and then checks that they are equal; only then does changePassword
 * send a PUT through the application's shared Volley queue. The host MainActivity is captured in
 * onAttach and cleared in onDetach. Both response callbacks check it for null, so a reply that
 * arrives after detachment is ignored. On success the new value is written to the app settings,
 * the dialog is hidden, a toast is shown and the screen is popped.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.requests.ChangePasswordRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ValidationUtils;

import roboguice.inject.InjectView;

public class ChangePasswordFragment extends RoboEventFragment {

    /**
     * Both inputs are filled by view injection, so they are null until the fragment's view exists;
     * each read of them here comes from view or menu callbacks.
     */
    @InjectView(R.id.metChangePasswordFirst)
    private MaterialEditText mEdtFirst;
    @InjectView(R.id.metChangePasswordSecond)
    private MaterialEditText mEdtSecond;

    /**
     * Set only when the host is a MainActivity and nulled again on detach; the callbacks test it
     * for null, while the other methods use it directly and assume attachment.
     */
    private MainActivity mActivity;

    /**
     * Checks if entered passwords are valid.
     * @return true if are valid, false otherwise
     */
    private boolean isFormValid() {
        // Each field must pass the shared password rule on its own; whether they match is tested
        // later in validate, so the user sees a separate message for each kind of mistake.
        return ValidationUtils.isValidPassword(mEdtFirst.getText().toString()) &&
                ValidationUtils.isValidPassword(mEdtSecond.getText().toString());
    }

    /**
     * Validates passwords. If valid change password, otherwise show toast.
     */
    private void validate() {
        // Format comes before equality, so two identical but invalid entries get the
        // invalid-password toast rather than being sent.
        if (isFormValid()) {
            if (mEdtFirst.getText().toString().equals(mEdtSecond.getText().toString()))
                changePassword();
            else
                mActivity.showToast(getResources().getString(R.string.passwords_doesnt_match));
        } else {
            mActivity.showToast(getResources().getString(R.string.settings_account_change_password_invalid));
        }
    }

    /**
     * Sends new password to server.
     */
    private void changePassword() {
        // The dialog opens before the request is queued, and every callback path that still has an
        // activity closes it again.
        mActivity.showDialog();
        // The second field is used, but validate only reaches here after confirming it equals the
        // first, so either would give the same text.
        JSONObject json = ChangePasswordRequest.getJson(mEdtSecond.getText().toString(), mActivity);
        // The body is sent with PUT, and the anonymous subclass below supplies the headers each
        // request needs.
        JsonRequest request = new JsonRequest(Request.Method.PUT, "https://api.example/api/user/password", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // This null check lets a late response after onDetach pass without
                        // touching the UI.
                        if (mActivity != null) {
                            // The stored value is read from the field when the response arrives,
                            // not captured when the request was built, so an edit made while the
                            // request was pending would be saved instead.
                            FenrolixApplication.saveToSettings("profile_password", mEdtSecond.getText().toString());
                            mActivity.hideDialog();
                            mActivity.showToast(getResources().getString(R.string.password_changed));
                            // A back press is used to leave this screen once the change is
                            // confirmed.
                            mActivity.onBackPressed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (mActivity != null) {
                            mActivity.hideDialog();
                            // A missing connection gets its own toast; any other failure gets a
                            // generic toast and, if the server sent a body, a log line.
                            if (error instanceof NoConnectionError) {
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            } else {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    // The raw response bytes are turned into a String with the
                                    // platform default charset before logging.
                                    Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                                }

                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built each time Volley asks for headers, so the token and device
                // time are read fresh rather than fixed when the request object was created.
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        // Queuing returns at once; the result arrives later through one of the two listeners
        // above.
        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sets fonts to EditText inputs.
     */
    private void setFonts() {
        mEdtFirst.setTypeface(RobotoRegular.getTypeface());
        mEdtSecond.setTypeface(RobotoRegular.getTypeface());
    }

    /**
     * Sets toolbar title.
     */
    private void setToolbarTitle() {
        mActivity.setActionBarTitle(getResources().getString(R.string.change_password));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the injected views are ready; the title also needs mActivity, which
        // is set during attach, earlier in the lifecycle.
        setToolbarTitle();
        setFonts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would never call onCreateOptionsMenu for this fragment,
        // and the save item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A custom action view receives its own clicks, and the framework does not route them to
        // onOptionsItemSelected, so validate is wired to the view directly.
        TextView menuItem = new TextView(mActivity);
        menuItem.setText(getResources().getString(R.string.menu_save));
        menuItem.setTextColor(getResources().getColor(R.color.main_green));
        menuItem.setBackgroundResource(R.drawable.menu_drawer_bg);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
        int padding = (int) getResources().getDimension(R.dimen.padding_default);
        // The right side gets double padding; for example, a padding_default of 8px gives 8, 8, 16
        // and 8 for left, top, right and bottom.
        menuItem.setPadding(padding, padding, padding * 2, padding);
        menuItem.setTypeface(RobotoMedium.getTypeface());
        // The int resource goes to setTextSize(float), which reads it as scaled pixels.
        menuItem.setTextSize(getResources().getInteger(R.integer.menu_text_size));
        // The item takes its id from a resource, uses order 1 and is always shown in the bar, with
        // the TextView above as its visible content.
        menu.add(Menu.NONE, getResources().getInteger(R.integer.menu_id), 1, R.string.menu_save)
                .setActionView(menuItem).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host type leaves the field null.
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference is what lets pending request callbacks detect that the fragment
        // has left its activity.
        mActivity = null;
    }

}
