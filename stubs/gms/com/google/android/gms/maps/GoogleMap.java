// A small stand-in for Google Maps' GoogleMap: it keeps markers, circle, route, camera and map
// type as plain state, with no drawing. Tests and tries fire clicks through performMapClick and
// performInfoWindowClick.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CircleOptions circle;
	private PolylineOptions polyline;
	private LatLng cameraTarget;
	private float cameraZoom;
	private int mapType = MAP_TYPE_NORMAL;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	// one circle and one route are kept: a new one replaces the old
	public void addCircle(CircleOptions options) {
		circle = options;
	}

	public void addPolyline(PolylineOptions options) {
		polyline = options;
	}

	public void clear() {
		markers.clear();
		circle = null;
		polyline = null;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.getTarget();
		cameraZoom = update.getZoom();
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	// what a user's tap on the map would do
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	// what a user's tap on a marker's info window would do
	public void performInfoWindowClick(Marker marker) {
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public CircleOptions getCircle() {
		return circle;
	}

	public PolylineOptions getPolyline() {
		return polyline;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	public int getMapType() {
		return mapType;
	}
}
