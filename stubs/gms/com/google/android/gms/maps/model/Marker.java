// A small stand-in for Google Maps' Marker: it keeps the options it was added with, with no
// drawing.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}
}
