/*
 * List with pull-down refresh and a tap-to-load footer. init adds the header and footer once as
 * non-selectable items. updateHeader and updateFooter redraw them from the flags mPullRefreshing,
 * mPullLoading and mEnablePullLoad. onTouchEvent tracks the vertical drag from its start, shows
 * the pull hint while the list is at its top, and on a release past the distance calls
 * startRefresh. The listener then gets onRefresh or onLoadMore and must call stopRefresh or
 * stopLoadMore to clear the busy state.
 */
package com.torreto.torreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.util.DateUtil;
import com.torreto.torreto.util.UiUtils;

/**
 * 可下拉刷新、点底部加载更多的列表。自带一个头部（刷新提示），列表位置要减去头部数
 */
public class XListView extends ListView {
	private IXListViewListener mListener;
	private View mHeaderContent, mFooterContent;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/**
	 * Raw Y of the drag start; -1 means no start is known, for example when the down event went to
	 * a child.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The false selectable flag keeps the header and the footer below from being clicked or
		// selected as list items.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		// Only the footer's inner content takes clicks, and startLoadMore ignores them unless
		// loading is enabled and idle.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Starts with the header hidden and the footer hidden, since mEnablePullLoad starts false.
		updateHeader(false, false);
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh is running the header stays as it is until stopRefresh is called.
		if (!enable && !mPullRefreshing)
			updateHeader(false, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling drops any load that is running, so a later stopLoadMore does nothing.
		if (!enable)
			mPullLoading = false;
		updateFooter();
	}

	/**
	 * 显示刷新状态并通知监听者刷新
	 */
	public void startRefresh() {
		mPullRefreshing = true;
		updateHeader(true, false);
		if (mListener != null)
			mListener.onRefresh();
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The time label changes only when a refresh was actually running.
			setRefreshTime(DateUtil.getCurrentSdate());
			updateHeader(false, false);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			updateFooter();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + time);
	}

	private void startLoadMore() {
		// Blocks a second load while one is running, and any load when the footer is disabled.
		if (!mEnablePullLoad || mPullLoading)
			return;
		mPullLoading = true;
		updateFooter();
		if (mListener != null)
			mListener.onLoadMore();
	}

	/**
	 * 刷新中显示进度；下拉时显示提示，拉够距离时提示松开刷新
	 */
	private void updateHeader(boolean show, boolean ready) {
		// The header content shows during a pull or while refreshing; the progress bar shows only
		// while refreshing.
		mHeaderContent.setVisibility(show || mPullRefreshing ? View.VISIBLE : View.GONE);
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.GONE);
		if (mPullRefreshing)
			mHeaderHint.setText("正在加载...");
		else
			mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
	}

	private void updateFooter() {
		mFooterContent.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(mPullLoading ? "正在加载..." : "查看更多");
	}

	private boolean canPull() {
		// A pull counts only when refresh is enabled, no refresh is running and the first visible
		// position is 0, which is the header row.
		return mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Trigger distance is 60 dp converted to pixels, and it is read again on every event.
		int distance = UiUtils.dp2px(60);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If no down event was seen here, the first move becomes the start point.
			if (mDownY < 0)
				mDownY = ev.getRawY();
			float moved = ev.getRawY() - mDownY;
			if (canPull() && moved > 0)
				updateHeader(true, moved > distance);
			break;
		default:
			// The default case takes UP, CANCEL and any other action. Only UP past the distance
			// starts a refresh; every other ending hides the hint. Example with a distance of 120
			// px: a release 150 px below the start refreshes, while one 100 px below does not.
			boolean pulled = mDownY >= 0 && ev.getRawY() - mDownY > distance;
			mDownY = -1;
			if (canPull()) {
				if (ev.getAction() == MotionEvent.ACTION_UP && pulled)
					startRefresh();
				else
					updateHeader(false, false);
			}
			break;
		}
		// The list's own scrolling and clicks still run for every event.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
