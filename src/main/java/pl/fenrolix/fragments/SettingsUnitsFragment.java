/*
 * Lets the user pick metric or imperial units separately for meals and for measurements, and saves
 * the choice to the user settings API. The radio buttons start from the locally stored settings,
 * and their listeners keep each pair exclusive. A Save item in the options menu sends both values
 * with a PUT. On success the new values are stored locally, the stored height and several cached
 * objects are cleared, and the screen closes through Back. Network callbacks skip their work once
 * onDetach has cleared mActivity.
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
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.RadioButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.UnitType;
import pl.fenrolix.net.requests.UserSettingsUnitsRequest;
import pl.fenrolix.utils.DateUtils;

import roboguice.inject.InjectView;

public class SettingsUnitsFragment extends RoboEventFragment {

    /**
     * Set only when the host is a MainActivity and cleared in onDetach; the response callbacks
     * test it for null.
     */
    private MainActivity mActivity;

    /**
     * Two pairs, meals and measurements; loadDefaultUnits checks one button in each pair, and the
     * listeners keep at most one checked.
     */
    @InjectView(R.id.rlUnitsMetricMeals)
    private RadioButton mRlMealsMetric;
    @InjectView(R.id.rlUnitsImperialMeals)
    private RadioButton mRlMealsImperial;
    @InjectView(R.id.rlUnitsMetricMeasurements)
    private RadioButton mRlMeasurementsMetric;
    @InjectView(R.id.rlUnitsImperialMeasurements)
    private RadioButton mRlMeasurementsImperial;

    /**
     * Each button is wired to uncheck its partner, so each pair acts as a radio group.
     */
    private void setListeners() {
        mRlMeasurementsMetric.setOnCheckedChangeListener(getListener(mRlMeasurementsImperial));
        mRlMeasurementsImperial.setOnCheckedChangeListener(getListener(mRlMeasurementsMetric));
        mRlMealsMetric.setOnCheckedChangeListener(getListener(mRlMealsImperial));
        mRlMealsImperial.setOnCheckedChangeListener(getListener(mRlMealsMetric));
    }

    /**
     * Acts only when a button becomes checked. Unchecking the partner then fires the partner's
     * listener with isChecked false, which does nothing, so the two listeners do not loop.
     */
    private CompoundButton.OnCheckedChangeListener getListener(final RadioButton rlButton) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    rlButton.setChecked(false);
            }
        };
    }

    /**
     * Any stored value other than the metric name selects imperial. Listeners are attached after
     * this in onViewCreated, so these initial checks do not trigger them.
     */
    private void loadDefaultUnits() {
        String mealUnits = FenrolixApplication.loadStringFromSettings("profile_units");
        String measureUnits = FenrolixApplication.loadStringFromSettings("profile_measurement_units");
        if (mealUnits.equals(UnitType.METRIC.getName()))
            mRlMealsMetric.setChecked(true);
        else mRlMealsImperial.setChecked(true);
        if (measureUnits.equals(UnitType.METRIC.getName()))
            mRlMeasurementsMetric.setChecked(true);
        else mRlMeasurementsImperial.setChecked(true);
    }

    /**
     * The progress dialog stays up until a response or an error arrives; both paths hide it.
     */
    private void saveUnits() {
        mActivity.showDialog();
        // Metric when the metric button of the pair is checked, otherwise imperial.
        final String meals = mRlMealsMetric.isChecked() ? UnitType.METRIC.getName() : UnitType.IMPERIAL.getName();
        final String measures = mRlMeasurementsMetric.isChecked() ? UnitType.METRIC.getName() : UnitType.IMPERIAL.getName();
        JSONObject json = UserSettingsUnitsRequest.getJson(mActivity, meals, measures);
        JsonRequest req = new JsonRequest(Request.Method.PUT, "https://api.service.example/api/user/settings", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mActivity != null) {
                            // Local settings change only after the server accepts the values. The
                            // stored height and the cached user, shopping list and seven-day
                            // entries are then cleared.
                            FenrolixApplication.saveToSettings("profile_units", meals);
                            FenrolixApplication.saveToSettings("profile_measurement_units", measures);
                            FenrolixApplication.clearSetting("profile_height");
                            AppCache.getInstance().setUser(null);
                            AppCache.getInstance().setShoppingList(null);
                            AppCache.getInstance().setSevenDays(null);
                            mActivity.hideDialog();
                            // The toast reads the resources before Back detaches this fragment.
                            mActivity.showToast(getResources().getString(R.string.settings_wake_up_success));
                            mActivity.onBackPressed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mActivity != null) {
                            mActivity.hideDialog();
                            // A missing connection gets its own message; any other error shows the
                            // default message and logs the server's response body when there is
                            // one.
                            if (error instanceof NoConnectionError)
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            else {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                if (error.networkResponse != null && error.networkResponse.data != null)
                                    Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                            }
                        }
                    }
                }) {
            // Sends the stored user token and the device time with the PUT.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(req);
    }

    private void setToolbarTitle() {
        mActivity.setTitle(getResources().getString(R.string.settings_units));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_units, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the title, loads the stored units into the buttons, and only then attaches the
        // exclusivity listeners.
        setToolbarTitle();
        loadDefaultUnits();
        setListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the Save item appears.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Save item uses a custom TextView as its action view, so this view's click listener
        // starts saveUnits. Its right padding is double the default, its id comes from an integer
        // resource, and the item is always shown in the action bar.
        TextView menuText = new TextView(mActivity);
        menuText.setText(getResources().getString(R.string.menu_save));
        menuText.setTextColor(getResources().getColor(R.color.main_green));
        menuText.setBackgroundResource(R.drawable.menu_drawer_bg);
        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUnits();
            }
        });
        int padding = (int) getResources().getDimension(R.dimen.padding_default);
        menuText.setPadding(padding, padding, padding * 2, padding);
        menuText.setTypeface(RobotoMedium.getTypeface());
        menuText.setTextSize(getResources().getInteger(R.integer.menu_text_size));
        menu.add(Menu.NONE, getResources().getInteger(R.integer.menu_id), 1, R.string.menu_save).setActionView(menuText).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity)
            mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

}
