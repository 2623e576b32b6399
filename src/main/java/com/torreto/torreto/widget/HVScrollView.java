/*
 * Pans a single child that may be larger than the frame in both directions. Measuring gives the
 * child an exact size when one is set and an unbounded spec otherwise, so wrap_content content
 * keeps its full size. onInterceptTouchEvent takes the gesture from children once movement passes
 * the touch slop. onTouchEvent then turns each move into scrollBy, which goes through the
 * overridden scrollTo, and that keeps the offset inside the content. mLastX and mLastY are shared
 * by both touch handlers.
 */
package com.torreto.torreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * FrameLayout whose content may be larger than itself both ways and is dragged in both directions.
 */
public class HVScrollView extends FrameLayout {

	private final int mTouchSlop;
	private float mLastX, mLastY;
	private boolean mDragging;

	public HVScrollView(Context context) {
		this(context, null);
	}

	public HVScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		// Any negative size, such as match_parent or wrap_content, gets UNSPECIFIED; the parent
		// specs and the used space are ignored.
		int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(w, h);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			// Keeps x between 0 and the child width minus the view width. Example: a child 800
			// wide in a 300-wide view allows 0..500. When the child is smaller than the view, min
			// gives a negative number and max lifts it to 0.
			x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
			y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
		}
		super.scrollTo(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement past the slop on either axis starts a drag. The last position still holds
			// the down point, so scrolling begins with the full distance already moved.
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The content follows the finger. Example: the finger moving from x 200 to 150 calls
			// scrollBy(50, ...), which shows more of the right side.
			scrollBy((int) (mLastX - ev.getX()), (int) (mLastY - ev.getY()));
			mLastX = ev.getX();
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clears the drag flag so the next gesture has to pass the slop again before it is
			// intercepted.
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
