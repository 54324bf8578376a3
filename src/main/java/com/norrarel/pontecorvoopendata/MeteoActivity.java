/*
 * Shows the current temperature and a paged daily forecast for a place, language and day count
 * read from string resources. onCreate builds the headers, then settaElementi resets the
 * temperature view and, when online, starts two AsyncTasks at once, each with its own
 * non-cancelable progress dialog. Each task fetches text with WeatherHttpClient in the background,
 * parses it with JSONWeatherParser and, back on the UI thread, either writes the rounded
 * temperature into temp or hands the forecast to a DailyForecastPageAdapter on pager. When offline
 * only a toast is shown and both task fields stay null, which onDestroy checks before touching
 * their dialogs.
 */
package com.norrarel.pontecorvoopendata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.json.JSONWeatherParser;
import com.norrarel.pontecorvoopendata.json.WeatherHttpClient;
import com.norrarel.pontecorvoopendata.utils.Online;
import com.meteo.adapter.DailyForecastPageAdapter;
import com.meteo.model.Weather;
import com.meteo.model.WeatherForecast;

import org.json.JSONException;

public class MeteoActivity extends FragmentActivity  {

	private HeaderSecondaria headerbar;
	private HeaderActionBar actionBar;
	private ViewPager pager;
	private TextView temp;
	private TextView unitTemp;
	private JSONWeatherTask weatherTask;
	private JSONForecastWeatherTask forecastTask;
	/**
	 * Static, so one value is shared by every instance; settaElementi overwrites it from
	 * R.string.numero_giorni before any task starts, and the forecast task reads it as its third
	 * request parameter and again as the page count.
	 */
	private static String forecastDaysNum = "7";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meteo);
		settaHeaderbar(findViewById(android.R.id.content));
		settaElementi();
	}

	public void settaHeaderbar(View v){

		// The secondary header is always built on the content root, not on v; onCreate passes that
		// same root, so both headers end up on one view.
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content),this,  null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_meteo, R.string.breadcrumbs_meteo);
		headerbar.settaElementiAttivi(View.GONE, View.GONE, View.GONE, View.GONE, View.INVISIBLE, View.GONE);

		actionBar = new HeaderActionBar(v, this);

	}

	public void settaElementi(){

		// The resource must hold a decimal integer, because the forecast task later passes this
		// string to Integer.parseInt.
		forecastDaysNum = getResources().getString(R.string.numero_giorni);
		String city = getResources().getString(R.string.luogo);
		String lang = getResources().getString(R.string.lingua);

		temp = (TextView) findViewById(R.id.temp);
		// Placeholder kept until the weather task finishes and replaces it with the rounded
		// Celsius value or "-".
		temp.setText("0");

		unitTemp = (TextView) findViewById(R.id.unittemp);
		unitTemp.setText("°C");

		pager = (ViewPager) findViewById(R.id.pager);

		if(Online.isOnline(this, false, true)){
			weatherTask = new JSONWeatherTask();
			// doInBackground reads the parameters by position: city as params[0], language as
			// params[1].
			weatherTask.execute(new String[]{city, lang});
			
			forecastTask = new JSONForecastWeatherTask();
			// Adds the day count as params[2]; this task runs alongside the weather task, so two
			// progress dialogs can be on screen together.
			forecastTask.execute(new String[]{city, lang ,forecastDaysNum});
		}else{
			Toast.makeText(this, R.string.errore_connessione, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Lets the inner tasks reach the activity as the Context for their ProgressDialog.
	 */
	public Context getActivity(){
		return this;
	}

	@Override
	protected void onDestroy() {
		// A task still running would leave its dialog on the closed window.
		if (weatherTask != null && weatherTask.dialog.isShowing()) weatherTask.dialog.dismiss();
		if (forecastTask != null && forecastTask.dialog.isShowing()) forecastTask.dialog.dismiss();
		super.onDestroy();
	}

		/**
		 * Non-static inner class, so it can read the activity's resources and write temp directly.
		 */
		class JSONWeatherTask extends AsyncTask<String, Void, Weather> {

			ProgressDialog dialog;
			/**
			 * Built with the task on the UI thread in settaElementi, so the Handler posts to that
			 * thread and the dismiss runs there after onPostExecute returns.
			 */
			private Handler progressBarHandler = new Handler();

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(getResources().getString(R.string.popup_caricamento));
				dialog.setIndeterminate(true);
				// Not cancelable, so only onPostExecute or onDestroy closes it.
				dialog.setCancelable(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected Weather doInBackground(String... params) {
				Weather weather = new Weather();
				String data = new WeatherHttpClient().getWeatherData(params[0], params[1]);

				// On JSONException null is returned, and no temperature is shown.
				try { 
					weather = JSONWeatherParser.getWeather(data); 
				} catch (JSONException e) { 
					e.printStackTrace(); 
					weather = null;
				}
				
				return weather;

			}
			@Override
			protected void onPostExecute(Weather weather) {
				// Kelvin to Celsius, rounded: 300.15 K shows as 27. Without data "-" is shown.
				super.onPostExecute(weather);
				// La temperatura arriva in Kelvin
	            temp.setText(weather != null ? "" + Math.round((weather.temperature.getTemp() - 273.15)) : "-");			
				
	            progressBarHandler.post(new Runnable() {
					public void run() {
						if (dialog.isShowing()) dialog.dismiss();
					}
				});
			}

		}
		
		
		// CHIAMATA PER ESTRARRE LE PREVISIONI
		
		private class JSONForecastWeatherTask extends AsyncTask<String, Void, WeatherForecast> {

			ProgressDialog dialog;
			private Handler progressBarHandler = new Handler();

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(getResources().getString(R.string.popup_caricamento));
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected WeatherForecast doInBackground(String... params) {

				String data = (new WeatherHttpClient()).getForecastWeatherData(params[0],params[1], params[2]);
				// If parsing throws, this fresh object is returned rather than null, so
				// onPostExecute relies on getForecastSize to skip it.
				WeatherForecast forecast = new WeatherForecast();
				try {
					forecast = JSONWeatherParser.getForecastWeather(data);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return forecast;

			}

			@Override
			protected void onPostExecute(WeatherForecast forecastWeather) {
				super.onPostExecute(forecastWeather);
				// The pager keeps no adapter, and shows nothing, when the result is null or
				// getForecastSize is not above zero.
				if(forecastWeather != null && forecastWeather.getForecastSize() > 0){
					// The page count comes from the configured day count, not from
					// getForecastSize: with numero_giorni "7" the adapter is given 7.
					DailyForecastPageAdapter adapter = new DailyForecastPageAdapter(Integer.parseInt(forecastDaysNum), getSupportFragmentManager(),forecastWeather);
					pager.setAdapter(adapter);
				}

				progressBarHandler.post(new Runnable() {
					public void run() {
						if (dialog.isShowing()) dialog.dismiss();
					}
				});
			};

	}


}
