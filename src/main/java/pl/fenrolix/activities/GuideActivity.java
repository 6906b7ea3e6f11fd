/*
 * Shows a swipeable walkthrough for one of four app sections, picked by the "guide_type" intent
 * extra. onCreate reads the type, fills three parallel lists (page fragments, background colors,
 * status bar colors) for that section and stores a true flag under a per-section settings key,
 * then wires the pager, buttons and page dots. While the user swipes, the page listener slides the
 * indicator view and blends the background and status bar colors between neighbouring pages. The
 * color lists must be as long as the fragment list, because color blending reads index position +
 * 1 for every page but the last.
 */
package pl.fenrolix.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fragments.GuideFragment;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Layout and the injected views below come from RoboGuice, so they are usable only after
 * super.onCreate has run; onCreate calls it before any setup for that reason.
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends RoboEventCompatActivity {
    @InjectView(R.id.rlContainer)
    private RelativeLayout mRlContainer;

    @InjectView(R.id.txtvGuideTitle)
    private TextView mTxtvTitle;

    @InjectView(R.id.pagerGuide)
    private ViewPager mViewPager;

    @InjectView(R.id.llGuideCircles)
    private LinearLayout mLlCircles;

    @InjectView(R.id.txtvGuideBack)
    private TextView mTxtvBack;

    @InjectView(R.id.txtvGuideNext)
    private TextView mTxtvNext;

    @InjectView(R.id.txtvGuideSkip)
    private TextView mTxtvSkip;

    /**
     * Moving dot slid across the row of circles in onPageScrolled to mark the current scroll
     * position.
     */
    @InjectView(R.id.viewIndicatorGuide)
    private View mVIndicator;

    /**
     * One background color per page, in page order; the STATUS variants below keep each page's hue
     * with lower channel values and are used for the status bar.
     */
    public final Color DASHBOARD_1 = new Color(116, 176, 67);
    public final Color DASHBOARD_2 = new Color(98, 176, 67);
    public final Color DASHBOARD_3 = new Color(80, 176, 67);
    public final Color DASHBOARD_4 = new Color(67, 176, 72);
    public final Color DASHBOARD_5 = new Color(67, 176, 90);

    public final Color DASHBOARD_STATUS_1 = new Color(104, 158, 60);
    public final Color DASHBOARD_STATUS_2 = new Color(88, 158, 60);
    public final Color DASHBOARD_STATUS_3 = new Color(72, 158, 51);
    public final Color DASHBOARD_STATUS_4 = new Color(60, 158, 65);
    public final Color DASHBOARD_STATUS_5 = new Color(60, 158, 82);

    public final Color PROFILE_1 = new Color(37, 154, 217);
    public final Color PROFILE_2 = new Color(37, 139, 217);
    public final Color PROFILE_3 = new Color(37, 124, 217);

    public final Color PROFILE_STATUS_1 = new Color(33, 138, 196);
    public final Color PROFILE_STATUS_2 = new Color(33, 125, 195);
    public final Color PROFILE_STATUS_3 = new Color(33, 111, 195);

    public final Color SHOPPING_LIST_1 = new Color(235, 104, 75);
    public final Color SHOPPING_LIST_2 = new Color(235, 88, 75);
    public final Color SHOPPING_LIST_3 = new Color(235, 76, 82);

    public final Color SHOPPING_LIST_STATUS_1 = new Color(211, 93, 67);
    public final Color SHOPPING_LIST_STATUS_2 = new Color(211, 79, 67);
    public final Color SHOPPING_LIST_STATUS_3 = new Color(211, 68, 74);

    public final Color MEAL_1 = new Color(253, 155, 10);
    public final Color MEAL_2 = new Color(252, 143, 10);
    public final Color MEAL_3 = new Color(252, 131, 10);

    public final Color MEAL_STATUS_1 = new Color(227, 139, 9);
    public final Color MEAL_STATUS_2 = new Color(226, 128, 9);
    public final Color MEAL_STATUS_3 = new Color(226, 118, 9);

    /**
     * Stays DASHBOARD when the intent carries no extras; setType overwrites it otherwise.
     */
    private GuideType mType = GuideType.DASHBOARD;

    /**
     * Index i in all three lists describes page i; they are filled once by setContent, which must
     * run before setListeners (reads mColors.get(0)) and setCircles (reads the page count).
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private ArrayList<Color> mColors = new ArrayList<>();
    private ArrayList<Color> mStatusBarColors = new ArrayList<>();

    private void setFonts() {
        mTxtvBack.setTypeface(RobotoMedium.getTypeface());
        mTxtvNext.setTypeface(RobotoMedium.getTypeface());
        mTxtvSkip.setTypeface(RobotoMedium.getTypeface());
    }

    /**
     * Adds one dot per page; removeAllViews first so a repeated call does not double the row.
     */
    private void setCircles() {
        mLlCircles.removeAllViews();

        for (int i = 0; i < mFragments.size(); i++) {
            mLlCircles.addView(getCircleView());
        }
    }

    /**
     * Five pages; settings key and title mark this as the dashboard guide.
     */
    private void setDashboardContent() {
        FenrolixApplication.saveToSettings("guide_dashboard", Boolean.TRUE.toString());

        mTxtvTitle.setText(getResources().getString(R.string.menu_dashboard));

        mColors.add(DASHBOARD_1);
        mColors.add(DASHBOARD_2);
        mColors.add(DASHBOARD_3);
        mColors.add(DASHBOARD_4);
        mColors.add(DASHBOARD_5);

        mStatusBarColors.add(DASHBOARD_STATUS_1);
        mStatusBarColors.add(DASHBOARD_STATUS_2);
        mStatusBarColors.add(DASHBOARD_STATUS_3);
        mStatusBarColors.add(DASHBOARD_STATUS_4);
        mStatusBarColors.add(DASHBOARD_STATUS_5);

        // Read once here, so the male/female wording of pages 3 to 5 is fixed for the life of this
        // screen.
        boolean isMale = FenrolixApplication.loadBooleanFromSettings("profile_is_male");

        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_plan_1, R.string.guide_dashboard_1_title,
                R.string.guide_dashboard_1_desc));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_plan_2, R.string.guide_dashboard_2_title,
                R.string.guide_dashboard_2_desc));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_plan_3, isMale ?
                R.string.guide_dashboard_3_title_male : R.string.guide_dashboard_3_title_female, R
                .string.guide_dashboard_3_desc));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_plan_4, isMale ?
                R.string.guide_dashboard_4_title_male : R.string.guide_dashboard_4_title_female, isMale ?
                R.string.guide_dashboard_4_desc_male : R.string.guide_dashboard_4_desc_female));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_plan_5, R.string.guide_dashboard_5_title,
                isMale ? R.string.guide_dashboard_5_desc_male : R.string.guide_dashboard_5_desc_female));
    }

    /**
     * Three pages each for profile, meal and shopping list, so each of those sections adds exactly
     * three colors of each kind to keep the lists in step.
     */
    private void setProfileContent() {
        FenrolixApplication.saveToSettings("guide_profile", Boolean.TRUE.toString());
        mTxtvTitle.setText(getResources().getString(R.string.menu_profile));

        mColors.add(PROFILE_1);
        mColors.add(PROFILE_2);
        mColors.add(PROFILE_3);

        mStatusBarColors.add(PROFILE_STATUS_1);
        mStatusBarColors.add(PROFILE_STATUS_2);
        mStatusBarColors.add(PROFILE_STATUS_3);

        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_profile_1, R.string.guide_profile_1_title,
                R.string.guide_profile_1_desc));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_profile_2, R.string.guide_profile_2_title,
                R.string.guide_profile_2_desc));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_profile_3, R.string.guide_profile_3_title,
                R.string.guide_profile_3_desc));
    }

    private void setMealContent() {
        FenrolixApplication.saveToSettings("guide_meal", Boolean.TRUE.toString());
        mTxtvTitle.setText(getResources().getString(R.string.guide_meal));

        mColors.add(MEAL_1);
        mColors.add(MEAL_2);
        mColors.add(MEAL_3);

        mStatusBarColors.add(MEAL_STATUS_1);
        mStatusBarColors.add(MEAL_STATUS_2);
        mStatusBarColors.add(MEAL_STATUS_3);

        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_meal_1, R.string.guide_meal_1_title,
                R.string.guide_meal_1_desc));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_meal_2, R.string.guide_meal_2_title,
                R.string.guide_meal_2_desc));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_meal_3, R.string.guide_meal_3_title,
                R.string.guide_meal_3_desc));
    }

    private void setShoppingListContent() {
        FenrolixApplication.saveToSettings("guide_shopping_list", Boolean.TRUE.toString());

        mTxtvTitle.setText(getResources().getString(R.string.menu_shopping_list));

        mColors.add(SHOPPING_LIST_1);
        mColors.add(SHOPPING_LIST_2);
        mColors.add(SHOPPING_LIST_3);

        mStatusBarColors.add(SHOPPING_LIST_STATUS_1);
        mStatusBarColors.add(SHOPPING_LIST_STATUS_2);
        mStatusBarColors.add(SHOPPING_LIST_STATUS_3);

        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_shoppinglist_1, R.string.guide_shopping_list_1_title,
                R.string.guide_shopping_list_1_desc));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_shoppinglist_2, R.string.guide_shopping_list_2_title,
                R.string.guide_shopping_list_2_desc));
        mFragments.add(GuideFragment.getInstance(R.drawable.walkthrough_shoppinglist_3, R.string.guide_shopping_list_3_title,
                R.string.guide_shopping_list_3_desc));
    }

    /**
     * Any type other than the first three falls through to the meal guide; setType only ever
     * yields the four enum values.
     */
    private void setContent() {
        if (mType == GuideType.DASHBOARD) {
            setDashboardContent();
        } else if (mType == GuideType.PROFILE) {
            setProfileContent();
        } else if (mType == GuideType.SHOPPING_LIST) {
            setShoppingListContent();
        } else {
            setMealContent();
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Linearly blends from page position's color toward page position + 1's by offset (0 to 1).
     * Example, dashboard, position 0, offset 0.5: red = 116 + (int)((98 - 116) * 0.5) = 116 - 9 =
     * 107, green = 176 + 0 = 176, blue = 67 + 0 = 67. The int cast truncates toward zero, so a
     * fractional step always lands on the color1 side.
     */
    private void setContainerColor(int position, float offset) {
        Window window = getWindow();

        int colorToSet;

        // The last page has no following color, so get(position + 1) would be out of range; that
        // case paints the final colors unblended instead.
        if (position != mFragments.size() - 1) {
            // setStatusBarColor exists only from Lollipop on, and it takes effect only while the
            // window draws system bar backgrounds and the status bar is not translucent, hence the
            // two flag changes on every scroll callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                Color color1 = mStatusBarColors.get(position);
                Color color2 = mStatusBarColors.get(position + 1);

                int redDifference = color2.r - color1.r;
                int greenDifference = color2.g - color1.g;
                int blueDifference = color2.b - color1.b;

                redDifference = (int) (redDifference * offset);
                greenDifference = (int) (greenDifference * offset);
                blueDifference = (int) (blueDifference * offset);

                int scaledRed = color1.r + redDifference;
                int scaledGreen = color1.g + greenDifference;
                int scaledBlue = color1.b + blueDifference;

                colorToSet = android.graphics.Color.rgb(scaledRed, scaledGreen, scaledBlue);

                window.setStatusBarColor(colorToSet);
            }

            Color color1 = mColors.get(position);
            Color color2 = mColors.get(position + 1);

            int redDifference = color2.r - color1.r;
            int greenDifference = color2.g - color1.g;
            int blueDifference = color2.b - color1.b;

            redDifference = (int) (redDifference * offset);
            greenDifference = (int) (greenDifference * offset);
            blueDifference = (int) (blueDifference * offset);

            int scaledRed = color1.r + redDifference;
            int scaledGreen = color1.g + greenDifference;
            int scaledBlue = color1.b + blueDifference;

            colorToSet = android.graphics.Color.rgb(scaledRed, scaledGreen, scaledBlue);

            mRlContainer.setBackgroundColor(colorToSet);
        } else {
            // Last page: use the final entries of each color list directly.
            Color color = mColors.get(mColors.size() - 1);
            mRlContainer.setBackgroundColor(android.graphics.Color.rgb(color.r, color.g, color.b));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                color = mStatusBarColors.get(mStatusBarColors.size() - 1);
                window.setStatusBarColor(android.graphics.Color.rgb(color.r, color.g, color.b));
            }
        }
    }

    /**
     * Attaches the adapter and page listener, sets initial button behaviour and paints the first
     * page's background; the status bar keeps its theme color until the first scroll callback.
     */
    private void setListeners() {
        // Pixel spacing between indicator steps; the circles use the same dimension as their size.
        final float padding = getResources().getDimensionPixelSize(R.dimen.padding_default);

        mViewPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                final float indicatorWidth = mVIndicator.getWidth();
                // Each page step moves the indicator by padding plus its own width; e.g. position
                // 1, offset 0.25, padding 16 px, width 16 px gives 1.25 * 32 = 40 px. With circles
                // of size padding and margins of half that on each side, one step equals one
                // circle's pitch when the indicator is as wide as a circle.
                float translation = (position + positionOffset) * (padding + indicatorWidth);
                mVIndicator.setTranslationX(translation);

                setContainerColor(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Next is relabelled and re-bound per page: on the last page it closes the
                // activity, elsewhere it advances one page.
                if (position == mFragments.size() - 1) {
                    mTxtvNext.setText(getResources().getString(R.string.guide_done));
                    mTxtvNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishActivity();
                        }
                    });
                } else {
                    mTxtvNext.setText(getResources().getString(R.string.guide_next));
                    mTxtvNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                        }
                    });
                }

                // Back is hidden on the first page since there is no earlier page.
                if (position == 0) {
                    mTxtvBack.setVisibility(View.INVISIBLE);
                } else {
                    mTxtvBack.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager does not report page 0 as selected when the adapter is set, so the first
        // page's button state is set here by hand.
        mTxtvBack.setVisibility(View.INVISIBLE);
        mTxtvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });

        // Initial Next behaviour; onPageSelected replaces this listener whenever the page changes.
        mTxtvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        mTxtvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Starting background before any scroll callback has run.
        Color color = mColors.get(0);
        mRlContainer.setBackgroundColor(android.graphics.Color.rgb(color.r, color.g, color.b));
    }

    /**
     * Builds one dot of padding_default size with half that as margin on every side, so
     * neighbouring dots sit one full size apart.
     */
    private View getCircleView() {
        final int size = (int) getResources().getDimension(R.dimen.padding_default);

        final View circle = new View(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = size / 2;
        params.topMargin = size / 2;
        params.rightMargin = size / 2;
        params.bottomMargin = size / 2;
        circle.setLayoutParams(params);

        circle.setBackgroundResource(R.drawable.circle_indicator_black);

        return circle;
    }

    private void setType() {
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // A missing "guide_type" value defaults to the dashboard name, and any
                // unrecognised string also ends in DASHBOARD.
                String type = bundle.getString("guide_type", GuideType.DASHBOARD.getName());

                if (type.equals(GuideType.MEAL.getName())) {
                    mType = GuideType.MEAL;
                } else if (type.equals(GuideType.PROFILE.getName())) {
                    mType = GuideType.PROFILE;
                } else if (type.equals(GuideType.SHOPPING_LIST.getName())) {
                    mType = GuideType.SHOPPING_LIST;
                } else {
                    mType = GuideType.DASHBOARD;
                }
            }
        }
    }

    /**
     * Order matters: the type must be known before content is built, and content must exist before
     * listeners read colors and the circles count pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setType();
        setFonts();
        setContent();
        setListeners();
        setCircles();
    }

    /**
     * Back key steps to the previous page and only closes the guide from the first page.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        } else {
            finishActivity();
        }
    }

    /**
     * Each constant's name string is what callers put in the "guide_type" extra and what setType
     * compares against.
     */
    public enum GuideType {
        DASHBOARD("dashboard"),
        PROFILE("profile"),
        SHOPPING_LIST("shopping_list"),
        MEAL("meal");

        private String mName;

        GuideType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * RGB triple with channels in 0..255, blended channel by channel in setContainerColor and
     * converted with android.graphics.Color.rgb.
     */
    private class Color {
        int r, g, b;

        Color(int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }
    }

    /**
     * Serves the prebuilt fragments by page index; getCount is the page count that the dot row and
     * the last-page checks also rely on.
     */
    class FragmentsAdapter extends FragmentStatePagerAdapter {
        public FragmentsAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
