package pl.fenrolix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import pl.fenrolix.R;
import pl.fenrolix.fragments.HelpCrystalsFragment;
import pl.fenrolix.fragments.HelpMealsExercisesFragment;
import pl.fenrolix.views.SlidingTabLayout;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Help in two tabs: the day crystals, and meals and exercises.
 */
@ContentView(R.layout.activity_tabs)
public class HelpActivity extends RoboEventToolbarActivity {

    @InjectView(R.id.sliding_tabs)
    private SlidingTabLayout mSlidingTabLayout;

    @InjectView(R.id.view_pager)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.help_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));

        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator_profile, android.R.id.text1);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.main_green);
            }
        });
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class HelpPagerAdapter extends FragmentPagerAdapter {
        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new HelpCrystalsFragment() : new HelpMealsExercisesFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(position == 0 ? R.string.help_tab_crystals : R.string.help_tab_meals_exercises);
        }
    }
}
