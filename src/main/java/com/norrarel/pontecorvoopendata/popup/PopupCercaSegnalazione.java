/*
 * Shows a search dialog for reports (segnalazioni) with a free-text field, a state spinner filled
 * from a string array resource and a category spinner filled with the names of the stored
 * subcategories whose tipo is "segnalazioni". newInstance keeps the context and an MSottoCategoria
 * in static fields that settaSpinner and filtraSegnalazione read, so it must run before the dialog
 * is shown. Pressing the confirm button gathers the three filters, passes them to the host's
 * filtraSegnalazioni and closes the dialog.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.SegnalazioniActivity;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;

import java.util.ArrayList;
import java.util.Arrays;

public class PopupCercaSegnalazione extends DialogFragment {

	/**
	 * These fields are static, so all instances share them; each newInstance call and each view
	 * inflation overwrites them.
	 */
	private static Context ctx;
	private static MSottoCategoria mSottoCategoria;
	static EditText cercaET;
	static Spinner statoSP;
	static Spinner categoriaSP;
	static Button cercaBT;
	
	public static PopupCercaSegnalazione newInstance(Context ctx1) {
		PopupCercaSegnalazione f = new PopupCercaSegnalazione();
		
		ctx = ctx1;
		mSottoCategoria = new MSottoCategoria(ctx1);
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
		
		View v = inflater.inflate(R.layout.custom_popup_cerca_segnalazione, container, false);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		settaElementi(v);
		// This runs after settaElementi because it fills the spinners that call has just looked
		// up.
		settaSpinner();
		return v;
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}	
	
    /**
     * Inizializza gli elementi
     */   
	public void settaElementi(View v){
		cercaET = (EditText) v.findViewById(R.id.CercaPopupET);
		statoSP = (Spinner) v.findViewById(R.id.StatoPopupSp);
		categoriaSP = (Spinner) v.findViewById(R.id.CategoriaPopupSp);
		cercaBT = (Button) v.findViewById(R.id.ConfermaPopupBT);
		
		cercaBT.setOnClickListener(listener_cerca);
	}
	
	View.OnClickListener listener_cerca = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			filtraSegnalazione();
		}
	};
	
    /**
     * Popola gli spinner di stato e categoria
     */   
	public void settaSpinner(){
		// The state options come straight from the array resource; its first entry is the one
		// filtraSegnalazione treats as no filter.
		ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(ctx, R.array.array_stato_segnalazione, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item_list);
        statoSP.setAdapter(adapter);
        
        // Loads the names of subcategories of tipo "segnalazioni" after an "all categories" entry
        // at position 0, which filtraSegnalazione reads as "no filter".
        ArrayList<String> array_categorie = new ArrayList<String>(Arrays.asList(mSottoCategoria.recuperaCategorieString(MSottoCategoria.TIPO_SEGNALAZIONE)));
        array_categorie.add(0, ctx.getResources().getString(R.string.tutte_le_categorie));
        
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(ctx, R.layout.spinner_item, array_categorie);
        adapter1.setDropDownViewResource(R.layout.spinner_item_list);
        categoriaSP.setAdapter(adapter1);
	}
	
    /**
     * Applica i filtri alle segnalazioni; la prima voce di ogni spinner vale come nessun filtro
     */   
	public void filtraSegnalazione(){
		// Position 0 yields an empty string, and any other position yields the shown text. For
		// example, category position 2 sends the second stored subcategory name, because the list
		// was shifted by one.
		String stato = statoSP.getSelectedItemPosition() != 0 ? statoSP.getSelectedItem().toString() : "";
		// The cast below requires the context given to newInstance to be a SegnalazioniActivity;
		// any other host throws ClassCastException.
		String categoria = categoriaSP.getSelectedItemPosition() != 0 ? categoriaSP.getSelectedItem().toString() : "";

		((SegnalazioniActivity)ctx).filtraSegnalazioni(cercaET.getText().toString(),
				stato, categoria);
		
		// The dialog is dismissed only after the host call, so the filters have already been
		// passed on when it closes.
		dismiss();
	}
}
