package com.norrarel.pontecorvoopendata.maps;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.ESegnalazione;

import java.util.ArrayList;

/**
 * Gestisce la mappa delle schermate: centro, cerchio del comune, markers, percorso e il marker
 * scelto con un tocco nelle schermate di creazione.
 */
public class GoogleMaps {

	//centro di Pontecorvo
	public static final double LATITUDINE = 41.4586;
	public static final double LONGITUDINE = 13.6672;
	public static final int ZOOM = 14;

	//raggio del cerchio del comune in metri
	private static final double RAGGIO = 3000;

	//colore dei markers di un itinerario
	private static final float COLORE_ITINERARIO = BitmapDescriptorFactory.HUE_VIOLET;

	//un colore per ogni gruppo di categorie (contatore), poi si ricomincia
	private static final float[] COLORI_GRUPPI = {
		BitmapDescriptorFactory.HUE_RED,
		BitmapDescriptorFactory.HUE_AZURE,
		BitmapDescriptorFactory.HUE_GREEN,
		BitmapDescriptorFactory.HUE_ORANGE,
		BitmapDescriptorFactory.HUE_YELLOW
	};

	private GoogleMap mappa;
	private double latitudine;
	private double longitudine;
	private int zoom;

	//coordinate del marker scelto (null finche' non viene scelto)
	private LatLng coordinateMarker;

	//ctx non serve alla mappa, resta per i chiamanti
	public GoogleMaps(Context ctx, GoogleMap mappa, double latitudine, double longitudine, int zoom)
	{
		this.mappa = mappa;
		this.latitudine = latitudine;
		this.longitudine = longitudine;
		this.zoom = zoom;
	}

	//centra la mappa sul punto del costruttore
	public void impostaCoordinateMappa()
	{
		impostaCoordinateMappa(latitudine, longitudine);
	}

	//centra la mappa su un altro punto
	public void impostaCoordinateMappa(double lat, double lng)
	{
		mappa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
	}

	//disegna il cerchio del comune
	public void settaCerchio(double lat, double lng, int strokeColor, int fillColor)
	{
		mappa.addCircle(new CircleOptions()
				.center(new LatLng(lat, lng))
				.radius(RAGGIO)
				.strokeColor(strokeColor)
				.fillColor(fillColor));
	}

	public void aggiungiMarker(double lat, double lng, String titolo, float colore)
	{
		aggiungiMarker(new LatLng(lat, lng), titolo, colore);
	}

	public void aggiungiMarker(LatLng posizione, String titolo, float colore)
	{
		mappa.addMarker(new MarkerOptions()
				.position(posizione)
				.title(titolo)
				.icon(BitmapDescriptorFactory.defaultMarker(colore)));
	}

	//un marker per ogni segnalazione, con il titolo per ritrovarla
	public void aggiungiMarkers(ArrayList<ESegnalazione> segnalazioni)
	{
		for (ESegnalazione item : segnalazioni)
		{
			if (haCoordinate(item.getCoordinate()))
			{
				aggiungiMarker(item.getCoordinate()[0], item.getCoordinate()[1], item.getTitolo(), BitmapDescriptorFactory.HUE_RED);
			}
		}
	}

	//un marker per ogni punto di interesse, con il titolo per ritrovarlo
	//itinerario true: tappe di un itinerario, tutte dello stesso colore
	//itinerario false: contatore e' il gruppo di categorie, ogni gruppo ha il suo colore
	public void aggiungiMarkers(ArrayList<EPuntoInteresse> punti, boolean itinerario, int contatore)
	{
		float colore = itinerario ? COLORE_ITINERARIO : COLORI_GRUPPI[contatore % COLORI_GRUPPI.length];
		for (EPuntoInteresse item : punti)
		{
			if (haCoordinate(item.getCoordinate()))
			{
				aggiungiMarker(item.getCoordinate()[0], item.getCoordinate()[1], item.getTitolo(), colore);
			}
		}
	}

	//pulisce la mappa (markers, cerchio e percorso)
	public void rimuoviMarker()
	{
		mappa.clear();
	}

	//unisce i punti nell'ordine dato con una linea
	public void creaRoutes(ArrayList<EPuntoInteresse> punti)
	{
		PolylineOptions linea = new PolylineOptions();
		for (EPuntoInteresse item : punti)
		{
			if (haCoordinate(item.getCoordinate()))
			{
				linea.add(new LatLng(item.getCoordinate()[0], item.getCoordinate()[1]));
			}
		}
		mappa.addPolyline(linea);
	}

	//un tocco sulla mappa sposta li' l'unico marker e ne salva le coordinate
	public void settaListenerMap()
	{
		mappa.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng punto)
			{
				mappa.clear();
				aggiungiMarker(punto, "", BitmapDescriptorFactory.HUE_RED);
				setCoordinateMarker(punto);
			}
		});
	}

	//double[]{lat, lng} del marker scelto, null se non e' stato scelto
	public double[] getCoordinateMarker()
	{
		if (coordinateMarker == null)
		{
			return null;
		}
		return new double[] { coordinateMarker.latitude, coordinateMarker.longitude };
	}

	public void setCoordinateMarker(LatLng coordinate)
	{
		this.coordinateMarker = coordinate;
	}

	public void setMapType(int tipo)
	{
		mappa.setMapType(tipo);
	}

	private boolean haCoordinate(double[] coordinate)
	{
		return coordinate != null && coordinate.length >= 2;
	}
}
