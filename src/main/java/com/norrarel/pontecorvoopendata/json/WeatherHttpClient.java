package com.norrarel.pontecorvoopendata.json;

import android.net.Uri;

/**
 * Scarica dal server meteo attuale e previsioni. Ogni metodo restituisce il corpo della risposta,
 * oppure null se la chiamata non riesce.
 */
public class WeatherHttpClient {

	private static String BASE_URL = "http://127.0.0.1:18080";
	private static String METEO_URL = BASE_URL + "/index.php?controller=meteo&view=android";

	public String getWeatherData(String city, String lang) {
		return json.richiesta(METEO_URL + "&action=attuale&citta=" + Uri.encode(city) + "&lingua=" + Uri.encode(lang), null);
	}

	public String getForecastWeatherData(String city, String lang, String days) {
		return json.richiesta(METEO_URL + "&action=previsioni&citta=" + Uri.encode(city) + "&lingua=" + Uri.encode(lang)
				+ "&giorni=" + Uri.encode(days), null);
	}
}
