package com.torreto.torreto.swipemenulistview;

/**
 * Fills the menu shown behind one row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
