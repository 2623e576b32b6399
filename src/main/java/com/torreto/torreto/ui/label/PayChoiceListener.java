package com.torreto.torreto.ui.label;

/**
 * Callback that receives the chosen number of points.
 */
public interface PayChoiceListener {
	
	public void payChoice(int mPoints);
}
