/*
 * Drives a three-step creation header (description, map, gallery) whose arrow button moves to the
 * next step and, on the last step, becomes a save button. posizione_attiva holds the current step;
 * tab clicks jump straight to a step, while the arrow advances by one and stops at 2. After each
 * change settaLayoutFreccia swaps the arrow's listener and label, and the host activity
 * (CreaPuntoInteresseActivity, InviaSegnalazioneActivity or CreaItinerarioActivity) is told to
 * switch its ViewFlipper or to save.
 */
package com.norrarel.pontecorvoopendata.header;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.CreaItinerarioActivity;
import com.norrarel.pontecorvoopendata.CreaPuntoInteresseActivity;
import com.norrarel.pontecorvoopendata.InviaSegnalazioneActivity;
import com.norrarel.pontecorvoopendata.R;

public class HeaderDettagliCrea {
	
	/**
	 * Current step, kept in 0..2 by every path that writes it; starting at 0 gives the arrow its
	 * ">>" label.
	 */
	private int posizione_attiva = 0;
	
	/**
	 * The listeners here always pass false for b_commenti, so the arrow keeps its breadcrumb
	 * background on these paths.
	 */
	private boolean b_descrizione = false, b_mappa = false, b_galleria = false, b_commenti = false;
	
	private LinearLayout LLDescrizione, LLMappa, LLGalleria, LLFreccia;
	private TextView TVFreccia;
	
	private Context ctx;
	
	public HeaderDettagliCrea(View view, Context context){
		ctx = context;
		
		LLDescrizione = (LinearLayout)view.findViewById(R.id.puntiInteresseDescrizione);
		LLMappa = (LinearLayout)view.findViewById(R.id.puntiInteresseMappa);
		LLGalleria = (LinearLayout)view.findViewById(R.id.puntiInteresseGalleria);
		LLFreccia = (LinearLayout)view.findViewById(R.id.puntiInteresseFreccia);
		TVFreccia = (TextView)view.findViewById(R.id.puntiInteresseFrecciaTV);
		
		LLDescrizione.setOnClickListener(listener_descrizione);
		LLMappa.setOnClickListener(listener_mappa);
		LLGalleria.setOnClickListener(listener_galleria);
		LLFreccia.setOnClickListener(listener_freccia);
		
		// Sets the arrow's initial label from posizione_attiva, which is 0 at this point.
		settaLayoutFreccia();
		
	}
	
	/**
	 * pos is forwarded unchanged as the flipper index; a host not listed here ignores the change.
	 */
	public void aggiornaPosizioneActivity(int pos){
		
		if(ctx instanceof CreaPuntoInteresseActivity){
			((CreaPuntoInteresseActivity)ctx).settaViewFlipper(pos);
		} else if(ctx instanceof InviaSegnalazioneActivity){
			((InviaSegnalazioneActivity)ctx).settaViewFlipper(pos);
		} else if(ctx instanceof CreaItinerarioActivity){
			((CreaItinerarioActivity)ctx).settaViewFlipper(pos);
		}
	}
	
	/**
	 * Each host type has its own save method; any other context makes the save click do nothing.
	 */
	public void salvaElementoView(){
		if(ctx instanceof CreaPuntoInteresseActivity){
			((CreaPuntoInteresseActivity)ctx).salvaPuntoInteresse();
		} else if(ctx instanceof InviaSegnalazioneActivity){
			((InviaSegnalazioneActivity)ctx).salvaSegnalazione();
		} else if(ctx instanceof CreaItinerarioActivity){
			((CreaItinerarioActivity)ctx).salvaItinerario();
		}
	}
	
	public void impostaElementiAttivi(boolean des, boolean mappa, boolean gal, boolean com){
		
		b_descrizione=des;
		b_mappa=mappa;
		b_galleria=gal;
		b_commenti=com;
		
	}
	
	public void settaElementiAttivi(boolean des, boolean mappa, boolean gal, boolean com){
		LLDescrizione.setBackgroundResource(	( des ) ? R.color.rosso : R.drawable.shape_background_header_breadcrumbs );
		LLMappa.setBackgroundResource(			( mappa ) ? R.color.rosso : R.drawable.shape_background_header_breadcrumbs );
		LLGalleria.setBackgroundResource(		( gal ) ? R.color.rosso : R.drawable.shape_background_header_breadcrumbs );
		LLFreccia.setBackgroundResource(		( !com ) ? R.drawable.shape_background_header_breadcrumbs_1 : R.color.rosso );
	}
	
	/**
	 * Advances one step capped at 2: 0 gives 1, 1 gives 2, 2 stays 2. It then recomputes the three
	 * step flags so exactly one is true, leaving b_commenti unchanged.
	 */
	public void impostaPosizioneAttiva(){
		
		posizione_attiva = ( posizione_attiva < 2 ) ?  posizione_attiva + 1 : 2;
		
		b_descrizione = 	( posizione_attiva == 0 );
		b_mappa =			( posizione_attiva == 1 );
		b_galleria =			( posizione_attiva == 2 );
		
	}
	
	/**
	 * setOnClickListener replaces the previous listener, so the arrow carries either the advance
	 * or the save action, never both.
	 */
	public void settaLayoutFreccia(){
		
		if ( posizione_attiva == 2 ){
			LLFreccia.setOnClickListener(listener_freccia_salva);
			TVFreccia.setText( "Salva" );
		} else {
			LLFreccia.setOnClickListener(listener_freccia);
			TVFreccia.setText( ">>" );
		}
		
	}

	
	//LISTENERS
	
	final View.OnClickListener listener_descrizione = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			impostaElementiAttivi(true, false, false, false);
			settaElementiAttivi(b_descrizione, b_mappa, b_galleria, b_commenti);
			
			// The step is set before settaLayoutFreccia so the arrow label matches the tab just
			// chosen.
			posizione_attiva = 0;
			settaLayoutFreccia();
			
			aggiornaPosizioneActivity(posizione_attiva);
			
		}
	};
	
	final View.OnClickListener listener_mappa = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			impostaElementiAttivi(false, true, false, false);
			settaElementiAttivi(b_descrizione, b_mappa, b_galleria, b_commenti);
			
			posizione_attiva = 1;
			settaLayoutFreccia();
			
			aggiornaPosizioneActivity(posizione_attiva);
		}
	};
	
	final View.OnClickListener listener_galleria = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			impostaElementiAttivi(false, false, true, false);
			settaElementiAttivi(b_descrizione, b_mappa, b_galleria, b_commenti);
			
			// Choosing the gallery tab jumps to the last step, which turns the arrow into "Salva"
			// at once.
			posizione_attiva = 2;
			settaLayoutFreccia();
			
			aggiornaPosizioneActivity(posizione_attiva);
		}
	};
	
	final View.OnClickListener listener_freccia = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Must run before the repaint and settaLayoutFreccia, which both read the newly
			// computed step and flags.
			impostaPosizioneAttiva();
			
			impostaElementiAttivi(b_descrizione, b_mappa, b_galleria, b_commenti);
			settaElementiAttivi(b_descrizione, b_mappa, b_galleria, b_commenti);
			
			settaLayoutFreccia();
			
			// aggiorno sotto l ' activity per nascondere e visualizzare i view corrette!
			aggiornaPosizioneActivity(posizione_attiva);
			
		}
	};
	
	final View.OnClickListener listener_freccia_salva = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// posizione_attiva stays 2 after saving, so settaLayoutFreccia keeps the "Salva" label
			// and another tap saves again.
			salvaElementoView();
			settaLayoutFreccia();
		}
	};


}
