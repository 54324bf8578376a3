// A small stand-in for Google Maps' PolylineOptions: the points in order, with no drawing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public List<LatLng> getPoints() {
		return Collections.unmodifiableList(points);
	}
}
