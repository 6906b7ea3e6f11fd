/*
 * Backs a month calendar grid. It builds one "yyyy-MM-dd" string per cell, Monday first, padded
 * with days of the previous and next month to fill whole weeks, and draws each cell from the
 * ArchiveDay stored under its day of month. The crystal images for a day's progress are chosen off
 * the UI thread by setCrystals and getProgressDrawable. Tapping today returns to the dashboard;
 * tapping any other day with data starts a chain in which getDetails fetches that day, parseData
 * parses it in the background, and loadDefaultScenario first fetches the scenario list when
 * neither the day nor the activity has a scenario. The progress dialog shown by getDetails is
 * hidden by whichever step ends that chain.
 */
package pl.fenrolix.adapters;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fragments.CalendarDayFragment;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.DayNoteType;
import pl.fenrolix.net.model.ArchiveDay;
import pl.fenrolix.net.model.CurrentDay;
import pl.fenrolix.net.model.CurrentDayData;
import pl.fenrolix.net.model.Scenario;
import pl.fenrolix.net.model.ScenarioArray;
import pl.fenrolix.utils.DateUtils;

/**
 * The whole grid is computed once in the constructor from the month calendar it is given; no
 * public method rebuilds it, so showing another month takes a new adapter.
 */
public class CalendarDayAdapter extends BaseAdapter {

    /**
     * Holds the raw Calendar.DAY_OF_WEEK only until setMaxWeekNumber turns it into a Monday-first
     * index from 1 to 7; getView relies on that index.
     */
    private int mFirstDayInMonth;
    /**
     * Scratch clone of the shown month, moved back one month by getPreviousMonthDays to learn that
     * month's length.
     */
    private GregorianCalendar mPreviousMonth;
    /**
     * One date per grid cell, in display order, including the leading and trailing days of the
     * neighbouring months; its size is always rows times 7.
     */
    private List<String> mMonthDays = new ArrayList<>();
    private int mMaxWeeksNumberInMonth;
    /**
     * Keyed by day of month (1 to 31), not by full date, so only cells that belong to the shown
     * month may look it up.
     */
    private HashMap<Integer, ArchiveDay> mDays;
    /**
     * The same pattern formats the cells and today's date, which lets plain string equality detect
     * today.
     */
    private DateFormat mDateFormat;
    private Calendar mCurrentMonth;
    /**
     * Today's date as it was when the adapter was built.
     */
    private String mCurrentDateString;
    private MainActivity mActivity;

    /**
     * Selects which image family getProgressDrawable picks from.
     */
    private enum ProgressType {
        REGULAR, DIET, ACTIVE
    }

    /**
     * The child views of one cell, kept as the cell view's tag so that a recycled cell skips the
     * findViewById calls.
     */
    private class ViewHolder {
        public TextView txtvDay;
        public ImageView imgvTodayCircle;
        public ImageView imgvFenrolix;
        public ImageView imgvSaddie;
        public ImageView imgvEmpty;
        public ImageView imgvRegular;
        public ImageView imgvDiet;
        public ImageView imgvActive;
        public RelativeLayout rlProgress;
        /**
         * The text colours the layout gave the day number, restored on reuse after today's cell
         * has switched to white.
         */
        public ColorStateList dayColors;
        /**
         * The day whose crystals were last requested for this cell; onPostExecute compares against
         * it to drop stale results.
         */
        public ArchiveDay day;
    }

    public CalendarDayAdapter(MainActivity activity, GregorianCalendar monthCalendar,
                              HashMap<Integer, ArchiveDay> days) {
        // All fields are set before setMonthProperties runs, because it reads mCurrentMonth and
        // mDateFormat.
        mDays = days;
        mCurrentMonth = monthCalendar;
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        mCurrentDateString = mDateFormat.format(GregorianCalendar.getInstance().getTime());
        mActivity = activity;
        setMonthProperties();
    }

    @Override
    public int getCount() {
        // Rows times 7; a 5-row month gives 35 cells.
        return mMonthDays.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the cell's date string, not an ArchiveDay.
        return mMonthDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.custom_cell, null);
            viewHolder = new ViewHolder();
            viewHolder.txtvDay = (TextView) convertView.findViewById(R.id.txtvCellNumber);
            viewHolder.imgvTodayCircle = (ImageView) convertView.findViewById(R.id.imgvCellToday);
            viewHolder.imgvRegular = (ImageView) convertView.findViewById(R.id.imgvRegular);
            viewHolder.imgvDiet = (ImageView) convertView.findViewById(R.id.imgvDiet);
            viewHolder.imgvEmpty = (ImageView) convertView.findViewById(R.id.imgvEmpty);
            viewHolder.rlProgress = (RelativeLayout) convertView.findViewById(R.id.rlCellProgress);
            viewHolder.imgvActive = (ImageView) convertView.findViewById(R.id.imgvActive);
            viewHolder.imgvFenrolix = (ImageView) convertView.findViewById(R.id.imgvFenrolix);
            viewHolder.imgvSaddie = (ImageView) convertView.findViewById(R.id.imgvSaddie);
            // Taken from the freshly inflated layout, before any bind changes the colour.
            viewHolder.dayColors = viewHolder.txtvDay.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled cell still shows its last day, so it goes back to the layout's state first.
            viewHolder.day = null;
            viewHolder.txtvDay.setTextColor(viewHolder.dayColors);
            viewHolder.txtvDay.setVisibility(View.VISIBLE);
            viewHolder.rlProgress.setVisibility(View.VISIBLE);
            viewHolder.imgvTodayCircle.setVisibility(View.GONE);
            viewHolder.imgvFenrolix.setVisibility(View.GONE);
            viewHolder.imgvSaddie.setVisibility(View.GONE);
            viewHolder.imgvEmpty.setVisibility(View.GONE);
            viewHolder.imgvRegular.setVisibility(View.GONE);
            viewHolder.imgvDiet.setVisibility(View.GONE);
            viewHolder.imgvActive.setVisibility(View.GONE);
            convertView.setBackgroundResource(android.R.color.transparent);
        }

        String monthDay = mMonthDays.get(position);
        // Every entry was produced by mDateFormat, so the third part is always the two-digit day.
        String[] separatedTime = monthDay.split("-");
        String gridValue = separatedTime[2].replaceFirst("^0*", "");// taking last
        // part of date. ie; 2 from 2012-12-02.
        int dateDay = Integer.parseInt(gridValue);

        viewHolder.txtvDay.setText("" + dateDay);

        // Hides days that belong to the neighbouring months. Leading cells lie before the
        // Monday-first index of day 1 and always show a day above 21, because the previous month
        // has at least 28 days and at most 6 of them are shown. Trailing cells lie in the last
        // rows and show a day below 7. Example: a month starting on Wednesday has index 3, so
        // positions 0 and 1 showing 29 and 30 are hidden, and position 31 showing 1 is hidden too.
        if ((dateDay > 21 && position < mFirstDayInMonth) || (dateDay < 7 && position > 28)) {
            viewHolder.txtvDay.setVisibility(View.INVISIBLE);
            viewHolder.rlProgress.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(null);
            convertView.setBackgroundResource(android.R.color.transparent);
        } else {

            // Only reached for days of the shown month, so the day of month alone identifies the
            // entry.
            final ArchiveDay day = mDays.get(dateDay);
            if (day != null) {
                viewHolder.txtvDay.setVisibility(View.VISIBLE);
                viewHolder.rlProgress.setVisibility(View.VISIBLE);

                GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
                // Uses the clock at bind time, whereas the today circle below compares with
                // mCurrentDateString, captured at construction.
                final boolean isToday = mMonthDays.get(position)
                        .equals(mDateFormat.format(calendar.getTime()));

                if (day.getType() == DayNoteType.FENROLIX) {
                    viewHolder.imgvFenrolix.setVisibility(View.VISIBLE);
                } else if (day.getType() == DayNoteType.NEUTRAL || (isToday && mActivity.isItemToDo())) {
                    viewHolder.imgvRegular.setVisibility(View.VISIBLE);
                    viewHolder.imgvDiet.setVisibility(View.VISIBLE);
                    viewHolder.imgvActive.setVisibility(View.VISIBLE);
                    // The images are filled in later by the background task; until then the three
                    // views keep whatever image they last held.
                    setCrystals(day, viewHolder);
                } else {
                    viewHolder.imgvSaddie.setVisibility(View.VISIBLE);
                }

                convertView.setBackgroundResource(R.drawable.calendar_bg_dark);
                // A new listener is set on each bind, capturing this position and isToday, so a
                // recycled cell always acts for the day it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isToday) {
                            mActivity.backToDashboard();
                        } else {
                            getDetails(mMonthDays.get(position));
                        }
                    }
                });
                if (monthDay.equals(mCurrentDateString)) {
                    viewHolder.imgvTodayCircle.setVisibility(View.VISIBLE);
                    viewHolder.txtvDay.setTextColor(mActivity.getResources().getColor(android.R.color.white));
                }
            } else {
                // Days with no record get no click handler and show only the empty image; the
                // progress layout stays visible.
                convertView.setOnClickListener(null);
                viewHolder.imgvEmpty.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * The drawable ids are worked out off the main thread. They are only applied to the holder's
     * image views in onPostExecute, which runs back on the UI thread, and only while the holder
     * still shows this day.
     */
    private void setCrystals(final ArchiveDay day, final ViewHolder holder) {
        // Must be set before the task starts; recycling sets it to null or to another day, and
        // onPostExecute compares by reference.
        holder.day = day;

        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

            // Index 0 holds the regular image, 1 the diet image and 2 the active image; they are
            // written in doInBackground and read in onPostExecute.
            private int[] mDrawables = new int[3];

            @Override
            protected Void doInBackground(Void... voids) {
                mDrawables[0] = getProgressDrawable(day.getRegularPercent(), ProgressType.REGULAR);
                mDrawables[1] = getProgressDrawable(day.getDietPercent(), ProgressType.DIET);
                mDrawables[2] = getProgressDrawable(day.getActivityPercent(), ProgressType.ACTIVE);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (holder.day != day) {
                    return;
                }
                holder.imgvRegular.setImageResource(mDrawables[0]);
                holder.imgvDiet.setImageResource(mDrawables[1]);
                holder.imgvActive.setImageResource(mDrawables[2]);
            }
        };
        loader.execute();
    }

    /**
     * Maps a percentage to one image in bands of 5, each upper bound inclusive. Diet uses every
     * band (0, then 005 up to 9, 010 up to 14 and so on). Regular moves only every 10 (it stays at
     * 000 up to 9, then 010 up to 19, 020 up to 29). Active has just three images: 000 up to 49,
     * 050 up to 99, and 100 beyond. Example: 47.5 falls in the band above 44 and up to 49, giving
     * regular_040, diet_045 and active_000. Anything above 99, and NaN, which fails every
     * comparison, reaches the final else and the 100 images.
     */
    private int getProgressDrawable(float progress, ProgressType type) {

        int crystalImage = R.drawable.summary_big_regular_000;

        // Exactly zero is tested first; negative values fail this test and fall into the next
        // band.
        if (progress == 0) {
            if (type == ProgressType.REGULAR) {
                // the regular image stays at its default
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_000;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress <= 9) {
            if (type == ProgressType.REGULAR) {
                // the regular image stays at its default
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_005;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress > 9 && progress <= 14) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_010;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_010;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress > 14 && progress <= 19) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_010;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_015;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress > 19 && progress <= 24) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_020;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_020;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress > 24 && progress <= 29) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_020;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_025;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress > 29 && progress <= 34) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_030;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_030;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress > 34 && progress <= 39) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_030;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_035;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress > 39 && progress <= 44) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_040;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_040;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress > 44 && progress <= 49) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_040;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_045;
            } else {
                crystalImage = R.drawable.summary_big_active_000;
            }
        } else if (progress > 49 && progress <= 54) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_050;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_050;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else if (progress > 54 && progress <= 59) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_050;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_055;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else if (progress > 59 && progress <= 64) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_060;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_060;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else if (progress > 64 && progress <= 69) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_060;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_065;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else if (progress > 69 && progress <= 74) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_070;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_070;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else if (progress > 74 && progress <= 79) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_070;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_075;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else if (progress > 79 && progress <= 84) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_080;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_080;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else if (progress > 84 && progress <= 89) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_080;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_085;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else if (progress > 89 && progress <= 94) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_090;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_090;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else if (progress > 94 && progress <= 99) {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_090;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_095;
            } else {
                crystalImage = R.drawable.summary_big_active_050;
            }
        } else {
            if (type == ProgressType.REGULAR) {
                crystalImage = R.drawable.summary_big_regular_100;
            } else if (type == ProgressType.DIET) {
                crystalImage = R.drawable.summary_big_diet_100;
            } else {
                crystalImage = R.drawable.summary_big_active_100;
            }
        }

        return crystalImage;
    }

    /**
     * Converts Calendar.DAY_OF_WEEK (Sunday = 1) into a Monday-first index from 1 to 7, where
     * Sunday becomes 7. It then counts how many grid rows the month needs. firstWeekDays is the
     * number of this month's days in the first row. Example: a 31-day month starting on Wednesday
     * gives DAY_OF_WEEK 4, then index 3. The first row holds 8 - 3 = 5 days, the remaining 26 days
     * fill 3 full rows plus a partial one, so the result is 5 rows.
     */
    private void setMaxWeekNumber() {
        // Calendar numbers Sunday as 1 and Monday as 2, so Sunday moves to the end of the week and
        // every other day shifts down by one.
        if (mFirstDayInMonth == Calendar.SUNDAY) {
            mFirstDayInMonth = 7;
        } else {
            mFirstDayInMonth -= 1;
        }
        int numberDays = mCurrentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstWeekDays = 8 - mFirstDayInMonth;
        mMaxWeeksNumberInMonth = (numberDays - firstWeekDays) / 7 + 1;
        // A partial last row adds one more; a 28-day month starting on Monday gives (28 - 7) / 7 +
        // 1 = 4 rows and no remainder.
        if ((numberDays - firstWeekDays) % 7 != 0)
            mMaxWeeksNumberInMonth += 1;
    }

    /**
     * The grid treats the weekday of the date held by mCurrentMonth as the weekday of the month's
     * first day.
     */
    private void setMonthProperties() {
        mMonthDays.clear();
        mPreviousMonth = (GregorianCalendar) mCurrentMonth.clone();
        mFirstDayInMonth = mCurrentMonth.get(Calendar.DAY_OF_WEEK);
        setMaxWeekNumber();
        // Called after setMaxWeekNumber, so mFirstDayInMonth is already the Monday-first index
        // used below.
        int previousMonthDays = getPreviousMonthDays();
        GregorianCalendar currentCal = (GregorianCalendar) mPreviousMonth.clone();
        // Sets the calendar one day before the first cell, because the loop adds a day before it
        // formats each cell. Example: index 3 (Wednesday) after a 30-day month sets day 30 - 2 =
        // 28, so the cells begin 29, 30 and then day 1 at position 2.
        currentCal.set(Calendar.DAY_OF_MONTH, (previousMonthDays - (mFirstDayInMonth - 1)));
        // fill cells
        int size = mMaxWeeksNumberInMonth * 7;
        for (int n = 0; n < size; n++) {
            currentCal.add(Calendar.DAY_OF_MONTH, 1);
            mMonthDays.add(mDateFormat.format(currentCal.getTime()));
        }
    }

    /**
     * Moves mPreviousMonth back one month and returns that month's length. In the first month it
     * moves back one year to the last month, day 1; otherwise only the month field changes.
     */
    private int getPreviousMonthDays() {
        if (mCurrentMonth.get(Calendar.MONTH) == mCurrentMonth
                .getActualMinimum(Calendar.MONTH)) {
            mPreviousMonth.set(mCurrentMonth.get(Calendar.YEAR) - 1,
                    mCurrentMonth.getActualMaximum(Calendar.MONTH), 1);
        } else {
            mPreviousMonth.set(Calendar.MONTH,
                    mCurrentMonth.get(Calendar.MONTH) - 1);
        }
        return mPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the first scenario flagged as default and also stores it on the activity; with no
     * such entry, or an empty list, it returns null and stores nothing.
     */
    private Scenario getDefaultScenario(ScenarioArray array) {
        for (Scenario scenario : array.getScenarios()) {
            if (scenario.isDefault()) {
                mActivity.setDefaultScenario(scenario);
                return scenario;
            }
        }
        return null;
    }

    /**
     * Fetches the scenario list, attaches the default one to the already parsed day (null when
     * none is flagged) and then opens the day's fragment. On either outcome it hides the dialog
     * that getDetails opened.
     */
    private void loadDefaultScenario(final CurrentDay day, final String date) {
        JsonRequest objectRequest = new JsonRequest(Request.Method.GET,
                "https://api.service.example/api/scenarios", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    ScenarioArray result = gson.fromJson(response.toString(), ScenarioArray.class);
                    // Because getDefaultScenario also stores the scenario on the activity, later
                    // days that lack a scenario skip this request in parseData.
                    day.setScenario(getDefaultScenario(result));
                    mActivity.setFragment(CalendarDayFragment.getInstance(day, date), true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    // A lost connection gets its own message; every other failure shows the
                    // generic error.
                    if (error instanceof NoConnectionError) {
                        mActivity.showToast(mActivity.getResources().getString(R.string.register_data_internet_failure));
                    } else {
                        mActivity.showToast(mActivity.getResources().getString(R.string.register_data_error_default));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the stored user token and the device time with every request, as
                // getDetails does too.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        // Adding request to request queue
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Parses a day's details on a background thread. When neither the day nor the activity has a
     * scenario, it hands the day to loadDefaultScenario and returns null, so onPostExecute does
     * nothing and that request later opens the fragment. Otherwise the parsed day is returned as
     * it is; in the case where only the activity has a default scenario, the day's scenario is
     * left null.
     */
    private void parseData(final JSONObject response, final String forDay) {

        AsyncTask<Void, Void, CurrentDay> loader = new AsyncTask<Void, Void, CurrentDay>() {

            @Override
            protected CurrentDay doInBackground(Void... voids) {
                CurrentDay result = null;
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                CurrentDayData currentDayData = gson.fromJson(response.toString(),
                        CurrentDayData.class);

                // Reads the activity's cached default scenario from the background thread.
                if (currentDayData.getCurrentDay().getScenario() == null
                        && mActivity.getDefaultScenario() == null) {
                    loadDefaultScenario(currentDayData.getCurrentDay(), forDay);
                } else {
                    result = currentDayData.getCurrentDay();
                }
                return result;
            }

            @Override
            protected void onPostExecute(CurrentDay result) {
                // A null result means loadDefaultScenario took over, so the dialog stays up until
                // its request finishes.
                if (result != null) {
                    mActivity.hideDialog();
                    mActivity.setFragment(CalendarDayFragment.getInstance(result, forDay), true);
                }
            }
        };
        loader.execute();
    }

    /**
     * Entry point for tapping a day other than today. The dialog is shown before the request is
     * queued, and each path that follows ends by hiding it: the error listener here, onPostExecute
     * in parseData, or the callbacks in loadDefaultScenario.
     */
    private void getDetails(final String forDay) {

        mActivity.showDialog(mActivity.getResources().getString(R.string.dashboard_progress));

        // The date is inserted into the path in the same "yyyy-MM-dd" form that the grid cells
        // use.
        JsonRequest objectRequest = new JsonRequest(Request.Method.GET,
                String.format("https://api.service.example/api/archives/details/%s", forDay), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (mActivity != null) {
                            // Parsing happens in parseData, off the UI thread, so the dialog stays
                            // visible until the result is shown.
                            parseData(response, forDay);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    if (error instanceof NoConnectionError) {
                        mActivity.showToast(mActivity.getResources().getString(R.string.register_data_internet_failure));
                    } else {
                        mActivity.showToast(mActivity.getResources().getString(R.string.register_data_error_default));

                        // The server's response body, when there is one, is written to the log
                        // only for non-connection errors.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        // Adding request to request queue
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

}
