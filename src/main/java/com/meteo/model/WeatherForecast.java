package com.meteo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Previsioni giornaliere, una per giorno a partire da oggi.
 */
public class WeatherForecast {

	private List<DayForecast> daysForecast = new ArrayList<DayForecast>();

	public void addForecast(DayForecast forecast) {
		daysForecast.add(forecast);
	}

	public DayForecast getForecast(int dayNum) {
		return daysForecast.get(dayNum);
	}

	public int getForecastSize() {
		return daysForecast.size();
	}

	public static class DayForecast {
		// data del giorno in millisecondi
		public long timestamp;
		// minima e massima in Kelvin
		public float min;
		public float max;
		public String description;
	}
}
