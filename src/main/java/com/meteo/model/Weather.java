package com.meteo.model;

/**
 * Meteo attuale di una localita'.
 */
public class Weather {

	public Temperature temperature = new Temperature();
	public String description;

	public static class Temperature {

		// in Kelvin
		private float temp;

		public float getTemp() {
			return temp;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}
	}
}
