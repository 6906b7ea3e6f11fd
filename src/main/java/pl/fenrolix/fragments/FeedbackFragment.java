/*
 * Collects free-text feedback and POSTs it to the server. The send item comes from a menu resource
 * and is handled in onOptionsItemSelected. That handler refuses empty text with a toast; otherwise
 * it hides the keyboard and calls sendFeedback, which shows a progress dialog and queues the
 * request on the application's shared Volley queue. The host MainActivity is held from onAttach to
 * onDetach, and the callbacks skip all UI work once it is cleared. Success thanks the user and
 * returns to the dashboard, while failure shows a connection or generic error toast.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.requests.FeedbackRequest;
import pl.fenrolix.utils.DateUtils;

import roboguice.inject.InjectView;

public class FeedbackFragment extends RoboEventFragment {

    /**
     * Set only when the host is a MainActivity; it is null before attach, after detach, or under
     * any other host.
     */
    private MainActivity mActivity;

    /**
     * Injected after the view is created, so it is null before onViewCreated.
     */
    @InjectView(R.id.metFeedback)
    private MaterialEditText mEdtText;

    /**
     * Sets fonts.
     */
    private void setFonts() {
        mEdtText.setTypeface(RobotoLight.getTypeface());
    }

    /**
     * Sets toolbar title.
     */
    private void setToolbarTitle() {
        mActivity.setActionBarTitle(getResources().getString(R.string.menu_feedback));
    }

    /**
     * Sends user feedback to server. 
     */
    private void sendFeedback() {
        // This dialog carries a message string, and each callback path that still has an activity
        // closes it.
        mActivity.showDialog(getResources().getString(R.string.dashboard_progress));
        // The text is read once here and put into the JSON body; edits made after this point are
        // not sent.
        JSONObject json = FeedbackRequest.getJson(mEdtText.getText().toString(), mActivity);
        // POST with a JSON body; the anonymous subclass below adds per-request headers.
        JsonRequest request = new JsonRequest(Request.Method.POST, "https://api.example/api/user/feedback", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // A response that lands after onDetach finds mActivity null and does
                        // nothing.
                        if (mActivity != null) {
                            mActivity.hideDialog();
                            mActivity.showToast(getResources().getString(R.string.feedback_thank_you));
                            // Success leaves for the dashboard instead of popping back to the
                            // previous screen.
                            mActivity.backToDashboard();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (mActivity != null) {
                            mActivity.hideDialog();
                            // A missing connection gets its own message; every other error gets
                            // the generic one plus a log line with the response body when there is
                            // one.
                            if (error instanceof NoConnectionError) {
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            } else {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    // The body bytes are decoded with the platform default charset
                                    // for logging only.
                                    Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                                }

                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built fresh on every call, so the access token and device time reflect the
                // moment Volley sends the request.
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        // Returns at once; the outcome is delivered later to the listeners above.
        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls come after super so the injected input exists; setToolbarTitle also relies on
        // mActivity being set by attach.
        setFonts();
        setToolbarTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the framework to call onCreateOptionsMenu and show the send item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The activity's inflater is used here rather than the one passed in, and the menu
        // resource supplies the send item.
        mActivity.getMenuInflater().inflate(R.menu.menu_feedback, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item is handled here; any other id goes to the superclass.
        if (item.getItemId() == R.id.action_send) {
            // TextUtils.isEmpty is true for null or zero-length text, so whitespace-only feedback
            // still counts as non-empty and is sent.
            if (!TextUtils.isEmpty(mEdtText.getText())) {
                mActivity.hideKeyboard();
                sendFeedback();
            } else {
                mActivity.showToast(getResources().getString(R.string.feedback_text_empty));
            }
            // Returning true marks the click as consumed, whether the text was sent or refused.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host type leaves mActivity null.
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing here is what the callbacks' null checks depend on.
        mActivity = null;
    }

}
