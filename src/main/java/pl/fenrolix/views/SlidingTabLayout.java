/*
 * Tab row for a ViewPager. setViewPager creates one tab view per adapter page inside an inner
 * LinearLayout strip. A page-change listener then writes the pager's current page and scroll
 * fraction into that strip, and the strip draws the underline by blending between the current tab
 * and the next. setCustomTabView and setDistributeEvenly are read only while tabs are built, so
 * they must be called before setViewPager. When a page is selected, every tab's selected state is
 * updated and the row scrolls to centre the chosen tab.
 */
package pl.fenrolix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs titled by a ViewPager's page titles, with a line under the current tab that follows
 * the pager's scrolling. A tap on a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for the tab at a position.
     */
    public interface TabColorizer {
        /**
         * Called on every strip draw with the position the indicator starts from, including while
         * it is sliding towards the next tab.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Converted to pixels with the screen density in TabStrip; for example, 3 dp at density 2.0
     * gives a 6 px line.
     */
    private static final int INDICATOR_THICKNESS_DP = 3;
    private static final int DEFAULT_INDICATOR_COLOR = Color.DKGRAY;

    private final TabStrip mTabStrip;
    /**
     * A single instance, so the exact object added to one pager can later be removed from it in
     * setViewPager.
     */
    private final PageChangeListener mPageChangeListener = new PageChangeListener();

    /**
     * Zero means no custom layout; populateTabStrip then makes a plain centred TextView for each
     * tab.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroll view's width, so evenly distributed tabs with
        // weight 1 fill the whole row.
        setFillViewport(true);

        mTabStrip = new TabStrip(context);
        addView(mTabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Tabs are inflated from layoutResId; the page title goes into its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * True gives every tab the same width across the whole row.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mTabColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * Builds one tab per page of the pager's current adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs and the listener on any previous pager are dropped first, so switching pagers
        // leaves no stale tabs and no doubled callbacks.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            // Without an adapter no tabs are made, and this class registers no adapter observer,
            // so tabs appear only after a later setViewPager call.
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // Precondition: textViewId must name a TextView inside the inflated layout,
                // otherwise tabTitleView is null here.
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                tabTitleView = new TextView(getContext());
                tabTitleView.setGravity(Gravity.CENTER);
                tabView = tabTitleView;
            }
            tabTitleView.setText(adapter.getPageTitle(i));

            // Copied into a final local so that each click listener captures its own index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });

            // In even mode each tab gets width 0 and weight 1, so the strip splits its width
            // equally; for example, 3 tabs in a 360 px row get 120 px each. Otherwise each tab
            // wraps its title.
            LinearLayout.LayoutParams params = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTabStrip.addView(tabView, params);
            tabView.setSelected(i == mViewPager.getCurrentItem());
        }
        // Lets the first draw place the indicator under the pager's current page before any scroll
        // callback arrives.
        mTabStrip.mSelectedPosition = mViewPager.getCurrentItem();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left edge and the offset runs from 0 towards 1 on the
            // way to position + 1; for example, halfway from page 2 to page 3 gives 2 and 0.5.
            mTabStrip.mSelectedPosition = position;
            mTabStrip.mSelectionOffset = positionOffset;
            mTabStrip.invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            // getChildAt gives null for a position past the tab count, which the check skips. The
            // centring scroll below works like this: a tab with left 400 and width 100 in a 360 px
            // row scrolls to 400 - (360 - 100) / 2 = 270.
            View selectedTab = mTabStrip.getChildAt(position);
            if (selectedTab != null) {
                // keeps the selected tab in the middle of the visible row when the row scrolls
                smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
            }
        }

        /**
         * No action is needed here, because the indicator follows onPageScrolled alone.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Inner row of tab views that also paints the indicator; its selection fields are written by
     * the outer listener and read in onDraw.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorThickness;

        private TabColorizer mTabColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the indicator would never be
            // painted.
            setWillNotDraw(false);
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DP * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Covers a strip with no tabs yet, for example when there is no adapter, and a
            // position beyond the last tab.
            if (mSelectedPosition >= getChildCount()) {
                return;
            }

            View selectedTab = getChildAt(mSelectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();

            // While the pager moves towards the next page, the line slides towards the next tab.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View nextTab = getChildAt(mSelectedPosition + 1);
                // Linear blend. With an offset of 0.25, a current left of 0 and a next left of
                // 200, left becomes 0.25 * 200 + 0.75 * 0 = 50.
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
            }

            mIndicatorPaint.setColor(mTabColorizer != null
                    ? mTabColorizer.getIndicatorColor(mSelectedPosition) : DEFAULT_INDICATOR_COLOR);
            // A band of mIndicatorThickness pixels along the strip's bottom edge, spanning from
            // left to right.
            canvas.drawRect(left, getHeight() - mIndicatorThickness, right, getHeight(), mIndicatorPaint);
        }
    }
}
