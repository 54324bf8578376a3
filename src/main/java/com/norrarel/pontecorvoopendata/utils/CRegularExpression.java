package com.norrarel.pontecorvoopendata.utils;

/**
 * Checks of the values typed by the user or answered by the server.
 */
public class CRegularExpression {

	private static final String INTERO = "\\d+";
	private static final String EMAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";

	public static boolean controllaIntero(String s) {
		return s != null && s.trim().matches(INTERO);
	}

	public static boolean controllaEmail(String s) {
		return s != null && s.trim().matches(EMAIL);
	}
}
