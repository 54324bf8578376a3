package com.norrarel.pontecorvoopendata.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them.
 */
public class Data {

	/**
	 * The current month and year, e.g. "dicembre 2026".
	 */
	public static String toStringMeseAnno() {
		return new SimpleDateFormat("MMMM yyyy", Locale.ITALY).format(new Date());
	}

	/**
	 * A time in milliseconds as day/month/year.
	 */
	public static String timestampToData(long timestamp) {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(new Date(timestamp));
	}
}
