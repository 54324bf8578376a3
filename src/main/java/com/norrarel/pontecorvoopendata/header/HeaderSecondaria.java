/*
 * Drives a header bar inside a given view. It looks up a text label and six image buttons by id,
 * lets the screen set the label and each button's visibility and position, and sends each button's
 * clicks to the screen held in ctx. Each listener checks the runtime type of ctx and calls a
 * method of that screen, so one header serves several screens, and a click on a screen that is not
 * listed does nothing. The share text and the messages toggle are fields read at click time, so
 * setters called after construction change what the next click does. The class is built with a
 * constructor from an existing view, not started as a screen of its own.
 */
package com.norrarel.pontecorvoopendata.header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.CreaItinerarioActivity;
import com.norrarel.pontecorvoopendata.CreaPuntoInteresseActivity;
import com.norrarel.pontecorvoopendata.DettagliPuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.DettagliSegnalazioneActivity;
import com.norrarel.pontecorvoopendata.EsploraActivity;
import com.norrarel.pontecorvoopendata.InviaSegnalazioneActivity;
import com.norrarel.pontecorvoopendata.ItinerarioActivity;
import com.norrarel.pontecorvoopendata.PuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.SegnalazioniActivity;

public class HeaderSecondaria extends Activity {
	/**
	 * Screen that hosts the header; every listener decides what to call by testing its runtime
	 * type.
	 */
	private Context ctx;
	/**
	 * Text sent by the share button; null or empty makes that button do nothing.
	 */
	private String share;
	private TextView TVBreadcrumbs;

	/**
	 * Messages toggle, only ever 0 or 1. It starts at 0, so the first click switches it to 1, and
	 * that value is also the page index passed to the screen.
	 */
	private int int_messaggi = 0;

	private ImageButton IVFoto;
	private ImageButton IVMessaggi;
	private ImageButton IVShare;
	private ImageButton IVEsplora;
	private ImageButton IVAggiungi;
	private ImageButton IVCerca;

	/**
	 * act must contain all seven header ids, since each looked-up view is used without a null
	 * check; ctx is kept for the listeners.
	 */
	public HeaderSecondaria(View act, Context ctx, String share) {
		this.ctx = ctx;
		this.share = share;

		this.TVBreadcrumbs = (TextView) act.findViewById(R.id.HeaderBarTesto);

		this.IVFoto = (ImageButton) act.findViewById(R.id.HeaderbarFoto);
		this.IVMessaggi = (ImageButton) act
				.findViewById(R.id.HeaderbarMessaggi);
		this.IVShare = (ImageButton) act.findViewById(R.id.HeaderbarShare);
		this.IVEsplora = (ImageButton) act.findViewById(R.id.HeaderbarEsplora);
		this.IVAggiungi = (ImageButton) act
				.findViewById(R.id.HeaderbarAggiungi);
		this.IVCerca = (ImageButton) act.findViewById(R.id.HeaderbarCerca);

		/*****
		 * Listener bottoni
		 */
		IVFoto.setOnClickListener(listener_foto);
		// The listener fields are instance initializers, which run before this constructor body,
		// so each is already set when it is attached here.
		IVMessaggi.setOnClickListener(listener_messaggi);
		IVShare.setOnClickListener(listener_share);
		IVEsplora.setOnClickListener(listener_esplora);
		IVAggiungi.setOnClickListener(listener_aggiungi);
		IVCerca.setOnClickListener(listener_cerca);
	}

	/***
	 * Sottoindo lo share
	 * 
	 * @param share
	 */
	public void settaShareHeaderbar(String share) {
		// Takes effect on the next share click, because the listener reads the field only when
		// clicked.
		this.share = share;
	}

	public void settaBreadbcrumbs(int id_drawable, int id_string) {
		// Both arguments are resource ids; the drawable goes to the left of the text, and 0 leaves
		// the top, right and bottom without one.
		this.TVBreadcrumbs.setCompoundDrawablesWithIntrinsicBounds(
				id_drawable, 0, 0, 0);
		this.TVBreadcrumbs.setText(id_string);
	}

	public void settaElementiAttivi(int Foto, int Messaggi, int Share,
			int Esplora, int Aggiungi, int Cerca) {
		// Each argument goes straight to setVisibility, so it must be one of View.VISIBLE,
		// View.INVISIBLE or View.GONE.
		this.IVFoto.setVisibility(Foto);
		this.IVMessaggi.setVisibility(Messaggi);
		this.IVShare.setVisibility(Share);
		this.IVEsplora.setVisibility(Esplora);
		this.IVAggiungi.setVisibility(Aggiungi);
		this.IVCerca.setVisibility(Cerca);
	}

	/***********
	 * Settaggio dell'allineamento dell'elemento
	 * 
	 * @param element
	 */
	public void settaAllineamentoElemento(int element) {
		// The rule goes on the element's own layout params.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) new View[] { this.IVFoto,
				this.IVMessaggi, this.IVShare, this.IVEsplora, this.IVAggiungi, this.IVCerca }[element]
				.getLayoutParams();
		// Index order is 0 Foto, 1 Messaggi, 2 Share, 3 Esplora, 4 Aggiungi, 5 Cerca. An index
		// outside 0..5 fails on the array access above, and the cast needs the button's parent to
		// be a RelativeLayout.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// Setting the params again makes the view request a new layout, so the added rule is
		// applied now and not on some later pass.
		switch (element) {
		case 0:
			this.IVFoto.setLayoutParams(lp);
			break;
		case 1:
			this.IVMessaggi.setLayoutParams(lp);
			break;
		case 2:
			this.IVShare.setLayoutParams(lp);
			break;
		case 3:
			this.IVEsplora.setLayoutParams(lp);
			break;
		case 4:
			this.IVAggiungi.setLayoutParams(lp);
			break;
		case 5:
			this.IVCerca.setLayoutParams(lp);
			break;
		}
	}

	/***********
	 * Settaggio dell'aspetto dell'elemento
	 */
	public void settaBackgroundMessaggi() {
		// Flips between 0 and 1: the first call goes from 0 to 1 and shows button_commenta_over,
		// and the second goes from 1 to 0 and restores shape_button_commenta.
		int_messaggi = (int_messaggi == 0) ? 1 : 0;

		this.IVMessaggi
				.setBackgroundResource((int_messaggi == 1) ? R.drawable.button_commenta_over
						: R.drawable.shape_button_commenta);
	}

	/***********
	 * Settaggio dell'allineamento dell'elemento a sinistra di un'altro elemento
	 * 
	 * @param element
	 * @param int_left
	 */
	public void settaAllinemantoSx(int element, int int_left) {
		// The rule goes on the element's own layout params.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) new View[] { this.IVFoto,
				this.IVMessaggi, this.IVShare, this.IVEsplora, this.IVAggiungi, this.IVCerca }[element]
				.getLayoutParams();
		// int_left is the id of the sibling to sit left of. Rules pile up on the same params
		// object, so earlier rules such as ALIGN_PARENT_RIGHT stay in force.
		lp.addRule(RelativeLayout.LEFT_OF, int_left);

		switch (element) {
		case 0:
			this.IVFoto.setLayoutParams(lp);
			break;
		case 1:
			this.IVMessaggi.setLayoutParams(lp);
			break;
		case 2:
			this.IVShare.setLayoutParams(lp);
			break;
		case 3:
			this.IVEsplora.setLayoutParams(lp);
			break;
		case 4:
			this.IVAggiungi.setLayoutParams(lp);
			break;
		case 5:
			this.IVCerca.setLayoutParams(lp);
			break;
		}
	}

	/***
	 * LISTENER IMAGE FOTOGRAFICA
	 */
	final View.OnClickListener listener_foto = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Only these four screens open the camera; any other context ignores the click.
			if (ctx instanceof DettagliPuntiDiInteresseActivity)
				((DettagliPuntiDiInteresseActivity) ctx).apriForocamera();
			else if (ctx instanceof CreaItinerarioActivity)
				((CreaItinerarioActivity) ctx).apriForocamera();
			else if (ctx instanceof InviaSegnalazioneActivity)
				((InviaSegnalazioneActivity) ctx).apriForocamera();
			else if (ctx instanceof CreaPuntoInteresseActivity)
				((CreaPuntoInteresseActivity) ctx).apriForocamera();

		}
	};

	/***
	 * LISTENER IMAGE MESSAGGI
	 */
	final View.OnClickListener listener_messaggi = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The toggle runs first so the screen receives the new state: the first click passes
			// 1, the second passes 0.
			settaBackgroundMessaggi();

			if (ctx instanceof DettagliPuntiDiInteresseActivity)
				((DettagliPuntiDiInteresseActivity) ctx)
						.settaViewFlipperPagina(int_messaggi);
			else if (ctx instanceof DettagliSegnalazioneActivity)
				((DettagliSegnalazioneActivity) ctx)
						.settaViewFlipperPagina(int_messaggi);
		}
	};

	/***
	 * LISTENER IMAGE SHARE
	 */
	final View.OnClickListener listener_share = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// No chooser opens without share text.
			if (share != null && !share.equals("")) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, share);
				sendIntent.setType("text/plain");
				// Wraps the send intent in a system chooser titled with R.string.share, so the
				// user picks which app receives the plain text.
				ctx.startActivity(Intent.createChooser(sendIntent, ctx
						.getResources().getText(R.string.share)));
			}
		}
	};

	/***
	 * LISTENER IMAGE ESPLORA
	 */
	final View.OnClickListener listener_esplora = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Both explore screens open the itinerary popup; other contexts ignore the click.
			if (ctx instanceof EsploraActivity)
				((EsploraActivity) ctx).apriPopupItinerari();
			else if (ctx instanceof ItinerarioActivity)
				((ItinerarioActivity) ctx).apriPopupItinerari();
		}
	};

	/***
	 * LISTENER IMAGE AGGIUNGI
	 */
	final View.OnClickListener listener_aggiungi = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The add button does something different on each screen: a category popup, a new
			// itinerary, a new report page or a points-of-interest popup.
			if (ctx instanceof PuntiDiInteresseActivity)
				((PuntiDiInteresseActivity) ctx)
						.apriPopupCategoriaPuntoInteresse();
			else if (ctx instanceof EsploraActivity)
				((EsploraActivity) ctx).apriNuovoItinerario();
			else if (ctx instanceof ItinerarioActivity)
				((ItinerarioActivity) ctx).apriNuovoItinerario();
			else if (ctx instanceof SegnalazioniActivity)
				((SegnalazioniActivity) ctx).apriPaginaCreazione();
			else if (ctx instanceof CreaItinerarioActivity)
				((CreaItinerarioActivity) ctx).apriPopupPuntiInteresse();
		}
	};

	/***
	 * LISTENER IMAGE CERCA
	 */
	final View.OnClickListener listener_cerca = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Search acts only on the reports screen, where it opens the filter popup.
			if (ctx instanceof SegnalazioniActivity)
				((SegnalazioniActivity) ctx).apriPopupFiltro();
		}
	};
}
