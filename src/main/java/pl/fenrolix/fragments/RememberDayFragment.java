/*
 * Shows today's date with a timed entrance animation, then waits for a tap and leaves with a
 * staggered exit. After a 300 ms delay the date block grows and fades in. The top and bottom texts
 * then slide in, and 300 ms later the start text and image follow. mIsAnimated blocks taps until
 * the start text's slide ends. A tap then slides the five views out one by one, and the last one
 * finishes the host IntroActivity. Every delayed or animation callback checks mActivity, so
 * nothing runs once the fragment is detached.
 */
package pl.fenrolix.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import pl.fenrolix.R;
import pl.fenrolix.activities.IntroActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;

import roboguice.inject.InjectView;

public class RememberDayFragment extends RoboEventFragment {

    /**
     * Duration in milliseconds of the date block's scale-and-fade entrance.
     */
    private static final int ANIMATION_DURATION = 600;

    @InjectView(R.id.rlContainer)
    private RelativeLayout mRlContainer;
    @InjectView(R.id.llSaveDayImage)
    private LinearLayout mLlImage;
    @InjectView(R.id.llSaveDayDate)
    private LinearLayout mLlDate;
    @InjectView(R.id.txtvSaveDayDay)
    private TextView mTxtvDay;
    @InjectView(R.id.txtvSaveDayMonth)
    private TextView mTxtvMonth;
    @InjectView(R.id.txtvSaveDayYear)
    private TextView mTxtvYear;
    @InjectView(R.id.txtvSaveDayBottom)
    private TextView mTxtvBottom;
    @InjectView(R.id.txtvSaveDayTop)
    private TextView mTxtvTop;
    @InjectView(R.id.txtvSaveDayStart)
    private TextView mTxtvStart;

    private IntroActivity mActivity;
    /**
     * Posts all the delayed steps of the entrance and exit sequences.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts true so taps during the entrance are ignored; it is cleared only when the start text
     * finishes sliding in.
     */
    private boolean mIsAnimated = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remember_day, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
        clearGuideFlags();
        setFonts();
        setDate();
        // Waits 300 ms before the entrance starts; the step is skipped if the fragment has been
        // detached by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    animate();
                }
            }
        }, 300);
    }

    private void animate() {
        // The block starts invisible and at zero size, then animates alpha and both scales to 1
        // over ANIMATION_DURATION.
        mLlDate.setAlpha(0);
        mLlDate.setScaleX(0);
        mLlDate.setScaleY(0);

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f);
        ValueAnimator fenrolixAnimator = ObjectAnimator.ofPropertyValuesHolder(mLlDate, pvhAlpha, pvhScaleX, pvhScaleY);
        fenrolixAnimator.setDuration(ANIMATION_DURATION);
        fenrolixAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The text slide-ins start only after the date block has finished growing.
                if (mActivity != null) {
                    fadeIn();
                }
            }
        });
        fenrolixAnimator.start();
    }

    private void fadeIn() {
        mTxtvTop.setVisibility(View.VISIBLE);
        mTxtvBottom.setVisibility(View.VISIBLE);

        final Animation slideTop = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_top);
        // The delayed pair gets its own Animation instances instead of reusing the ones just
        // started on the top and bottom texts.
        final Animation slideTopOffset = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_top);
        mTxtvTop.startAnimation(slideTop);

        final Animation slideBottom = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_bottom);
        final Animation slideBottomOffset = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_bottom);

        // Only slideBottomOffset, which runs on mTxtvStart, clears the flag, so taps are accepted
        // only after that last entrance slide ends.
        slideBottomOffset.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimated = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTxtvBottom.startAnimation(slideBottom);

        // The start text and image become visible and slide in 300 ms after the first pair.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    mTxtvStart.setVisibility(View.VISIBLE);
                    mLlImage.setVisibility(View.VISIBLE);

                    mTxtvStart.startAnimation(slideBottomOffset);
                    mLlImage.startAnimation(slideTopOffset);
                }
            }
        }, 300);
    }

    /**
     * Starts slide_out_top on the view after time milliseconds. When the slide ends, it hides the
     * view and runs endRunnable if one is given.
     */
    private void animFadeOut(final View view, int time, final Runnable endRunnable) {
        final Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mActivity != null) {
                    // INVISIBLE keeps the view's layout space, so views still sliding out do not
                    // shift.
                    view.setVisibility(View.INVISIBLE);
                    if (endRunnable != null) {
                        endRunnable.run();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    view.startAnimation(slideOut);
                }
            }
        }, time);

    }

    /**
     * Exits are staggered 100 ms apart: start text at 100, bottom text at 200, date at 300, top
     * text at 400 and image at 500. All five use the same animation, so the image ends last, and
     * only its runnable finishes the activity.
     */
    private void fadeOut() {
        animFadeOut(mTxtvStart, 100, null);
        animFadeOut(mTxtvBottom, 200, null);
        animFadeOut(mLlDate, 300, null);
        animFadeOut(mTxtvTop, 400, null);
        animFadeOut(mLlImage, 500, new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    mActivity.finishActivity();
                }
            }
        });
    }


    private void setListeners() {
        mRlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps during the entrance and after the first accepted tap. The flag is
                // set again at once so a second tap cannot start another exit.
                if (!mIsAnimated) {
                    mIsAnimated = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                fadeOut();
                            }
                        }
                    }, 100);
                }
            }
        });
    }

    private void setFonts() {
        mTxtvStart.setTypeface(RobotoMedium.getTypeface());
        mTxtvTop.setTypeface(RobotoMedium.getTypeface());
        mTxtvDay.setTypeface(RobotoMedium.getTypeface());
        mTxtvMonth.setTypeface(RobotoMedium.getTypeface());
        mTxtvYear.setTypeface(RobotoMedium.getTypeface());
    }

    private String getDoubleInt(int number) {
        // Pads single digits to two characters: 7 gives "07", 12 gives "12".
        return number < 10 ? "0" + number : "" + number;
    }

    private void setDate() {
        Calendar calendar = Calendar.getInstance();
        // When the integer resource R.integer.live_chat_id equals 1, the day of the month goes to
        // mTxtvDay and the month to mTxtvMonth; otherwise the two are placed the other way round.
        boolean isDayOnFirstPosition = getResources().getInteger(R.integer.live_chat_id) == 1;
        mTxtvYear.setText("" + calendar.get(Calendar.YEAR));
        if (isDayOnFirstPosition) {
            mTxtvDay.setText(getDoubleInt(calendar.get(Calendar.DAY_OF_MONTH)));
            // Calendar.MONTH counts from zero, so March is 2 + 1, shown as "03".
            mTxtvMonth.setText(getDoubleInt(calendar.get(Calendar.MONTH) + 1));
        } else {
            mTxtvMonth.setText(getDoubleInt(calendar.get(Calendar.DAY_OF_MONTH)));
            mTxtvDay.setText(getDoubleInt(calendar.get(Calendar.MONTH) + 1));
        }
    }

    /**
     * Clears these four settings each time the view is created.
     */
    private void clearGuideFlags() {
        FenrolixApplication.clearSetting("guide_meal");
        FenrolixApplication.clearSetting("guide_profile");
        FenrolixApplication.clearSetting("guide_dashboard");
        FenrolixApplication.clearSetting("guide_shopping_list");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is unconditional, so the host must be an IntroActivity or attaching throws
        // ClassCastException.
        mActivity = (IntroActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null value marks the fragment as detached; every delayed or animation callback checks
        // it.
        mActivity = null;
    }
}
