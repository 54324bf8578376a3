/*
 * Shows one comment in a dialog: title, author and body text, with the body rendered from HTML.
 * newInstance stores the context and the ECommento in static fields. onCreateView binds the three
 * TextViews before settaValoriIniziale fills them, because filling needs the bound views.
 */
package com.norrarel.pontecorvoopendata.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECommento;

public class PopupCommento extends DialogFragment{
	
	private static Context ctx;
	/**
	 * This field is static, so the comment shown is the one passed to the latest newInstance call.
	 */
	static private ECommento eCommento;	
	static TextView titoloTV, testoTV, autoreTV;
	
	public static PopupCommento newInstance(Context ctx1, ECommento item) {
		PopupCommento f = new PopupCommento();
		ctx = ctx1;
		eCommento = item;
		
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
		
		View v = inflater.inflate(R.layout.custom_popup_commento, container, false);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		settaElementi(v);
		settaValoriIniziale();
		return v;
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
    
	/*
     * Inizializza gli elementi
     * 
     */
	public void settaElementi(View v){
		titoloTV = (TextView) v.findViewById(R.id.ItemBoxTitolo);
		testoTV = (TextView) v.findViewById(R.id.ItemBoxTesto);
		autoreTV = (TextView) v.findViewById(R.id.ItemBoxAutore);
	}
	
	public void settaValoriIniziale(){
		// With no comment the views keep their layout text; a null field becomes an empty string
		// rather than the text null.
		if (eCommento != null){
			titoloTV.setText(eCommento.getTitolo() != null ? eCommento.getTitolo() : "");		    
			// The body is parsed with Html.fromHtml, so markup in the stored text shows as styled
			// text.
			testoTV.setText(eCommento.getTesto() != null ? Html.fromHtml(eCommento.getTesto()) : "");
		    autoreTV.setText(eCommento.getAutore() != null ? eCommento.getAutore() : "");
		}
	}
}
