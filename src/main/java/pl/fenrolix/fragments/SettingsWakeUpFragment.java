/*
 * Settings screen for choosing two wake-up times, one for weekdays and one for weekends, each held
 * as a slider counted in quarter-hour steps with minus and plus buttons beside it. When the view
 * is created, the saved "HH:mm" strings are turned into step counts, and the sliders are wired so
 * each change updates a field and its label. The Save action view reads both label texts and
 * converts them with DateUtils.to24Format when the device is not in 24-hour mode. It then sends
 * them in a PUT request, and on success it stores the times, reselects the week and weekend
 * scenarios on a background thread, resets notifications and goes back. mActivity is set in
 * onAttach and cleared in onDetach, and the network callbacks check it before touching the UI.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.rey.material.widget.Slider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.model.Scenario;
import pl.fenrolix.net.model.ScenarioArray;
import pl.fenrolix.net.requests.UserSettingsWakeUpRequest;
import pl.fenrolix.notification.FenrolixManager;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ObjectSerializer;

import roboguice.inject.InjectView;

public class SettingsWakeUpFragment extends RoboEventFragment {


    /**
     * Stays null if the host is not a MainActivity, and is reset to null on detach; the request
     * callbacks rely on that null to skip their work.
     */
    private MainActivity mActivity;

    @InjectView(R.id.imgvRegisterWakeUpWeekMinus)
    private ImageView mImgvWeekMinus;
    @InjectView(R.id.imgvRegisterWakeUpWeekPlus)
    private ImageView mImgvWeekPlus;
    @InjectView(R.id.imgvRegisterWakeUpWeekendMinus)
    private ImageView mImgvWeekendMinus;
    @InjectView(R.id.imgvRegisterWakeUpWeekendPlus)
    private ImageView mImgvWeekendPlus;
    @InjectView(R.id.sbRegisterWakeUpWeek)
    private Slider mSbWeek;
    @InjectView(R.id.sbRegisterWakeUpWeekend)
    private Slider mSbWeekend;
    @InjectView(R.id.txtvRegisterWakeUpWeek)
    private TextView mTxtvWeekValue;
    @InjectView(R.id.txtvRegisterWakeUpWeekend)
    private TextView mTxtvWeekendValue;

    /**
     * Current step of each slider (minutes divided by 15), written only by the position listeners.
     */
    private int mWeekValue, mWeekendValue;


    /**
     * Static, so shared by every instance of this fragment; loadDefaultHours overwrites both
     * values each time the view is created.
     */
    private static int DEFAULT_WEEK;
    private static int DEFAULT_WEEKEND;

    /**
     * Highest slider step: 95 quarter-hours is 23:45, so the range 0..95 covers one whole day.
     */
    private static final int MAX_RANGE=95;

    private boolean mIs24Hour;

    /**
     * Each button moves its slider by one step, i.e. 15 minutes; the position listener then
     * updates the stored value and the label.
     */
    private void setSeekBarsButtons() {
        mImgvWeekMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSbWeek.setValue(mSbWeek.getValue() - 1, true);
            }
        });

        mImgvWeekendMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSbWeekend.setValue(mSbWeekend.getValue() - 1, true);
            }
        });

        mImgvWeekPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSbWeek.setValue(mSbWeek.getValue() + 1, true);
            }
        });


        mImgvWeekendPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSbWeekend.setValue(mSbWeekend.getValue() + 1, true);
            }
        });
    }


    private void setSeekBarsListeners() {

        // Whole-number steps from 0 to MAX_RANGE; the listener below keeps mWeekValue and the
        // label in step with the slider.
        mSbWeek.setValueRange(0, MAX_RANGE, true);
        mSbWeek.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                mWeekValue = newValue;
                setValueText(mWeekValue, mTxtvWeekValue);
            }
        });
        mSbWeek.setValue(DEFAULT_WEEK, false);
        setValueText(mWeekValue, mTxtvWeekValue);


        // Same wiring as the week slider, but for the weekend field and label.
        mSbWeekend.setValueRange(0, MAX_RANGE, true);
        mSbWeekend.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                mWeekendValue = newValue;
                setValueText(mWeekendValue, mTxtvWeekendValue);
            }
        });
        mSbWeekend.setValue(DEFAULT_WEEKEND, false);
        setValueText(mWeekendValue, mTxtvWeekendValue);
    }


    /**
     * Converts "H:mm" into quarter-hour steps, e.g. "07:30" gives 7*4 + 30/15 = 30. Minutes are
     * divided as integers, so "07:40" also gives 30. Input without a colon or with non-numeric
     * parts throws.
     */
    private int getHourValue(String hour){
        int result = 0;
        String[] values = hour.split(":");
        result = result + Integer.parseInt(values[0])*4;
        result = result + Integer.parseInt(values[1])/15;
        return result;
    }

    /**
     * Must run before setSeekBarsListeners, which applies DEFAULT_WEEK and DEFAULT_WEEKEND as the
     * sliders' starting values.
     */
    private void loadDefaultHours(){
        DEFAULT_WEEK = getHourValue(FenrolixApplication.loadStringFromSettings("wake_up_week"));
        DEFAULT_WEEKEND = getHourValue(FenrolixApplication.loadStringFromSettings("wake_up_weekend"));
    }


    /**
     * The label text is used as the source of the times because the listeners rewrite it on every
     * slider change.
     */
    private void saveHours() {
        mActivity.showDialog();

        final String weekTime, weekendTimeString;

        if (mIs24Hour) {
            weekTime = mTxtvWeekValue.getText().toString();
        } else {
            weekTime = DateUtils.to24Format(mTxtvWeekValue.getText().toString());
        }

        if (mIs24Hour) {
            weekendTimeString = mTxtvWeekendValue.getText().toString();
        } else {
            weekendTimeString = DateUtils.to24Format(mTxtvWeekendValue.getText().toString());
        }


        // Records an analytics event before the request is sent.
        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_settings_hours);

        JSONObject jsonObject = UserSettingsWakeUpRequest.getJson(mActivity,
                weekTime,
                weekendTimeString);

        // The request carries the JSON body from UserSettingsWakeUpRequest; the overridden
        // getHeaders below adds the auth headers.
        JsonRequest jsObjRequest = new JsonRequest(Request.Method.PUT, "https://api2.app.example/api/user/settings", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The fragment may have been detached while the request was pending; in
                        // that case nothing is saved locally and the UI is left alone.
                        if (mActivity != null) {
                            DateUtils.saveWeekTime(weekTime);
                            DateUtils.saveWeekendTime(weekendTimeString);
                            // The scenarios are reselected only when a stored scenario list
                            // deserializes; otherwise the saved scenario_week and scenario_weekend
                            // entries are left unchanged.
                            Optional<Object> scenarioArray = ObjectSerializer.getInstance().deserialize(FenrolixApplication.loadStringFromSettings("scenario_array"));
                            if (scenarioArray.isPresent()) {
                                saveScenariosToSettings((ScenarioArray) scenarioArray.get());
                            }
                            // Drops the cached seven-day data.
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

                            // A missing connection gets its own message; every other error shows
                            // the generic message and logs the response body when there is one.
                            if (error instanceof NoConnectionError) {
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            } else {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                if (error.networkResponse != null && error.networkResponse.data != null)
                                    Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                            }

                        }
                    }


                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("X-Access-Token", FenrolixApplication.loadUserToken());
                params.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return params;
            }

        };

        FenrolixApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Runs off the main thread. In the loop, the last default scenario becomes the week scenario
     * and the last one that accepts the weekend offset becomes the weekend scenario. onPostExecute
     * runs on the main thread after both are saved, so the notification reset sees the new
     * settings.
     */
    private void saveScenariosToSettings(ScenarioArray scenarios){
        AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Scenario weekendScenario = null, weekScenario = null;
                int weekendOffset = DateUtils.getOffsetBetweenWeekendAndWeek();

                for(Scenario scenario:scenarios.getScenarios()){
                    if(scenario.isDefault()){
                        weekScenario = scenario;
                    }
                    if(scenario.isCorrectScenario(weekendOffset)) {
                        weekendScenario = scenario;
                    }
                }

                if(weekScenario != null){
                    Optional<String> scenario = ObjectSerializer.getInstance().serialize(weekScenario);
                    if(scenario.isPresent()){
                        FenrolixApplication.saveToSettings("scenario_week", scenario.get());
                    }
                }
                // If no scenario matches the weekend offset, the week scenario is reused for
                // weekends; if neither was found, scenario_weekend is not written.
                if(weekendScenario == null){
                    weekendScenario = weekScenario;
                }
                if(weekendScenario != null){
                    Optional<String> scenario = ObjectSerializer.getInstance().serialize(weekendScenario);
                    if(scenario.isPresent()){
                        FenrolixApplication.saveToSettings("scenario_weekend", scenario.get());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                FenrolixManager.getInstance(FenrolixApplication.getAppContext()).resetNotifications();
            }
        };
        task.execute();
    }


    /**
     * Turns a step count into "HH:MM". Hours are padded to two digits, and the minutes are 00, 15,
     * 30 or 45. For example, 30 gives 07 and 2*15, so "07:30"; 0 gives "00:00"; 95 gives "23:45".
     */
    private void setValueText(int value, TextView text) {
        String temp = "";
        temp = temp + (value / 4 < 10 ? "0" + value / 4 : value / 4) + ":";
        temp = temp + (value % 4 == 0 ? "00" : "" + value % 4 * 15);

        // DateUtils formats the text and sets it on the view in the main green colour.
        DateUtils.setCorrectly24Hour(text,temp, R.color.main_green);

    }

    private void setToolbarTitle(){
        mActivity.setTitle(getResources().getString(R.string.settings_hours));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_wake_up, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle();
        // Read once per view creation; saveHours uses it to decide whether the label text needs
        // converting to 24-hour form.
        mIs24Hour = android.text.format.DateFormat.is24HourFormat(mActivity);
        // Order matters: defaults are loaded before the listeners apply them to the sliders.
        loadDefaultHours();
        setSeekBarsButtons();
        setSeekBarsListeners();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the Save action does not
        // appear.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //set custom action button
        TextView tv = new TextView(mActivity);
        tv.setText(getResources().getString(R.string.menu_save));
        tv.setTextColor(getResources().getColor(R.color.main_green));
        tv.setBackgroundResource(R.drawable.menu_drawer_bg);
        // The custom action view handles the tap itself and starts the save request.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHours();
            }
        });


        int padding = (int) getResources().getDimension(R.dimen.padding_default);
        // The right side gets double padding, so the text sits away from the toolbar edge.
        tv.setPadding(padding, padding, 2 * padding, padding);
        tv.setTypeface(RobotoMedium.getTypeface());
        tv.setTextSize(getResources().getInteger(R.integer.menu_text_size));


        // Adds the item with order 1 and keeps it always visible as an action, shown through the
        // custom TextView.
        menu.add(Menu.NONE, getResources().getInteger(R.integer.menu_id), 1, R.string.menu_save).setActionView(tv).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity is ignored, so mActivity is left null.
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets pending network callbacks detect that the fragment is gone.
        mActivity = null;
    }

}
