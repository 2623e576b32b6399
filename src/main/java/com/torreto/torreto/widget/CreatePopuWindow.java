/*
 * Generic full-height popup that inflates the given layout and closes when a touch ends above or
 * to the left of a chosen inner view. upOrDown picks either full width with a translucent black
 * backdrop or wrap-content width with a transparent one. An animation style is applied only when
 * animationId is non-zero. getHeigh maps the screen height stored in HardInfo to a fixed size.
 */
package com.torreto.torreto.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.torreto.torreto.HardInfo;

public class CreatePopuWindow extends PopupWindow {

	private View mMenuView;
	ColorDrawable dw = null;

	@SuppressWarnings("deprecation")
	public CreatePopuWindow(final Activity context,int xmlId, final int layoutId, int animationId,
			boolean upOrDown) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(xmlId, null);
		setContentView(mMenuView);
		if (upOrDown) {// 全屏
			setWidth(LayoutParams.FILL_PARENT);
			dw = new ColorDrawable(0x7d000000);
		} else {// 居中显示
			setWidth(LayoutParams.WRAP_CONTENT);
			dw = new ColorDrawable(0);
		}
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		if (animationId != 0) {
			setAnimationStyle(animationId);
		}
		setBackgroundDrawable(dw);
		// 点击内容区域上方或左侧的空白处时关闭
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// For example, if the inner view's top is 400 and a tap ends at y = 150, the popup
				// closes; the check against the view's left edge uses x the same way.
				int height = mMenuView.findViewById(layoutId).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				int with = mMenuView.findViewById(layoutId).getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < with) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including touches that
				// do not dismiss it.
				return true;
			}
		});
	}

	public View getView() {
		return mMenuView;
	}

	public int getHeigh() {
		int heigh = 0;
		int disHeight = HardInfo.disHeight;
		// A height of 800 gives 110, 1280 gives 150 and 1920 gives 220.
		if (disHeight <= 800) {
			heigh = 110;
		} else if (disHeight > 800 && disHeight <= 1280) {
			heigh = 150;
		} else if (disHeight > 1280) {
			heigh = 220;
		}
		return heigh;
	}

}
