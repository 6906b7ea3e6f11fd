/*
 * Shows four tappable rows for the dashboard, profile, shopping list and meal guides. Each row
 * gets its own listener from getListener, which captures one GuideActivity.GuideType and starts
 * GuideActivity with that type's name as an extra. Titles, fonts and listeners are applied in
 * onViewCreated, after the injected views exist. The host MainActivity is held between onAttach
 * and onDetach and is used both for the title and as the Intent context.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.fenrolix.R;
import pl.fenrolix.activities.GuideActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.fonts.RobotoMedium;

import roboguice.inject.InjectView;

/**
 * Simple fragment class for guide list.
 */
public class GuideListFragment extends RoboEventFragment {

    /**
     * Activity instance.
     */
    private MainActivity mActivity;

    /**
     * Dashboard layout.
     */
    @InjectView(R.id.llGuideListDashboard)
    private LinearLayout mLlDashboard;
    /**
     * Profile layout.
     */
    @InjectView(R.id.llGuideListProfile)
    private LinearLayout mLlProfile;
    /**
     * Shopping list layout.
     */
    @InjectView(R.id.llGuideListShoppingList)
    private LinearLayout mLlShoppingList;
    /**
     * Meal layout.
     */
    @InjectView(R.id.llGuideListMeal)
    private LinearLayout mLlMeal;

    /**
     * Dashboard title.
     */
    @InjectView(R.id.txtvGuideListDashboard)
    private TextView mTxtvDashboard;
    /**
     * Profile title.
     */
    @InjectView(R.id.txtvGuideListProfile)
    private TextView mTxtvProfile;
    /**
     * Shopping list title.
     */
    @InjectView(R.id.txtvGuideListShoppingList)
    private TextView mTxtvShoppingList;
    /**
     * Meal title.
     */
    @InjectView(R.id.txtvGuideListMeal)
    private TextView mTxtvMeal;

    /**
     * Returns OnClickListener for specified type.
     *
     * @param guideType Type of guide.
     * @return OnClickListener which open specified view.
     */
    private View.OnClickListener getListener(final GuideActivity.GuideType guideType) {
        // Each call returns a new listener bound to the given type, so the four rows share no
        // listener state.
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // mActivity is the Intent's context, so a click after detach would have no
                // activity to use.
                Intent intent = new Intent(mActivity, GuideActivity.class);
                // The receiving activity reads this string extra, keyed "guide_type", to choose
                // which guide to show.
                intent.putExtra("guide_type", guideType.getName());
                startActivity(intent);
            }
        };
    }

    /**
     * Sets fonts to TextViews.
     */
    private void setFonts() {
        mTxtvDashboard.setTypeface(RobotoMedium.getTypeface());
        mTxtvMeal.setTypeface(RobotoMedium.getTypeface());
        mTxtvProfile.setTypeface(RobotoMedium.getTypeface());
        mTxtvShoppingList.setTypeface(RobotoMedium.getTypeface());
    }

    /**
     * Sets onClickListeners to layouts.
     */
    private void setListeners() {
        // The rows map one-to-one to the four types: DASHBOARD, PROFILE, SHOPPING_LIST and MEAL.
        mLlDashboard.setOnClickListener(getListener(GuideActivity.GuideType.DASHBOARD));
        mLlProfile.setOnClickListener(getListener(GuideActivity.GuideType.PROFILE));
        mLlShoppingList.setOnClickListener(getListener(GuideActivity.GuideType.SHOPPING_LIST));
        mLlMeal.setOnClickListener(getListener(GuideActivity.GuideType.MEAL));
    }

    /**
     * Sets toolbar title.
     */
    private void setToolbarTitle() {
        // The title is set through the activity's own setTitle.
        mActivity.setTitle(getResources().getString(R.string.menu_guideline));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the injected layouts and TextViews are non-null; setToolbarTitle
        // also needs mActivity from attach.
        setToolbarTitle();
        setFonts();
        setListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host type leaves mActivity null.
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, mActivity is null until the fragment is attached again.
        mActivity = null;
    }

}
