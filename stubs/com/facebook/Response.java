/*
 * Stand-in for the Facebook SDK's graph response (see Request).
 */
package com.facebook;

public class Response {
	private final FacebookException error;

	Response(FacebookException error) {
		this.error = error;
	}

	/**
	 * This gives a FacebookException here, whereas the SDK's Response gives a
	 * FacebookRequestError.
	 */
	public FacebookException getError() {
		return error;
	}
}
