package com.norrarel.pontecorvoopendata.json;

import com.meteo.model.Weather;
import com.meteo.model.WeatherForecast;
import com.meteo.model.WeatherForecast.DayForecast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legge le risposte del servizio meteo: {"citta","temperatura","descrizione"} per il meteo
 * attuale e {"citta","data":[{"data","min","max","descrizione"}]} per le previsioni, con le
 * temperature in Kelvin e le date in secondi.
 */
public class JSONWeatherParser {

	private static String DATA = "data";
	private static String TEMPERATURA = "temperatura";
	private static String DESCRIZIONE = "descrizione";
	private static String MIN = "min";
	private static String MAX = "max";

	public static Weather getWeather(String data) throws JSONException {
		JSONObject jObj = leggi(data);
		Weather weather = new Weather();
		weather.temperature.setTemp((float) jObj.getDouble(TEMPERATURA));
		weather.description = jObj.getString(DESCRIZIONE);
		return weather;
	}

	public static WeatherForecast getForecastWeather(String data) throws JSONException {
		JSONArray giorni = leggi(data).getJSONArray(DATA);
		WeatherForecast forecast = new WeatherForecast();
		for (int i = 0; i < giorni.length(); i++) {
			JSONObject giorno = giorni.getJSONObject(i);
			DayForecast df = new DayForecast();
			df.timestamp = giorno.getLong(DATA) * 1000;
			df.min = (float) giorno.getDouble(MIN);
			df.max = (float) giorno.getDouble(MAX);
			df.description = giorno.getString(DESCRIZIONE);
			forecast.addForecast(df);
		}
		return forecast;
	}

	// Senza risposta (null) si lancia JSONException, che MeteoActivity gestisce
	private static JSONObject leggi(String data) throws JSONException {
		if (data == null)
			throw new JSONException("Nessuna risposta dal servizio meteo");
		return new JSONObject(data);
	}
}
