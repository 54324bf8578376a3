/*
 * Shows a multi-day forecast as swipeable pages, one fragment per day. The adapter passes the day
 * at a page's index to DayForecastFragment.newInstance, which packs date, minimum, maximum and
 * description into the fragment's arguments. onCreateView later reads them back, formats the date
 * in Italian and converts both temperatures from Kelvin to whole Celsius degrees.
 */
package com.meteo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meteo.model.WeatherForecast;
import com.meteo.model.WeatherForecast.DayForecast;
import com.norrarel.pontecorvoopendata.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Una pagina per ogni giorno di previsione: data, minima, massima e descrizione.
 */
public class DailyForecastPageAdapter extends FragmentPagerAdapter {

	/**
	 * Page limit asked for by the caller; getCount caps it at the number of days actually in
	 * forecast.
	 */
	private int days;
	private WeatherForecast forecast;

	public DailyForecastPageAdapter(int days, FragmentManager fm, WeatherForecast forecast) {
		super(fm);
		this.days = days;
		this.forecast = forecast;
	}

	@Override
	public Fragment getItem(int num) {
		// ViewPager asks only for positions below getCount, so num is a valid index into the
		// forecast list.
		return DayForecastFragment.newInstance(forecast.getForecast(num));
	}

	@Override
	public int getCount() {
		// non oltre i giorni arrivati dal server
		return Math.min(days, forecast.getForecastSize());
	}

	public static class DayForecastFragment extends Fragment {

		private static String DATA = "data";
		private static String MIN = "min";
		private static String MAX = "max";
		private static String DESCRIZIONE = "descrizione";

		/**
		 * Values go into the arguments Bundle rather than fields because Android keeps and
		 * restores arguments when it recreates the fragment; df must not be null.
		 */
		public static DayForecastFragment newInstance(DayForecast df) {
			DayForecastFragment fragment = new DayForecastFragment();
			Bundle args = new Bundle();
			args.putLong(DATA, df.timestamp);
			args.putFloat(MIN, df.min);
			args.putFloat(MAX, df.max);
			args.putString(DESCRIZIONE, df.description);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle args = getArguments();
			View v = inflater.inflate(R.layout.fragment_previsione, container, false);

			// Gives the weekday name, day number and month name in Italian, in the device's time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM", Locale.ITALIAN);
			((TextView) v.findViewById(R.id.previsione_data)).setText(sdf.format(new Date(args.getLong(DATA))));
			((TextView) v.findViewById(R.id.previsione_min)).setText("Min " + celsius(args.getFloat(MIN)) + "°C");
			((TextView) v.findViewById(R.id.previsione_max)).setText("Max " + celsius(args.getFloat(MAX)) + "°C");
			((TextView) v.findViewById(R.id.previsione_descrizione)).setText(args.getString(DESCRIZIONE));

			return v;
		}

		// La temperatura arriva in Kelvin
		private static long celsius(float kelvin) {
			// A float minus a double gives a double, which is rounded to the nearest long: 300.15
			// K gives 27 and 263.15 K gives -10.
			return Math.round(kelvin - 273.15);
		}
	}
}
