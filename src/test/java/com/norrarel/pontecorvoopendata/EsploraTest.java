/*
 * Robolectric tests cover the map screens. On EsploraActivity, checked categories become markers
 * and a header popup lists itineraries; ItinerarioActivity draws one itinerary's stops and route.
 * Before each test, avvia starts the local server with inline AsyncTasks and downloads the data,
 * so the database is filled before any activity is built. Helpers read the map returned by
 * Dispositivo.mappa, find markers by title, and tap an itinerary in the popup by title. Taps that
 * open another screen are checked through the intent the shadow activity recorded.
 */
package com.norrarel.pontecorvoopendata;

import static com.norrarel.pontecorvoopendata.Dispositivo.attendi;
import static com.norrarel.pontecorvoopendata.Dispositivo.mappa;
import static com.norrarel.pontecorvoopendata.Dispositivo.scaricaDati;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norrarel.pontecorvoopendata.entity.EItinerario;
import com.norrarel.pontecorvoopendata.maps.GoogleMaps;
import com.norrarel.pontecorvoopendata.model.MItinerario;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map screens: Esplora (categories to markers, itinerary list) and one itinerary's route.
 */
@RunWith(RobolectricTestRunner.class)
public class EsploraTest {

	/**
	 * The application context, set in avvia and used to read the database that the download
	 * filled.
	 */
	private Context ctx;

	@Before
	public void avvia() throws Exception {
		Dispositivo.avvia();
		ctx = RuntimeEnvironment.getApplication();
		// Every test needs the downloaded points, categories and itineraries, so the first
		// download runs before each one.
		scaricaDati(ctx);
	}

	@After
	public void ferma() {
		Dispositivo.ferma();
	}

	/**
	 * Returns the first marker with this title, or fails the test with an AssertionError naming
	 * the missing title.
	 */
	private static Marker marker(GoogleMap map, String titolo) {
		for (Marker m : map.getMarkers())
			if (m.getTitle().equals(titolo))
				return m;
		throw new AssertionError("nessun marker " + titolo);
	}

	/**
	 * Lists titles in the order getMarkers returns them, so assertions check both which markers
	 * exist and their order.
	 */
	private static List<String> titoli(GoogleMap map) {
		List<String> titoli = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			titoli.add(m.getTitle());
		return titoli;
	}

	/** The header "esplora" button, then a tap on the itinerary with this title in the popup. */
	private static void scegliItinerario(FragmentActivity activity, String titolo) {
		activity.findViewById(R.id.HeaderbarEsplora).performClick();
		attendi();
		// The popup fragment carries the dialog tag. If it did not open, findFragmentByTag returns
		// null and getView throws.
		View popup = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		ListView lista = (ListView) popup.findViewById(R.id.PopupLV);
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Each row is built from the adapter to read its title. The same view is passed to the
			// click, so the listener gets the row a user would have tapped.
			View riga = lista.getAdapter().getView(i, null, lista);
			if (((TextView) riga.findViewById(R.id.ItemBoxTitolo)).getText().toString().equals(titolo)) {
				lista.performItemClick(riga, i, 0);
				attendi();
				return;
			}
		}
		throw new AssertionError("nessun itinerario " + titolo);
	}

	/**
	 * Looks up the database id by title, since the test cannot know ids before the download.
	 */
	private static int idItinerario(Context ctx, String titolo) {
		for (EItinerario e : new MItinerario(ctx).recuperaItinerari())
			if (e.getTitolo().equals(titolo))
				return e.getId();
		throw new AssertionError("nessun itinerario " + titolo);
	}

	@Test
	public void categorieScelteMostranoIMarkerEGliItinerari() {
		EsploraActivity activity = Robolectric.buildActivity(EsploraActivity.class).setup().get();
		attendi();
		ListView categorie = (ListView) activity.findViewById(R.id.CategorieLV);
		// Uses the laid-out children of the category list, so only rows already on screen can be
		// checked; both categories must be among them.
		for (int i = 0; i < categorie.getChildCount(); i++) {
			String nome = ((TextView) categorie.getChildAt(i).findViewById(R.id.ItemBoxTitolo)).getText().toString();
			if (nome.equals("Cultura e storia") || nome.equals("Natura e tempo libero"))
				categorie.getChildAt(i).findViewById(R.id.ItemCheck).performClick();
		}

		// The search button puts markers on the map for the points of the checked categories.
		activity.findViewById(R.id.CercaBT).performClick();

		GoogleMap map = mappa(activity);
		// All four points are expected, in this order, for the two categories together.
		assertEquals(Arrays.asList("Torre della Rocca", "Cattedrale di San Bartolomeo", "Parco fluviale del Liri", "Bar della Piazza"),
				titoli(map));
		// Markers of the same category share a hue and the two categories differ, so hues are
		// compared with each other rather than with fixed values.
		float cultura = marker(map, "Torre della Rocca").getIcon().getHue();
		float natura = marker(map, "Parco fluviale del Liri").getIcon().getHue();
		assertEquals(cultura, marker(map, "Cattedrale di San Bartolomeo").getIcon().getHue(), 0);
		assertEquals(natura, marker(map, "Bar della Piazza").getIcon().getHue(), 0);
		assertNotEquals(cultura, natura, 0);
		assertEquals(new LatLng(41.4578, 13.6661), marker(map, "Torre della Rocca").getPosition());
		// The circle is centred on the fixed GoogleMaps coordinates; no device position is set in
		// this test.
		assertEquals(new LatLng(GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE), map.getCircle().getCenter());

		// An info window tap opens the point's detail screen. The point is identified by looking
		// up the id extra in the database.
		map.performInfoWindowClick(marker(map, "Torre della Rocca"));
		Intent dettaglio = shadowOf(activity).getNextStartedActivity();
		assertEquals(DettagliPuntiDiInteresseActivity.class.getName(), dettaglio.getComponent().getClassName());
		assertEquals("Torre della Rocca", new MPuntoInteresse(ctx)
				.recuperaPuntoInteresse(dettaglio.getIntExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, 0)).getTitolo());

		// Choosing an itinerary on Esplora starts ItinerarioActivity with that itinerary's id.
		scegliItinerario(activity, "Lungo il Liri");
		Intent itinerario = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItinerarioActivity.class.getName(), itinerario.getComponent().getClassName());
		assertEquals(idItinerario(ctx, "Lungo il Liri"), itinerario.getIntExtra(ItinerarioActivity.ITINERARIO, 0));
	}

	/**
	 * Collects positions in marker order, for comparison with the route's polyline points.
	 */
	private static List<LatLng> posizioni(GoogleMap map) {
		List<LatLng> posizioni = new ArrayList<LatLng>();
		for (Marker m : map.getMarkers())
			posizioni.add(m.getPosition());
		return posizioni;
	}

	@Test
	public void itinerarioMostraTappeEPercorsoEPassaAUnAltro() {
		// A second download updates the itineraries: their links are replaced, not doubled.
		scaricaDati(ctx);
		// The id is looked up after the second download, so it refers to the rows that are now
		// current.
		Intent intent = new Intent(ctx, ItinerarioActivity.class).putExtra(ItinerarioActivity.ITINERARIO, idItinerario(ctx, "Centro storico"));
		ItinerarioActivity activity = Robolectric.buildActivity(ItinerarioActivity.class, intent).setup().get();
		attendi();

		assertEquals("Passeggiata tra torre, cattedrale e piazza", ((TextView) activity.findViewById(R.id.ItinerarioTitolo1)).getText().toString());
		assertEquals("Centro storico", ((TextView) activity.findViewById(R.id.ItinerarioTitolo2)).getText().toString());
		GoogleMap map = mappa(activity);
		// Three stops in route order. If links were doubled by the second download, extra markers
		// would appear here.
		assertEquals(Arrays.asList("Torre della Rocca", "Cattedrale di San Bartolomeo", "Bar della Piazza"), titoli(map));
		List<LatLng> centro = Arrays.asList(new LatLng(41.4578, 13.6661), new LatLng(41.4569, 13.6670), new LatLng(41.4560, 13.6688));
		assertEquals(centro, posizioni(map));
		assertNotNull(map.getPolyline());
		// The polyline has exactly one vertex per stop, in the same order as the markers.
		assertEquals(centro, map.getPolyline().getPoints());

		// On this screen, picking another itinerary redraws the same map in place: the old markers
		// and route go and the titles change.
		scegliItinerario(activity, "Lungo il Liri");

		assertEquals(Arrays.asList("Parco fluviale del Liri", "Bar della Piazza"), titoli(map));
		List<LatLng> liri = Arrays.asList(new LatLng(41.4531, 13.6612), new LatLng(41.4560, 13.6688));
		assertEquals(liri, posizioni(map));
		assertEquals(liri, map.getPolyline().getPoints());
		// null here shows that the switch started no new screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Dal parco fluviale alla piazza", ((TextView) activity.findViewById(R.id.ItinerarioTitolo1)).getText().toString());
		assertEquals("Lungo il Liri", ((TextView) activity.findViewById(R.id.ItinerarioTitolo2)).getText().toString());

		// Info windows on the redrawn markers still open the right detail screen.
		map.performInfoWindowClick(marker(map, "Parco fluviale del Liri"));
		Intent dettaglio = shadowOf(activity).getNextStartedActivity();
		assertEquals("Parco fluviale del Liri", new MPuntoInteresse(ctx)
				.recuperaPuntoInteresse(dettaglio.getIntExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, 0)).getTitolo());
	}
}
