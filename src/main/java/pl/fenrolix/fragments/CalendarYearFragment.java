/*
 * Shows one year-view page: a grid of one year's archive months through CalendarMonthAdapter,
 * faded in once the adapter is attached. getInstance stores the month list on the instance, for
 * getName, and in the arguments; onCreate reads it back from there. onViewCreated starts a
 * background task that builds the adapter and attaches it on the UI thread.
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

import java.util.ArrayList;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.adapters.CalendarMonthAdapter;
import pl.fenrolix.net.model.ArchiveMonth;

import roboguice.inject.InjectView;

public class CalendarYearFragment extends RoboEventFragment {
    /**
     * Arguments key for the serialized month list.
     */
    private static final String EXTRA_MONTHS = "archive_months";
    private MainActivity mActivity;
    private String mName;
    /**
     * The months of one year, in the order the parent supplies, which parseData has sorted.
     */
    private ArrayList<ArchiveMonth> mMonths;

    @InjectView(R.id.gvCalendar)
    private GridView mGridView;

    /**
     * The grid is made transparent, the adapter is built off the UI thread, and then the adapter
     * is attached and the grid fades in over 400 ms.
     */
    private void setAdapter() {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
            private CalendarMonthAdapter mAdapter;

            @Override
            protected void onPreExecute() {
                mGridView.setAlpha(0.0f);
            }

            @Override
            protected Void doInBackground(Void... params) {
                mAdapter = new CalendarMonthAdapter(mActivity, mMonths);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mGridView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                ObjectAnimator alpha = ObjectAnimator.ofFloat(mGridView, "alpha", 0f, 1f);
                alpha.setDuration(400L);
                alpha.start();
            }
        };
        loader.execute();
    }

    private void setMonths(ArrayList<ArchiveMonth> months) {
        mMonths = months;
        // The title is a space followed by the year of the first month, so months of year Y give "
        // Y". An empty list leaves a single space.
        mName = " ";

        if (!mMonths.isEmpty()) {
            mName = mName + mMonths.get(0).getYear();
        }
    }

    public String getName() {
        return mName;
    }

    /**
     * The months are set before attachment so the parent can read getName while building its
     * pages. They are also put in the arguments, so a fragment recreated by the system reads them
     * back in onCreate.
     */
    public static CalendarYearFragment getInstance(ArrayList<ArchiveMonth> months) {
        CalendarYearFragment fragment = new CalendarYearFragment();
        fragment.setMonths(months);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MONTHS, months);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read back from the arguments set in getInstance, so a recreated page
        // rebuilds the same months and title.
        setMonths((ArrayList<ArchiveMonth>) getArguments().getSerializable(EXTRA_MONTHS));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar_year, container, false);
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
