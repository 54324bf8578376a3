/*
 * Robolectric tests of the weather code fetch current and forecast data for Pontecorvo in Italian
 * through WeatherHttpClient, parse it with JSONWeatherParser and check the values. They then
 * render one DailyForecastPageAdapter page and read its labels. All tests share one
 * OpenDataServer, started on port 18080 before the first test and stopped after the last. Parsed
 * temperatures are in kelvin, while the page shows whole degrees Celsius.
 */
package com.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.meteo.adapter.DailyForecastPageAdapter;
import com.meteo.model.Weather;
import com.meteo.model.WeatherForecast;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.json.JSONWeatherParser;
import com.norrarel.pontecorvoopendata.json.WeatherHttpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import opendata.OpenDataServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeteoTest {

	private static OpenDataServer server;

	@BeforeClass
	public static void avvia() throws Exception {
		server = OpenDataServer.start(18080);
	}

	@AfterClass
	public static void ferma() {
		server.stop();
	}

	/**
	 * The day count is passed as a string, such as "7" or "3".
	 */
	private static WeatherForecast previsioni(String giorni) throws Exception {
		return JSONWeatherParser.getForecastWeather(new WeatherHttpClient().getForecastWeatherData("Pontecorvo", "it", giorni));
	}

	@Test
	public void temperaturaAttualeDiPontecorvo() throws Exception {
		Weather weather = JSONWeatherParser.getWeather(new WeatherHttpClient().getWeatherData("Pontecorvo", "it"));

		assertEquals(291.15, weather.temperature.getTemp(), 0.01);
		// 291.15 − 273.15 = 18, the same reading in Celsius.
		assertEquals(18, Math.round(weather.temperature.getTemp() - 273.15));
		assertEquals("cielo sereno", weather.description);
	}

	@Test
	public void previsioniDiSetteGiorni() throws Exception {
		WeatherForecast forecast = previsioni("7");

		assertEquals(7, forecast.getForecastSize());
		// 283.15 K and 295.15 K are 10 °C and 22 °C for the first day.
		assertEquals(283.15, forecast.getForecast(0).min, 0.01);
		assertEquals(295.15, forecast.getForecast(0).max, 0.01);
		assertEquals("pioggia leggera", forecast.getForecast(2).description);
		assertEquals(298.15, forecast.getForecast(6).max, 0.01);
		Calendar giorno = Calendar.getInstance();
		giorno.setTimeInMillis(forecast.getForecast(1).timestamp);
		Calendar domani = Calendar.getInstance();
		domani.add(Calendar.DAY_OF_MONTH, 1);
		// The second entry falls on tomorrow, compared by day of year.
		assertEquals(domani.get(Calendar.DAY_OF_YEAR), giorno.get(Calendar.DAY_OF_YEAR));
		// The size follows the requested count.
		assertEquals(3, previsioni("3").getForecastSize());
	}

	@Test
	public void cittaSconosciutaDaNull() {
		// An unknown city gives null for both requests, not an exception.
		assertNull(new WeatherHttpClient().getWeatherData("Atlantide", "it"));
		assertNull(new WeatherHttpClient().getForecastWeatherData("Atlantide", "it", "7"));
	}

	@Test
	public void unaPaginaPerGiornoConIValori() throws Exception {
		WeatherForecast forecast = previsioni("7");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DailyForecastPageAdapter adapter = new DailyForecastPageAdapter(7, activity.getSupportFragmentManager(), forecast);

		assertEquals(7, adapter.getCount());

		Fragment pagina = adapter.getItem(2);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pagina).commit();
		// Runs the commit at once so the page's view exists before testo reads it; getView() would
		// be null otherwise.
		activity.getSupportFragmentManager().executePendingTransactions();

		assertEquals(new SimpleDateFormat("EEEE d MMMM", Locale.ITALIAN).format(forecast.getForecast(2).timestamp),
				testo(pagina, R.id.previsione_data));
		assertEquals("Min 12°C", testo(pagina, R.id.previsione_min));
		assertEquals("Max 20°C", testo(pagina, R.id.previsione_max));
		assertEquals("pioggia leggera", testo(pagina, R.id.previsione_descrizione));
	}

	private static String testo(Fragment pagina, int id) {
		return ((TextView) pagina.getView().findViewById(id)).getText().toString();
	}
}
