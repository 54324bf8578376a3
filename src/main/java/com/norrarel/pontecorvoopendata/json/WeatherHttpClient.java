package com.norrarel.pontecorvoopendata.json;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Scarica dal server meteo attuale e previsioni. Ogni metodo restituisce il corpo della risposta,
 * oppure null se la chiamata non riesce.
 */
public class WeatherHttpClient {

	private static String BASE_URL = "http://127.0.0.1:18080";
	private static String METEO_URL = BASE_URL + "/index.php?controller=meteo&view=android";

	public String getWeatherData(String city, String lang) {
		return leggi(METEO_URL + "&action=attuale&citta=" + Uri.encode(city) + "&lingua=" + Uri.encode(lang));
	}

	public String getForecastWeatherData(String city, String lang, String days) {
		return leggi(METEO_URL + "&action=previsioni&citta=" + Uri.encode(city) + "&lingua=" + Uri.encode(lang)
				+ "&giorni=" + Uri.encode(days));
	}

	private String leggi(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
				buffer.append(line).append("\n");
			br.close();
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
}
