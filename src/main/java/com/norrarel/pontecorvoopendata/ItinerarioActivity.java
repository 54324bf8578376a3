/*
 * Shows one itinerary on a map. onCreate sets up the map, views, models and header, reads the
 * itinerary id from the launching intent, loads that itinerary's title and points of interest,
 * loads every itinerary for the selection popup, and then draws markers and routes.
 * aggiornaItinerario repeats the load-and-draw steps for another id without recreating the
 * activity. Points with unusable coordinates are filtered out only when drawing; alepi keeps them,
 * and tapping a marker's info window finds the point in alepi by title to open its detail page.
 */
package com.norrarel.pontecorvoopendata;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.entity.EItinerario;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.maps.GoogleMaps;
import com.norrarel.pontecorvoopendata.model.MItinerario;
import com.norrarel.pontecorvoopendata.model.MItinerarioPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.popup.PopupListaItinerari;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class ItinerarioActivity extends FragmentActivity {

	private GoogleMaps mGoogleMaps;
	private MItinerario mItinerario;
	private MItinerarioPuntoInteresse mItinerarioPI;
	/**
	 * Points of the current itinerary as the model returns them, possibly including null or
	 * uncoordinated entries; it is replaced on each load and stays empty while the id is 0.
	 */
	private ArrayList<EPuntoInteresse> alepi = new ArrayList<EPuntoInteresse>();
	private ArrayList<EItinerario> alei = new ArrayList<EItinerario>();

	private TextView titolo1TV, titolo2TV;

	public static String ITINERARIO = "ITINERARIO";
	/**
	 * 0 means no itinerary was chosen; each loader skips its work while the id is 0.
	 */
	private int id_itinerario;

	private HeaderSecondaria headerbar;
	private HeaderActionBar actionBar;

	private EItinerario ie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itinerario);
		// Order matters: settaMappa creates mGoogleMaps before settaMarkers and settaRoutes use
		// it, and settaElementi creates the models and title views before the loaders touch them.
		settaMappa();
		settaElementi();
		settaHeaderbar(findViewById(android.R.id.content));
		recuperaIdItinerario();
		recuperaTitoloItinerario();
		recuperaListaPuntiInteresse();
		settaListaItinerari();
		settaMarkers();
		settaRoutes();
	}

	public void settaElementi() {
		titolo1TV = (TextView) findViewById(R.id.ItinerarioTitolo1);
		titolo2TV = (TextView) findViewById(R.id.ItinerarioTitolo2);
		mItinerario = new MItinerario(this);
		mItinerarioPI = new MItinerarioPuntoInteresse(this);
	}

	public void apriPopupItinerari() {
		FragmentManager fm = getSupportFragmentManager();
		PopupListaItinerari.newInstance(this, alei).show(fm, "dialog");
	}

	public void recuperaIdItinerario() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// getInt returns 0 when the extra is missing, which the loaders treat as "no
			// itinerary".
			id_itinerario = extras.getInt(ITINERARIO);
		}
	}

	/**
	 * Reloads title, points, markers and routes for the new id; the list of all itineraries in
	 * alei is not reloaded.
	 */
	public void aggiornaItinerario(int id) {
		id_itinerario = id;
		recuperaTitoloItinerario();
		recuperaListaPuntiInteresse();
		settaMarkers();
		settaRoutes();
	}

	public void recuperaListaPuntiInteresse() {
		// With id 0, alepi keeps its previous contents, so the old markers are redrawn.
		if (id_itinerario != 0) {
			alepi = mItinerarioPI.recuperaListaPuntiInteresseItinerario(id_itinerario);
			System.out.println(alepi.size());
		}
	}

	public void recuperaTitoloItinerario() {
		if (id_itinerario != 0) {
			ie = mItinerario.recuperaItinerario(id_itinerario);

			// If no itinerary matches, both titles keep their previous text.
			if (ie != null) {
				titolo1TV.setText(ie.getDescrizione() != null ? ie.getDescrizione() : "");
				titolo2TV.setText(ie.getTitolo() != null ? ie.getTitolo() : "");
			}
		}
	}

	public void settaListaItinerari() {
		alei = mItinerario.recuperaItinerari();
	}

	public void settaRoutes() {
		mGoogleMaps.creaRoutes(eliminaElementiNulli());
	}

	/**
	 * Keeps only points with at least two coordinates, both non-zero; for example, a point at
	 * {41.45, 0} is dropped. The length check keeps the index [1] in range.
	 */
	public ArrayList<EPuntoInteresse> eliminaElementiNulli() {
		ArrayList<EPuntoInteresse> alp_ret = new ArrayList<EPuntoInteresse>();
		for (EPuntoInteresse item : alepi) {
			if (item != null && item.getCoordinate() != null && item.getCoordinate().length >= 2) {
				System.out.println(item.getCoordinate()[0] + " " + item.getCoordinate()[1]);
				if (item.getCoordinate()[0] != 0 && item.getCoordinate()[1] != 0) {
					alp_ret.add(item);
				}
			}
		}
		return alp_ret;
	}

	public void settaMappa() {
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		map.setOnInfoWindowClickListener(listener_map);

		mGoogleMaps = new GoogleMaps(this, map, GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, GoogleMaps.ZOOM);
		mGoogleMaps.impostaCoordinateMappa();
	}

	public void settaHeaderbar(View v) {
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content), this, null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_esplora, R.string.breadcrumbs_esplora);
		headerbar.settaElementiAttivi(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
		actionBar = new HeaderActionBar(v, this);
	}

	public void settaMarkers() {
		// Old markers are cleared first so switching itinerary does not pile markers from both
		// routes onto the map.
		mGoogleMaps.rimuoviMarker();
		mGoogleMaps.aggiungiMarkers(eliminaElementiNulli(), true, 0);
	}

	public void apriNuovoItinerario() {
		Intent i = new Intent(this, CreaItinerarioActivity.class);
		startActivity(i);
	}

	public void apriPopupCerca() {
		FragmentManager fm = getSupportFragmentManager();
		PopupCerca.newInstance(this).show(fm, "dialog");
	}

	public void apriPopupImpostazioni() {
		FragmentManager fm = getSupportFragmentManager();
		PopupImpostazioni.newInstance(this, new MUtente(this)).show(fm, "dialog");
	}

	public void apriPaginaNotifiche() {
		Intent i = new Intent(this, NotificheActivity.class);
		startActivity(i);
	}

	/**
	 * Linear search where the last matching title wins: with titles A, B, A and a tap on "A",
	 * position ends at 2. If no title matches, position stays 0 and the first point opens.
	 */
	public void apriPaginaDettaglio(String title) {
		int position = 0;
		int j = 0;
		for (EPuntoInteresse item : alepi) {
			if (item.getTitolo().equals(title)) {
				position = j;
			}
			j++;
		}

		Intent i = new Intent(this, DettagliPuntiDiInteresseActivity.class);
		i.putExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, alepi.get(position).getId());
		startActivity(i);
	}

	/**
	 * The field initializer runs before onCreate, so the listener already exists when settaMappa
	 * attaches it.
	 */
	GoogleMap.OnInfoWindowClickListener listener_map = new GoogleMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker arg0) {
			apriPaginaDettaglio(arg0.getTitle());
		}

	};

}
