/*
 * Shows the user's waist and loins circumference history and lets them add a new reading to
 * either. When the view is created, the fragment reads the unit setting and the sex argument, sets
 * the body image, wires the two tap targets, and fetches recent readings for both types. Saving a
 * reading from the dialog POSTs it and then re-fetches that type. Each fetched list is reversed,
 * drawn on that type's plot, and its last value becomes both the label text and the dialog's
 * starting value. Every network callback first checks mActivity, which onDetach clears.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import pl.fenrolix.dialogs.MeasurementDialog;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.listeners.MeasurementListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.MeasurementType;
import pl.fenrolix.net.enums.UnitType;
import pl.fenrolix.net.model.MeasurementHeight;
import pl.fenrolix.net.model.MeasurementHeightData;
import pl.fenrolix.net.requests.MeasurementHeightRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.views.LinePlotView;

import roboguice.inject.InjectView;

public class ProfileCircumferencesFragment extends RoboEventFragment {

    /**
     * Waist group: a tap target that opens the dialog, a label for the latest value, the history
     * plot, and the progress bar used on first load.
     */
    @InjectView(R.id.llProfileLeftTop)
    LinearLayout mLlAddWaist;
    @InjectView(R.id.txtvProfileLeftTop)
    TextView mTxtvWaist;
    @InjectView(R.id.linePlotLeftTop)
    LinePlotView mLinePlotWaist;
    @InjectView(R.id.pbLeftTop)
    ProgressBar mPbWaist;

    /**
     * Loins group, with the same four roles as the waist views above.
     */
    @InjectView(R.id.llProfileLeftBottom)
    LinearLayout mLlAddLoins;
    @InjectView(R.id.txtvProfileLeftBottom)
    TextView mTxtvLoins;
    @InjectView(R.id.linePlotLeftBottom)
    LinePlotView mLinePlotLoins;
    @InjectView(R.id.pbLeftBottom)
    ProgressBar mPbLoins;

    @InjectView(R.id.imgvBodyRight)
    private ImageView mImgvBody;

    /**
     * Set in onAttach only when the host is a MainActivity and cleared in onDetach, so null means
     * no host to update.
     */
    private MainActivity mActivity;

    private boolean mIsMale;
    private boolean mIsMetric;
    /**
     * Unit label; mIsMetric is derived from it by comparing with UNIT_METRIC.
     */
    private String mUnit;
    /**
     * Latest reading per type, or -1 when the server returned none; passed to the dialog as its
     * initial value.
     */
    private float mCurrentWaist, mCurrentLoins;

    private static final String UNIT_METRIC = "cm";
    private static final String UNIT_IMPERIAL = "in";


    /**
     * Sent as the limit query parameter on every fetch, including the re-fetch after an add.
     */
    private static final int LIMIT = 20;

    /**
     * Used only by getInstance; onViewCreated overwrites mIsMale from the arguments anyway.
     */
    private void setIsMale(boolean isMale) {
        mIsMale = isMale;
    }

    private void setSex() {
        // Needs the injected image view, so it can run only after the view exists.
        mImgvBody.setImageResource(mIsMale ? R.drawable.profile_male_circuts : R.drawable.profile_female_circuts);
    }

    private void setFonts() {
        mTxtvWaist.setTypeface(RobotoLight.getTypeface());
        mTxtvLoins.setTypeface(RobotoLight.getTypeface());
    }

    /**
     * Builds the dialog's choices: metric gives 101 values, where i=0 is 50 and i=100 is 150;
     * imperial gives 41 values from 20 to 60.
     */
    private int[] createItems() {
        int items[];
        if (mIsMetric) {
            items = new int[101];
            for (int i = 0; i < items.length; i++) items[i] = i + 50;
        } else {
            items = new int[41];
            for (int i = 0; i < items.length; i++) items[i] = i + 20;
        }
        return items;
    }

    private void setListeners() {
        // A fresh dialog is built on each tap, so it picks up the current unit and the last
        // fetched reading.
        mLlAddWaist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeasurementDialog measurementDialog = MeasurementDialog.getDialog(createItems(), new MeasurementListener() {
                    @Override
                    public void onSuccess(float amount) {
                        // A confirmed value is POSTed and then the waist data is re-fetched with
                        // the blocking dialog.
                        addMeasurement(MeasurementType.WAIST, amount, LIMIT, mPbWaist, mLinePlotWaist, mTxtvWaist);
                    }
                }, getResources().getString(R.string.dialog_measurement_waist_title), getResources().getString(R.string.dialog_measurement_waist_description), mUnit, true, mCurrentWaist);

                measurementDialog.show(mActivity.getSupportFragmentManager(), "measurement dialog");
            }
        });

        mLlAddLoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeasurementDialog measurementDialog = MeasurementDialog.getDialog(createItems(), new MeasurementListener() {
                    @Override
                    public void onSuccess(float amount) {
                        addMeasurement(MeasurementType.LOINS, amount, LIMIT, mPbLoins, mLinePlotLoins, mTxtvLoins);
                    }
                }, getResources().getString(R.string.dialog_measurement_loins_title), getResources().getString(R.string.dialog_measurement_loins_description), mUnit, true, mCurrentLoins);

                measurementDialog.show(mActivity.getSupportFragmentManager(), "measurement dialog");
            }
        });
    }

    /**
     * Arrays.asList is backed by the given array, so the input is reversed in place too. The
     * zero-length copy keeps the runtime component type, which lets the caller cast the result
     * back to MeasurementHeight[].
     */
    private Object[] reverse(Object[] array) {
        List<Object> arrayList = Arrays.asList(array);
        Collections.reverse(arrayList);
        return arrayList.toArray(Arrays.copyOf(array, 0));
    }


    private void parseData(MeasurementHeightData measurementHeightData, LinePlotView linePlotView, TextView textView, MeasurementType which) {
        MeasurementHeight[] measurementHeights = measurementHeightData.getData();
        // -1 marks "no readings": with an empty list the loop never runs, so the label shows the
        // add text and the plot gets an empty array.
        float current = -1;
        // Example: fetched [a, b, c] becomes [c, b, a], so a is plotted last and becomes current.
        measurementHeights = (MeasurementHeight[]) reverse(measurementHeights);
        float[] data = new float[measurementHeights.length];

        for (int i = 0; i < measurementHeights.length; i++) {
            if (i == measurementHeights.length - 1)
                current = (float) measurementHeights[i].getHeightItem().getMeasurement(mIsMetric);
            data[i] = (float) measurementHeights[i].getHeightItem().getMeasurement(mIsMetric);
        }

        // Only the field of the type that was fetched is updated, so the two loads never overwrite
        // each other.
        if(which == MeasurementType.LOINS) {
            mCurrentLoins = current;
        } else {
            mCurrentWaist = current;
        }

        if (current == -1) {
            textView.setText(getResources().getString(R.string.measurement_add_text));
        } else {
            // Uses the default locale, so 82.25 becomes "82.3 cm", and some locales print a comma
            // instead of the point.
            textView.setText(String.format("%.1f", current) + " " + mUnit);
        }

        linePlotView.setData(data);
    }

    /**
     * isFirst picks the busy indicator: the type's own progress bar on the initial load, or the
     * activity's blocking dialog on a re-fetch after an add.
     */
    private void getMeasurements(final MeasurementType which, final int limit, final boolean isFirst, final ProgressBar progressBar, final LinePlotView linePlotView, final TextView textView) {
        //if first load do not show dialog
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mActivity.showDialog();
        }
        // With limit 20 and the waist type, the query ends in ?limit=20 after that type's name.
        JsonRequest request = new JsonRequest(
                Request.Method.GET,
                String.format("https://api.service.example/api/measurements/%s?limit=%d", which.getName(), limit),
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        //fragment may already be detached
                        if (mActivity != null) {
                            //first load shows the progress bar instead of the dialog
                            if (isFirst) {
                                progressBar.setVisibility(View.GONE);
                            } else {
                                mActivity.hideDialog();
                            }

                            // Gson maps the whole response onto MeasurementHeightData before
                            // parseData reverses and plots it.
                            Gson gson = new GsonBuilder().setPrettyPrinting().create();

                            MeasurementHeightData measurementHeightData = gson.fromJson(response.toString(), MeasurementHeightData.class);
                            parseData(measurementHeightData, linePlotView, textView, which);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed fetch the indicator this load showed is hidden; the previous label
                // and plot are left unchanged.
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

            // The token and device time are read each time Volley asks for headers, not when the
            // request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        // The request runs asynchronously; Volley delivers its callbacks on the main thread, where
        // the views can be touched.
        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * The blocking dialog shown here is not hidden on success; the chained re-fetch hides it when
     * it finishes, so it stays up across both requests.
     */
    private void addMeasurement(final MeasurementType which, float amount, final int limit, final ProgressBar progressBar, final LinePlotView linePlotView, final TextView textView) {
        mActivity.showDialog();

        // The POST body is built from the amount and the unit flag, so the server is told which
        // unit the value is in.
        JSONObject json = MeasurementHeightRequest.getMeasurementJson(amount, mIsMetric, mActivity);
        JsonRequest request = new JsonRequest(
                Request.Method.POST,
                String.format("https://api.service.example/api/measurements/length_like/%s", which.getName()),
                json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        //fragment may already be detached
                        if (mActivity != null) {
                            // Re-fetching with isFirst false keeps the blocking dialog in use
                            // rather than the type's progress bar.
                            getMeasurements(which, limit, false, progressBar, linePlotView, textView);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    // The server's error body is logged only when a response with data exists; a
                    // timeout or no connection carries none.
                    if(error.networkResponse != null && error.networkResponse.data != null) {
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

        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * The two fetches are queued independently, so either may finish first, and each clears only
     * its own progress bar.
     */
    private void loadData() {
        getMeasurements(MeasurementType.WAIST, LIMIT, true, mPbWaist, mLinePlotWaist, mTxtvWaist);
        getMeasurements(MeasurementType.LOINS, LIMIT, true, mPbLoins, mLinePlotLoins, mTxtvLoins);
    }

    /**
     * Sex is also kept in the fragment arguments, so a fragment the system recreates reads it
     * back in onViewCreated.
     */
    public static ProfileCircumferencesFragment getInstance(boolean isMale) {
        ProfileCircumferencesFragment profileCircumferencesFragment = new ProfileCircumferencesFragment();
        profileCircumferencesFragment.setIsMale(isMale);
        Bundle arguments = new Bundle();
        // The key must match the one read in onViewCreated.
        arguments.putBoolean("is_male", isMale);
        profileCircumferencesFragment.setArguments(arguments);
        return profileCircumferencesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_circumferences, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any setting value other than the metric name, including one from a different scheme,
        // falls back to inches.
        mUnit = FenrolixApplication.loadStringFromSettings("profile_measurement_units").equals(UnitType.METRIC.getName()) ? UNIT_METRIC : UNIT_IMPERIAL;
        mIsMetric = mUnit.equals(UNIT_METRIC);

        setFonts();

        // Assumes the fragment was created through getInstance; without arguments this call has
        // nothing to read.
        mIsMale = getArguments().getBoolean("is_male");
        setSex();

        setListeners();

        // Runs last because parseData and the dialogs depend on mUnit, mIsMetric and the views set
        // up above.
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the reference turns any request callbacks still pending into no-ops.
        mActivity = null;
    }
}
