/*
 * An image view that rises from below its own bottom edge to show a fill level from 0 to 100, then
 * shows or hides a separate tick view. The first layout records the bottom and height and hides
 * the view. animateView then moves it by vertical translation over 800 ms and stores the height it
 * reached. When that ends, animateTick fades and scales the tick in when the fill is full, or out
 * when it is not, and then runs the callback. mIsAnimated rejects new requests until that callback
 * point.
 */
package pl.fenrolix.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.google.common.base.Preconditions;

public class FillImageView extends ImageView {

	/**
	 * Set by the first layout pass, so hiding the view and the super.onLayout call happen only
	 * once.
	 */
	private boolean mWasSet;
	private int mBottom;
	private int mMaxHeight;
	private int mCurrentHeight;
	private int mProgress;
	private boolean mIsAnimated;

	public FillImageView(Context context) {
		super(context);
	}

	public FillImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FillImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Bottom and height are refreshed on every layout even though super.onLayout runs only the
		// first time.
		mBottom = bottom;
		mMaxHeight = bottom - top;
		if (!mWasSet) {
			mWasSet = true;
			setVisibility(View.INVISIBLE);
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mIsAnimated) {
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void animateView(final int progress, @NonNull final View tick, final Runnable onCompleted) {
		Preconditions.checkArgument(progress >= 0, "progress must be not less than 0");
		Preconditions.checkArgument(progress <= 100, "progress must be not greater than 100");
		// A call made while an earlier animation or its tick step is still running, or one asking
		// for the current progress, is ignored, and its onCompleted is never run.
		if (!mIsAnimated && progress != mProgress) {
			mIsAnimated = true;
			mProgress = progress;
			if (getVisibility() == INVISIBLE) {
				// On first show the view starts shifted down by mBottom so that it rises into
				// view.
				setTranslationY(mBottom);
				setVisibility(VISIBLE);
			}
			// Target height in pixels: progress 40 in a 200 px view gives 80. The animator covers
			// only the difference from the current height, which is negative when the level falls.
			final int height = (int) ((progress / 100F) * mMaxHeight);
			int difference = height - mCurrentHeight;
			ValueAnimator animator = ObjectAnimator.ofInt(0, difference);
			animator.setDuration(800);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The offset is mBottom minus the height filled so far. With mBottom 200,
					// current height 80 and animated delta 20, the translation is 100.
					setTranslationY(mBottom - mCurrentHeight - (int) animation.getAnimatedValue());
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// mCurrentHeight changes only here, so during the run the update listener adds
					// the delta to the old height.
					mCurrentHeight = height;
					animateTick(tick, onCompleted);
				}
			});
			animator.start();
		}
	}

	private void animateTick(@NonNull final View tickView, final Runnable onCompleted) {
		// Progress 100 gives exactly mMaxHeight, because (int)(1.0 * max) equals max.
		if (mCurrentHeight == mMaxHeight) {
			// The tick is reset to transparent and zero scale, then grows to full size with an
			// overshoot.
			if (tickView.getAlpha() != 1) {
				tickView.setAlpha(0F);
				tickView.setScaleX(0F);
				tickView.setScaleY(0F);
				PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1F);
				PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1F);
				PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1F);
				ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tickView, pvhAlpha, pvhScaleX, pvhScaleY);
				animator.setInterpolator(new OvershootInterpolator());
				animator.setDuration(400);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Every path through this method clears mIsAnimated before running
						// onCompleted, so the callback may start the next animation. onCompleted
						// is run with no null check.
						mIsAnimated = false;
						onCompleted.run();
					}
				});
				animator.start();
			} else {
				// The tick is already visible, so no animation is needed; onCompleted runs at once.
				mIsAnimated = false;
				onCompleted.run();
			}
		} else {
			// Only a fully opaque tick is shrunk away; any other alpha counts as already hidden.
			if (tickView.getAlpha() == 1) {
				PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0F);
				PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0F);
				PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0F);
				ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tickView, pvhAlpha, pvhScaleX, pvhScaleY);
				animator.setInterpolator(new OvershootInterpolator());
				animator.setDuration(400);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mIsAnimated = false;
						onCompleted.run();
					}
				});
				animator.start();
			} else {
				mIsAnimated = false;
				onCompleted.run();
			}
		}
	}

	public int getProgress() {
		return mProgress;
	}

}
