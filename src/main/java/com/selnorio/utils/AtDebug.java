package com.selnorio.utils;

/**
 * Debug output switch shared by the library. Messages go to standard error only while debug is
 * true.
 */
public class AtDebug {

	/**
	 * Public and mutable: set it true to see messages; it starts off.
	 */
	public static boolean debug = false;

	public static void debug(String message) {
		if (debug)
			System.err.println(message);
	}

	public static void debug(Throwable t) {
		if (debug)
			t.printStackTrace();
	}
}
