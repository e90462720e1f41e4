/*
 * Checked exception that wraps another exception as its cause.
 */
package com.selnorio.exceptions;

public class AtDataModifiedException extends Exception {

	public AtDataModifiedException(Exception cause) {
		super(cause);
	}
}
