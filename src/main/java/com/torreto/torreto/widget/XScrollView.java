/*
 * Wraps one content view in a column of header, content and footer inflated from a layout, and
 * adds pull-down refresh and load-more. dispatchTouchEvent sees every touch before the children.
 * At the top of the scroll, a downward drag grows the header by half the finger distance, and a
 * release at or past 60 dp holds the header at that height and calls onRefresh. The footer is
 * shown by setPullLoadEnable and calls onLoadMore when tapped or, with auto load on, when the view
 * is scrolled to the bottom. stopRefresh ends both states and collapses the header.
 */
package com.torreto.torreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torreto.torreto.R;

/**
 * ScrollView holding one content view, with pull-down-to-refresh at the top and an optional
 * load-more footer at the bottom, both reported to an IXScrollViewListener.
 */
public class XScrollView extends ScrollView {

	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int REFRESH_HEIGHT_DP = 60;

	private final LinearLayout mHeader;
	private final TextView mHeaderHint;
	private final LinearLayout mContent;
	private final LinearLayout mFooter;
	private final TextView mFooterHint;
	private final int mRefreshHeight;
	private IXScrollViewListener mListener;
	private boolean mPullLoadEnable;
	private boolean mAutoLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;

	public XScrollView(Context context) {
		this(context, null);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The column is inflated without attaching it and then added, so it becomes the
		// ScrollView's only child.
		View root = LayoutInflater.from(context).inflate(R.layout.xscrollview_layout, this, false);
		addView(root);
		mHeader = (LinearLayout) root.findViewById(R.id.header_layout);
		mHeaderHint = (TextView) root.findViewById(R.id.xlistview_header_hint_textview);
		mContent = (LinearLayout) root.findViewById(R.id.content_layout);
		mFooter = (LinearLayout) root.findViewById(R.id.footer_layout);
		mFooterHint = (TextView) root.findViewById(R.id.xlistview_footer_hint_textview);
		// 60 dp in pixels; at a density of 3 this is 180.
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setView(View content) {
		mContent.removeAllViews();
		mContent.addView(content);
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mAutoLoadEnable = enable;
	}

	public void stopRefresh() {
		mRefreshing = false;
		// Also clears mLoading, so a single call ends a load-more as well.
		mLoading = false;
		mHeaderHint.setText("下拉刷新");
		mFooterHint.setText("查看更多");
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// The height never goes below 0, so pushing up closes the header fully but not further.
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Nothing happens without a listener, and a load that is running blocks another until
		// stopRefresh.
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooterHint.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			// The pull is handled only when no refresh is running, the view is at the top, and the
			// finger moves down or the header is already open. Moving up therefore shrinks an open
			// header before the content scrolls. Returning true keeps the move from ScrollView and
			// the children.
			if (!mRefreshing && getScrollY() == 0 && (dy > 0 || height > 0)) {
				// Half the finger distance: a 100 px drag opens the header by 50 px.
				setHeaderHeight(height + (int) (dy / 2));
				// The hint uses the height from before this step, so it lags the header by one
				// move.
				mHeaderHint.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A release at or past the threshold holds the header at exactly the threshold height
			// while the refresh runs.
			if (!mRefreshing && mHeader.getLayoutParams().height >= mRefreshHeight) {
				mRefreshing = true;
				setHeaderHeight(mRefreshHeight);
				mHeaderHint.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				// A shorter release snaps the header shut; during a refresh it stays open.
				setHeaderHeight(0);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Auto load fires on a downward scroll once the visible bottom reaches the end of the
		// child. Example: scroll 1400 plus height 600 reaches a child 2000 tall.
		if (mAutoLoadEnable && t > oldt && t + getHeight() >= getChildAt(0).getHeight()) {
			startLoadMore();
		}
	}
}
