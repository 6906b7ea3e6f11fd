/*
 * Shows three skinfold measurements (thigh, loins, and arm or thorax depending on sex), each as a
 * line plot with a latest-value label, and lets the user add new ones. onViewCreated fixes the
 * unit and sex and wires the three add rows. loadData then issues one GET per measurement type,
 * and parseData turns each response into the plot, the label and the matching mCurrent* field.
 * Adding goes through MeasurementDialog into addMeasurement, whose successful POST reloads only
 * that type via getMeasurements. Every network callback checks mActivity, which onAttach sets and
 * onDetach clears, before touching the UI.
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

public class ProfileCreasesFragment extends RoboEventFragment
{
    /**
     * Each row (top arm/thorax, center loins, bottom thigh) has its own progress bar, add row,
     * plot and label, and the same four views are always passed together to getMeasurements and
     * addMeasurement.
     */
    @InjectView(R.id.pbRightTop)
    ProgressBar mPbArm;

    @InjectView(R.id.pbRightCenter)
    ProgressBar mPbLoins;

    @InjectView(R.id.pbRightBottom)
    ProgressBar mPbThigh;

    @InjectView(R.id.llProfileRightTop)
    LinearLayout mLlAddArm;

    @InjectView(R.id.llProfileRightCenter)
    LinearLayout mLlAddLoins;

    @InjectView(R.id.llProfileRightBottom)
    LinearLayout mLlAddThigh;

    @InjectView(R.id.linePlotRightTop)
    LinePlotView mLinePlotArm;

    @InjectView(R.id.linePlotRightCenter)
    LinePlotView mLinePlotLoins;

    @InjectView(R.id.linePlotRightBottom)
    LinePlotView mLinePlotThigh;

    @InjectView(R.id.txtvProfileRightTop)
    TextView mTxtvArm;

    @InjectView(R.id.txtvProfileRightCenter)
    TextView mTxtvLoins;

    @InjectView(R.id.txtvProfileRightBottom)
    TextView mTxtvThigh;

    /**
     * Caption of the top row; setSex switches it between the thorax text for men and the arm text
     * for women.
     */
    @InjectView(R.id.txtvProfileArmThorax)
    TextView mTxtvArmThorax;

    /**
     * Display unit suffixes. The metric one is also compared in onViewCreated to derive
     * mIsMetric.
     */
    private static final String UNIT_METRIC = "mm";
    private static final String UNIT_IMPERIAL = "in";

    /**
     * Set only when the host is a MainActivity and cleared on detach; null tells network callbacks
     * not to touch views.
     */
    private MainActivity mActivity;

    /**
     * Set once in onViewCreated to UNIT_METRIC or UNIT_IMPERIAL; appended to labels and passed to
     * the dialog.
     */
    private String mUnit;
    /**
     * Read from the arguments in onViewCreated; getInstance also sets it directly on the new
     * instance.
     */
    private boolean mIsMale;
    private boolean mIsMetric;

    @InjectView (R.id.imgvBodyLeft)
    private ImageView mImgvBody;

    /**
     * Number of measurements requested per type, sent as the limit query parameter.
     */
    private static final int LIMIT = 20;

    //aktualne pomiary do kolejnych pomiarów
    private float mCurrentThigh;
    /**
     * Each starts at 0, becomes the newest value found by parseData, or -1 when the server returns
     * none, and is handed to the dialog as its starting value.
     */
    private float mCurrentLoins;
    private float mCurrentArm;

    private void setIsMale(boolean isMale)
    {
        mIsMale = isMale;
    }

    /**
     * Must run after mIsMale is read; picks the male or female body image and the top-row caption.
     */
    private void setSex()
    {
        mImgvBody.setImageResource(mIsMale ? R.drawable.profile_male_folds : R.drawable.profile_female_folds);
        mTxtvArmThorax.setText(getResources().getString(mIsMale ? R.string.profile_measure_fold_thorax : R.string.profile_measure_fold_arm));
    }

    private void setFonts()
    {
        mTxtvThigh.setTypeface(RobotoLight.getTypeface());
        mTxtvLoins.setTypeface(RobotoLight.getTypeface());
        mTxtvArm.setTypeface(RobotoLight.getTypeface());
    }

    /**
     * Value list for the dialog: metric gives 0 to 100 (101 entries), imperial gives 0 to 3 (4
     * entries). It is rebuilt on each click, after onViewCreated has fixed mIsMetric.
     */
    private int[] createItems()
    {
        int[] items;

        if (mIsMetric)
        {
            items = new int[101];

            for (int i = 0; i < items.length; i++)
            {
                items[i] = i;
            }
        }
        else
        {
            items = new int[4];

            for (int i = 0; i < items.length; i++)
            {
                items[i] = i;
            }
        }

        return items;
    }

    /**
     * Each handler opens a MeasurementDialog with the row's title, description, unit, a flag that
     * is true for imperial, and that row's mCurrent* value. On success it posts through
     * addMeasurement with the row's views. mCurrent* and mUnit are read at click time, so the
     * dialog starts from whatever the last parseData stored.
     */
    private void setListeners()
    {
        mLlAddThigh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MeasurementDialog dialog =  MeasurementDialog.getDialog(createItems(), new MeasurementListener()
                {
                    @Override
                    public void onSuccess(float measurement)
                    {
                        addMeasurement(MeasurementType.FAT_FOLD_THIGH, measurement, LIMIT, mPbThigh, mLinePlotThigh, mTxtvThigh);
                    }
                }, getResources().getString(R.string.dialog_measurement_fold_thigh_title), getResources().getString(R.string.dialog_measurement_fold_thigh_description), mUnit, !mIsMetric, mCurrentThigh);
                dialog.show(mActivity.getSupportFragmentManager(), "measurement dialog");
            }
        });

        mLlAddLoins.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MeasurementDialog dialog =  MeasurementDialog.getDialog(createItems(), new MeasurementListener()
                {
                    @Override
                    public void onSuccess(float measurement)
                    {
                        addMeasurement(MeasurementType.FAT_FOLD_LOINS, measurement, LIMIT, mPbLoins, mLinePlotLoins, mTxtvLoins);
                    }
                }, getResources().getString(R.string.dialog_measurement_fold_loins_title),
                    getResources().getString(R.string.dialog_measurement_fold_loins_description), mUnit,
                        !mIsMetric, mCurrentLoins);
                dialog.show(mActivity.getSupportFragmentManager(), "measurement dialog");
            }
        });

        // The top row serves as thorax for men: title and description follow mIsMale, but the type
        // sent is always FAT_FOLD_ARM_THORAX.
        mLlAddArm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MeasurementDialog dialog =  MeasurementDialog.getDialog(createItems(), new MeasurementListener()
                {
                    @Override
                    public void onSuccess(float measurement)
                    {
                        addMeasurement(MeasurementType.FAT_FOLD_ARM_THORAX, measurement, LIMIT, mPbArm, mLinePlotArm, mTxtvArm);
                    }
                }, getResources().getString(mIsMale ? R.string.dialog_measurement_fold_thorax_title : R.string.dialog_measurement_fold_arm_title),
                        getResources().getString(mIsMale ? R.string.dialog_measurement_fold_thorax_description : R.string.dialog_measurement_fold_arm_description), mUnit,
                        !mIsMetric, mCurrentArm);
                dialog.show(mActivity.getSupportFragmentManager(), "measurement dialog");
            }
        });
    }

    /**
     * Arrays.asList is backed by arr, so Collections.reverse reorders arr itself as well as the
     * returned copy. The result keeps arr's own type, which the caller casts back to.
     */
    private Object[] reverse(Object[] arr)
    {
        List<Object> list = Arrays.asList(arr);
        Collections.reverse(list);
        return list.toArray(Arrays.copyOf(arr, 0));
    }

    /**
     * Turns one server response into plot data and a label. A response [a, b, c] is reversed to
     * [c, b, a], so newData is [c, b, a] and current is a, the element that came first in the
     * response.
     */
    private void parseData(MeasurementHeightData measurementData, LinePlotView linePlotView, TextView textView, MeasurementType type)
    {
        MeasurementHeight[] data = measurementData.getData();
        // -1 marks no data: with an empty array the loop never runs and current stays -1.
        float current = -1f;

        // reverse also reorders the array returned by getData in place. The cast holds because
        // reverse keeps the MeasurementHeight[] type.
        data = (MeasurementHeight[]) reverse(data);

        float[] newData = new float[data.length];

        for (int i = 0; i < data.length; i++)
        {
            // Only the last index sets current, so it always equals newData's final value.
            if (i == data.length - 1)
            {
                current = (float) data[i].getHeightItem().getMeasurement(mIsMetric);
            }

            newData[i] = (float)data[i].getHeightItem().getMeasurement(mIsMetric);
        }

        // Any type other than thigh or arm/thorax is stored in mCurrentLoins.
        if (type == MeasurementType.FAT_FOLD_THIGH)
        {
            mCurrentThigh = current;
        }
        else if (type == MeasurementType.FAT_FOLD_ARM_THORAX)
        {
            mCurrentArm = current;
        }
        else
        {
            mCurrentLoins = current;
        }

        // With no data the label asks the user to add one, and the plot still receives the empty
        // array.
        if (current == -1f)
        {
            textView.setText(getResources().getString(R.string.measurement_add_text));
        }
        else
        {
            // Metric is rounded to a whole number, so 12.6 becomes "13 mm". Imperial keeps one
            // decimal, so 2.37 becomes "2.4 in". String.format without a locale uses the device
            // default, so the decimal separator may be a comma.
            if (mIsMetric)
            {
                textView.setText(String.format("%d", Math.round(current)) + " " + mUnit);
            }
            else
            {
                textView.setText(String.format("%.1f", current) + " " + mUnit);
            }
        }

        linePlotView.setData(newData);
    }

    /**
     * Fetches up to limit measurements of one type. isFirst chooses the busy indicator: the row's
     * own progress bar for the initial load, or the activity-wide dialog for a reload after
     * adding. The matching callback hides that same indicator.
     */
    private void getMeasurements(final MeasurementType type, final int limit, final boolean isFirst, final ProgressBar progressBar, final LinePlotView linePlotView, final TextView textView)
    {
        if (isFirst)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            mActivity.showDialog();
        }

        // The type name goes into the path and the limit into the query, e.g. limit 20 gives
        // ?limit=20.
        JsonRequest objectRequest = new JsonRequest(Request.Method.GET, String.format("https://api2.service.example/api/measurements/%s?limit=%d", type.getName(), limit), null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // Skips everything once detached, because parseData needs getResources and the
                // views.
                if (mActivity != null)
                {
                    if (isFirst)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    else
                    {
                        mActivity.hideDialog();
                    }

                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    // Gson maps the JSON onto MeasurementHeightData, whose getData array parseData
                    // reads.
                    MeasurementHeightData measurementData = gson.fromJson(response.toString(), MeasurementHeightData.class);
                    parseData(measurementData, linePlotView, textView, type);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On error the indicator this load showed is hidden: the row's progress bar on the
                // first load, the activity dialog otherwise.
                if (mActivity != null)
                {
                    if (isFirst)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    else
                    {
                        mActivity.hideDialog();
                    }
                }
                Log.e("response", error.toString());
            }
        })
        {
            // Each request carries the stored user token and the device time, read whenever Volley
            // asks for headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        // Queued on the application-wide Volley queue, which delivers both callbacks on the main
        // thread.
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Shows the activity dialog and posts the value. On success it reloads that type with isFirst
     * false, so the reload's response or error hides the dialog. On failure the dialog is hidden
     * here and the server's error body, if any, is logged.
     */
    private void addMeasurement(final MeasurementType type, float measurement, final int limit, final ProgressBar progressBar, final LinePlotView linePlotView, final TextView textView)
    {
        mActivity.showDialog();

        JSONObject jsonObject = MeasurementHeightRequest.getMeasurementJson(measurement, mIsMetric, mActivity);

        JsonRequest objectRequest = new JsonRequest(Request.Method.POST, String.format("https://api2.service.example/api/measurements/length_like/%s", type.getName()), jsonObject, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                if (mActivity != null)
                {
                    getMeasurements(type, limit, false, progressBar, linePlotView, textView);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (mActivity != null)
                {
                    mActivity.hideDialog();
                    // networkResponse is null when the server never replied, e.g. with no
                    // connection, so both checks guard the log.
                    if (error.networkResponse != null && error.networkResponse.data != null)
                        Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Three independent GETs, one per row. They may finish in any order, and each touches only its
     * own row's views and mCurrent* field.
     */
    private void loadData()
    {
        getMeasurements(MeasurementType.FAT_FOLD_THIGH, LIMIT, true, mPbThigh, mLinePlotThigh, mTxtvThigh);
        getMeasurements(MeasurementType.FAT_FOLD_LOINS, LIMIT, true, mPbLoins, mLinePlotLoins, mTxtvLoins);
        getMeasurements(MeasurementType.FAT_FOLD_ARM_THORAX, LIMIT, true, mPbArm, mLinePlotArm, mTxtvArm);
    }

    /**
     * The sex goes into the arguments so a recreated fragment still has it. The direct setIsMale
     * only covers this instance before onViewCreated reads the arguments.
     */
    public static ProfileCreasesFragment getInstance(boolean isMale)
    {
        final ProfileCreasesFragment fragment = new ProfileCreasesFragment();
        fragment.setIsMale(isMale);
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_male", isMale);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_profile_creases, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The unit setting must equal the metric name exactly, and any other value gives imperial.
        // mUnit and mIsMetric must be set before loadData, since parseData formats labels with
        // them.
        mUnit = FenrolixApplication.loadStringFromSettings("profile_measurement_units").equals(UnitType.METRIC.getName()) ? UNIT_METRIC : UNIT_IMPERIAL;
        mIsMetric = mUnit.equals(UNIT_METRIC);
        setFonts();
        // Read back from the arguments, so a fragment the system recreates keeps the sex.
        mIsMale = getArguments().getBoolean("is_male");
        setSex();
        // Listeners and loading come last, after unit and sex are known.
        setListeners();

        loadData();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Any other host leaves mActivity null, and every network callback then skips its UI work.
        if (activity instanceof  MainActivity)
        {
            mActivity = (MainActivity)activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }
}
