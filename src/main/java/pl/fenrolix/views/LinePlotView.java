/*
 * Plots a series of floats as a smooth green line. setData and every size change rebuild the plot
 * in four steps. checkData pads one- or two-value series and finds the range, and setPoints maps
 * each value to a pixel with the largest at the top. setPath joins the points with cubic segments
 * whose control points come from neighbouring points. onDraw paints the path into an offscreen
 * bitmap and copies that to the screen. Nothing is built until both a size and at least one value
 * exist.
 */
package pl.fenrolix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;

public class LinePlotView extends View {

	private Paint mPaint;
	private Paint mBitmapPaint;
	private Path mPath;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private int mPointsCounter;
	private float[] mData;
	private int mWidth;
	private int mHeight;
	private Point[] mPoints;
	private float mStrokeWidth;
	private float mLowValue;
	private float mDifferenceY;
	private Point mPrev;
	private Point mCurrent;
	private Point mNext;

	public LinePlotView(Context context) {
		super(context);
		if (!isInEditMode()) {
			setDefaultValues();
		}
	}

	public LinePlotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setDefaultValues();
		}
	}

	public LinePlotView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (!isInEditMode()) {
			setDefaultValues();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Ten stroke widths of height are kept free, and setPoints adds five at the top. The cast
		// applies before the multiply, so a 5.25 px stroke reserves 50 px, not 52.
		mHeight = h - (int) mStrokeWidth * 10;
		mWidth = w;
		// A fresh bitmap is made for every size change and the path is redrawn into it. A bitmap
		// needs at least one pixel each way, so a view collapsed to zero gets a 1 px one.
		mBitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		drawData();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void setDefaultValues() {
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(FenrolixApplication.getAppContext().getResources().getColor(R.color.main_green));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, FenrolixApplication.getAppContext().getResources().getDisplayMetrics());
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	private void checkData() {
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		// pad very short data sets so the curve has enough points to draw
		if (mData.length == 1) {
			// One value becomes three copies and [a, b] becomes [a, a, b, b], so the path always
			// has at least three points. The padded array replaces mData, so later redraws do not
			// pad it again.
			mData = new float[]{mData[0], mData[0], mData[0]};
		} else if (mData.length == 2) {
			mData = new float[]{mData[0], mData[0], mData[1], mData[1]};
		}
		for (float point : mData) {
			if (point < min) {
				min = point;
			}
			if (point > max) {
				max = point;
			}
		}
		mLowValue = min;
		mDifferenceY = max - min;
	}

	private void setPoints() {
		int pos = 0;
		float pointX;
		float pointY;
		for (float point : mData) {

			if (mDifferenceY == 0) {
				// A flat series is drawn through the vertical middle.
				pointY = mHeight / 2;
			} else {
				// Height 100 with a range of 10..30 puts the value 20 at y 50, the minimum at y
				// 100 and the maximum at y 0.
				pointY = (int) (mHeight - mHeight * ((point - mLowValue) / mDifferenceY));
			}
			// The step is truncated to whole pixels before the multiply, so width 100 with four
			// points gives a step of 33 and a last x of 99.
			pointX = (int) ((mWidth / (float) (mData.length - 1))) * pos;
			pointY += 5 * mStrokeWidth;

			mPoints[pos] = new Point(new PointF(pointX, pointY));
			pos += 1;
		}
	}

	/**
	 * Keeps a sliding window of previous, current and next points. Each point's dx/dy, a fifth of
	 * the vector between its neighbours, gives the tangent used for control points. The first call
	 * only sets the current point, and each later call draws the segment from prev to current.
	 * mPointsCounter starts at the point count and drops once per call, so it reaches 1 on the
	 * last point, which also adds the final segment.
	 */
	private void appendToPath(PointF thisPoint) {
		mPointsCounter -= 1;
		if (mCurrent == null) {
			mCurrent = new Point(thisPoint);
			mCurrent.dx = (mCurrent.x - mPrev.x) / 5F;
			mCurrent.dy = (mCurrent.y - mPrev.y) / 5F;
		} else {
			if (mNext == null) {
				mNext = new Point(thisPoint);
			} else {
				mPrev = mCurrent;
				mCurrent = mNext;
				mNext = new Point(thisPoint);
			}
			mCurrent.dx = (mNext.x - mPrev.x) / 5F;
			mCurrent.dy = (mNext.y - mPrev.y) / 5F;
			// The start point's dx and dy stay 0, so the first segment's first control point is
			// the start itself.
			mPath.cubicTo(mPrev.x + mPrev.dx, mPrev.y + mPrev.dy, mCurrent.x - mCurrent.dx, mCurrent.y - mCurrent.dy, mCurrent.x, mCurrent.y);
			if (mPointsCounter == 1) {
				// The last point has no next neighbour, so its tangent looks back to the current
				// point only.
				mNext.dx = (mNext.x - mCurrent.x) / 5F;
				mNext.dy = (mNext.y - mCurrent.y) / 5F;
				mPath.cubicTo(mCurrent.x + mCurrent.dx, mCurrent.y + mCurrent.dy, mNext.x - mNext.dx, mNext.y - mNext.dy, mNext.x, mNext.y);
			}
		}
	}

	private void setPath() {
		mPath.reset();
		mPath.moveTo(mPoints[0].x, mPoints[0].y);
		mPrev = new Point(new PointF(mPoints[0].x, mPoints[0].y));
		mNext = null;
		mCurrent = null;
		mPointsCounter = mPoints.length;
		for (int i = 1; i < mPoints.length; i++) {
			appendToPath(new PointF(mPoints[i].x, mPoints[i].y));
		}
	}

	private void drawPath() {
		// The bitmap is cleared and the whole path redrawn on each onDraw.
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mCanvas.drawPath(mPath, mPaint);
	}

	private void drawData() {
		if (mHeight != 0 && mWidth != 0 && mData != null && mData.length > 0) {

			checkData();
			// The array is sized after checkData because padding can change the length.
			mPoints = new Point[mData.length];
			setPoints();
			setPath();
			invalidate();

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In edit mode the constructors set nothing up, so drawing is skipped.
		if (!isInEditMode()) {
			drawPath();
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}
	}

	/**
	 * The array reference is stored as given. A null or empty array builds nothing, and onDraw
	 * keeps drawing the previous path.
	 */
	public void setData(float[] data) {
		mData = data;
		drawData();
	}

	static class Point {
		float x, y;
		float dx, dy;

		Point(PointF pf) {
			x = pf.x;
			y = pf.y;
		}
	}

}
