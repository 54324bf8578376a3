// A small stand-in for Google Maps' BitmapDescriptor: a default marker's hue, with no drawing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	public float getHue() {
		return hue;
	}
}
