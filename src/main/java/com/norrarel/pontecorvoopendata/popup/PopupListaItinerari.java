/*
 * newInstance keeps the context and the itinerary list in static fields. onCreateView titles the
 * shared list layout and fills the ListView through LItinerari with that same list. A tap reads
 * the id of the itinerary at the tapped position, hands it to apriItinerario and closes the
 * dialog. apriItinerario checks the context type to decide between updating the current screen and
 * starting a new one.
 */
package com.norrarel.pontecorvoopendata.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.ItinerarioActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EItinerario;
import com.norrarel.pontecorvoopendata.list.LItinerari;

import java.util.ArrayList;

/**
 * List of the itineraries. A tap shows the itinerary: on ItinerarioActivity it replaces the one
 * shown, elsewhere it opens ItinerarioActivity.
 */
public class PopupListaItinerari extends DialogFragment {

	private static Context ctx;
	/**
	 * The adapter and the click listener both read this list, so a tapped position indexes the row
	 * that was shown.
	 */
	private static ArrayList<EItinerario> alei;
	static ListView itinerariLV;

	public static PopupListaItinerari newInstance(Context ctx1, ArrayList<EItinerario> alei1) {
		PopupListaItinerari f = new PopupListaItinerari();
		ctx = ctx1;
		alei = alei1;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.custom_popup_lista, container, false);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		((TextView) v.findViewById(R.id.ItemBoxTitolo)).setText(R.string.itinerari);
		itinerariLV = (ListView) v.findViewById(R.id.PopupLV);
		itinerariLV.setAdapter(new LItinerari(ctx, alei, inflater));
		itinerariLV.setOnItemClickListener(itemListener);
		return v;
	}

	@Override
	public void onResume() {
	  super.onResume();
	  getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			apriItinerario(alei.get(position).getId());
			dismiss();
		}
	};

	public void apriItinerario(int id_itinerario){
		// When the popup was opened from an ItinerarioActivity, that screen is updated in place
		// instead of a new one being stacked.
		if(ctx instanceof ItinerarioActivity){
			((ItinerarioActivity)ctx).aggiornaItinerario(id_itinerario);
		}else{
			Intent i = new Intent(ctx, ItinerarioActivity.class);
			// The id travels as an int extra under ItinerarioActivity.ITINERARIO.
			i.putExtra(ItinerarioActivity.ITINERARIO, id_itinerario);
			ctx.startActivity(i);
		}
	}
}
