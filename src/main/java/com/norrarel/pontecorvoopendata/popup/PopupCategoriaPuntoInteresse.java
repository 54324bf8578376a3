/*
 * Shows a dialog listing the point-of-interest categories as radio buttons; when one is checked,
 * it asks the hosting PuntiDiInteresseActivity to open the subcategory dialog for that category's
 * id. newInstance stores the context and an MCategoria in static fields, so it must be called
 * before the fragment is shown. onCreateView then binds the RadioGroup, loads the categories into
 * alec and builds one button per category, in that order because the buttons are made from alec.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norrarel.pontecorvoopendata.PuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECategoria;
import com.norrarel.pontecorvoopendata.model.MCategoria;

import java.util.ArrayList;

public class PopupCategoriaPuntoInteresse extends DialogFragment  {

	/**
	 * These fields are static, so every instance shares the context and model set by the latest
	 * newInstance call.
	 */
	private static Context ctx;
	private static MCategoria mCategoria;
	static RadioGroup radioGroup;
	
	private ArrayList<ECategoria> alec = new ArrayList<ECategoria>();
	
	public static PopupCategoriaPuntoInteresse newInstance(Context ctx1) {
		PopupCategoriaPuntoInteresse f = new PopupCategoriaPuntoInteresse();
		
		ctx = ctx1;
		mCategoria = new MCategoria(ctx);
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
		
		View v = inflater.inflate(R.layout.custom_popup_tipo_punto_interesse, container, false);

		// Window setup: no title bar, the dialog closes on an outside touch, the keyboard stays
		// hidden, and the background is transparent so the layout's own background shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		settaElementi(v);
		recuperaCategorie();
		aggiungiRadioGroup();
		
		return v;
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // The width is set here, once the window exists, so the dialog spans the full screen width
	  // while its height follows the content.
	  getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}	
	
    /**
     * Inizializza gli elementi
     */   
	public void settaElementi(View v){
		radioGroup =(RadioGroup) v.findViewById(R.id.RadioGroupTipo);
		
		radioGroup.setOnCheckedChangeListener(listener_check);
	}
	
	// L'id del radio button coincide con la posizione della categoria in alec
	RadioGroup.OnCheckedChangeListener listener_check = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId is the index given in aggiungiRadioGroup, so it picks the matching
			// ECategoria; for example, checking the third button passes alec.get(2).getId().
			apriPopupSottoCategoria(alec.get(checkedId).getId());
		}
	};
	
	public void apriPopupSottoCategoria(int id_categoria){
		// Only a PuntiDiInteresseActivity host reacts; with any other context the selection does
		// nothing.
		if(ctx instanceof PuntiDiInteresseActivity){
			((PuntiDiInteresseActivity)ctx).apriPopupSottocategoriaPuntoInteresse(id_categoria);
		}
	}
	
	/**
     * Recupera categorie
     */
	public void recuperaCategorie(){
		alec = mCategoria.recuperaCategoriePunti();
	}
	
	public void aggiungiRadioGroup(){
		int i = 0;		
		RadioButton radioButton;
		for (ECategoria item : alec){
			radioButton = new RadioButton(ctx);
			radioButton.setText(item.getNome());
			// Ids run 0, 1, 2 and so on in list order, which listener_check relies on to map a
			// checked button back to its entry in alec.
			radioButton.setId(i);
			radioButton.setTextColor(getResources().getColor(R.color.bianco));
			radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));
			radioButton.setPadding(10, 10, 10, 10);
			radioButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			radioGroup.addView(radioButton);
			i++;
		}
	}
}
