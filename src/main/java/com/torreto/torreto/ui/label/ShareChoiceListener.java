/*
 * Callback interface through which a share choice is reported as one boolean.
 */
package com.torreto.torreto.ui.label;

public interface ShareChoiceListener {
	
	 public void shareChoice(boolean isCommon);
	
}
