/*
 * Turns each row's front view into a panel that slides aside to reveal the back view.
 * onInterceptTouchEvent records a touch down and claims the gesture once the move is mostly
 * horizontal. onTouchEvent then drags the front between openedX and 0, and on release animates it
 * open or closed. A long press opens a row, and a tap on the open row's front closes it.
 * mOpenedPosition is the shared state naming the single open data position. layoutChildren snaps
 * every other row back and rebinds the handlers, because ListView reuses row views for other
 * positions.
 */
package com.torreto.torreto.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.torreto.torreto.R;

/**
 * ListView whose rows hold a front view (R.id.front) over a back view (R.id.back). Swiping a row
 * left, or a long press on it, slides the front view aside to show the back view; one row is open
 * at a time.
 */
public class SwipeListView extends ListView {

	private static final int ANIMATION_TIME = 200;

	private SwipeListViewListener mListener;
	private int mOffsetLeft;
	/**
	 * -1 means no row is open; values are data positions, with headers not counted.
	 */
	private int mOpenedPosition = -1;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private View mSwipingFront;
	/**
	 * Set on every touch down; it is negative when the press lands off any data row, such as on a
	 * header or empty space.
	 */
	private int mSwipingPosition = -1;
	private boolean mSwiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	/** Space left uncovered by the front view when a row is open. */
	public void setOffsetLeft(int offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	/**
	 * Any other open row is closed first, so at most one stays open. If the row is off screen,
	 * frontAt gives null and the method returns with nothing open.
	 */
	private void openAnimate(int position) {
		if (mOpenedPosition != position) {
			closeOpenedItems();
		}
		View front = frontAt(position);
		if (front == null) {
			return;
		}
		if (mListener != null) {
			mListener.onStartOpen(position, 0, false);
		}
		mOpenedPosition = position;
		// onOpened is sent as soon as the animation starts, not when it ends.
		front.animate().translationX(openedX(front)).setDuration(ANIMATION_TIME);
		if (mListener != null) {
			mListener.onOpened(position, false);
		}
	}

	/**
	 * Also runs for a row that is not open: it still notifies the listener and animates to 0, but
	 * clears mOpenedPosition only on a match.
	 */
	public void closeAnimate(int position) {
		View front = frontAt(position);
		if (mListener != null) {
			mListener.onStartClose(position, false);
		}
		if (front != null) {
			front.animate().translationX(0).setDuration(ANIMATION_TIME);
		}
		if (position == mOpenedPosition) {
			mOpenedPosition = -1;
		}
		if (mListener != null) {
			mListener.onClosed(position, false);
		}
	}

	public void closeOpenedItems() {
		if (mOpenedPosition >= 0) {
			closeAnimate(mOpenedPosition);
		}
	}

	/**
	 * A negative translation that leaves mOffsetLeft pixels uncovered. A width of 600 with an
	 * offset of 150 gives -450; an offset wider than the row gives 0.
	 */
	private float openedX(View front) {
		return -Math.max(0, front.getWidth() - mOffsetLeft);
	}

	private View frontAt(int position) {
		// Maps a data position to a child index by adding the header count and subtracting the
		// first visible adapter position. With 1 header, first visible 3 and position 5, it gives
		// child 3; off-screen rows give null.
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	private int positionOf(View v) {
		return getPositionForView(v) - getHeaderViewsCount();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = row.findViewById(R.id.front);
			View back = row.findViewById(R.id.back);
			if (front == null) {
				continue;
			}
			// The inverse of frontAt's index arithmetic.
			int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
			// A reused row view keeps the translation of the item it showed before, so every row
			// except the open one is reset to 0.
			if (position != mOpenedPosition) {
				front.setTranslationX(0);
			}
			front.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is looked up at click time, because by then the row view may
					// show a different item.
					int position = positionOf(v);
					if (position == mOpenedPosition) {
						closeAnimate(position);
					} else if (mListener != null) {
						mListener.onClickFrontView(position);
					}
				}
			});
			front.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					openAnimate(positionOf(v));
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
			if (back != null) {
				back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onClickBackView(positionOf(v));
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// pointToPosition returns -1 when no row is hit, so that case and header rows both end
			// up negative.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
			mSwipingPosition = position;
			mSwipingFront = position >= 0 ? frontAt(position) : null;
			// A touch anywhere except on the open row closes that row.
			if (mOpenedPosition >= 0 && mOpenedPosition != position) {
				closeOpenedItems();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// The gesture is claimed only past the touch slop and only when the move is more
			// horizontal than vertical, so vertical scrolling still reaches ListView; returning
			// true routes later events to onTouchEvent.
			if (mSwipingFront != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		// A drag starts from where the row sits: openedX for the open row, otherwise 0. x is then
		// clamped to [openedX, 0]. For example, with openedX -450, an open row and the finger
		// moved +100, x is -350.
		float start = mSwipingPosition == mOpenedPosition ? openedX(mSwipingFront) : 0;
		float x = Math.max(openedX(mSwipingFront), Math.min(0, start + ev.getX() - mDownX));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mSwipingFront.setTranslationX(x);
			if (mListener != null) {
				mListener.onMove(mSwipingPosition, x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			// The row opens once it is past halfway: with openedX -450, it opens when x < -225 and
			// closes otherwise.
			if (x < openedX(mSwipingFront) / 2) {
				openAnimate(mSwipingPosition);
			} else {
				closeAnimate(mSwipingPosition);
			}
			break;
		}
		return true;
	}
}
