/*
 * Shows one calendar day as a header of three progress crystals (diet, regular, active) above a
 * list of that day's scenario meals and its single workout. getInstance puts the CurrentDay and
 * the day string into the arguments, and onCreate reads them back. onViewCreated then sets the
 * title, locks the diet crystal on the FREE plan and builds the sorted list. After 200 ms it fills
 * the crystals to the day note's percentages. When filling ends, onCompletedRunnable either brings
 * the crystals back or fades them out and pops in one of two headers, with mIsAnimated keeping
 * these header animations from overlapping. The inner adapter draws each row from its meal or
 * workout status, and posts meal, crisis-meal or workout events on the application event bus when
 * a past entry is tapped.
 */
package pl.fenrolix.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.adapters.DashboardItem;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.events.CrisisMealEvent;
import pl.fenrolix.events.MealEvent;
import pl.fenrolix.events.WorkoutEvent;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.net.enums.DayNoteType;
import pl.fenrolix.net.enums.PaymentsType;
import pl.fenrolix.net.enums.ScenarioMealStatus;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.enums.WorkoutType;
import pl.fenrolix.net.model.CurrentDay;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.model.ScenarioMeal;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ImageUtils;
import pl.fenrolix.utils.ThumborUtils;
import pl.fenrolix.views.FillImageView;

import roboguice.inject.InjectView;

public class CalendarDayFragment extends RoboEventFragment {

    /**
     * Argument keys that getInstance writes and onCreate reads. Both sides must use the same key
     * for the day to survive fragment recreation.
     */
    private static final String EXTRA_CURRENT_DAY = "current_day";
    private static final String EXTRA_FOR_DAY = "for_day";

    @InjectView(R.id.imgvDashboardDietBg)
    private FillImageView mImgvDietBg;
    @InjectView(R.id.imgvDashboardRegularBg)
    private FillImageView mImgvRegularBg;
    @InjectView(R.id.imgvDashboardActiveBg)
    private FillImageView mImgvActiveBg;
    @InjectView(R.id.imgvDietLocked)
    private ImageView mImgvDietLocked;
    @InjectView(R.id.imgvDashboardDietTick)
    private ImageView mImgvDietTick;
    @InjectView(R.id.imgvDashboardRegularTick)
    private ImageView mImgvRegularTick;
    @InjectView(R.id.imgvDashboardActiveTick)
    private ImageView mImgvActiveTick;
    @InjectView(R.id.llDashboardFenrolix)
    private LinearLayout mLlFenrolix;
    @InjectView(R.id.llDashboardSaddie)
    private LinearLayout mLlSaddie;
    @InjectView(R.id.rlDashboardDietContainer)
    private RelativeLayout mRlDietContainer;
    @InjectView(R.id.rlDashboardRegularContainer)
    private RelativeLayout mRlRegularContainer;
    @InjectView(R.id.rlDashboardActiveContainer)
    private RelativeLayout mRlActiveContainer;
    @InjectView(R.id.lvDashboard)
    private ListView mListView;
    /**
     * Day string split on "-" by setToolbarTitle: part 0 is printed as is, part 1 is a 1-based
     * month index and part 2 is the day number.
     */
    private String mForDay;

    private CalendarListAdapter mListAdapter;
    private MainActivity mActivity;
    /**
     * Starts as NEUTRAL, so on the first pass through onCompletedRunnable a day whose note type is
     * also NEUTRAL leaves the header unchanged.
     */
    private DayNoteType mLastDayNoteType = DayNoteType.NEUTRAL;
    private DayNoteType mCurrentDayNoteType;
    /**
     * True while a header change is running. onCompletedRunnable sets it, and it is cleared by the
     * end listeners in showView and hideView, or at once when nothing needs to change.
     */
    private boolean mIsAnimated;
    private CurrentDay mCurrentDay;
    /**
     * One list instance is reused: addItemsToList clears and refills it, and the adapter gets this
     * same reference as its data.
     */
    private ArrayList<DashboardItem> mDashboardItems = new ArrayList<>();

    // Called once the crystals finish filling; switches the header to match the day note
    private Runnable onCompletedRunnable = new Runnable() {

        // Each of the three crystal animations is handed this runnable. The mIsAnimated check
        // makes any call that arrives while a header change is still running return without
        // effect.
        @Override
        public void run() {

            if (!mIsAnimated) {
                mIsAnimated = true;

                // A header change happens only when the note type differs from the last one.
                // Otherwise the flag is dropped again so that a later call can still act.
                if (mLastDayNoteType != null && mLastDayNoteType != mCurrentDayNoteType) {

                    // NEUTRAL brings the three crystals back. FENROLIX shows the happy header, and
                    // any other type shows the sad one.
                    if (mCurrentDayNoteType == DayNoteType.NEUTRAL) {
                        setCrystals();
                    } else if (mCurrentDayNoteType == DayNoteType.FENROLIX) {
                        setDay(true);
                    } else {
                        setDay(false);
                    }

                } else {
                    // Nothing was started, so no end listener will clear the flag; it is reset
                    // here instead.
                    mIsAnimated = false;
                }
            }
        }
    };

    /**
     * Builds one row per scenario meal plus one workout row, then sorts them with DashboardItem's
     * natural ordering. The offsets decide where the workout row lands among the meals. The
     * adapter is created here, so this must run before the adapter is set on mListView.
     */
    private void addItemsToList() {

        mDashboardItems.clear();

        // A day without a scenario takes the activity's default scenario. This depends on
        // mActivity having been set in onAttach.
        if(mCurrentDay.getScenario() == null) {
            mCurrentDay.setScenario(mActivity.getDefaultScenario());
        }

        for (ScenarioMeal meal : mCurrentDay.getScenario().getMeals()) {
            int offset;

            // A meal that was not eaten keeps its planned offset. Any eaten meal uses an offset
            // that DateUtils.getMealOffset derives from its recorded time, so the row shows when
            // it was actually eaten.
            if (meal.getMealStatus() == ScenarioMealStatus.NOT_EATEN) {
                offset = meal.getMealOffset();
            } else {
                offset = DateUtils.getMealOffset(meal.getTime());
            }

            DashboardItem item = new DashboardItem(offset, getResources().getString(meal.getMealName()), false);
            item.setMealStatus(meal.getMealStatus());
            item.setMealType(meal.getMealType());
            item.setMealLabel(meal.getMealLabel());
            item.setDescription(meal.getDescription());

            mDashboardItems.add(item);
        }

        // The workout row takes its offset from the scenario and its description from the workout
        // activity. The day must therefore carry a workout with an activity.
        DashboardItem item = new DashboardItem(mCurrentDay.getScenario().getWorkoutOffset(),
                getResources().getString(R.string.dashboard_workout), true);
        item.setWorkout(mCurrentDay.getWorkout());
        item.setDescription(mCurrentDay.getWorkout().getWorkoutActivity().getDescription());

        mDashboardItems.add(item);

        // Sorting happens before the adapter is built, so row positions follow the sorted order.
        Collections.sort(mDashboardItems);
        setAdapter();
    }

    // Left position of the view measured from the root view
    private int getRelativeLeft(View myView) {
        // Recursion stops at the child of the root view. Each level adds its own left edge, so a
        // view at left 10 inside a parent at 40 that sits directly in the root gives 50. getLeft
        // excludes translationX, so earlier translations do not change the result.
        if (myView.getParent() == myView.getRootView()) {
            return myView.getLeft();
        }
        else {
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }
    }

    private void setAdapter() {
        mListAdapter = new CalendarListAdapter(getActivity(), mDashboardItems, R.layout.list_item_dashboard_calendar);
    }

    /**
     * Fades out all three crystals over 800 ms while moving the regular and active containers
     * toward the diet container. When that set ends, the FENROLIX or the sad header is popped in.
     */
    private void setDay(final boolean isFenrolix) {

        // Layout distance from the regular container to the diet container. For example, diet at
        // 300 and regular at 100 give 200: regular shifts by +200 onto 300, and active shifts by
        // -200, so an active at 500 also ends at 300.
        final int difference = getRelativeLeft(mRlDietContainer) - getRelativeLeft(mRlRegularContainer);

        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofFloat("translationX", difference);
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofFloat("translationX", -difference);

        ValueAnimator translateRegular =
                ObjectAnimator.ofPropertyValuesHolder(mRlRegularContainer, pvhRight);
        ValueAnimator translateActive =
                ObjectAnimator.ofPropertyValuesHolder(mRlActiveContainer, pvhLeft);

        ObjectAnimator alphaRegular = ObjectAnimator.ofFloat(mRlRegularContainer, "alpha", 1f, 0f);
        ObjectAnimator alphaDiet = ObjectAnimator.ofFloat(mRlDietContainer, "alpha", 1f, 0f);
        ObjectAnimator alphaActive = ObjectAnimator.ofFloat(mRlActiveContainer, "alpha", 1f, 0f);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(translateActive, translateRegular, alphaActive, alphaDiet, alphaRegular);
        set.setDuration(800);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The header animation is created and started only after the crystals have faded.
                // Its end listener clears mIsAnimated.
                showView(isFenrolix ? mLlFenrolix : mLlSaddie).start();
            }
        });

        set.start();
    }

    /**
     * Reverses setDay. Both translations go back to 0 and all three crystals fade in over 800 ms,
     * but only after the header that is currently shown has shrunk away.
     */
    private void setCrystals() {

        // A single target value makes each animator start from the view's current translation,
        // which is whatever setDay left there.
        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofFloat("translationX", 0);
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofFloat("translationX", 0);

        ValueAnimator translateActive =
                ObjectAnimator.ofPropertyValuesHolder(mRlActiveContainer, pvhRight);
        ValueAnimator translateRegular =
                ObjectAnimator.ofPropertyValuesHolder(mRlRegularContainer, pvhLeft);

        ObjectAnimator alphaRegular = ObjectAnimator.ofFloat(mRlRegularContainer, "alpha", 0f, 1f);
        ObjectAnimator alphaDiet = ObjectAnimator.ofFloat(mRlDietContainer, "alpha", 0f, 1f);
        ObjectAnimator alphaActive = ObjectAnimator.ofFloat(mRlActiveContainer, "alpha", 0f, 1f);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(translateRegular, translateActive, alphaActive, alphaDiet, alphaRegular);
        set.setDuration(800);

        // The Fenrolix header is hidden if it is visible; otherwise the sad header is assumed to
        // be the one showing.
        ValueAnimator animator = hideView(mLlFenrolix.getVisibility() == View.VISIBLE ? mLlFenrolix : mLlSaddie);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                set.start();
            }
        });

        animator.start();
    }

    /**
     * Returns an animator that has not been started; the caller starts it. The view is first reset
     * to transparent and zero scale and then made visible, so it grows from nothing whatever state
     * it was in before.
     */
    private ValueAnimator showView(final View view) {

        view.setAlpha(0f);
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);

        view.setVisibility(View.VISIBLE);

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);

        final ValueAnimator fenrolixAnimator =
                ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha, pvhScaleX, pvhScaleY);
        fenrolixAnimator.setDuration(800);
        fenrolixAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimated = false;
            }
        });

        return fenrolixAnimator;
    }

    /**
     * Returns an unstarted animator that shrinks and fades the view with acceleration. It ends by
     * making the view INVISIBLE, so the view keeps its layout space, and by clearing mIsAnimated.
     */
    private ValueAnimator hideView(final View view) {

        view.setAlpha(1f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f);

        final ValueAnimator fenrolixAnimator =
                ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha, pvhScaleX, pvhScaleY);
        fenrolixAnimator.setInterpolator(new AccelerateInterpolator());
        fenrolixAnimator.setDuration(800);
        fenrolixAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                mIsAnimated = false;
            }
        });

        return fenrolixAnimator;
    }

    /**
     * Percentages come from the day note. When they already match the three crystals' current
     * progress, no fill animation would run, so the completion runnable is called directly to
     * still update the header.
     */
    private void animateCrystals(int dietPercentage, int regularPercentage, int activePercentage) {
        // The diet crystal stays locked on the FREE plan (setAppType); filling it would show it.
        if (mCurrentDay.getPremium().equals(PaymentsType.FREE.getName())) {
            dietPercentage = 0;
        }

        if (dietPercentage == mImgvDietBg.getProgress()
                && regularPercentage == mImgvRegularBg.getProgress()
                && activePercentage == mImgvActiveBg.getProgress()) {

            onCompletedRunnable.run();

        } else {

            // Each crystal gets its tick view and the same completion runnable.
            mImgvDietBg.animateView(dietPercentage, mImgvDietTick, onCompletedRunnable);
            mImgvRegularBg.animateView(regularPercentage, mImgvRegularTick, onCompletedRunnable);
            mImgvActiveBg.animateView(activePercentage, mImgvActiveTick, onCompletedRunnable);
        }
    }

    /**
     * With a day string whose parts are "…", "03" and "05", the title becomes "5 " + months[2] + "
     * " + part 0: parseInt drops the leading zero and the month index is shifted by one. The
     * string needs three dash-separated parts with numeric day and month, or parsing throws.
     */
    private void setToolbarTitle() {
        String[] dateArray = mForDay.split("-");
        String[] months = getResources().getStringArray(R.array.dashboard_month);
        String date = "";
        date += Integer.parseInt(dateArray[2]) + " ";
        date += months[Integer.parseInt(dateArray[1]) - 1] + " " + dateArray[0];
        mActivity.setTitle(date);
    }

    /**
     * The day and date are also put in the arguments, so a fragment recreated by the system reads
     * them back in onCreate.
     */
    public static CalendarDayFragment getInstance(CurrentDay currentDay, String forDay) {
        CalendarDayFragment fragment = new CalendarDayFragment();
        // The fields are filled directly as well, but onCreate overwrites them from the arguments
        // anyway.
        fragment.mCurrentDay = currentDay;
        fragment.mForDay = forDay;
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_CURRENT_DAY, currentDay);
        bundle.putString(EXTRA_FOR_DAY, forDay);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here, so the fragment has to be created through getInstance.
        mCurrentDay = (CurrentDay) getArguments().getSerializable(EXTRA_CURRENT_DAY);
        mForDay = getArguments().getString(EXTRA_FOR_DAY);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_calendar_day, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onAttach, so mActivity is set when the host is a MainActivity. setAppType has
        // to run before the crystals animate, because animateCrystals applies the same FREE check.
        setToolbarTitle();
        setAppType();

        // Read before the delayed fill starts, because onCompletedRunnable compares against it.
        mCurrentDayNoteType = mCurrentDay.getDayNote().getType();

        addItemsToList();
        // mListAdapter exists only after addItemsToList has run.
        mListView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();

        // The Handler is created on the main thread, so the delayed fill runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fragment may be detached during the 200 ms delay. onDetach nulls mActivity,
                // and the fill is skipped then.
                if(mActivity != null) {
                    animateCrystals(mCurrentDay.getDayNote().getDietPercent(),
                            mCurrentDay.getDayNote().getRegularPercent(),
                            mCurrentDay.getDayNote().getActivityPercent());
                }
            }
        }, 200);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a MainActivity host is kept. Any other host leaves mActivity null, which disables
        // the delayed crystal fill and the default-scenario fallback.
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Compares the day's premium string with the name of the FREE plan; getPremium must not be
     * null. On FREE the diet crystal and its tick become INVISIBLE, keeping their space, and the
     * lock shows. Otherwise the lock is GONE.
     */
    private void setAppType() {

        if(mCurrentDay.getPremium().equals(PaymentsType.FREE.getName())) {
            mImgvDietBg.setVisibility(View.INVISIBLE);
            mImgvDietTick.setVisibility(View.INVISIBLE);
            mImgvDietLocked.setVisibility(View.VISIBLE);
        } else {
            mImgvDietLocked.setVisibility(View.GONE);
            mImgvDietBg.setVisibility(View.VISIBLE);
            mImgvDietTick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-static inner class, so it reads the fragment's mCurrentDay and resources while binding
     * rows.
     */
    class CalendarListAdapter extends ArrayAdapter<DashboardItem> {
        private final Context mContext;
        private final int mLayout;
        /**
         * The same list as mDashboardItems, indexed by row position in getView.
         */
        private final List<DashboardItem> mData;

        /**
         * Child views of one row, found once on inflation and kept in the row's tag so recycled
         * rows skip findViewById.
         */
        private class ViewHolder {
            public TextView mTxtvName;
            public TextView mTxtvTime;
            public TextView mTxtvTest;
            public ImageView mImgvDiet;
            public ImageView mImgvRegular;
            public ImageView mImgvActive;
            public ImageView mImgvMeal;
            public RelativeLayout mRlTitle;
            public RelativeLayout mRlPast;
            public RelativeLayout mRlPastInfo;
            public RelativeLayout mRlPastMeal;
            public LinearLayout mLlOther;
            public LinearLayout mLlContainer;
            public TextView mTxtvMealName;
            public TextView mTxtvMealInfo;
            public TextView mTxtvPastTitle;
        }

        public CalendarListAdapter(final Context context, final List<DashboardItem> data, final int layout) {
            super(context, layout, data);
            this.mContext = context;
            this.mData = data;
            this.mLayout = layout;
        }

        /**
         * The diet image follows the kind of meal eaten (crisis, Fenrolix or other), and the
         * regular image follows whether it was on time. Any other status, including NOT_EATEN,
         * shows the failed drawable on both.
         */
        private void setMealCrystals(final ImageView diet, final ImageView regular, final ScenarioMealStatus mealStatus) {

            if(mealStatus == ScenarioMealStatus.EATEN_CRISIS_MEAL_NOT_ON_TIME) {
                diet.setImageResource(R.drawable.task_diet_crisis);
                regular.setImageResource(R.drawable.task_diet_failed);

            } else if(mealStatus == ScenarioMealStatus.EATEN_CRISIS_MEAL_ON_TIME) {
                diet.setImageResource(R.drawable.task_diet_crisis);
                regular.setImageResource(R.drawable.task_regular_done);

            } else if(mealStatus == ScenarioMealStatus.EATEN_FENROLIX_MEAL_NOT_ON_TIME) {
                diet.setImageResource(R.drawable.task_diet_done);
                regular.setImageResource(R.drawable.task_diet_failed);

            } else if(mealStatus == ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME) {
                diet.setImageResource(R.drawable.task_diet_done);
                regular.setImageResource(R.drawable.task_regular_done);

            } else if(mealStatus == ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME) {
                diet.setImageResource(R.drawable.task_diet_other);
                regular.setImageResource(R.drawable.task_diet_failed);

            } else if(mealStatus == ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME) {
                diet.setImageResource(R.drawable.task_diet_other);
                regular.setImageResource(R.drawable.task_regular_done);

            } else {
                diet.setImageResource(R.drawable.task_diet_failed);
                regular.setImageResource(R.drawable.task_diet_failed);
            }
        }

        /**
         * A workout row shows only the active crystal: done when the workout is COMPLETED, failed
         * otherwise. Meal rows show the diet and regular crystals instead.
         */
        private void setCrystals(final ViewHolder viewHolder, final DashboardItem item) {
            if (item.isWorkout()) {

                viewHolder.mImgvDiet.setVisibility(View.INVISIBLE);
                viewHolder.mImgvRegular.setVisibility(View.INVISIBLE);
                viewHolder.mImgvActive.setVisibility(View.VISIBLE);

                viewHolder.mImgvActive.setImageResource(item.getWorkout().getStatus() == WorkoutType.COMPLETED
                        ? R.drawable.task_active_done
                        : R.drawable.task_active_failed);

            } else {

                viewHolder.mImgvDiet.setVisibility(View.VISIBLE);
                viewHolder.mImgvRegular.setVisibility(View.VISIBLE);
                viewHolder.mImgvActive.setVisibility(View.INVISIBLE);

                setMealCrystals(viewHolder.mImgvDiet, viewHolder.mImgvRegular, item.getMealStatus());
            }
        }

        /**
         * Every row gets the selected background and a visible past section. Because rows are
         * recycled, each branch sets the visibility of all three sub-sections so nothing carries
         * over from the previous row.
         */
        private void setItemType(final ViewHolder holder, final DashboardItem item) {

            holder.mLlContainer.setBackgroundColor(getResources().getColor(R.color.dashboard_item_bg_selected));
            holder.mRlPast.setVisibility(View.VISIBLE);

            // A meal that was not eaten shows only a red "not eaten" title.
            if (item.getMealStatus() == ScenarioMealStatus.NOT_EATEN) {
                holder.mRlPastInfo.setVisibility(View.VISIBLE);
                holder.mRlPastMeal.setVisibility(View.GONE);
                holder.mLlOther.setVisibility(View.GONE);

                holder.mTxtvPastTitle.setText(getResources().getString(R.string.dashboard_not_eaten));
                holder.mTxtvPastTitle.setTextColor(getResources().getColor(R.color.summary_red));

            } else if(item.getMealStatus() == ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME
                    || item.getMealStatus() == ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME) {

                holder.mRlPastInfo.setVisibility(View.VISIBLE);
                holder.mLlOther.setVisibility(View.VISIBLE);
                holder.mRlPastMeal.setVisibility(View.GONE);

                // The description is written only when the first child of the "other" layout is a
                // TextView.
                if(holder.mLlOther.getChildAt(0) != null && holder.mLlOther.getChildAt(0) instanceof TextView) {
                    ((TextView) holder.mLlOther.getChildAt(0)).setText(item.getDescription());
                    ((TextView) holder.mLlOther.getChildAt(0)).setTypeface(RobotoLight.getTypeface());
                }

                holder.mTxtvPastTitle.setText(getResources().getString(R.string.dashboard_meal_other));
                holder.mTxtvPastTitle.setTextColor(getResources().getColor(R.color.intro_text_grey));
            } else {

                // Eaten crisis and Fenrolix meals come here, as does any row whose status matches
                // neither check above.
                displayPastItem(holder, item);
            }
        }

        /**
         * Shows the eaten meal or completed workout with its name, image and info line, and makes
         * the block tappable. A workout that was not completed switches back to the red info title
         * instead.
         */
        private void displayPastItem(final ViewHolder holder, final DashboardItem item) {

            holder.mRlPastInfo.setVisibility(View.GONE);
            holder.mLlOther.setVisibility(View.GONE);
            holder.mRlPastMeal.setVisibility(View.VISIBLE);
            holder.mTxtvMealInfo.setTypeface(RobotoRegular.getTypeface());

            if (item.isWorkout()) {

                if(item.getWorkout().getStatus() == WorkoutType.COMPLETED) {

                    holder.mTxtvMealInfo.setText(item.getDescription());
                    holder.mTxtvMealInfo.setTextColor(getResources().getColor(R.color.intro_text_grey));
                    holder.mTxtvMealName.setTextColor(getResources().getColor(R.color.intro_text_grey));
                    holder.mTxtvMealName.setText(item.getWorkout().getWorkoutActivity().getName());


                    // Rows without an image URL get the activity placeholder directly. loadImage
                    // uses the same placeholder while the picture loads.
                    if(item.getWorkout().getWorkoutActivity().getImage() != null
                            && !TextUtils.isEmpty(item.getWorkout().getWorkoutActivity().getImage())) {
                        loadImage(holder.mImgvMeal, ThumborUtils.getSmallImage(item.getWorkout().getWorkoutActivity().getImage()), true);
                    } else {
                        holder.mImgvMeal.setImageResource(R.drawable.placeholder_activity);
                    }


                    // Tapping a completed workout posts a WorkoutEvent with its activity and name.
                    holder.mRlPastMeal.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            FenrolixApplication.getEventBus().post(new WorkoutEvent(item.getWorkout().getWorkoutActivity(),
                                    item.getWorkout().getWorkoutActivity().getName()));
                        }
                    });
                } else {

                    holder.mRlPastInfo.setVisibility(View.VISIBLE);
                    holder.mRlPastMeal.setVisibility(View.GONE);
                    holder.mLlOther.setVisibility(View.GONE);

                    holder.mTxtvPastTitle.setText(getResources().getString(R.string.dashboard_not_completed));
                    holder.mTxtvPastTitle.setTextColor(getResources().getColor(R.color.summary_red));
                }
            } else {

                Meal meal;
                boolean isCrisis = false;

                // A Fenrolix meal is looked up by the row's meal type. Every other status shown
                // here uses the day's crisis meal, with the name in red.
                if (item.getMealStatus() == ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME
                        || item.getMealStatus() == ScenarioMealStatus.EATEN_FENROLIX_MEAL_NOT_ON_TIME) {

                    holder.mTxtvMealInfo.setTextColor(getResources().getColor(R.color.intro_text_grey));
                    holder.mTxtvMealName.setTextColor(getResources().getColor(R.color.intro_text_grey));
                    meal = mCurrentDay.getMeals().getMeal(item.getMealType());
                } else {
                    holder.mTxtvMealName.setTextColor(getResources().getColor(R.color.summary_red));
                    meal = mCurrentDay.getMeals().getMeal(ScenarioMealType.CRISIS_MEAL);
                    isCrisis = true;
                }

                holder.mTxtvMealName.setText(getWithUpperFirstLetter(meal.getName()));

                if(meal.getImageUrl() != null && !TextUtils.isEmpty(meal.getImageUrl())) {
                    loadImage(holder.mImgvMeal, ThumborUtils.getSmallImage(meal.getImageUrl()), false);
                } else {
                    holder.mImgvMeal.setImageResource(R.drawable.placeholder_meal);
                }


                // The info line is the crisis or recommended text formatted with the rounded kcal,
                // then the kcal label. When the meal has recipes, it adds ", " plus the first
                // recipe's total time and the minutes label. For example, 412.6 kcal and 25
                // minutes give the count 413 and 25.
                holder.mTxtvMealInfo.setText(
                        getResources().getString(isCrisis ? R.string.dashboard_meal_crisis
                                        : R.string.dashboard_meal_recommended,
                                Math.round(meal.getKcal())) + " "
                                + getResources().getString(R.string.dashboard_kcal)

                                + (meal.getRecipes() == null || meal.getRecipes().length == 0 ? "" :
                                ", " + meal.getRecipes()[0].getTotalTime() + " "
                                        + getResources().getString(R.string.dashboard_minutes))
                );

                // The click listener captures final copies, because isCrisis is reassigned after
                // it is declared.
                final boolean finalIsCrisis = isCrisis;
                final Meal finalMeal = meal;
                holder.mRlPastMeal.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A normal meal event also carries the row's meal type name and label
                        // name. A crisis meal sends only the meal and its name.
                        if (!finalIsCrisis) {
                            FenrolixApplication.getEventBus().post(new MealEvent(finalMeal,
                                    finalMeal.getName(),
                                    item.getMealType().getName(),
                                    item.getMealLabel().getName()));
                        } else {
                            FenrolixApplication.getEventBus().post(new CrisisMealEvent(finalMeal, finalMeal.getName()));
                        }
                    }
                });
            }
        }

        /**
         * The placeholder shown while loading depends on whether the row is a workout.
         */
        private void loadImage(ImageView imageView, String url, boolean isWorkout) {
            ImageUtils.loadSmallByPicasso(url
                    , isWorkout ? R.drawable.placeholder_activity : R.drawable.placeholder_meal, imageView);
        }

        /**
         * Upper-cases only the first character using the default locale, so "soup" becomes "Soup".
         * Null and one-character names are returned as they are.
         */
        private String getWithUpperFirstLetter(String name) {
            if(name != null && name.length() > 1) {
                return name.substring(0,1).toUpperCase() + name.substring(1);
            } else {
                return name;
            }
        }

        /**
         * Inflates a row and caches its holder only when no recycled view is given. Every field is
         * then bound again for the item at this position.
         */
        @Override
        public View getView(final int position, View view, final ViewGroup viewGroup) {
            final ViewHolder viewHolder;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(mLayout, viewGroup, false);

                viewHolder = new ViewHolder();

                viewHolder.mTxtvName = (TextView) view.findViewById(R.id.txtvDashboardItemName);
                viewHolder.mTxtvTime = (TextView) view.findViewById(R.id.txtvDashboardItemTime);
                viewHolder.mImgvDiet = (ImageView) view.findViewById(R.id.imgvDashboardItemDiet);
                viewHolder.mImgvRegular = (ImageView) view.findViewById(R.id.imgvDashboardItemRegular);
                viewHolder.mImgvActive = (ImageView) view.findViewById(R.id.imgvDashboardItemActive);
                viewHolder.mRlTitle = (RelativeLayout) view.findViewById(R.id.rlDashboardItemTitle);
                viewHolder.mLlContainer = (LinearLayout) view.findViewById(R.id.llContainer);
                viewHolder.mRlPast = (RelativeLayout) view.findViewById(R.id.rlDashboardItemPast);
                viewHolder.mRlPastInfo = (RelativeLayout) view.findViewById(R.id.rlDashboardItemPastInfo);
                viewHolder.mTxtvPastTitle = (TextView) view.findViewById(R.id.txtvDashboardItemPastTitle);
                viewHolder.mLlOther = (LinearLayout) view.findViewById(R.id.llDashboardItemOther);
                viewHolder.mRlPastMeal = (RelativeLayout) view.findViewById(R.id.rlDashboardItemPastMeal);
                viewHolder.mTxtvMealName = (TextView) view.findViewById(R.id.txtvDashboardItemPastMealName);
                viewHolder.mTxtvMealInfo = (TextView) view.findViewById(R.id.txtvDashboardItemPastMealInfo);
                viewHolder.mTxtvTest = (TextView) view.findViewById(R.id.txtvDashboardItemTest);
                viewHolder.mImgvMeal = (ImageView) view.findViewById(R.id.imgvDashboardItem);

                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final DashboardItem item = mData.get(position);

            // The time text is computed by DateUtils from the row offset, whether the day falls on
            // a weekend and the day's wake-up time, and written straight into the time view.
            DateUtils.setTimeWithOffset(item.getOffset(), DateUtils.isWeekend(mCurrentDay.getForDay())
                    , mCurrentDay.getWakeUpTime(), true, viewHolder.mTxtvTime, false);
            viewHolder.mTxtvName.setText(item.getName());
            // Clears any selected state left on a recycled row.
            viewHolder.mRlTitle.setSelected(false);
            viewHolder.mTxtvName.setTypeface(RobotoRegular.getTypeface());

            // The system 12/24-hour setting is read on each bind, so the time-format hint follows
            // the device setting.
            boolean is24Hour = DateFormat.is24HourFormat(FenrolixApplication.getAppContext());
            viewHolder.mTxtvTest.setText(getResources().getString(is24Hour ? R.string.dashboard_time_test_24 : R.string.dashboard_time_test_12));

            // The crystals are set first, then setItemType fills the past section for the same
            // item.
            setCrystals(viewHolder, item);
            setItemType(viewHolder, item);


            return view;
        }
    }

}
