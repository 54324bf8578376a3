/*
 * Drives a three-level browse of points of interest inside one ViewFlipper: child 0 lists
 * categories, child 1 the subcategories of a tapped category, and child 2 the points of a tapped
 * subcategory or the results of a search string passed in the launching intent. Each tap goes
 * through asynkTaskBackgroundData, whose task shows a non-cancelable progress dialog, does no
 * background work, then on the UI thread picks the list to load from its tipo and id pair and
 * closes the dialog. The list methods replace the shared arrays that the click listeners index by
 * row position. Tapping a point opens its detail page.
 */
package com.norrarel.pontecorvoopendata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.entity.ECategoria;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.ESottoCategoria;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.list.LCategorie;
import com.norrarel.pontecorvoopendata.list.LPuntiInteresse;
import com.norrarel.pontecorvoopendata.list.LSottocategorie;
import com.norrarel.pontecorvoopendata.model.MCategoria;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCategoriaPuntoInteresse;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.popup.PopupSottoCategoriaPuntoInteresse;

import java.util.ArrayList;

public class PuntiDiInteresseActivity extends FragmentActivity {

	
	/* Private */
	private ViewFlipper listaVF;
	private HeaderSecondaria headerbar;
	private HeaderActionBar actionBar;
	private ListView categorieLV;
	private ListView sottocategorieLV;
	private ListView puntiInteresseLV;
	

	/* Array */
	private ArrayList<ECategoria> alec = new ArrayList<ECategoria>();
	/**
	 * Backs the subcategory list; itemSottocategoriaListener reads ids from it by row position, so
	 * it must match the adapter set in settaListViewSottocategorie.
	 */
	private ArrayList<ESottoCategoria> alcat = new ArrayList<ESottoCategoria>();
	/**
	 * Holds whichever points list child 2 shows, either a subcategory's points or search results;
	 * itemListener indexes it by row.
	 */
	private ArrayList<EPuntoInteresse> alpi = new ArrayList<EPuntoInteresse>();
	
	
	/* Database */
	private MPuntoInteresse mPuntoInteresse;
	private MCategoria mCategoria;
	private MSottoCategoria mSottocategoria;
	
	/**
	 * Intent extra key for a search string; when present and non-null, the activity opens on
	 * search results and Back closes it instead of stepping up a level.
	 */
	public static String CERCA_PUNTO_INTERESSE = "CERCA_PUNTO_INTERESSE";
	/**
	 * Row of the last tapped subcategory, handed to apriPaginaDettaglio on a point tap.
	 */
	private int posizione_categoria;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punti_interesse);
		// Must run before the list setup below, which uses the ListViews, the flipper and the
		// models created here.
		settaElementi();
		/* Recupera l'ID command bar */
		settaHeaderbar(findViewById(android.R.id.content));
		/* Setta l'header della barra PUNTI DI INTERESSE */
		settaHeaderbarPuntiInteresse();
		/* Esegue l'operazione in background */
		asynkTaskBackgroundData(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back steps from points to subcategories to categories; only at child 0, or from search
		// results, does it close the activity.
		if (listaVF != null && listaVF.getDisplayedChild() > 0 && !recuperaRicerca()) {
			/* Setta la lista precedente */
			listaVF.setDisplayedChild(listaVF.getDisplayedChild() - 1);
		} else {
			/* Chiude l'activity */
			finish();
		}
	}

	public void settaElementi() {
		/* Inizializza gli elementi */
		categorieLV = (ListView) findViewById(R.id.CategorieLV);
		sottocategorieLV = (ListView) findViewById(R.id.SottocategorieLV);
		puntiInteresseLV = (ListView) findViewById(R.id.PuntiInteresseLV);
		listaVF = (ViewFlipper) findViewById(R.id.ListaVF);
		/* Collega gli elementi ai listeners */
		categorieLV.setOnItemClickListener(itemCategoriaListener);
		sottocategorieLV.setOnItemClickListener(itemSottocategoriaListener);
		puntiInteresseLV.setOnItemClickListener(itemListener);
		/* Database */
		mPuntoInteresse = new MPuntoInteresse(this);
		mCategoria = new MCategoria(this);
		mSottocategoria = new MSottoCategoria(this);
	}

	public void settaHeaderbar(View v) {
		/* Imposta l'HEADER BAR secondario */
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content), this, null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_puntidiinteresse, R.string.breadcrumbs_punti_interesse);
		headerbar.settaElementiAttivi(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
		/* Imposta la BARRA PRINCIPALE */
		actionBar = new HeaderActionBar(v, this);
	}
	
	/**
	 * Fills the category list at creation; the task started in onCreate then reloads categories,
	 * or replaces the view with search results when a search extra is present.
	 */
	public void settaHeaderbarPuntiInteresse() {
		settaListViewCategorie();
	}
	
	/* Instanzia la lista corrette */
	public void settaListViewCategorie() {
		/* Recupera l'array */
		alec = mCategoria.recuperaCategorie();
		/* Setta il LayoutInflater */
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// alec is replaced before the adapter is built, so itemCategoriaListener indexes the same
		// array the adapter shows.
		categorieLV.setAdapter(new LCategorie(this, alec, inflater));
		/* Setta lo stato */
		listaVF.setDisplayedChild(0);
	}
	
	/**
	 * Loads one subcategory's points into alpi and flips to child 2; reached from the task with a
	 * non-zero id, and with 0 from settaListViewStartPunti when the intent has no extras.
	 */
	public void settaListViewPunti(int id_tipo_pi) {
		/* Recupera l'array */
		alpi = mPuntoInteresse.recuperaTipoPuntiInteresseLista(id_tipo_pi);
		/* Setta il LayoutInflater */
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		puntiInteresseLV.setAdapter(new LPuntiInteresse(this, alpi, inflater, 0));
		/* Setta lo stato */
		listaVF.setDisplayedChild(2);
	}
	
	/* Instanzia la lista corrette */
	public void settaListViewSottocategorie(int id_categoria) {
		/* Recupera l'array */
		alcat = mSottocategoria.recuperaTipoCategoriaLista(id_categoria);
		/* Setta il LayoutInflater */
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Flips to child 1; Back from here returns to child 0 without reloading categories.
		sottocategorieLV.setAdapter(new LSottocategorie(this, alcat, inflater));
		/* Setta lo stato */
		listaVF.setDisplayedChild(1);
	}
	
	/**
	 * Fills child 2 with search results for the intent's search string; the task calls this only
	 * when recuperaRicerca is true, so the extras and the string are present.
	 */
	public void settaListViewStartPunti() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			/* Recupera l'array */
			alpi = mPuntoInteresse.cercaPuntiInteresse(extras.getString(CERCA_PUNTO_INTERESSE));
			/* Setta il LayoutInflater */
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			puntiInteresseLV.setAdapter(new LPuntiInteresse(this, alpi, inflater, 0));
			/* Setta lo stato */
			listaVF.setDisplayedChild(2);
		} else {
			settaListViewPunti(0);
		}
	}
	
	
	/**
	 * True only when the launching intent carries a non-null string under CERCA_PUNTO_INTERESSE;
	 * both onBackPressed and the task branch on it.
	 */
	public boolean recuperaRicerca() {
		boolean ret = false;
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.getString(CERCA_PUNTO_INTERESSE) != null) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Dismisses any fragment already tagged "dialog" before showing, so at most one popup holds
	 * that tag; the cast expects whatever holds it to be a DialogFragment.
	 */
	public void apriPopupCategoriaPuntoInteresse() {
		FragmentManager fm = getSupportFragmentManager();
		// Create and show the dialog.
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        DialogFragment df = (DialogFragment) prev;
	        df.dismiss();
	    }
		PopupCategoriaPuntoInteresse rdp =  PopupCategoriaPuntoInteresse.newInstance(this);
		rdp.show(fm, "dialog");
	}
	
	/**
	 * Same replace-then-show pattern under the separate tag "dialog1", so this popup can sit
	 * alongside one tagged "dialog".
	 */
	public void apriPopupSottocategoriaPuntoInteresse(int id_categoria) {
		FragmentManager fm = getSupportFragmentManager();
		// Create and show the dialog.
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog1");
	    if (prev != null) {
	        DialogFragment df = (DialogFragment) prev;
	        df.dismiss();
	    }
		PopupSottoCategoriaPuntoInteresse rdp =  PopupSottoCategoriaPuntoInteresse.newInstance(this, id_categoria);
		rdp.show(fm, "dialog1");
	}
	
	/**
	 * Starts the detail activity for the point with this id, passed under
	 * DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE.
	 */
	public void apriPaginaDettaglio(int id, int pos) {
		/* Apre la pagina dei dettagli */
		Intent i = new Intent(this, DettagliPuntiDiInteresseActivity.class);
		i.putExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, id);
		i.putExtra("PUNTO_INTERESSE_IMG", "");
		startActivity(i);
	}
	
	/* Listener punti di interesse */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int posizione, long id) {
			// The row position maps straight into alpi, which holds while the points adapter was
			// built from the current alpi.
			apriPaginaDettaglio(alpi.get(posizione).getId(), posizione_categoria);
		}
	};
	
	/* Listener category */
	AdapterView.OnItemClickListener itemCategoriaListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int posizione, long id) {
			// tipo 1 makes the task load the subcategories of this category id.
			asynkTaskBackgroundData(1, alec.get(posizione).getId());
		}
	};
	
	AdapterView.OnItemClickListener itemSottocategoriaListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int posizione, long id) {
			// Stored before loading so a later point tap can forward it.
			posizione_categoria = posizione;
			// tipo 0 with a non-zero id loads that subcategory's points; an id of 0 would instead
			// take the start branch and reload categories or search results.
			asynkTaskBackgroundData(0, alcat.get(posizione).getId());
		}
	};
	
	
	/* Apre il popup di ricerca */
	public void apriPopupCerca() {
		FragmentManager fm = getSupportFragmentManager();
		PopupCerca rdp = PopupCerca.newInstance(this);
		rdp.show(fm, "dialog");
	}
	
	
	/* Apre il popup di impostazioni */
	public void apriPopupImpostazioni() {
		FragmentManager fm = getSupportFragmentManager();
		PopupImpostazioni rdp = PopupImpostazioni.newInstance(this, new MUtente(this));
		rdp.show(fm, "dialog");
	}
	
	
	/* Apre la pagina di notifiche */
	public void apriPaginaNotifiche() {
		Intent i = new Intent(this, NotificheActivity.class);
		startActivity(i);
	}

	
	
	/* Classe AsynkTask per caricare le liste con la finestra di caricamento */
	public void asynkTaskBackgroundData(int tipo, int id) {
		// Each call builds a new task, since an AsyncTask instance can be executed only once.
		new AsynkTaskBackgroundData(this, tipo, id).execute();
	}

	/**
	 * doInBackground does no work; the lists are loaded on the UI thread by a runnable posted from
	 * onPostExecute, through a Handler bound to the thread that builds the task, which for every
	 * caller here is the UI thread.
	 */
	public class AsynkTaskBackgroundData extends AsyncTask<String, Void, Void> {
		
		/* Elementi */
		ProgressDialog dialog;
		private Context ctx;
		
		/* Handler */
		private Handler progressBarHandler = new Handler();
		/**
		 * tipo and id select the list: (0,0) the start view, (0,n) points of subcategory n, (1,n)
		 * subcategories of category n.
		 */
		private int tipo = 0;
		private int id = 0;

		/* Contesto */
		public AsynkTaskBackgroundData(Context ctx, int tipo, int id) {
			this.ctx = ctx;
			this.tipo = tipo;
			this.id = id;
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx);
			/* Imposta il messaggio di caricamento */
			dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
			dialog.setIndeterminate(true);
			/* Imposta la finestra di caricamento come "standalone" */
			dialog.setCancelable(false);
			// Non-cancelable, so the user cannot close it before the lists are set; only the
			// posted runnable dismisses it.
			dialog.show();
			super.onPreExecute();
		}

		/* ############## __ THREAD__ ############## */
		@Override
		protected Void doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Posting defers the loading to a later pass of the UI message queue, after
			// onPostExecute returns.
			progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					// For example, a tap on category 4 arrives as (1,4) and goes to the else
					// branch, while a tap on subcategory 7 arrives as (0,7) and reaches
					// settaListViewPunti(7).
					if(tipo == 0) {
						if(id == 0) {
							// At start, a search extra skips the categories and opens directly on
							// the results in child 2.
							if(recuperaRicerca()) {
								/* Recupera la lista di punti interesse */
								settaListViewStartPunti();
							} else {
								/* Recupera la lista di categorie */
								settaListViewCategorie();
							}
						} else {
							/* Recupera lista punti interesse */
							settaListViewPunti(id);
						}
					} else {
						/* Recupera lista sottocategorie */
						settaListViewSottocategorie(id);
					}
					/* Esegue le operazioni finali */
					if (dialog.isShowing())
						dialog.dismiss();
				}
			});
			super.onPostExecute(result);
		}
	}

}
