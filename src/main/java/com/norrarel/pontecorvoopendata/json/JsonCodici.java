/*
 * Reads the data array of a server answer as a list of codes, either parsed to integers or kept as
 * strings. When data is missing, jsonCodiciFromServer returns an empty list while
 * jsonCodiciStrFromServer returns null.
 */
package com.norrarel.pontecorvoopendata.json;

import android.content.res.Resources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCodici {

	private static String OBJECTS = "data";

	public static ArrayList<Integer> jsonCodiciFromServer(JSONObject res) {
		ArrayList<Integer> alint = new ArrayList<Integer>();

		try {
			if (res.getJSONArray(OBJECTS) != null
					&& !res.getJSONArray(OBJECTS).equals("")) {

				JSONArray array = res.getJSONArray(OBJECTS);
				
				for (int i = 0; i < array.length(); i++) {
					try {
						// Each element is read as text and then parsed, so both 12 and "12" give
						// 12; an element that getString rejects is logged and skipped.
						alint.add(Integer.valueOf(array.getString(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}


			} else
				return alint;
		} catch (Resources.NotFoundException  e) {
			e.printStackTrace();
		} catch (JSONException  e) {
			e.printStackTrace();
		}

		return alint;
	}
	
	public static ArrayList<String> jsonCodiciStrFromServer(JSONObject res) {
		// Stays null unless the data array is found, so callers can tell a missing array from an
		// empty one.
		ArrayList<String> alint = null;

		try {
			if (res.getJSONArray(OBJECTS) != null
					&& !res.getJSONArray(OBJECTS).equals("")) {

				alint = new ArrayList<String>();
				JSONArray array = res.getJSONArray(OBJECTS);
				
				for (int i = 0; i < array.length(); i++) {
					try {
						alint.add(array.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}


			} else
				return alint;
		} catch (Resources.NotFoundException  e) {
			e.printStackTrace();
		} catch (JSONException  e) {
			e.printStackTrace();
		}

		return alint;
	}
}
