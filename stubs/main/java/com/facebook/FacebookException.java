/*
 * Stand-in for the Facebook SDK's exception: the error a login, a dialog or a graph request
 * reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
