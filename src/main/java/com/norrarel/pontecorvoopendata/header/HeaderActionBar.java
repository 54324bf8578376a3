/*
 * Wires the search, settings and notification buttons found in a given view and forwards each
 * click to the hosting activity, which is the Context passed to the constructor. The constructor
 * looks up the buttons, attaches the listener fields, then fills the notification badge with the
 * size of the list that MNotifica.recuperaNotificheLette(false) returns. Each click reaches the
 * host through an instanceof chain over known activity classes, and a context of any other type
 * gets no action. Although the class extends FragmentActivity, its work goes through ctx rather
 * than through its own activity state.
 */
package com.norrarel.pontecorvoopendata.header;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.norrarel.pontecorvoopendata.CreaItinerarioActivity;
import com.norrarel.pontecorvoopendata.CreaPuntoInteresseActivity;
import com.norrarel.pontecorvoopendata.DettagliPuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.DettagliSegnalazioneActivity;
import com.norrarel.pontecorvoopendata.EsploraActivity;
import com.norrarel.pontecorvoopendata.InformazioniActivity;
import com.norrarel.pontecorvoopendata.InviaSegnalazioneActivity;
import com.norrarel.pontecorvoopendata.ItinerarioActivity;
import com.norrarel.pontecorvoopendata.MainActivity;
import com.norrarel.pontecorvoopendata.NewsActivity;
import com.norrarel.pontecorvoopendata.NotificheActivity;
import com.norrarel.pontecorvoopendata.PuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.SegnalazioniActivity;
import com.norrarel.pontecorvoopendata.entity.ENotifica;
import com.norrarel.pontecorvoopendata.model.MNotifica;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupRegistrazione;

import java.util.ArrayList;

public class HeaderActionBar extends FragmentActivity{
	
	private ImageButton cercaIB, impostazioniIB;
	/**
	 * A Button rather than an ImageButton because it shows the notification count as text.
	 */
	private Button notificheIB;
	/**
	 * Host activity used for every dispatch below; all apri* methods depend on its runtime type.
	 */
	private Context ctx; 
	
	private MPuntoInteresse mPuntoInteresse;
	private MNotifica mNotifica;
	
	/**
	 * Holds the list from the latest settaNotifiche call; each call replaces it.
	 */
	private ArrayList<ENotifica> alen = new ArrayList<ENotifica>();
	
	/**
	 * settaElementi must run before settaNotifiche, since settaNotifiche writes to notificheIB and
	 * would hit a null field otherwise.
	 */
	public HeaderActionBar(View view, Context context){
		ctx = context;
		mPuntoInteresse = new MPuntoInteresse(ctx);
		mNotifica = new MNotifica(ctx);
		settaElementi(view);
		settaNotifiche();
	}
	
	/**
	 * The view must contain all three ids; findViewById returns null for a missing one and the
	 * following setOnClickListener call then throws.
	 */
	public void settaElementi(View view){
		
		cercaIB = (ImageButton)view.findViewById(R.id.ActionBarCerca);
		impostazioniIB = (ImageButton)view.findViewById(R.id.ActionBarIpostazioni);
		notificheIB = (Button)view.findViewById(R.id.ActionBarNotifiche);
		
		cercaIB.setOnClickListener(listener_cerca);
		impostazioniIB.setOnClickListener(listener_impostazioni);
		notificheIB.setOnClickListener(listener_notifiche);
		
	}
	
	/**
	 * Can be called again to refresh the badge. With 3 notifications returned it paints the red
	 * circle with "3"; with an empty list it clears both background and text.
	 */
	public void settaNotifiche(){
		alen = mNotifica.recuperaNotificheLette(false);
		
		if (alen.size() > 0)
			settaTestoNotifiche(R.drawable.shape_circle_red, String.valueOf(alen.size()));
		else
			settaTestoNotifiche(0, "");
	}
	
	/**
	 * Resource id 0 makes setBackgroundResource remove the background, which is how the empty case
	 * hides the badge.
	 */
	public void settaTestoNotifiche(int bgk, String num){
		notificheIB.setBackgroundResource(bgk);
		notificheIB.setText(num);
	}
	
	//LISTENERS
	
	final View.OnClickListener listener_cerca = new View.OnClickListener() {
		// These listener fields are initialized before the constructor body runs, so settaElementi
		// attaches non-null listeners.
		@Override
		public void onClick(View v) {
			apriPopupCerca();
		}
	};
	final View.OnClickListener listener_impostazioni = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			apriPopupImpostazioni();
		}
	};
	final View.OnClickListener listener_notifiche = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			apriPaginaNotifiche();
		}
	};
	
	//FUNCTIONS
	
	
	public void apriPopupCerca(){
		// The first matching type wins; a context not listed here makes the click do nothing.
		if(ctx instanceof MainActivity)
			((MainActivity)ctx).apriPopupCerca();
		else if (ctx instanceof CreaPuntoInteresseActivity)
			((CreaPuntoInteresseActivity)ctx).apriPopupCerca();
		else if(ctx instanceof EsploraActivity)
			((EsploraActivity)ctx).apriPopupCerca();
		else if(ctx instanceof DettagliPuntiDiInteresseActivity)
			((DettagliPuntiDiInteresseActivity)ctx).apriPopupCerca();
		else if(ctx instanceof InformazioniActivity)
			((InformazioniActivity)ctx).apriPopupCerca();
		else if(ctx instanceof ItinerarioActivity)
			((ItinerarioActivity)ctx).apriPopupCerca();
		else if(ctx instanceof PuntiDiInteresseActivity)
			((PuntiDiInteresseActivity)ctx).apriPopupCerca();
		else if(ctx instanceof CreaItinerarioActivity)
			((CreaItinerarioActivity)ctx).apriPopupCerca();
		else if(ctx instanceof InviaSegnalazioneActivity)
			((InviaSegnalazioneActivity)ctx).apriPopupCerca();
		else if(ctx instanceof SegnalazioniActivity)
			((SegnalazioniActivity)ctx).apriPopupCerca();
		else if(ctx instanceof DettagliSegnalazioneActivity)
			((DettagliSegnalazioneActivity)ctx).apriPopupCerca();
		else if(ctx instanceof NewsActivity)
			((NewsActivity)ctx).apriPopupCerca();
		else if(ctx instanceof NotificheActivity)
			((NotificheActivity)ctx).apriPopupCerca();
	}
	
	/**
	 * Same activity list and order as apriPopupCerca, calling each host's settings popup.
	 */
	public void apriPopupImpostazioni(){
		if(ctx instanceof MainActivity)
			((MainActivity)ctx).apriPopupImpostazioni();
		else if (ctx instanceof CreaPuntoInteresseActivity)
			((CreaPuntoInteresseActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof EsploraActivity)
			((EsploraActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof DettagliPuntiDiInteresseActivity)
			((DettagliPuntiDiInteresseActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof InformazioniActivity)
			((InformazioniActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof ItinerarioActivity)
			((ItinerarioActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof PuntiDiInteresseActivity)
			((PuntiDiInteresseActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof CreaItinerarioActivity)
			((CreaItinerarioActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof InviaSegnalazioneActivity)
			((InviaSegnalazioneActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof SegnalazioniActivity)
			((SegnalazioniActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof DettagliSegnalazioneActivity)
			((DettagliSegnalazioneActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof NewsActivity)
			((NewsActivity)ctx).apriPopupImpostazioni();
		else if(ctx instanceof NotificheActivity)
			((NotificheActivity)ctx).apriPopupImpostazioni();
	}
	
	/**
	 * NotificheActivity is not in this chain, so tapping the badge while on that screen does
	 * nothing.
	 */
	public void apriPaginaNotifiche(){
		if(ctx instanceof MainActivity)
			((MainActivity)ctx).apriPaginaNotifiche();
		else if (ctx instanceof CreaPuntoInteresseActivity)
			((CreaPuntoInteresseActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof EsploraActivity)
			((EsploraActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof DettagliPuntiDiInteresseActivity)
			((DettagliPuntiDiInteresseActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof InformazioniActivity)
			((InformazioniActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof ItinerarioActivity)
			((ItinerarioActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof PuntiDiInteresseActivity)
			((PuntiDiInteresseActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof CreaItinerarioActivity)
			((CreaItinerarioActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof InviaSegnalazioneActivity)
			((InviaSegnalazioneActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof SegnalazioniActivity)
			((SegnalazioniActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof DettagliSegnalazioneActivity)
			((DettagliSegnalazioneActivity)ctx).apriPaginaNotifiche();
		else if(ctx instanceof NewsActivity)
			((NewsActivity)ctx).apriPaginaNotifiche();
	}
	
	
	/**
	 * Static so any screen can open registration; ctx must be a FragmentActivity or the cast
	 * throws ClassCastException.
	 */
	public static void apriPopupRegistrazione(Context ctx){
		FragmentManager fm =  ((FragmentActivity)ctx).getSupportFragmentManager();
        // A new MUtente is built for each call and the dialog is shown under the tag "dialog" in
        // the support fragment manager.
        PopupRegistrazione.newInstance(ctx, new MUtente(ctx)).show(fm, "dialog");
	}

}
