/*
 * A horizontal bar drawn in a software layer: a grey track, a green fill up to the progress point,
 * a thin white line at the fill's edge and a nine-patch overlay on top. setProgress clamps the
 * value to 0..100 and turns it into a pixel edge once the width is known. A value set before the
 * first size change is kept and applied in onSizeChanged. animateProgress counts from 0 up to the
 * target through setProgress.
 */
package pl.fenrolix.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import pl.fenrolix.R;

public class HorizontalProgressBar extends View {

	private static final int ANIMATION_DURATION = 800;
	private NinePatchDrawable mNinePatch;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private Paint mBgPaint;
	private Paint mPaint;
	private Paint mLinePaint;
	/**
	 * -1 means no progress has been set yet, so onSizeChanged has nothing to replay.
	 */
	private int mProgress = -1;
	private boolean mWasSet;
	private int mLineWidth;
	private int mRight;

	public HorizontalProgressBar(Context context) {
		super(context);
		setParams();
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setParams();
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setParams();
	}

	private void setParams() {
		mNinePatch = (NinePatchDrawable) getResources().getDrawable(R.drawable.progress_rounded_overlay);
		// The cast comes before the division, so a 9.5 px padding becomes 9 and then an integer 4.
		mLineWidth = (int) getResources().getDimension(R.dimen.padding_small) / 2;

		mBgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mBgPaint.setColor(Color.rgb(223, 221, 218));
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mPaint.setColor(Color.rgb(134, 187, 46));
		mLinePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mLinePaint.setColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mBitmapWidth = w;
		mBitmapHeight = h;
		mNinePatch.setBounds(0, 0, mBitmapWidth, mBitmapHeight);
		// mWasSet is still false only when setProgress ran before any width existed; this applies
		// that value now that the width is known.
		if (!mWasSet && mProgress != -1) {
			setProgress(mProgress);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When both a height spec and an earlier height exist, the height is capped at that
		// earlier height with AT_MOST; otherwise the incoming spec is used unchanged.
		int h = heightMeasureSpec == 0 || mBitmapHeight == 0 ? heightMeasureSpec :
				MeasureSpec.makeMeasureSpec(mBitmapHeight, MeasureSpec.AT_MOST);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), h);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing order matters because each shape covers the one before: track, then fill, then
		// edge line, then overlay.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawRect(0, 0, mBitmapWidth, mBitmapHeight, mBgPaint);
		canvas.drawRect(0, 0, mRight, mBitmapHeight, mPaint);
		// The white line takes the last mLineWidth pixels of the fill; at progress 0 it lies left
		// of x 0.
		canvas.drawRect(mRight - mLineWidth, 0, mRight, mBitmapHeight, mLinePaint);
		mNinePatch.draw(canvas);
	}

	public void setProgress(int progress) {
		if (progress > 100) {
			progress = 100;
		} else if (progress < 0) {
			progress = 0;
		}
		mProgress = progress;
		if (mBitmapWidth != 0) {
			// Progress 25 on a 400 px bar puts the fill edge at 100.
			mRight = (int) ((mProgress / 100F) * mBitmapWidth);
			mWasSet = true;
			invalidate();
		}
	}

	public void animateProgress(int progress) {
		if (progress > 100) {
			progress = 100;
		} else if (progress < 0) {
			progress = 0;
		}
		// Every animation starts from 0, whatever the current progress. The overshoot can push
		// values past the target, and setProgress clamps them only at 100.
		ValueAnimator animator = ValueAnimator.ofInt(0, progress);
		animator.setDuration(ANIMATION_DURATION);
		animator.setInterpolator(new OvershootInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setProgress((int) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	public int getProgress() {
		return mProgress;
	}

}
