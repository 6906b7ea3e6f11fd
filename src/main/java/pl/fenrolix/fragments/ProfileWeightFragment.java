/*
 * Shows the user's weight history, BMI and progress toward a target weight, and lets the user log
 * a new weight or pick a new target through dialogs. Setting up the view rebuilds the weeks map
 * and fetches recent measurements; parseData turns that response into the current weight and plot
 * points and, on the first non-empty response, lays out the target view and summary. Logging a
 * weight posts it and then refetches both measurements and profile; changing the target puts it
 * and then refetches the profile, whose response refreshes the user, weeks map, BMI and summary
 * and picks a target layout. The layouts share mUser, mCurrentWeight, mWeeks and the persisted
 * "profile_progress_view" flag, which chooses between a colour band around the target and a
 * start-to-target progress bar. Every network callback first checks mActivity, which is null once
 * the fragment is detached.
 */
package pl.fenrolix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.dialogs.ChangeTargetDialog;
import pl.fenrolix.dialogs.MeasurementDialog;
import pl.fenrolix.dialogs.ShareDialog;
import pl.fenrolix.events.DietTargetEvent;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.ChangeValueListener;
import pl.fenrolix.listeners.MeasurementListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.MeasurementType;
import pl.fenrolix.net.enums.UnitType;
import pl.fenrolix.net.model.MeasurementWeight;
import pl.fenrolix.net.model.MeasurementWeightData;
import pl.fenrolix.net.model.User;
import pl.fenrolix.net.model.UserResponse;
import pl.fenrolix.net.model.WeightTargetEntry;
import pl.fenrolix.net.requests.MeasurementWeightRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.views.HorizontalProgressBar;
import pl.fenrolix.views.LinePlotView;

import roboguice.inject.InjectView;

public class ProfileWeightFragment extends RoboEventFragment {
    /**
     * Number of measurements requested per fetch; the plot shows whatever the server returns up to
     * this count.
     */
    private static final int LIMIT = 20;

    /**
     * BMI range mapped onto the indicator bar: 16 sits at the left edge and 40 at the right, and
     * values outside are clamped.
     */
    private static final float MIN_BMI = 16.f;
    private static final float MAX_BMI = 40.f;
    /**
     * Bounds that choose the low, normal or high BMI text; since the upper bound is 24.99, a BMI
     * of 25.0 counts as high.
     */
    private static final float BMI_NORMAL_MIN = 18.5f;
    private static final float BMI_NORMAL_MAX = 24.99f;
    @SuppressWarnings("FieldCanBeLocal")
    private static final String UNIT_METRIC = "kg";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String UNIT_IMPERIAL = "lbs";

    @InjectView(R.id.imgvProfileBmiBg)
    private ImageView mImgvBmiBg;
    @InjectView(R.id.imgvProfileBmiIndicator)
    private ImageView mImgvBmiIndicator;
    @InjectView(R.id.imgvProfileTarget)
    private ImageView mImgvTargetBg;
    @InjectView(R.id.imgvProfileTargetIndicator)
    private ImageView mImgvTargetIndicator;
    @InjectView(R.id.hsvProfileTarget)
    private HorizontalProgressBar mHsvProgressBar;

    @InjectView(R.id.txtvProfileWeightCurrentWeight)
    private TextView mTxtvCurrentWeightTitle;
    @InjectView(R.id.txtvProfileWeightCurrentSwitch)
    private TextView mTxtvCurrentWeightSwitch;
    @InjectView(R.id.txtvProfileWeightTarget)
    private TextView mTxtvTargetTitle;
    @InjectView(R.id.txtvProfileWeightTargetSwitch)
    private TextView mTxtvTargetSwitch;
    @InjectView(R.id.txtvProfileWeightSummary)
    private TextView mTxtvWeightSummary;
    @InjectView(R.id.txtvProfileWeightWeightTitle)
    private TextView mTxtvWeightTitle;
    @InjectView(R.id.txtvProfileWeightBmiTitle)
    private TextView mTxtvBmiTitle;
    @InjectView(R.id.txtvProfileWeightTargetMin)
    private TextView mTxtvTargetMin;
    @InjectView(R.id.txtvProfileWeightTargetMax)
    private TextView mTxtvTargetMax;
    @InjectView(R.id.txtvProfileBmiSummary)
    private TextView mTxtvBmiSummary;
    @InjectView(R.id.txtvProfileWeightBmiValue)
    private TextView mTxtvBmiValue;
    @InjectView(R.id.pbProfileWeightPlot)
    private ProgressBar mPbPlot;

    @InjectView(R.id.lpvProfileWeight)
    private LinePlotView mLpvWeight;

    /**
     * True until the first measurement response that contains at least one weight; parseData uses
     * it to lay out the target view and summary only once, and onActivityCreated redraws them only
     * after that has happened.
     */
    private boolean mIsFirstSet = true;
    /**
     * Set in onAttach only when the host is MainActivity and cleared in onDetach; callbacks test
     * it so responses that arrive after detaching leave the UI alone.
     */
    private MainActivity mActivity;
    /**
     * Given by getInstance and replaced on every profile response; while it is null, view setup
     * loads nothing.
     */
    private User mUser;
    /**
     * Latest weight, taken from the last plotted point, or -1 when there are no measurements; the
     * measurement dialog also writes it directly.
     */
    private float mCurrentWeight;
    /**
     * Maps a target weight, rounded to an int, to the weeks needed to reach it. Rebuilt from the
     * user's weight target entries.
     */
    private HashMap<Integer, Integer> mWeeks = new HashMap<Integer, Integer>();
    /**
     * Either "kg" or "lbs", chosen in onViewCreated from the stored unit setting; mIsMetric is
     * derived from it.
     */
    private String mUnit;
    private boolean mIsMetric;

    /**
     * Headings and the BMI value use the medium face, the two clickable switch labels the light
     * face.
     */
    private void setFonts() {
        mTxtvCurrentWeightTitle.setTypeface(RobotoMedium.getTypeface());
        mTxtvTargetTitle.setTypeface(RobotoMedium.getTypeface());
        mTxtvWeightTitle.setTypeface(RobotoMedium.getTypeface());
        mTxtvBmiTitle.setTypeface(RobotoMedium.getTypeface());
        mTxtvBmiValue.setTypeface(RobotoMedium.getTypeface());

        mTxtvTargetSwitch.setTypeface(RobotoLight.getTypeface());
        mTxtvCurrentWeightSwitch.setTypeface(RobotoLight.getTypeface());
    }

    /**
     * The current-weight label opens a picker built by createItems and preset to mCurrentWeight;
     * the target label opens a target dialog given the rounded current weight, the rounded healthy
     * range from the user's weight target, the unit and mWeeks, so it can show the weeks for each
     * target.
     */
    private void setListeners() {
        mTxtvCurrentWeightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasurementDialog dialog = MeasurementDialog.getDialog(createItems(), new MeasurementListener() {
                    @Override
                    public void onSuccess(float value) {
                        // The field changes before the server confirms, so if the post fails the
                        // value stays until the next successful measurement fetch replaces it.
                        mCurrentWeight = value;
                        addMeasurement(MeasurementType.WEIGHT, value, LIMIT, mPbPlot, mLpvWeight, mTxtvCurrentWeightSwitch);
                    }
                }, getResources().getString(R.string.dialog_measurement_weight_title),
                        getResources().getString(R.string.dialog_measurement_weight_description),
                        mUnit, true, mCurrentWeight);
                dialog.show(mActivity.getSupportFragmentManager(), "measurement dialog");
            }
        });

        mTxtvTargetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeTargetDialog dialog = ChangeTargetDialog.getDialog(
                        (Math.round(mCurrentWeight)),
                        (int)Math.round(mUser.getWeightTarget().getMinWeight().getWeight()),
                        (int)Math.round(mUser.getWeightTarget().getMaxWeight().getWeight()),
                        mUnit, mWeeks, new ChangeValueListener() {
                            @Override
                            public void onValueChange(int value) {
                                changeTargetWeight(value);
                            }
                        });
                dialog.show(mActivity.getSupportFragmentManager(), "measurement dialog");
            }
        });
    }

    /**
     * Fetches the profile and redraws from it. setUser must run first because the three calls
     * after it read mUser, and setWeeksMap must precede setSummary, which looks up the target in
     * mWeeks. isChangeTarget picks the layout routine: true after a target change, false after a
     * new weight. The blocking dialog hidden here was shown by the request that triggered this
     * one.
     */
    private void sendProfileRequest(final boolean isChangeTarget) {
        JsonRequest objectRequest = new JsonRequest(Request.Method.GET,
                "https://api.dietapp.example/api/user/profile", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    UserResponse userResponse = gson.fromJson(response.toString(), UserResponse.class);
                    setUser(userResponse.getUserData().getUser());
                    setWeeksMap();
                    setBmi();
                    setSummary();

                    if (isChangeTarget) {
                        changeTargetWeight();
                    } else {
                        changeCurrentWeight();
                    }

                    mActivity.hideDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();

                    // A missing connection gets its own message; any other failure shows a generic
                    // one and logs the response body when there is one.
                    if (error instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else {
                        mActivity.showToast(getResources().getString(
                                R.string.register_data_error_default));
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    @SuppressLint("DefaultLocale")
    private void setBmi() {
        float bmi = mUser.getBmi();

        if (bmi < BMI_NORMAL_MIN) {
            mTxtvBmiValue.setText(getResources().getString(R.string.profile_bmi_low,
                    String.format("%.2f",bmi)));
        } else if (bmi > BMI_NORMAL_MAX) {
            mTxtvBmiValue.setText(getResources().getString(R.string.profile_bmi_high,
                    String.format("%.2f", bmi)));
        } else {
            mTxtvBmiValue.setText(getResources().getString(R.string.profile_bmi_normal,
                    String.format("%.2f",bmi)));
        }

        mTxtvBmiSummary.setText(Html.fromHtml(getResources().getString(R.string.profile_bmi_summary,
                (int)Math.round(mUser.getWeightTarget().getMinWeight().getWeight()),
                (int)Math.round(mUser.getWeightTarget().getMaxWeight().getWeight()),
                mUnit)));

        float progress = (bmi - MIN_BMI) / (MAX_BMI - MIN_BMI);

        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }

        if (mImgvBmiIndicator.getTag() == null) {
            mImgvBmiIndicator.setTag(mImgvBmiIndicator.getX());
        }

        final float finalProgress = progress;
        // Posted so the position is computed after layout, when the background has a measured
        // width; the indicator moves from the background's left edge by (background width -
        // indicator width) * progress, so at 1 its right edge meets the bar's end.
        mImgvBmiBg.post(new Runnable() {
            @Override
            public void run() {
                int width = mImgvBmiBg.getMeasuredWidth();
                mImgvBmiIndicator.setX(mImgvBmiBg.getLeft() +
                        (width - mImgvBmiIndicator.getWidth()) * finalProgress);
            }
        });
    }

    /**
     * Shows the blocking dialog and posts the weight, encoded by MeasurementWeightRequest with the
     * unit flag, to the endpoint for the given measurement type. On failure it only hides the
     * dialog and logs the body; no message is shown.
     */
    private void addMeasurement(final MeasurementType type, float weight, final int limit,
                                final ProgressBar progressBar, final LinePlotView linePlotView,
                                final TextView textView) {
        mActivity.showDialog();

        JSONObject object = MeasurementWeightRequest.getJson(weight, mIsMetric, mActivity);

        JsonRequest objectRequest = new JsonRequest(Request.Method.POST,
                String.format("https://api.dietapp.example/api/measurements/weight_like/%s", type.getName()),
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (mActivity != null) {
                            // Refetching recomputes mCurrentWeight from the server's list, and the
                            // profile refetch redraws BMI, summary and target layout through
                            // changeCurrentWeight.
                            getMeasurements(type, limit, false, progressBar, linePlotView, textView);
                            sendProfileRequest(false);
                            // Drops the cached seven-day data, since a new weight makes it stale.
                            AppCache.getInstance().setSevenDays(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();

                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Sends the chosen target with PUT; on success the profile is refetched with isChangeTarget
     * true, so the layout is chosen by changeTargetWeight().
     */
    private void changeTargetWeight(int weight) {
        mActivity.showDialog();

        JSONObject object = MeasurementWeightRequest.getJson(weight, mIsMetric, mActivity);

        JsonRequest objectRequest = new JsonRequest(Request.Method.PUT,
                "https://api.dietapp.example/api/user/target_weight",
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (mActivity != null) {
                            sendProfileRequest(true);
                            AppCache.getInstance().setSevenDays(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();

                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Band layout used near the target: stores the flag as false so later updates stay in band
     * mode, shows the band and its indicator, hides the progress bar, and labels the ends target
     * minus and plus offset. Example: target 70 and offset 4 label the ends 66 and 74.
     */
    private void setColorProgressView(int offset, float progress, int target) {
        FenrolixApplication.saveToSettings("profile_progress_view", false);

        mImgvTargetBg.setVisibility(View.VISIBLE);
        mImgvTargetIndicator.setVisibility(View.VISIBLE);
        mHsvProgressBar.setVisibility(View.INVISIBLE);
        setWeightIndicator(progress);

        mTxtvTargetMin.setText((target - offset) + " " + mUnit);
        mTxtvTargetMax.setText((target + offset) + " " + mUnit);
    }

    /**
     * Progress-bar layout: stores the flag as true, labels the ends with the start and target
     * weights, and fills the bar with the percentage covered so far.
     */
    private void setProgressView(int current, int start, int target) {
        FenrolixApplication.saveToSettings("profile_progress_view", true);

        mTxtvTargetMin.setText(start + " " + mUnit);
        mTxtvTargetMax.setText(target + " " + mUnit);

        mImgvTargetBg.setVisibility(View.INVISIBLE);
        mImgvTargetIndicator.setVisibility(View.INVISIBLE);
        mHsvProgressBar.setVisibility(View.VISIBLE);

        mHsvProgressBar.setProgress(calculateHorizontalProgress(current, start, target));
    }

    @SuppressWarnings("deprecation")
    private void setSummary() {
        Resources resources = getResources();

        if (resources != null) {
            String txt;
            int targetWeight = (int)Math.round(mUser.getCurrentTarget().getTargetWeight().getWeight());

            if(Math.round(mCurrentWeight) == targetWeight) {
                txt = resources.getString(R.string.change_target_summary_keep);

                mTxtvTargetSwitch.setText(resources.getString(R.string.target_switch_keep,
                        targetWeight, mUnit));
            } else {
                txt = resources.getString(R.string.target_summary_change, mWeeks.get(targetWeight),
                        resources.getQuantityString(R.plurals.week, mWeeks.get(targetWeight).intValue()));

                if (Math.round(mCurrentWeight) > targetWeight) {
                    mTxtvTargetSwitch.setText(resources.getString(R.string.target_switch_loose,
                            targetWeight, mUnit));
                } else {
                    mTxtvTargetSwitch.setText(resources.getString(R.string.target_switch_gain,
                            targetWeight, mUnit));
                }
            }

            mTxtvWeightSummary.setText(Html.fromHtml(txt));
        }
    }

    /**
     * First run ever ("profile_set" unset): marks it set and shows the band centred when already
     * at the target, or else the progress bar from the start weight. Later runs follow the stored
     * layout flag, placing the band indicator from the current weight or filling the bar.
     */
    private void setTargetView() {
        boolean wasSet = FenrolixApplication.loadBooleanFromSettings("profile_set");
        boolean isProgressView = FenrolixApplication.loadBooleanFromSettings(
                "profile_progress_view");
        double startWeight = mUser.getCurrentTarget().getStartWeight().getWeight();
        double targetWeight = mUser.getCurrentTarget().getTargetWeight().getWeight();
        // The band's half-width is 5% of the target, rounded: a target of 70 gives 3.5, which
        // rounds to 4.
        int offset = (int)Math.round((0.05 * targetWeight));

        if (!wasSet) {
            FenrolixApplication.saveToSettings("profile_set", true);

            if (Math.round(mCurrentWeight) == (int)Math.round(targetWeight)) {
                setColorProgressView(offset, 0.5f, (int)Math.round(targetWeight));

            } else {
                setProgressView(Math.round(mCurrentWeight),
                        (int)Math.round(startWeight), (int)Math.round(targetWeight));
            }
        } else if (!isProgressView) {
            setColorProgressView(offset, calculateIndicatorProgress(Math.round(mCurrentWeight),
                    (int)Math.round(targetWeight), offset), (int)Math.round(targetWeight));
        } else {
            setProgressView(Math.round(mCurrentWeight),
                    (int)Math.round(startWeight), (int)Math.round(targetWeight));
        }
    }

    /**
     * After a target change the stored layout is ignored: the band is centred if the current
     * weight already rounds to the new target, otherwise the bar restarts from the target's start
     * weight.
     */
    private void changeTargetWeight() {
        double startWeight = mUser.getCurrentTarget().getStartWeight().getWeight();
        double targetWeight = mUser.getCurrentTarget().getTargetWeight().getWeight();
        int offset = (int)Math.round(0.05 * targetWeight);

        if (Math.round(mCurrentWeight) == Math.round(targetWeight)) {
            setColorProgressView(offset, 0.5f, (int)Math.round(targetWeight));
        } else {
            setProgressView(Math.round(mCurrentWeight),
                    (int)Math.round(startWeight), (int)Math.round(targetWeight));
        }
    }

    /**
     * Offered only when a new weight reaches the target while the progress bar is showing.
     */
    private void showShareDialog() {
        ShareDialog dialog = new ShareDialog();
        dialog.show(mActivity.getSupportFragmentManager(), "new dialog");
    }

    /**
     * Called after a new weight. In band mode the band stays while the weight is within target
     * plus or minus offset, otherwise the bar starts at the current weight. In bar mode, reaching
     * the target switches to the centred band and offers sharing; a weight between start and
     * target keeps the bar; any other weight restarts it at the current weight. Example with
     * target 70 and offset 4: 73 gives band position (73 - 66) / 8 = 0.875, while 76 gives a bar
     * from 76 to 70.
     */
    private void changeCurrentWeight() {
        boolean isProgressView = FenrolixApplication.loadBooleanFromSettings(
                "profile_progress_view");
        double startWeight = mUser.getCurrentTarget().getStartWeight().getWeight();
        double targetWeight = mUser.getCurrentTarget().getTargetWeight().getWeight();
        int offset = (int)Math.round(0.05 * targetWeight);

        if (!isProgressView) {
            if (Math.round(mCurrentWeight) >= (int)Math.round(targetWeight) - offset &&
                    Math.round(mCurrentWeight) <= (int)Math.round(targetWeight) + offset) {
                setColorProgressView(offset,
                        calculateIndicatorProgress(Math.round(mCurrentWeight),
                                (int)Math.round(targetWeight), offset), (int)Math.round(targetWeight));
            } else {
                // Start equals current here, so the bar fills to 0%.
                setProgressView(Math.round(mCurrentWeight),
                        Math.round(mCurrentWeight), (int)Math.round(targetWeight));
            }
        } else {
            if (Math.round(mCurrentWeight) == (int)Math.round(targetWeight)) {
                setColorProgressView(offset, 0.5f, (int)Math.round(targetWeight));
                showShareDialog();
            } else if (isFromProgressRange(Math.round(mCurrentWeight), (int)Math.round(startWeight),
                    (int)Math.round(targetWeight))) {
                setProgressView(Math.round(mCurrentWeight), (int)Math.round(startWeight),
                        (int)Math.round(targetWeight));
            } else {
                setProgressView(Math.round(mCurrentWeight),
                        Math.round(mCurrentWeight), (int)Math.round(targetWeight));
            }
        }
    }

    /**
     * Inclusive range test that works whether the target lies above or below the start: with start
     * 90 and target 70, 80 is inside and 95 is not.
     */
    private boolean isFromProgressRange(int current, int start, int target) {
        return (current >= start && current <= target) ||
                (current <= start && current >= target);
    }

    /**
     * Fraction of the start-to-target distance covered, as a truncated percentage, measured in the
     * direction of the target. Example: start 90, target 70, current 85 gives (90 - 85) / 20 =
     * 0.25, so 25. A weight past the target gives more than 100, one behind the start a negative
     * value.
     */
    private int calculateHorizontalProgress(int current, int start, int target) {
        float progress;

        if (target > start) {
            progress = (float) (current - start) / (float) (target - start);
        } else {
            progress = (float) (start - current) / (float) (start - target);
        }

        return (int)(progress * 100);
    }

    /**
     * Position of the current weight inside the band from target - offset to target + offset, as a
     * fraction: target 70, offset 4 and current 68 give (68 - 66) / 8 = 0.25.
     */
    private float calculateIndicatorProgress(int current, int target, int offset) {
        return (float)((current - (target - offset))) / (float)(offset * 2);
    }

    private void setUser(User user) {
        mUser = user;
    }

    @SuppressWarnings("unchecked")
    private Object[] reverse(Object[] array)
    {
        List list = Arrays.asList(array);
        Collections.reverse(list);
        return list.toArray(Arrays.copyOf(array, 0));
    }

    /**
     * The received order is reversed, and the last element after that becomes the current weight.
     * An empty list leaves it at -1 and shows the add-measurement prompt. Otherwise the weight is
     * stored truncated to an int (72.8 becomes 72), shown with one decimal, and a diet target
     * event is posted. The plot always gets the points, even when there are none.
     */
    private void parseData(MeasurementWeightData response, LinePlotView plotView, TextView textView) {
        // A missing data array is treated like an empty one.
        MeasurementWeight[] values = response.getData() != null ? response.getData() : new MeasurementWeight[0];

        values = (MeasurementWeight[])reverse(values);

        float[] points = new float[values.length];
        float current = -1;

        for (int i = 0; i < values.length; i++) {
            if (i == values.length - 1) {
                current = (float)values[i].getWeightItem().getWeight();
            }

            points[i] = (float)values[i].getWeightItem().getWeight();
        }

        mCurrentWeight = current;

        if (current == -1) {
            textView.setText(getResources().getString(R.string.measurement_add_text));
        } else {
            FenrolixApplication.saveToSettings("profile_weight", (int)current);
            textView.setText(String.format("%.1f", current)
                    + " " + mUnit);

            if (mIsFirstSet) {
                mIsFirstSet = false;
                setTargetView();
                setSummary();
            }

            String target;
            int targetWeight = (int)Math.round(mUser.getCurrentTarget().getTargetWeight().getWeight());

            // This compares the unrounded weight with the rounded target, so 70.3 against a target
            // of 70 gives LOOSE.
            if (mCurrentWeight < targetWeight) {
                target = ProfileInfoFragment.DietTarget.GAIN.getName();
            } else if (mCurrentWeight == targetWeight) {
                target = ProfileInfoFragment.DietTarget.KEEP.getName();
            } else {
                target = ProfileInfoFragment.DietTarget.LOOSE.getName();
            }

            FenrolixApplication.getEventBus().post(new DietTargetEvent(target));
        }

        plotView.setData(points);
    }

    /**
     * isFirst chooses the feedback: the inline progress bar for the initial load, the blocking
     * dialog for refreshes. The same one is hidden on response or error, and the response is
     * parsed only while the fragment is attached.
     */
    @SuppressWarnings("deprecation")
    private void getMeasurements(final MeasurementType type, final int limit, final boolean isFirst,
                                 final ProgressBar progressBar, final LinePlotView linePlotView, final TextView textView) {
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mActivity.showDialog();
        }

        JsonRequest objectRequest = new JsonRequest(Request.Method.GET,
                String.format("https://api.dietapp.example/api/measurements/%s?limit=%d", type.getName(), limit),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    if (isFirst) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        mActivity.hideDialog();
                    }
                }

                if (mActivity != null) {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    MeasurementWeightData values = gson.fromJson(response.toString(),
                            MeasurementWeightData.class);

                    parseData(values, linePlotView, textView);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    if (isFirst) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        mActivity.hideDialog();
                    }
                    Log.e("response", error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Picker choices: 30 to 300 in metric (271 values) and 66 to 660 in imperial (595 values),
     * from i + 30 and i + 66.
     */
    private int[] createItems() {
        int[] items;

        if (mIsMetric) {
            items = new int[271];

            for (int i = 0; i < items.length; i++) {
                items[i] = i + 30;
            }
        } else {
            items = new int[595];

            for (int i = 0; i < items.length; i++) {
                items[i] = i + 66;
            }
        }

        return items;
    }

    /**
     * The indicator's first X is saved in its tag and every placement offsets from that saved
     * position, so repeated calls do not add up; a progress of 0.5 centres it in the usable width
     * of the band.
     */
    private void setWeightIndicator(final float progress) {
        mImgvTargetBg.post(new Runnable() {
            @Override
            public void run() {
                if (mImgvTargetIndicator.getTag() == null) {
                    mImgvTargetIndicator.setTag(mImgvTargetIndicator.getX());
                }

                int width = mImgvTargetBg.getMeasuredWidth();
                mImgvTargetIndicator.setX((Float) mImgvTargetIndicator.getTag() +
                        (width - mImgvTargetIndicator.getWidth()) * progress);
            }
        });
    }

    /**
     * Clearing first drops targets from an earlier profile; if two entries round to the same
     * weight, the later one wins.
     */
    private void setWeeksMap() {
        mWeeks.clear();

        for (WeightTargetEntry entry : mUser.getWeightTarget().getEntryList()) {
            // Weights are rounded when used as keys, as setSummary and the target dialog look
            // them up: a weight of 69.6 is stored under 70.
            mWeeks.put((int)Math.round(entry.getWeight().getWeight()), entry.getWeeks());
        }
    }

    /**
     * The initial load uses the inline progress bar instead of the blocking dialog.
     */
    private void loadData() {
        getMeasurements(MeasurementType.WEIGHT, LIMIT, true, mPbPlot, mLpvWeight, mTxtvCurrentWeightSwitch);
    }

    /**
     * The user is kept only in a field; if it is null when the view is set up, no listeners are
     * added and nothing is loaded.
     */
    public static ProfileWeightFragment getInstance(User user) {
        ProfileWeightFragment fragment = new ProfileWeightFragment();
        fragment.setUser(user);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_weight, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any stored unit other than the metric name falls back to pounds.
        mUnit = FenrolixApplication.loadStringFromSettings(
                "profile_measurement_units").equals(UnitType.METRIC.getName()) ?
                UNIT_METRIC : UNIT_IMPERIAL;
        mIsMetric = mUnit.equals(UNIT_METRIC);

        setFonts();

        if (mUser != null) {
            setWeeksMap();
            setListeners();
            loadData();
        }
    }

    /**
     * The BMI is drawn on every call; the summary and target layout are redrawn here only when a
     * measurement response has already set the current weight.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mUser != null) {
            setBmi();

            if (!mIsFirstSet) {
                setSummary();
                setTargetView();
            }
        }
    }

    /**
     * Hosts other than MainActivity leave mActivity null, so every network callback then does
     * nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MainActivity) {
            mActivity = (MainActivity)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // From here on, pending responses are dropped by their mActivity checks.
        mActivity = null;
    }
}
