/*
 * Shows an archive calendar that pages either month by month or year by year, using an archive
 * summary that is fetched over the network or taken from the application cache. onViewCreated
 * picks the source. getArchive sends the request, and parseData turns the response into a sorted
 * flat list of months plus one month list per year, caches both, and then calls setFragments to
 * build one child fragment per page. The adapter, the title, the arrows and the page listener all
 * read the shared mIsYearView flag together with the matching fragment list, so the flag and the
 * lists must agree before setAdapter runs. Toggling from the menu or from a CalendarEvent flips
 * the flag and rebuilds every page.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.events.CalendarEvent;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.model.ArchiveMonth;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.views.ScrollViewPager;

import roboguice.inject.InjectView;

public class CalendarFragment extends RoboEventFragment {
    /**
     * Bundle key for mIsYearView, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_YEAR_VIEW = "year_view";

    /**
     * Set only when attached to a MainActivity and cleared in onDetach; the network and background
     * callbacks check it for null before they touch the activity.
     */
    private MainActivity mActivity;

    @InjectView(R.id.viewPager)
    private ScrollViewPager mViewPager;

    @InjectView(R.id.txtvCalendarMonth)
    private TextView mTxtvMonth;

    @InjectView(R.id.imgvMonthNext)
    private ImageView mImgvNext;

    @InjectView(R.id.imgvMonthPrevious)
    private ImageView mImgvPrevious;

    @InjectView(R.id.llCalendarDays)
    private LinearLayout mLlDays;

    /**
     * Month-view pages, index-aligned with mMonths; replaced on every setFragments call.
     */
    private ArrayList<CalendarMonthFragment> mMonthFragments = new ArrayList<>();
    /**
     * Year-view pages, one per entry of mYears in the same order.
     */
    private ArrayList<CalendarYearFragment> mYearFragments = new ArrayList<>();

    /**
     * Month requested by a CalendarEvent; the next month-view build uses it to choose the opening
     * page and then clears it.
     */
    private CalendarEvent mCalendarEvent;

    /**
     * Every archive month of every year, sorted by parseData; this is the month-view page source.
     */
    private ArrayList<ArchiveMonth> mMonths = new ArrayList<>();
    /**
     * One month list per year key of the response, each list sorted, in the order the response
     * names its years.
     */
    private ArrayList<ArrayList<ArchiveMonth>> mYears = new ArrayList<>();
    private boolean mIsYearView;

    /**
     * Year view passes the page count as the start index; ViewPager clamps an index past the end
     * to the last page, so year view opens on the last year. Month view opens on the requested or
     * current month.
     */
    private void setFragments() {
        mYearFragments.clear();
        mMonthFragments.clear();

        if (mIsYearView) {
            for (ArrayList<ArchiveMonth> year : mYears) {
                mYearFragments.add(CalendarYearFragment.getInstance(year));
            }
            if (!mYearFragments.isEmpty()) {
                setAdapter(mYearFragments.size());
            }
        } else {
            // If no month matches, currentIndex stays 0 and the pager opens on the first month.
            int currentIndex = 0;
            int index = 0;
            Calendar cal = Calendar.getInstance();
            for (ArchiveMonth month : mMonths) {
                mMonthFragments.add(CalendarMonthFragment.getInstance(month));
                // A pending event takes priority, and while one is pending today's month is not
                // checked at all.
                if (mCalendarEvent != null) {
                    if (month.getMonth() == mCalendarEvent.getMonth() && month.getYear() == mCalendarEvent.getYear()) {
                        currentIndex = index;
                    }
                } else if (month.getYear() == cal.get(Calendar.YEAR) && month.getMonth() - 1 == cal.get(Calendar.MONTH)) {
                    currentIndex = index;
                }
                index++;
            }
            // Cleared after use, so a later return to month view opens on today's month again.
            mCalendarEvent = null;
            setAdapter(currentIndex);
        }
    }

    /**
     * A new adapter is built each time because the fragment lists have been replaced. The title
     * comes from the page the pager actually shows, then the arrows and the weekday header row are
     * updated for the active mode.
     */
    private void setAdapter(int currentIndex) {
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentIndex);

        if (mIsYearView) {
            if (!mYearFragments.isEmpty()) {
                // getCurrentItem is used rather than the passed index because the pager may have
                // clamped that index to the last page.
                mTxtvMonth.setText(mYearFragments.get(mViewPager.getCurrentItem()).getName());
            }
        } else {
            if (!mMonthFragments.isEmpty()) {
                mTxtvMonth.setText(mMonthFragments.get(mViewPager.getCurrentItem()).getName());
            }
        }
        setArrowsVisibility();
        if (mIsYearView) {
            mLlDays.setVisibility(View.GONE);
        } else {
            mLlDays.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag must flip first, because setFragments and the adapter read it.
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again so it can swap the menu items.
     */
    private void switchCalendar() {
        mIsYearView = !mIsYearView;
        setFragments();
        mActivity.invalidateOptionsMenu();
    }

    private void setListeners() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes the list for the active mode, which is the list the adapter
                // counted.
                if (mIsYearView) {
                    mTxtvMonth.setText(mYearFragments.get(position).getName());
                } else {
                    mTxtvMonth.setText(mMonthFragments.get(position).getName());
                }
                setArrowsVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The previous arrow is hidden on the first page and the next arrow on the last page of the
     * active list. INVISIBLE rather than GONE keeps the arrows' space in the layout.
     */
    private void setArrowsVisibility() {
        if (mViewPager.getCurrentItem() > 0) {
            mImgvPrevious.setVisibility(View.VISIBLE);
        } else {
            mImgvPrevious.setVisibility(View.INVISIBLE);
        }
        if (mIsYearView) {
            // With an empty list, size() - 1 is -1, so the next arrow is hidden.
            if (mViewPager.getCurrentItem() < mYearFragments.size() - 1) {
                mImgvNext.setVisibility(View.VISIBLE);
            } else {
                mImgvNext.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mViewPager.getCurrentItem() < mMonthFragments.size() - 1) {
                mImgvNext.setVisibility(View.VISIBLE);
            } else {
                mImgvNext.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setMonthArrows() {
        // The next arrow is turned half a turn so it points the opposite way to the previous
        // arrow.
        mImgvNext.setRotation(180.0f);
        mImgvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow is hidden at its end of the list, so these clicks normally stay in
                // range.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
        });

        mImgvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
        });
    }

    private void setFonts() {
        mTxtvMonth.setTypeface(RobotoMedium.getTypeface());

        // Only direct TextView children of the day header row get the light typeface.
        int childNumber = mLlDays.getChildCount();
        for (int i = 0; i < childNumber; i++) {
            View view = mLlDays.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(RobotoLight.getTypeface());
            }
        }
    }

    /**
     * The response holds a "data" object keyed by year, and each value is an object keyed by month
     * number. Each month value becomes an ArchiveMonth whose year and month come from the keys, so
     * the key pair "Y" and "3" yields month 3 of year Y.
     */
    private void parseData(JSONObject response) {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Both lists are emptied on the UI thread before the background step refills them,
                // so a repeated load does not append duplicates.
                mMonths.clear();
                mYears.clear();
            }

            @Override
            protected Void doInBackground(Void... params) {
                GsonBuilder builder = new GsonBuilder();
                builder.setPrettyPrinting();
                Gson gson = builder.create();

                try {
                    JSONObject data = response.getJSONObject("data");
                    // org.json's names() returns null for an empty object; empty data then builds
                    // nothing and leaves the cache unset.
                    if (data != null && data.names() != null) {
                        String year;
                        String month;
                        JSONObject months;
                        for (int i = 0; i < data.names().length(); i++) {
                            year = data.names().getString(i);
                            months = data.getJSONObject(year);
                            ArrayList<ArchiveMonth> yearMonths = new ArrayList<ArchiveMonth>();
                            for (int j = 0; j < months.names().length(); j++) {
                                month = months.names().getString(j);
                                // The month object is reserialized so Gson can map its fields;
                                // year and month are then set from the keys, not from the body.
                                ArchiveMonth m = gson.fromJson(months.get(month).toString(), ArchiveMonth.class);
                                m.setYear(Integer.parseInt(year));
                                m.setMonth(Integer.parseInt(month));
                                yearMonths.add(m);

                                mMonths.add(m);
                            }
                            mYears.add(yearMonths);
                        }

                        // Sorting uses ArchiveMonth's own ordering, so page order does not depend
                        // on the order in which the keys arrive.
                        Collections.sort(mMonths);
                        for (ArrayList<ArchiveMonth> yearMonths : mYears) {
                            Collections.sort(yearMonths);
                        }

                        // Once both lists are cached, a later view of this fragment builds its
                        // pages from the cache in onViewCreated and skips the request.
                        AppCache.getInstance().setMonths(mMonths);
                        AppCache.getInstance().setYears(mYears);
                    }
                } catch (JSONException e) {

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Pages are rebuilt only while the fragment is attached and the active mode has
                // data; the progress dialog is closed either way.
                if (mActivity != null && (mIsYearView && !mYears.isEmpty() || !mIsYearView && !mMonths.isEmpty())) {
                    setFragments();
                }
                if (mActivity != null) {
                    mActivity.hideDialog();
                }
            }

        };
        loader.execute();

    }

    /**
     * The progress dialog opened here is closed by the error listener, or by parseData's
     * onPostExecute after a response.
     */
    private void getArchive() {
        mActivity.showDialog(getResources().getString(R.string.dashboard_progress));

        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.GET, "https://api2.app.example/api/archives/summary", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    parseData(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();

                    // A missing connection gets its own message. Any other error gets the generic
                    // message, and the server's response body is logged when one is present.
                    if (error instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else {
                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));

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

        FenrolixApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Uses the cached lists directly and builds the pages at once, with no request and no dialog.
     */
    private void loadFromCache() {
        mYears = AppCache.getInstance().getYears();
        mMonths = AppCache.getInstance().getMonths();
        setFragments();
    }

    private void setToolbarTitle() {
        mActivity.setTitle(getResources().getString(R.string.menu_calendar));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar_pager_month, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle();
        // The cache is used only if both lists are present; otherwise the archive is fetched.
        if (AppCache.getInstance().getMonths() != null && AppCache.getInstance().getYears() != null) {
            loadFromCache();
        } else {
            getArchive();
        }
        // These run right after the load starts; when fetching, the pages appear later, once
        // parseData finishes.
        setMonthArrows();
        setFonts();
        setListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu provides the month/year toggle.
        setHasOptionsMenu(true);
        // A calendar recreated by the system opens in the view it was left in, which its restored
        // pages belong to.
        if (savedInstanceState != null) {
            mIsYearView = savedInstanceState.getBoolean(STATE_YEAR_VIEW);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_YEAR_VIEW, mIsYearView);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuDay = menu.findItem(R.id.action_day);
        MenuItem menuMonth = menu.findItem(R.id.action_month);
        // The visible item is the one that leads to the other mode: action_day shows in year view
        // and action_month in month view. Both call switchCalendar.
        menuDay.setVisible(mIsYearView);
        menuMonth.setVisible(!mIsYearView);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's menu inflater rather than the passed one.
        mActivity.getMenuInflater().inflate(R.menu.menu_calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_day || id == R.id.action_month) {
            switchCalendar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Serves the prebuilt fragments from the list for the active mode; FragmentStatePagerAdapter
     * removes off-screen pages and keeps their saved state.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (mIsYearView) {
                return mYearFragments.get(position);
            } else {
                return mMonthFragments.get(position);
            }
        }

        @Override
        public int getCount() {
            // The count follows the same flag as getItem, so both always index the same list.
            return mIsYearView ? mYearFragments.size() : mMonthFragments.size();
        }
    }

    /**
     * Stores the event and toggles the view. From year view this opens month view on the event's
     * month. From month view it switches to year view, and the event stays pending until the next
     * month-view build.
     */
    @Subscribe
    public void setMonth(CalendarEvent event) {
        mCalendarEvent = event;
        switchCalendar();
    }
}
