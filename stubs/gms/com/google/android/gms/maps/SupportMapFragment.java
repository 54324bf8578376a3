// A small stand-in for Google Maps' SupportMapFragment: it keeps map state only, with no drawing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	// one map per fragment, ready as soon as the fragment exists
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// nothing is drawn: an empty view takes the map's place
		return new FrameLayout(getActivity());
	}

	public GoogleMap getMap() {
		return map;
	}
}
