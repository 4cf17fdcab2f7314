package com.briredex.app.api.scan;

/*
	Exception thrown when the Scanner is invoked whilst already running
 */
public final class ScannerBusyException extends Exception {

	/**
	 * The field is not passed to the superclass, so getMessage() returns null.
	 */
	protected String message = "Scanner is already running";

}
