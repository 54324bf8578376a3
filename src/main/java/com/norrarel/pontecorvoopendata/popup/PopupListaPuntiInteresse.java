/*
 * newInstance keeps the context and the point list in static fields. onCreateView reuses the
 * shared list layout, sets its title and fills the ListView through LPuntiInteresse. A tap passes
 * the whole EPuntoInteresse at that position to CreaItinerarioActivity.aggiungiPuntoInteresse and
 * closes the dialog.
 */
package com.norrarel.pontecorvoopendata.popup;

import android.content.Context;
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

import com.norrarel.pontecorvoopendata.CreaItinerarioActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.list.LPuntiInteresse;

import java.util.ArrayList;

/**
 * List of the points of interest that can join the itinerary being created; a tap adds the point.
 */
public class PopupListaPuntiInteresse extends DialogFragment {

	private static Context ctx;
	/**
	 * Read by both the adapter and the click listener, so the tapped position selects the point
	 * shown in that row.
	 */
	private static ArrayList<EPuntoInteresse> alepi;
	static ListView puntiLV;

	public static PopupListaPuntiInteresse newInstance(Context ctx1, ArrayList<EPuntoInteresse> alepi1) {
		PopupListaPuntiInteresse f = new PopupListaPuntiInteresse();
		ctx = ctx1;
		alepi = alepi1;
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

		((TextView) v.findViewById(R.id.ItemBoxTitolo)).setText(R.string.menu_punti);
		puntiLV = (ListView) v.findViewById(R.id.PopupLV);
		puntiLV.setAdapter(new LPuntiInteresse(ctx, alepi, inflater, 0));
		puntiLV.setOnItemClickListener(itemListener);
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
			// From any other context, the tap adds nothing and only closes the popup.
			if(ctx instanceof CreaItinerarioActivity){
				((CreaItinerarioActivity)ctx).aggiungiPuntoInteresse(alepi.get(position));
			}
			// The popup closes after each tap, so adding several points takes one opening per
			// point.
			dismiss();
		}
	};
}
