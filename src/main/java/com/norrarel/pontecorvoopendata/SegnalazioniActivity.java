package com.norrarel.pontecorvoopendata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.norrarel.pontecorvoopendata.entity.ESegnalazione;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.maps.GoogleMaps;
import com.norrarel.pontecorvoopendata.model.MSegnalazione;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupCercaSegnalazione;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * Shows reports as markers on a map; the map and markers are built behind a progress dialog in
 * AsynkTaskBackgroundData.
 */
public class SegnalazioniActivity extends FragmentActivity {

	/* Elementi struttura */
	private HeaderSecondaria headerbar;
	private HeaderActionBar actionBar;

	
	/**
	 * Reports currently shown as markers. apriPaginaDettaglio resolves clicks against this list,
	 * so it must match what is on the map.
	 */
	private ArrayList<ESegnalazione> alpi = new ArrayList<ESegnalazione>();
	
	private GoogleMaps mGoogleMaps;
	
	/* Database */
	private MSegnalazione mSegnalazione;
	
	/**
	 * Same key string as PuntiDiInteresseActivity.CERCA_PUNTO_INTERESSE.
	 */
	public static String CERCA_PUNTO_INTERESSE = "CERCA_PUNTO_INTERESSE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_segnalazioni);
		settaElementi();
		/* Recupera l'ID command bar */
		settaHeaderbar(findViewById(android.R.id.content));
		/* Esegue l'operazione in background */
		asynkTaskBackgroundData();
	}

	public void settaElementi() {
		/* Database */
		mSegnalazione = new MSegnalazione(this);
	}

	public void settaHeaderbar(View v) {
		/* Imposta l'HEADER BAR secondario */
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content), this, null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_segnalazioni, R.string.breadcrumbs_segnalazione);
		headerbar.settaElementiAttivi(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
		/* Imposta la BARRA PRINCIPALE */
		actionBar = new HeaderActionBar(v, this);
	}
	
	
	/* Mappa */
	public void settaMappa() {
		// Requires a SupportMapFragment with id map in the layout. This must run before
		// settaMarkers or filtraSegnalazioni, which use the mGoogleMaps created here.
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		/* Listener */
		map.setOnInfoWindowClickListener(listener_map);
		/* Colore del cerchio */
		int cerchio_mappa = getResources().getColor(R.color.cerchio_mappa);
		/* Classe map controller */
		mGoogleMaps = new GoogleMaps(this, map, GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, GoogleMaps.ZOOM);
		mGoogleMaps.impostaCoordinateMappa();
		// The same colour value is passed for both colour arguments.
		mGoogleMaps.settaCerchio(GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, cerchio_mappa, cerchio_mappa);
	}
	
	/**
	 * Old markers are removed first so reloading does not leave duplicates.
	 */
	public void settaMarkers() {
		/* Recupera l'array dal database */
		alpi = mSegnalazione.recuperaSegnalazioni();
		/* Inizializza */
		mGoogleMaps.rimuoviMarker();
		/* Aggiunge i marker alla mappa */
		mGoogleMaps.aggiungiMarkers(alpi);
	}
	
	/**
	 * Replaces alpi with the filtered result, so marker clicks resolve against the filtered set.
	 */
	public void filtraSegnalazioni(String titolo, String stato, String categoria) {
		/* Recupera l'array dal database */
		alpi = mSegnalazione.filtraSegnalazioni(titolo, stato, categoria);
		/* Inizializza */
		mGoogleMaps.rimuoviMarker();
		/* Aggiunge i marker alla mappa */
		mGoogleMaps.aggiungiMarkers(alpi);
	}
	
	
	/* Apre la pagina di creazione */
	public void apriPaginaCreazione() {
		Intent i = new Intent(this, InviaSegnalazioneActivity.class);
		startActivity(i);
	}
	
	
	/* Apre il popup di ricerca */
	public void apriPopupCerca() {
		FragmentManager fm = getSupportFragmentManager();
		PopupCerca rdp = PopupCerca.newInstance(this);
		rdp.show(fm, "dialog");
	}
	
	/* Apre il popup di filtro delle segnalazioni */
	public void apriPopupFiltro() {
		FragmentManager fm = getSupportFragmentManager();
		PopupCercaSegnalazione rdp = PopupCercaSegnalazione.newInstance(this);
		rdp.show(fm, "dialog");
	}
	
	
	/* Apre il popup di impostazioni */
	public void apriPopupImpostazioni() {
		FragmentManager fm = getSupportFragmentManager();
		PopupImpostazioni rdp = PopupImpostazioni.newInstance(this, new MUtente(this));
		rdp.show(fm, "dialog");
	}
	
	
	/* Apre la pagina di notifiche */
	public void apriPaginaNotifiche() {
		Intent i = new Intent(this, NotificheActivity.class);
		startActivity(i);
	}
	
	
	/* Apre la pagina dei dettagli */
	public void apriPaginaDettaglio(String titolo) {
		// Matches reports by title. The last report with an equal title wins, and if none matches,
		// position 0 is used. With an empty list, alpi.get(0) throws IndexOutOfBoundsException.
		int posizione = 0;
		int j = 0;
		for(ESegnalazione item : alpi) {
			if(item.getTitolo().equals(titolo)) {
				posizione = j;
			}
			j++;
		}
		/* Apre la pagina dei dettagli */
		Intent i = new Intent(this, DettagliSegnalazioneActivity.class);
		i.putExtra("SEGNALAZIONE", alpi.get(posizione).getId());
		startActivity(i);
	}

	
	/* Listener per il CLICK sulla MAPPA */
	GoogleMap.OnInfoWindowClickListener listener_map = new GoogleMap.OnInfoWindowClickListener() {
		// The marker title is the only link back to the report.
		@Override
		public void onInfoWindowClick(Marker arg) {
			/* Apre il dettaglio del pezzo clickato */
			apriPaginaDettaglio(arg.getTitle());
		};
	};
	
	
	/* Classe AsynkTask per caricare la mappa con la finestra di caricamento */
	public void asynkTaskBackgroundData() {
		new AsynkTaskBackgroundData(this).execute();
	}

	public class AsynkTaskBackgroundData extends AsyncTask<String, Void, Void> {
		
		/* Elementi */
		ProgressDialog dialog;
		private Context ctx;
		
		/* Handler */
		private Handler progressBarHandler = new Handler();
		private Integer[] categorie = null;

		/* Contesto */
		public AsynkTaskBackgroundData(Context ctx) {
			this.ctx = ctx;
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx);
			/* Imposta il messaggio di caricamento */
			dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
			dialog.setIndeterminate(true);
			/* Imposta la finestra di caricamento come "standalone" */
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		/* ############## __ THREAD__ ############## */
		@Override
		protected Void doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// settaMappa must precede settaMarkers, and the dialog is dismissed only once both are
			// done.
			progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					/* Setta la mappa */
					settaMappa();
					/* Recupera i marker */
					settaMarkers();
					/* Esegue le operazioni finali */
					if (dialog.isShowing())
						dialog.dismiss();
				}
			});
			super.onPostExecute(result);
		}
	}

}
