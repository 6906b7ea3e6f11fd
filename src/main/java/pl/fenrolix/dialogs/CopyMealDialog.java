/*
 * Shows a dialog listing today and the next six days, where the user ticks the days to copy one
 * meal to, then sends the copy to the server and, once it succeeds, appends the meal to the
 * locally stored meals of those days. The meal's id, type and label come from the fragment
 * arguments in onCreate. onCreateDialog then binds the views, wires the buttons and builds the day
 * rows. Save reads the rows' selected state into mChosenDays, copyMeal posts them, and updateBase
 * writes the local change on a background thread before closing the dialog.
 */
package pl.fenrolix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.DayMeals;
import pl.fenrolix.db.entity.DayScenario;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.model.Scenario;
import pl.fenrolix.net.model.ScenarioMeal;
import pl.fenrolix.net.requests.MealCopyRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ObjectSerializer;

import roboguice.fragment.RoboDialogFragment;

public class CopyMealDialog extends RoboDialogFragment
{
    /**
     * Set in onAttach and cleared in onDetach, so the network and background callbacks check it
     * for null before touching the screen.
     */
    private MealActivity mActivity;

    private TextView mTxtvSave;
    private TextView mTxtvCancel;
    private LinearLayout mLlDays;

    private AlertDialog mDialog;

    /**
     * Filled by the save click from the rows' tags, in the "year-MM-dd" form that getDate builds.
     */
    private ArrayList<String> mChosenDays = new ArrayList<>();
    /**
     * Days whose stored meals already hold mMealId; setDays fills these before each row is built,
     * because getLayout reads them.
     */
    private ArrayList<String> mImpossibleDays = new ArrayList<>();
    /**
     * Days whose scenario has no meal with this label and type, so they cannot take the copy.
     */
    private ArrayList<String> mNoInScenarioDays = new ArrayList<>();

    private int mMealId;
    private String mMealType;
    private String mMealLabel;

    /**
     * Must run before setListeners and setDays, which use these fields.
     */
    private void findViews(View layout)
    {
        mTxtvCancel = (TextView) layout.findViewById(R.id.txtvDialogChangeTargetCancel);
        mTxtvSave = (TextView) layout.findViewById(R.id.txtvDialogChangeTargetSave);
        mLlDays = (LinearLayout) layout.findViewById(R.id.llDialogCopyMealDays);

        mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
        mTxtvSave.setTypeface(RobotoMedium.getTypeface());
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12".
     */
    private String getDoubleInt(int integer)
    {
        return integer < 10 ? ("0" + integer) : ("" + integer);
    }

    /**
     * Calendar months start at zero, hence the +1: month index 0 is written as "01".
     */
    private String getDate(Calendar calendar)
    {
        String date = "";

        date += calendar.get(Calendar.YEAR) + "-";
        date += getDoubleInt(calendar.get(Calendar.MONTH) + 1) + "-";
        date += getDoubleInt(calendar.get(Calendar.DAY_OF_MONTH));

        return date;
    }

    /**
     * Both stored scenario templates must deserialize, or no rows are added at all.
     */
    private void setDays()
    {
        Optional<Object> deserializedWeek = ObjectSerializer.getInstance()
                .deserialize(FenrolixApplication.loadStringFromSettings("scenario_week"));
        Optional<Object> deserializedWeekend = ObjectSerializer.getInstance()
                .deserialize(FenrolixApplication.loadStringFromSettings("scenario_weekend"));

        if (deserializedWeek.isPresent() && deserializedWeekend.isPresent())
        {
            Calendar calendar = Calendar.getInstance();
            Scenario week = (Scenario) deserializedWeek.get();
            Scenario weekend = (Scenario) deserializedWeekend.get();
            DatabaseManager databaseManager = DatabaseManager.getInstance();

            if (week != null && weekend != null)
            {
                // Starts from today and moves one day per pass, so seven rows are added in date
                // order.
                for (int i = 0; i < 7; i++)
                {
                    // A scenario saved in the database for this date takes the place of the
                    // weekday or weekend template.
                    DayScenario dbDayScenario = databaseManager.getScenarioForDay(getDate(calendar));
                    Scenario day;

                    if (dbDayScenario != null) //custom scenario
                    {
                        Optional<Object> deserializedDay = ObjectSerializer.getInstance()
                                .deserialize(dbDayScenario.getScenario());

                        day = (Scenario) deserializedDay.get();
                    }
                    else day = DateUtils.isWeekend(calendar.get(Calendar.DAY_OF_WEEK)) //normal weekend
                            ? weekend
                            : week; //normal weekday

                    boolean foundInScenario = false;

                    // A meal matches only when both its label name and its type name equal this
                    // dialog's meal.
                    for (ScenarioMeal actualMeal : day.getMeals()) //looking for meal in scenario
                    {
                        if (actualMeal.getMealLabel().getName().equals(mMealLabel)
                                && actualMeal.getMealType().getName().equals(mMealType))
                        {
                            foundInScenario = true;
                            break;
                        }
                    }

                    // Same form as getDate, so it matches the database keys and the row tags.
                    String currentDate = calendar.get(Calendar.YEAR) + "-"
                            + getDoubleInt(calendar.get(Calendar.MONTH) + 1) + "-"
                            + getDoubleInt(calendar.get(Calendar.DAY_OF_MONTH));

                    if (foundInScenario)
                    {
                        DayMeals dayMeals = databaseManager.getMealsForDay(currentDate);

                        // INVALID_INSTANCE means nothing is stored for that day, so the day stays
                        // selectable.
                        if (dayMeals != DayMeals.INVALID_INSTANCE)
                        {
                            // The stored meals are ids joined by "-": "12-40-7" with mMealId 40
                            // marks the day as already copied.
                            String[] meals = dayMeals.getMeals().split("-");

                            for (String meal : meals)
                            {
                                if (Integer.parseInt(meal) == mMealId)
                                {
                                    mImpossibleDays.add(currentDate);
                                }
                            }
                        }
                    }
                    else mNoInScenarioDays.add(currentDate);


                    // The row is built before the calendar moves on, so its label uses the day it
                    // stands for.
                    mLlDays.addView(getLayout(currentDate, calendar.get(Calendar.DAY_OF_WEEK)));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
    }

    /**
     * Builds one row with its date as the tag; the lists filled in setDays decide if the row is
     * shown ticked and disabled, unticked and disabled, or free to choose.
     */
    private RelativeLayout getLayout(final String date, int dayOfWeek)
    {
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.row_copy_meal, null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
        final View vClick = layout.findViewById(R.id.vClick);

        layout.setTag(date);
        checkBox.setTypeface(RobotoMedium.getTypeface());

        if(mImpossibleDays.contains(date))
        {
            // Shown ticked and disabled; a tap on the overlay view only explains that the meal is
            // already there.
            checkBox.applyStyle(R.style.InactiveMaterialCheckBox);
            checkBox.setTextColor(mActivity.getResources().getColor(R.color.register_info_sex));
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
            vClick.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(mActivity, FenrolixApplication.getAppContext().getResources().getString(R.string.copy_meal_dialog_already_copied), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if(mNoInScenarioDays.contains(date))
        {
            // Shown unticked and disabled; a tap on the overlay view says the day cannot take the
            // meal.
            checkBox.applyStyle(R.style.InactiveMaterialCheckBox);
            checkBox.setTextColor(mActivity.getResources().getColor(R.color.register_info_sex));
            checkBox.setChecked(false);
            checkBox.setEnabled(false);
            vClick.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(mActivity, FenrolixApplication.getAppContext().getResources().getString(R.string.copy_meal_dialog_unavailable), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The row's selected flag, not the box's checked state, is what the save click
                // reads, and only free rows get this listener, so disabled rows, even a ticked
                // one, are never sent.
                layout.setSelected(isChecked);
            }
        });

        String[] dateArray = date.split("-");
        String[] weekArray = mActivity.getResources().getStringArray(R.array.copy_meal_week);
        String[] monthArray = mActivity.getResources().getStringArray(R.array.calendar_month);

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1; month "03" picks entry 2
        // and day "05" is shown as 5.
        checkBox.setText(weekArray[dayOfWeek - 1] + ", " + Integer.parseInt(dateArray[2]) + " " + monthArray[Integer.parseInt(dateArray[1]) - 1]);

        return layout;
    }

    /**
     * Runs after the server accepts the copy; the database work is done in doInBackground and the
     * UI work in onPostExecute on the main thread.
     */
    private void updateBase()
    {
        AsyncTask<Void, Void, Void> updateDayMealsTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                DatabaseManager databaseManager = DatabaseManager.getInstance();

                for (String date : mChosenDays)
                {
                    DayMeals dayMeals = databaseManager.getMealsForDay(date);

                    if (dayMeals != DayMeals.INVALID_INSTANCE)
                    {
                        // Appends the id with the same "-" separator that setDays splits on; days
                        // with no stored meals are skipped.
                        dayMeals.setMeals(dayMeals.getMeals()   + "-" + mMealId);
                        databaseManager.insertDayMeals(dayMeals);
                    }
                }

                // Leaves a flag in settings telling the dashboard to reload.
                FenrolixApplication.saveToSettings("refresh_dashboard", true);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // The fragment may have been detached while the task ran, and then the progress
                // dialog and snackbar are skipped.
                if(mActivity != null)
                {
                    mActivity.hideDialog();

                    mActivity.showSnackbar(FenrolixApplication.getAppContext().getResources().getString(R.string.copy_meal_success));
                    mDialog.dismiss();
                }
            }
        };

        updateDayMealsTask.execute();
    }

    /**
     * Shows the host's progress dialog, builds the request body from mChosenDays and queues a
     * POST; success leads to updateBase, failure hides the progress and shows a toast.
     */
    private void copyMeal()
    {
        mActivity.showDialog();

        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_copy);

        // Crisis meals are posted to their own endpoint, and MealCopyRequest is told which kind it
        // builds.
        boolean isCrisisMeal = mMealType.equals(ScenarioMealType.CRISIS_MEAL.getName());

        JSONObject jsonObject = MealCopyRequest.getJson(mChosenDays, mMealId, mMealType, mActivity, isCrisisMeal);

        JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST,
                isCrisisMeal ?
                "https://api2.mealplanner.example/api/scenarios/crisis_meals/copy" :
                "https://api2.mealplanner.example/api/scenarios/meals/copy",
                jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // The local database is changed only after the server has accepted the
                        // copy.
                        updateBase();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();

                            // A missing connection gets its own message; any other error gets the
                            // default one, and the server's response body is logged when there is
                            // one.
                            if (error instanceof NoConnectionError)
                            {
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                if (error.networkResponse != null && error.networkResponse.data != null)
                                    Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                            }
                        }
                    }
                }
        )
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Each request carries the stored user token and the device's current time.
                HashMap<String, String> headers = new HashMap<>();

                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void setListeners()
    {
        mTxtvSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cleared first, so repeated saves do not add the same day twice.
                mChosenDays.clear();

                int childCount = mLlDays.getChildCount();

                for(int i = 0; i < childCount; i++)
                {
                    if(mLlDays.getChildAt(i).isSelected())
                    {
                        mChosenDays.add((String) mLlDays.getChildAt(i).getTag());
                    }
                }

                copyMeal();
            }
        });

        mTxtvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mDialog.dismiss();
            }
        });
    }

    /**
     * The meal is kept in the arguments, so a dialog recreated by the system shows the same meal.
     */
    public static CopyMealDialog getDialog(int mealId, String mealType, String mealLabel)
    {
        CopyMealDialog dialog = new CopyMealDialog();
        Bundle bundle = new Bundle();

        bundle.putInt("meal_id", mealId);
        bundle.putString("meal_type", mealType);
        bundle.putString("meal_label", mealLabel);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read back from the arguments that getDialog stored.
        mMealId = getArguments().getInt("meal_id");
        mMealType = getArguments().getString("meal_type");
        mMealLabel = getArguments().getString("meal_label");
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(@NonNull Bundle savedInstanceState)
    {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_copy_meal, null, false);

        findViews(dialogView);
        setListeners();
        // The rows are built after findViews, because they are added to mLlDays.
        setDays();

        TextView txtvTitle = (TextView) dialogView.findViewById(R.id.txtvDialogChangeTargetTitle);
        txtvTitle.setTypeface(RobotoMedium.getTypeface());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        mDialog = dialogBuilder.create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing these flags lets the dialog window take focus and input-method focus.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDialog;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The host must be a MealActivity; any other activity makes this cast throw.
        mActivity = (MealActivity) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }
}
