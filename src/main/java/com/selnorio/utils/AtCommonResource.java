package com.selnorio.utils;

import java.util.ResourceBundle;

/**
 * Gives the texts of a properties bundle by key.
 */
public class AtCommonResource {

	/**
	 * The shared message resource of the library.
	 */
	public static final AtCommonResource MESSAGE_RESOURCE = new AtCommonResource("com.selnorio.resource.Messages");

	private ResourceBundle bundle;

	public AtCommonResource(String bundleName) {
		// A missing bundle throws MissingResourceException here, so the static field fails class
		// initialisation.
		bundle = ResourceBundle.getBundle(bundleName);
	}

	public String getText(String key) {
		return bundle.getString(key);
	}

	/**
	 * The mnemonic of a text is its first letter.
	 */
	public char getMnemonic(String key) {
		// An empty text throws StringIndexOutOfBoundsException.
		return getText(key).charAt(0);
	}
}
