/*
 * Moves a vertical fold between the two page bitmaps that setBitmaps supplies, and setBitmaps must
 * run before a drawn turn can show anything. A down event records which half of the view was
 * touched, and every event then moves the fold to the finger's x. When the finger lifts, a
 * Scroller slides the fold to one edge over 600 ms. computeScroll moves the fold each frame, and
 * endTurn copies bg into fg once the slide ends. mFoldX, mTurning and mCornerX are the state that
 * the touch, scroll and draw methods share.
 */
package com.RenraTec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * The page that ReadEBookActivity shows. fg is the page on screen and bg the page that a turn
 * brings in: during a turn they are split at a fold that follows the finger and, once it lifts,
 * slides until bg fills the view.
 */
public class PageWidget extends View {
	private Bitmap mCurPageBitmap = null;
	private Bitmap mNextPageBitmap = null;
	private Scroller mScroller;
	private int mCornerX = 0;
	private float mFoldX = 0;
	private boolean mTurning = false;
	private Paint mPaint = new Paint();

	public PageWidget(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mPaint.setColor(Color.GRAY);
	}

	public void setBitmaps(Bitmap fg, Bitmap bg) {
		mCurPageBitmap = fg;
		mNextPageBitmap = bg;
	}

	//记下离触点最近的角；翻页方向只看左右
	public void calcCornerXY(float x, float y) {
		// With a width of 320, x up to 160 gives corner 0 and x = 300 gives corner 320, because
		// the integer halving rounds down.
		mCornerX = x <= getWidth() / 2 ? 0 : getWidth();
	}

	//触点在左半边时向后翻页
	public boolean DragToRight() {
		// The corner is 0 only when the touch began in the left half, so this also chooses which
		// bitmap lies left of the fold in onDraw.
		return mCornerX == 0;
	}

	public boolean doTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			calcCornerXY(event.getX(), event.getY());
		}
		// Move events also take this path, so the fold follows the finger and the turn is drawn
		// before the finger lifts.
		mFoldX = event.getX();
		mTurning = true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// With a width of 320, a right-half turn lifted at x = 250 scrolls by -250 to 0, so
			// the incoming page, which lies right of the fold, ends up covering the whole view.
			int endX = DragToRight() ? getWidth() : 0;
			mScroller.startScroll((int) mFoldX, 0, endX - (int) mFoldX, 0, 600);
		}
		invalidate();
		return true;
	}

	@Override
	public void computeScroll() {
		// Returning here when no slide is running stops computeScroll from posting redraws without
		// end.
		if (mScroller.isFinished()) {
			return;
		}
		mScroller.computeScrollOffset();
		mFoldX = mScroller.getCurrX();
		// The check comes after computeScrollOffset, so the final frame both puts the fold at the
		// edge and commits the new page.
		if (mScroller.isFinished()) {
			endTurn();
		}
		// The redraw calls computeScroll again, which keeps the slide moving frame by frame.
		postInvalidate();
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			// Cutting the slide short still commits bg, so the view never rests on a half-turned
			// page.
			mScroller.abortAnimation();
			endTurn();
			postInvalidate();
		}
	}

	//翻页结束：把bg画进fg，fg就是新的当前页
	private void endTurn() {
		mTurning = false;
		// When both arguments are the same bitmap there is nothing to copy, and drawing a bitmap
		// onto itself is skipped.
		if (mCurPageBitmap != mNextPageBitmap) {
			new Canvas(mCurPageBitmap).drawBitmap(mNextPageBitmap, 0, 0, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null) {
			return;
		}
		if (!mTurning) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			return;
		}
		int fold = (int) mFoldX;
		// 向前翻时左边是当前页、右边露出下一页，向后翻时相反
		drawPart(canvas, DragToRight() ? mNextPageBitmap : mCurPageBitmap, 0, fold);
		drawPart(canvas, DragToRight() ? mCurPageBitmap : mNextPageBitmap, fold, getWidth());
		canvas.drawLine(fold, 0, fold, getHeight(), mPaint);
	}

	private void drawPart(Canvas canvas, Bitmap bitmap, int left, int right) {
		Rect rect = new Rect(left, 0, right, bitmap.getHeight());
		// The same rectangle serves as source and destination, so each strip is drawn in place and
		// is never scaled.
		canvas.drawBitmap(bitmap, rect, rect, null);
	}
}
