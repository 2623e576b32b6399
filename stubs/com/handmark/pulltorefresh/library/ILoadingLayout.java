// Stand-in for handmark PullToRefresh's com.handmark.pulltorefresh.library.ILoadingLayout (the refresh header's labels).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
