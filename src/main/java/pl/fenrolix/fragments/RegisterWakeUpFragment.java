/*
 * Shows two sliders for the wake-up time on weekdays and at weekends, and on Next sends both times
 * to the registration API as step 3. Each slider position is a quarter hour. A position listener
 * keeps mWeekValue or mWeekendValue and the matching label in step. The plus and minus buttons
 * only move the slider, so that listener does the rest. On Next the time is read back from the
 * labels, converted to 24-hour form if needed, saved, and sent in a PUT. A successful reply
 * supplies a WeightTarget to the host activity and opens RegisterTargetFragment.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rey.material.widget.Slider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.RegisterActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.model.WeightTarget;
import pl.fenrolix.net.requests.RegisterWakeUpRequest;
import pl.fenrolix.utils.DateUtils;

import roboguice.inject.InjectView;

public class RegisterWakeUpFragment extends RoboEventFragment {

    /**
     * Positions run from 0 to 95 quarter hours, so 95 is 23:45; both defaults of 34 show 08:30.
     */
    private static final int MAX_RANGE = 95;
    private static final int DEFAULT_WEEK = 34;
    private static final int DEFAULT_WEEKEND = 34;

    @InjectView(R.id.txtvRegisterWakeUpTitle)
    private TextView mTxtvTitle;
    @InjectView(R.id.llRegisterWakeUpNext)
    private LinearLayout mLlNext;
    @InjectView(R.id.sbRegisterWakeUpWeek)
    private Slider mSbWeek;
    @InjectView(R.id.sbRegisterWakeUpWeekend)
    private Slider mSbWeekend;
    @InjectView(R.id.imgvRegisterWakeUpWeekMinus)
    private ImageView mImgvWeekMinus;
    @InjectView(R.id.imgvRegisterWakeUpWeekPlus)
    private ImageView mImgvWeekPlus;
    @InjectView(R.id.imgvRegisterWakeUpWeekendMinus)
    private ImageView mImgvWeekendMinus;
    @InjectView(R.id.imgvRegisterWakeUpWeekendPlus)
    private ImageView mImgvWeekendPlus;
    @InjectView(R.id.txtvRegisterWakeUpWeek)
    private TextView mTxtvWeekValue;
    @InjectView(R.id.txtvRegisterWakeUpWeekend)
    private TextView mTxtvWeekendValue;

    /**
     * Set only when the host is a RegisterActivity, and cleared in onDetach; the network callbacks
     * check it for null before touching the activity.
     */
    private RegisterActivity mActivity;
    /**
     * Read once per view; when false, the label text is passed through DateUtils.to24Format before
     * it is saved and sent.
     */
    private boolean mIs24Hour;

    /**
     * Last slider positions in quarter-hour units, written only by the position listeners.
     */
    private int mWeekValue;
    private int mWeekendValue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_wake_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on onAttach having already stored the host activity.
        mIs24Hour = DateFormat.is24HourFormat(mActivity);
        setFonts();
        setText();
        setToolbarTitle();
        setSeekBarsButtons();
        setNextListener();
        setSeekBarsListeners();
        // Tells the host which registration step is showing.
        mActivity.setStep(3);
    }

    private void setFonts() {
        mTxtvTitle.setTypeface(RobotoLight.getTypeface());
        mTxtvWeekendValue.setTypeface(RobotoMedium.getTypeface());
        mTxtvWeekValue.setTypeface(RobotoMedium.getTypeface());
    }

    private void setText() {
        mTxtvTitle.setText(Html.fromHtml(getResources().getString(R.string.registration_text3)));
    }

    private void setToolbarTitle() {
        mActivity.setActionBarTitle(getResources().getString(R.string.register_step_3_title));
    }

    /**
     * Each button moves its slider by one quarter hour through setValue. The slider's position
     * listener then updates the stored value and the label, so the buttons never touch them
     * directly.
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


    /**
     * The range is set before the default value so 34 falls inside 0..95. The listener is attached
     * before the default so every later change updates the field and label. The label is also
     * refreshed directly after each default is applied.
     */
    private void setSeekBarsListeners() {
        mSbWeek.setValueRange(0, MAX_RANGE, true);
        mSbWeek.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                mWeekValue = newValue;
                setValueText(mWeekValue, mTxtvWeekValue);
            }
        });
        mSbWeek.setValue(DEFAULT_WEEK, false);
        setValueText(mWeekValue, mTxtvWeekValue);

        mSbWeekend.setValueRange(0, MAX_RANGE, true);
        mSbWeekend.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                mWeekendValue = newValue;
                setValueText(mWeekendValue, mTxtvWeekendValue);
            }
        });
        mSbWeekend.setValue(DEFAULT_WEEKEND, false);
        setValueText(mWeekendValue, mTxtvWeekendValue);

    }

    // Each slider step is a quarter of an hour.
    private void setValueText(int value, TextView textView) {
        // Hours are value / 4, padded to two digits. Minutes are (value % 4) * 15, with 0 written
        // as "00". For example, 34 gives 08:30, 1 gives 00:15 and 95 gives 23:45.
        String output = "";
        output += value / 4 < 10 ? "0" + (value / 4) : value / 4;
        output += ":";
        output += (value % 4 == 0 ? "00" : (value % 4 * 15));
        // getPossibleWeights reads this label back rather than the stored int values, so whatever
        // text DateUtils puts here is what gets sent.
        DateUtils.setCorrectly24Hour(textView, output, R.color.main_green);
    }

    private void setNextListener() {
        mLlNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPossibleWeights();
            }
        });
    }

    /**
     * Builds both times as 24-hour strings from the labels and saves them. It then sends them in a
     * PUT and, on success, stores the returned WeightTarget and moves on to
     * RegisterTargetFragment.
     */
    private void getPossibleWeights() {
        // The dialog is hidden on a successful, parseable response and on an error response;
        // a JSONException does not hide it here.
        mActivity.showDialog();
        String weekTime;
        String weekendTime;
        if (mIs24Hour) {
            weekTime = mTxtvWeekValue.getText().toString();
        } else {
            weekTime = DateUtils.to24Format(mTxtvWeekValue.getText().toString());
        }
        if (mIs24Hour) {
            weekendTime = mTxtvWeekendValue.getText().toString();
        } else {
            weekendTime = DateUtils.to24Format(mTxtvWeekendValue.getText().toString());
        }

        // The times are stored locally before the request is queued, so they are kept even when
        // the request later fails.
        DateUtils.saveWeekTime(weekTime);
        DateUtils.saveWeekendTime(weekendTime);
        JSONObject object = RegisterWakeUpRequest.getJson(weekTime, weekendTime, mActivity);

        // The tracking event is recorded on every tap of Next, before any response arrives.
        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_step_3);

        JsonRequest objectRequest = new JsonRequest(Request.Method.PUT, "https://api2.wellness-app.example/api/registration/3",
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Null when the fragment was detached before the reply came; the reply is
                        // then dropped.
                        if (mActivity != null) {
                            try {
                                // The reply must hold a "data" object; a missing key throws the
                                // JSONException caught below, and the screen does not advance.
                                JSONObject data = response.getJSONObject("data");
                                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                                WeightTarget weightTarget = gson.fromJson(data.toString(), WeightTarget.class);
                                mActivity.setWeightTarget(weightTarget);
                                mActivity.hideDialog();
                                mActivity.setFragment(new RegisterTargetFragment(), true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    // Only NoConnectionError gets the connectivity message; every other Volley
                    // error gets the default message.
                    if (error instanceof NoConnectionError)
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    else
                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("X-Temporary-Token", mActivity.mTemporaryToken);
                params.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return params;
            }
        };
        // The request runs asynchronously on the application-wide queue; the listeners above fire
        // later on delivery.
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves mActivity null.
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
