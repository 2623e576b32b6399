/*
 * Carries the body's code alongside the message when a response is rejected.
 */
package com.torreto.torreto.http;

public class ParseException extends Exception {

	public int SERVER_ERROR_CODE;
	
	public ParseException(int SERVER_ERROR_CODE, String detailMessage) {
		super(detailMessage);
		this.SERVER_ERROR_CODE = SERVER_ERROR_CODE;
	}
	
}
