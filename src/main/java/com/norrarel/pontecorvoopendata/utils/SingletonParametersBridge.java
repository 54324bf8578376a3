package com.norrarel.pontecorvoopendata.utils;

import java.util.HashMap;

/**
 * Values shared between screens and kept across activity restarts, such as the path of the photo
 * being taken.
 */
public class SingletonParametersBridge {

	private static SingletonParametersBridge instance;
	private HashMap<String, Object> parametri = new HashMap<String, Object>();

	public static synchronized SingletonParametersBridge getInstance() {
		if (instance == null)
			instance = new SingletonParametersBridge();
		return instance;
	}

	public void addParameter(String key, Object value) {
		parametri.put(key, value);
	}

	public Object getParameter(String key) {
		return parametri.get(key);
	}

	public boolean findParameter(String key) {
		return parametri.containsKey(key);
	}

	public void removeParameter(String key) {
		parametri.remove(key);
	}
}
