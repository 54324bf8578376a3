/*
 * Tests the app's GoogleMaps helper on a GoogleMap that keeps markers, the route and listeners as
 * plain fields instead of drawing them. Each test calls a helper method and then reads the map's
 * state back through getMarkers, getPolyline or getIcon. Clicks are fired through performMapClick,
 * and the last test hosts a SupportMapFragment in a real FragmentActivity.
 */
package com.norrarel.pontecorvoopendata.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsTest {

	private GoogleMap map;
	private GoogleMaps googleMaps;

	@Before
	public void setUp() {
		// A new map and helper for each test, centred on the helper's own latitude, longitude and
		// zoom constants.
		map = new GoogleMap();
		googleMaps = new GoogleMaps(RuntimeEnvironment.getApplication(), map,
				GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, GoogleMaps.ZOOM);
	}

	private static ArrayList<EPuntoInteresse> punti(String... titoli) {
		ArrayList<EPuntoInteresse> list = new ArrayList<EPuntoInteresse>();
		for (int i = 0; i < titoli.length; i++) {
			// The point with index i sits at 41.4 + i/100, 13.6 + i/100, so the second point
			// ("Ponte", id 2) is at 41.41, 13.61.
			list.add(new EPuntoInteresse(i + 1, titoli[i], new double[] { 41.4 + i / 100.0, 13.6 + i / 100.0 }));
		}
		return list;
	}

	@Test
	public void markersKeepTitlesAndPositions() {
		googleMaps.aggiungiMarkers(punti("Duomo", "Ponte"), true, 0);

		List<Marker> markers = map.getMarkers();
		assertEquals(2, markers.size());
		assertEquals("Duomo", markers.get(0).getTitle());
		assertEquals(new LatLng(41.4, 13.6), markers.get(0).getPosition());
		assertEquals("Ponte", markers.get(1).getTitle());
		assertEquals(new LatLng(41.41, 13.61), markers.get(1).getPosition());
	}

	@Test
	public void rimuoviMarkerClearsTheMap() {
		googleMaps.aggiungiMarkers(punti("Duomo", "Ponte"), true, 0);
		// rimuoviMarker empties the marker list on the map.
		googleMaps.rimuoviMarker();
		assertEquals(0, map.getMarkers().size());
	}

	@Test
	public void routeKeepsTheOrder() {
		googleMaps.creaRoutes(punti("a", "b", "c"));
		// The polyline points keep the order of the input list.
		assertEquals(Arrays.asList(new LatLng(41.4, 13.6), new LatLng(41.41, 13.61), new LatLng(41.42, 13.62)),
				map.getPolyline().getPoints());
	}

	@Test
	public void mapTapSetsTheMarker() {
		// The map click listener is installed here, and no coordinate exists before the first tap.
		googleMaps.settaListenerMap();
		assertNull(googleMaps.getCoordinateMarker());

		// After two taps only one marker is left, at the second tap's position, whose coordinates
		// the helper returns.
		map.performMapClick(new LatLng(41.1, 13.1));
		map.performMapClick(new LatLng(41.2, 13.2));

		double[] coordinate = googleMaps.getCoordinateMarker();
		assertEquals(41.2, coordinate[0], 0);
		assertEquals(13.2, coordinate[1], 0);
		assertEquals(1, map.getMarkers().size());
		assertEquals(new LatLng(41.2, 13.2), map.getMarkers().get(0).getPosition());
	}

	@Test
	public void categoryGroupsGetDifferentColours() {
		// come EsploraActivity.settaMarkers: contatore 0 per il primo gruppo, 1 per il secondo
		googleMaps.aggiungiMarkers(punti("a"), false, 0);
		googleMaps.aggiungiMarkers(punti("b"), false, 1);
		// The last argument picks the colour: groups with counter 0 and 1 get marker icons of
		// different hue.
		assertNotEquals(map.getMarkers().get(0).getIcon().getHue(), map.getMarkers().get(1).getIcon().getHue(), 0);
	}

	@Test
	public void mapFragmentInFragmentActivityHasMap() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SupportMapFragment fragment = new SupportMapFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit at once, so the fragment has a view and a map before the checks.
		activity.getSupportFragmentManager().executePendingTransactions();

		assertNotNull(fragment.getView());
		assertNotNull(fragment.getMap());
	}
}
