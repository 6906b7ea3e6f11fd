/*
 * Hosts the profile screen: four tabs (info, weight, circumferences, skinfolds) in a ViewPager
 * with a sliding tab strip. When the guide_profile setting is empty, view creation launches the
 * profile guide activity and onStart resumes loading afterwards; otherwise loading starts at once.
 * Loading uses the user in AppCache if present. Otherwise it fetches the profile, parses it on a
 * background thread, caches it and saves fields to settings, then builds the tab fragments and the
 * adapter. The user lives in a static field that the cache read, the parse and the UserEvent
 * subscriber all write.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.GuideActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.events.UserEvent;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.model.User;
import pl.fenrolix.net.model.UserResponse;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.views.SlidingTabLayout;

import roboguice.inject.InjectView;

public class ProfileFragment extends RoboEventFragment
{

    @InjectView(R.id.view_pager)
    protected ViewPager mViewPager;

    @InjectView(R.id.sliding_tabs)
    private SlidingTabLayout mSlidingTabLayout;

    @InjectView(R.id.pbProfile)
    private ProgressBar mProgressBar;

    @InjectView(R.id.llContainer)
    private LinearLayout mLlContainer;

    /**
     * Created by setFragments from mUser and returned by PagerAdapter.getItem for positions 0 to
     * 3.
     */
    protected ProfileInfoFragment mInfoFragment;
    protected ProfileWeightFragment mWeightFragment;
    protected ProfileCircumferencesFragment mCircumferenceFragment;
    protected ProfileCreasesFragment mCreasesFragment;

    private MainActivity mActivity;

    private PagerAdapter mPagerAdapter;

    /**
     * Static, so it is shared by every instance and outlives this one. It is written by
     * loadFromCache, the background parse and onNewUser.
     */
    private static User mUser;

    /**
     * True from startGuide until the next onStart, which clears it and starts loading.
     */
    private boolean mIsGuide;

    private void setAdapters()
    {
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps up to two pages on each side of the current one alive. With four tabs, only the
        // far end from the first or last tab falls outside that range.
        mViewPager.setOffscreenPageLimit(2);

        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator_profile, android.R.id.text1);
        mSlidingTabLayout.setDistributeEvenly(false);
        mSlidingTabLayout.setViewPager(mViewPager);

        // The indicator is main_green for every tab position.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor(int position)
            {
                return getResources().getColor(R.color.main_green);
            }
        });

        mSlidingTabLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    private void setFragments()
    {
        // Without a user the tab fragment fields are left as they were.
        if (mUser != null)
        {
            mInfoFragment = ProfileInfoFragment.getInstance(mUser);
            mWeightFragment = ProfileWeightFragment.getInstance(mUser);
            mCircumferenceFragment = ProfileCircumferencesFragment.getInstance(mUser.isMale());
            mCreasesFragment = ProfileCreasesFragment.getInstance(mUser.isMale());
        }
    }

    /**
     * Cache path. It runs on the main thread and builds the fragments before the adapter so
     * getItem finds them, then swaps the progress bar for the content.
     */
    private void loadFromCache()
    {
        mUser = AppCache.getInstance().getUser();
        setFragments();
        setAdapters();
        mPagerAdapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.GONE);
        mLlContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Parsing and settings writes run in doInBackground, off the main thread. View work waits for
     * onPostExecute, which runs on the main thread.
     */
    private void loadData(final JSONObject response)
    {
        AsyncTask<Void, Void, Void > loader = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                UserResponse userResponse = gson.fromJson(response.toString(), UserResponse.class);
                // The user goes to the static field and to AppCache, so the next startFragment
                // takes the cache path.
                mUser = userResponse.getUserData().getUser();
                AppCache.getInstance().setUser(mUser);
                FenrolixApplication.saveToSettings("profile_user", mUser.getEmail());
                FenrolixApplication.saveToSettings("profile_name", mUser.getName());
                FenrolixApplication.saveToSettings("profile_is_male", mUser.isMale());
                FenrolixApplication.saveToSettings("first_run_app", mUser.getStartedDate());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Skipped if the fragment detached during parsing; the cache and settings are
                // still updated.
                if (mActivity != null)
                {
                    setFragments();
                    setAdapters();
                    mPagerAdapter.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.GONE);
                    mLlContainer.setVisibility(View.VISIBLE);
                }
            }
        };

        loader.execute();
    }

    private class PagerAdapter extends FragmentStatePagerAdapter
    {
        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Left empty, so fragment states the adapter saved are not read back and pages come from
         * getItem again.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Fragment getItem(int position) {
            Fragment tab;

            // getCount is fixed at 4, so the pager asks only for positions 0 to 3. The blank
            // fragment covers any other position.
            switch (position)
            {
                case 0:
                    tab = mInfoFragment;
                    break;
                case 1:
                    tab = mWeightFragment;
                    break;
                case 2:
                    tab = mCircumferenceFragment;
                    break;
                case 3:
                    tab = mCreasesFragment;
                    break;
                default:
                    tab = new Fragment();
                    break;
            }

            return tab;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getTabName(position);
        }
    }

    private String getTabName(int position)
    {
        String name =  "";

        // getResources needs an attached fragment, so a detached one gets an empty title.
        // Positions outside 0 to 3 also get an empty title.
        if (mActivity != null)
        {
            switch (position) {
                case 0:
                    name = getResources().getString(R.string.profile_tab_1);
                    break;
                case 1:
                    name = getResources().getString(R.string.profile_tab_2);
                    break;
                case 2:
                    name = getResources().getString(R.string.profile_tab_3);
                    break;
                case 3:
                    name = getResources().getString(R.string.profile_tab_4);
                    break;
            }
        }

        return name;
    }

    private void sendRequest()
    {
        // The content stays hidden until loadData's onPostExecute shows it. On error only the
        // progress bar is hidden.
        mProgressBar.setVisibility(View.VISIBLE);
        mLlContainer.setVisibility(View.GONE);

        JsonRequest objectRequest = new JsonRequest(Request.Method.GET, "https://api2.service.example/api/user/profile", null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                if (mActivity != null)
                {
                    loadData(response);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (mActivity != null)
                {
                    mProgressBar.setVisibility(View.GONE);

                    // NoConnectionError gets the internet message. Any other failure gets the
                    // generic message and logs the server body when there is one.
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    private void setToolbarTitle()
    {
        mActivity.setTitle(getResources().getString(R.string.profile_tab_label_title));
    }

    private void startFragment()
    {
        setToolbarTitle();

        // A cached user skips the network entirely.
        if (AppCache.getInstance().getUser() != null)
        {
            loadFromCache();
        }
        else
        {
            sendRequest();
        }
    }

    /**
     * The flag is set after launching the guide, so the next onStart runs startFragment.
     */
    private void startGuide()
    {
        Intent intent = new Intent(mActivity, GuideActivity.class);
        intent.putExtra("guide_type", GuideActivity.GuideType.PROFILE.getName());
        startActivity(intent);
        mIsGuide = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // An empty or missing guide_profile setting means the guide is shown; nothing in this
        // class writes that setting.
        if (TextUtils.isEmpty(FenrolixApplication.loadStringFromSettings("guide_profile")))
        {
            startGuide();
        }
        else
        {
            startFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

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

    @Subscribe
    public void onNewUser(UserEvent userEvent)
    {
        mUser = userEvent.getUser();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs startFragment once for each startGuide.
        if (mIsGuide)
        {
            mIsGuide = false;
            startFragment();
        }
    }
}
