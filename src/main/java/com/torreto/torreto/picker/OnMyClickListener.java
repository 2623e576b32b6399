package com.torreto.torreto.picker;

/**
 * Receives the text chosen in TimeDialog.
 */
public interface OnMyClickListener {

	void onMyClick(String str);
}
