package com.briredex.app.api.scan;

/*
	Exception thrown when the local network is not accessible
 */
public final class LocalNetworkException extends Exception {

	/**
	 * The field hides nothing from getMessage(), which still returns null because no message is
	 * passed to the superclass.
	 */
	protected String message = "Local Network was not Accessible";

}
