/*
 * Manages a four-tab header (description, map, gallery, comments) on detail screens. Each tab
 * click records which tab is active, repaints the four backgrounds so only the active one uses
 * R.color.rosso, and asks the host activity to switch its ViewFlipper to the matching index 0 to
 * 3. Only DettagliPuntiDiInteresseActivity and DettagliSegnalazioneActivity hosts get the flipper
 * switch; with other contexts only the highlight changes. The constructor sets no backgrounds, so
 * the highlight first changes on a click.
 */
package com.norrarel.pontecorvoopendata.header;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.norrarel.pontecorvoopendata.DettagliPuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.DettagliSegnalazioneActivity;
import com.norrarel.pontecorvoopendata.R;

public class HeaderDettagli {
	
	/**
	 * Mirror of which tab is highlighted; each listener sets exactly one of them true.
	 */
	private boolean b_descrizione = false, b_mappa = false, b_galleria = false, b_commenti = false;
	
	private LinearLayout LLDescrizione, LLMappa, LLGalleria, LLCommenti;
	
	private Context ctx;
	
	public HeaderDettagli(View view, Context context){
		ctx = context;
		
		LLDescrizione = (LinearLayout)view.findViewById(R.id.puntiInteresseDescrizione);
		LLMappa = (LinearLayout)view.findViewById(R.id.puntiInteresseMappa);
		LLGalleria = (LinearLayout)view.findViewById(R.id.puntiInteresseGalleria);
		LLCommenti = (LinearLayout)view.findViewById(R.id.puntiInteresseCommenti);
		
		LLDescrizione.setOnClickListener(listener_descrizione);
		LLMappa.setOnClickListener(listener_mappa);
		LLGalleria.setOnClickListener(listener_galleria);
		LLCommenti.setOnClickListener(listener_commenti);
		
		
	}
	
	/**
	 * Only stores the flags and touches no view; settaElementiAttivi must follow to repaint.
	 */
	public void impostaElementiAttivi(boolean des, boolean mappa, boolean gal, boolean com){
		
		b_descrizione=des;
		b_mappa=mappa;
		b_galleria=gal;
		b_commenti=com;
		
	}
	
	/**
	 * Each true flag paints that tab rosso, each false one the breadcrumb shape. For example
	 * (false, true, false, false) leaves only the map tab red; the comments line uses a negated
	 * test with the same outcome.
	 */
	public void settaElementiAttivi(boolean des, boolean mappa, boolean gal, boolean com){
		LLDescrizione.setBackgroundResource(	( des ) ? R.color.rosso : R.drawable.shape_background_header_breadcrumbs );
		LLMappa.setBackgroundResource(			( mappa ) ? R.color.rosso : R.drawable.shape_background_header_breadcrumbs );
		LLGalleria.setBackgroundResource(		( gal ) ? R.color.rosso : R.drawable.shape_background_header_breadcrumbs );
		LLCommenti.setBackgroundResource(		( !com ) ? R.drawable.shape_background_header_breadcrumbs : R.color.rosso );
	}

	
	//LISTENERS
	
	final View.OnClickListener listener_descrizione = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The index passed to settaViewFlipper (0 here, then 1, 2, 3) must match the order of
			// the host flipper's children.
			impostaElementiAttivi(true, false, false, false);
			settaElementiAttivi(b_descrizione, b_mappa, b_galleria, b_commenti);
			
			if(ctx instanceof DettagliPuntiDiInteresseActivity){
				((DettagliPuntiDiInteresseActivity)ctx).settaViewFlipper(0);
			} else if(ctx instanceof DettagliSegnalazioneActivity){
				((DettagliSegnalazioneActivity)ctx).settaViewFlipper(0);
			}
		}
	};
	
	final View.OnClickListener listener_mappa = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			impostaElementiAttivi(false, true, false, false);
			settaElementiAttivi(b_descrizione, b_mappa, b_galleria, b_commenti);
			
			if(ctx instanceof DettagliPuntiDiInteresseActivity){
				((DettagliPuntiDiInteresseActivity)ctx).settaViewFlipper(1);
			} else if(ctx instanceof DettagliSegnalazioneActivity){
				((DettagliSegnalazioneActivity)ctx).settaViewFlipper(1);
			}
		}
	};
	
	final View.OnClickListener listener_galleria = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			impostaElementiAttivi(false, false, true, false);
			settaElementiAttivi(b_descrizione, b_mappa, b_galleria, b_commenti);
			
			if(ctx instanceof DettagliPuntiDiInteresseActivity){
				((DettagliPuntiDiInteresseActivity)ctx).settaViewFlipper(2);
			} else if(ctx instanceof DettagliSegnalazioneActivity){
				((DettagliSegnalazioneActivity)ctx).settaViewFlipper(2);
			}
		}
	};
	
	final View.OnClickListener listener_commenti = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			impostaElementiAttivi(false, false, false, true);
			settaElementiAttivi(b_descrizione, b_mappa, b_galleria, b_commenti);
			
			if(ctx instanceof DettagliPuntiDiInteresseActivity){
				((DettagliPuntiDiInteresseActivity)ctx).settaViewFlipper(3);
			} else if(ctx instanceof DettagliSegnalazioneActivity){
				((DettagliSegnalazioneActivity)ctx).settaViewFlipper(3);
			}
		}
	};
	
	
	

}
