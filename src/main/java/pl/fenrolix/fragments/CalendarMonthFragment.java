/*
 * Shows one month-view page: a grid of the days of a single archive month, faded in once its
 * adapter is ready. getInstance sets the month at once, for getName, and stores it in the
 * arguments; onCreate reads it back from there. onViewCreated starts a background task that
 * indexes the month's days by day of month, builds a CalendarDayAdapter from them, and attaches it
 * on the UI thread.
 */
package pl.fenrolix.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.adapters.CalendarDayAdapter;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.net.model.ArchiveDay;
import pl.fenrolix.net.model.ArchiveMonth;

import roboguice.inject.InjectView;

public class CalendarMonthFragment extends RoboEventFragment {
    /**
     * Arguments key for the serialized ArchiveMonth.
     */
    private static final String EXTRA_MONTH = "archive_month";
    private MainActivity mActivity;
    /**
     * First day of the shown month, with a 0-based month.
     */
    private GregorianCalendar mCurrentMonth;
    private String mName;
    private ArchiveMonth mArchiveMonth;
    /**
     * Archive days keyed by day of month; a later day with the same day number replaces the
     * earlier one.
     */
    private HashMap<Integer, ArchiveDay> mDays = new HashMap<>();

    @InjectView(R.id.gvCalendar)
    private GridView mGridView;

    /**
     * The grid is made transparent before loading and fades in over 800 ms once the adapter is
     * attached. Without a month no adapter is built and the grid stays transparent.
     */
    private void setAdapter() {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
            private CalendarDayAdapter mAdapter;

            @Override
            protected void onPreExecute() {
                mGridView.setAlpha(0.0f);
            }

            @Override
            protected Void doInBackground(Void... params) {
               if (mArchiveMonth != null) {
                   for (ArchiveDay archiveDay : mArchiveMonth.getDays()) {
                       mDays.put(archiveDay.getDayOfMonth(), archiveDay);
                   }
                   // The adapter receives the attached activity, the month's first day and the day
                   // map.
                   mAdapter = new CalendarDayAdapter(mActivity, mCurrentMonth, mDays);
               }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mAdapter != null) {
                    mGridView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(mGridView, "alpha", 0f, 1f);
                    alpha.setDuration(800L);
                    alpha.start();
                }

            }
        };
        loader.execute();
    }

    private void setCurrentMonth(ArchiveMonth am) {
        mArchiveMonth = am;

        // The stored 1-based month becomes Calendar's 0-based month on day 1; month 3 becomes
        // index 2.
        mCurrentMonth = new GregorianCalendar(mArchiveMonth.getYear(), mArchiveMonth.getMonth() - 1, 1);
        String[] months = FenrolixApplication.getAppContext().getResources().getStringArray(R.array.calendar_month);
        int month = mCurrentMonth.get(Calendar.MONTH);
        int year = mCurrentMonth.get(Calendar.YEAR);

        // The month index selects an entry of the calendar_month array, so index 2 gives the third
        // name followed by a space and the year.
        mName = months[month] + " " + year;
    }

    public String getName() {
        return mName;
    }

    /**
     * The month is set before the fragment is attached, so getName works as soon as the pager list
     * is built. It is also put in the arguments, so a fragment recreated by the system reads it
     * back in onCreate.
     */
    public static CalendarMonthFragment getInstance(ArchiveMonth am) {
        CalendarMonthFragment fragment = new CalendarMonthFragment();
        fragment.setCurrentMonth(am);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MONTH, am);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set by getInstance, so this rebuilds the same month and name after the
        // system recreates the fragment.
        setCurrentMonth((ArchiveMonth) getArguments().getSerializable(EXTRA_MONTH));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar_month, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter();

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
        mActivity = null;
    }

}
