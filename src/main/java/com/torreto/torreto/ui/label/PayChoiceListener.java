package com.torreto.torreto.ui.label;

/**
 * Callback that receives the chosen payment type.
 */
public interface PayChoiceListener {
	
	public void payChoice(int payType);
}
