/*
 * Reports changes in the layout's height to a single listener: a smaller height calls OnDisplay
 * and a larger one calls OnHiddle.
 */
package com.torreto.torreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports the soft keyboard showing (height shrinks) or hiding (height grows).
 */
public class ResizeLayout extends RelativeLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnDisplay();

		void OnHiddle();
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// An old height of 0 is the first sizing rather than a resize, so it is ignored; a change
		// only in width calls neither method.
		if (mListener == null || oldh == 0) {
			return;
		}
		if (h < oldh) {
			mListener.OnDisplay();
		} else if (h > oldh) {
			mListener.OnHiddle();
		}
	}
}
