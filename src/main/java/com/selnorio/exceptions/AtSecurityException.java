/*
 * Checked exception carrying a message text only, with no cause.
 */
package com.selnorio.exceptions;

public class AtSecurityException extends Exception {

	public AtSecurityException(String message) {
		super(message);
	}
}
