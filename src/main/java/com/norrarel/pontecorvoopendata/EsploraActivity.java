package com.norrarel.pontecorvoopendata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.entity.ECategoria;
import com.norrarel.pontecorvoopendata.entity.EItinerario;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.ESottoCategoria;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.list.LCategorieCheck;
import com.norrarel.pontecorvoopendata.maps.GoogleMaps;
import com.norrarel.pontecorvoopendata.model.MCategoria;
import com.norrarel.pontecorvoopendata.model.MItinerario;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.popup.PopupListaItinerari;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * Map screen that filters points of interest by category. The ViewFlipper shows the category
 * checklist as child 0 and the page shown after markers are set as child 1.
 */
public class EsploraActivity extends FragmentActivity 
{
	//actionbar
	private HeaderActionBar actionBar;
	private HeaderSecondaria headerbar;

	//elementi grafici
	private Button cercaBT;
	private ViewFlipper listaVF;
	private ListView categorieLV;
	/**
	 * One flag per entry of alec, at the same positions. impostaListaCheck rebuilds it whenever
	 * the category list is reloaded.
	 */
	private boolean[] check;

	//mappa
	private GoogleMaps mGoogleMaps;

	//modelli per l'accesso ai dati
	private MCategoria mCategoria;
	private MSottoCategoria mSottocategoria;
	private MPuntoInteresse mPuntoInteresse;
	private MItinerario mItinerario;

	//variabili di supporto
	private ArrayList<EPuntoInteresse> alpi = new ArrayList<EPuntoInteresse>();
	/**
	 * Handed to the itinerary popup. It stays the empty list until the first background load has
	 * run.
	 */
	private ArrayList<EItinerario> alei = new ArrayList<EItinerario>();
	private ArrayList<ECategoria> alec = new ArrayList<ECategoria>();


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_esplora);

		// Order matters. The map and the views must exist before the task starts, because its
		// completion step fills categorieLV and listaVF and may set markers.
		settaMappa();
		settaElementi();
		settaHeaderbar(findViewById(android.R.id.content));

		//faccio partire il caricamento di itinerari e categorie
		//senza passare categorie
		asynkTaskBackgroundData(null);
	}


	@Override
	public void onBackPressed() 
	{
		// Back first steps to the previous flipper page. The activity closes only from the first
		// page.
		if(listaVF != null && listaVF.getDisplayedChild() > 0)
		{
			listaVF.setDisplayedChild(listaVF.getDisplayedChild() - 1);
		}
		else
		{
			finish();
		}
	}


	//metodo che inizializza
	//gli elementi grafici
	//e gli oggetti di accesso ai dati
	public void settaElementi()
	{
		cercaBT = (Button) findViewById(R.id.CercaBT);

		categorieLV = (ListView) findViewById(R.id.CategorieLV);

		listaVF = (ViewFlipper) findViewById(R.id.ListaVF);



		mCategoria = new MCategoria(this);
		mSottocategoria = new MSottoCategoria(this);
		mPuntoInteresse = new MPuntoInteresse(this);
		mItinerario = new MItinerario(this);
	}


	//metodo per mostrare il popup
	//con la lista degli itinerari
	public void apriPopupItinerari()
	{
		FragmentManager fm = getSupportFragmentManager();
		// alei is passed as it is at the time of the call, so before the first load it is empty.
		PopupListaItinerari pup = PopupListaItinerari.newInstance(this, alei);
		pup.show(fm, "dialog");
	}


	//metodo per settare la lista degli itinerari
	//recuperata dal modello
	public void settaListaItinerari()
	{
		alei = mItinerario.recuperaItinerari();
	}


	//metodo che recupera le categorie
	//e le mostra nella lista con i check
	public void settaListViewCategorie()
	{
		alec = mCategoria.recuperaCategorie();
		// The checks are resized to the new list, so every reload clears the user's earlier
		// selection.
		impostaListaCheck(alec.size());

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		categorieLV.setAdapter(new LCategorieCheck
				(this, alec, inflater));

		// Always returns to the checklist page after a reload.
		listaVF.setDisplayedChild(0);
	}


	public void settaMappa()
	{
		SupportMapFragment fm = (SupportMapFragment)
				getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = fm.getMap();

		// Info window clicks are resolved through alpi in apriPaginaDettaglio, matching on the
		// marker title.
		map.setOnInfoWindowClickListener(listener_map);
		
		int cerchio_mappa = getResources().getColor(R.color.cerchio_mappa);

		
		mGoogleMaps = new GoogleMaps(this, map, GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, 13);
		mGoogleMaps.impostaCoordinateMappa();
		mGoogleMaps.settaCerchio(GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, cerchio_mappa, cerchio_mappa);
	}

	
	public void settaHeaderbar(View v)
	{
		//setto la barra secondaria con il bread crumbs
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content), this,  null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_esplora, R.string.breadcrumbs_esplora);
		headerbar.settaElementiAttivi(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
		
		//setto la actionbar superiore
		actionBar = new HeaderActionBar(v, this);
	}


	//metodo per settare la mappa
	//a partire dalle categorie selezionate
	public void recuperaMarkers(View v)
	{
		// The ids keep the list order of the checked categories. For example, checks {true, false,
		// true} give the ids of alec[0] and alec[2].
		ArrayList<Integer> alint = new ArrayList<Integer>();
		Integer[] intarray = new Integer[alint.size()];
		// check and alec must have the same length. settaListViewCategorie keeps them in step.
		for(int i = 0; i < check.length; i++)
		{
			if(check[i])
			{
				alint.add(alec.get(i).getId());
			}
		}

		// intarray has length 0, so toArray allocates a new array of the right size.
		settaMarkers(alint.toArray(intarray));
		listaVF.setDisplayedChild(1);
	}


	//metodo per settare i markers sulla mappa
	//passando gli id del tipo di categoria
	public void settaMarkers(Integer[] tipi)
	{
		ArrayList<Integer> arraytipi = new ArrayList<Integer>();
		int contatore = 0;
		int cerchio_mappa = getResources().getColor(R.color.cerchio_mappa);

		// Markers from the previous selection are cleared before the new ones are added. The
		// circle is then drawn again, with the same colour for both colour arguments as in
		// settaMappa.
		mGoogleMaps.rimuoviMarker();
		mGoogleMaps.settaCerchio(GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, cerchio_mappa, cerchio_mappa);
		alpi = new ArrayList<EPuntoInteresse>();
		//per ciascun marker all'interno dell'array
		for(Integer item : tipi)
		{
			for (ESottoCategoria sc : mSottocategoria.recuperaTipoCategoriaLista(item))
			{
				ArrayList<EPuntoInteresse> punti = mPuntoInteresse.recuperaTipoPuntiInteresseMarker(new Integer[]{sc.getId()});
				alpi.addAll(punti);
				mGoogleMaps.aggiungiMarkers(punti, false, contatore);
			}
			// contatore counts categories, not subcategories. For tipi {4, 7}, every subcategory
			// of 4 is added with 0 and every subcategory of 7 with 1.
			contatore++;
		}
	}


	//metodo che rimuove tutti i markers visibili sulla mappa
	public void rimuoviMarkers()
	{
		mGoogleMaps.rimuoviMarker();
	}


	//metodo per far partire l'attività per la creazione
	//di un nuovo itinerario da parte dell'utente
	public void apriNuovoItinerario()
	{
		Intent i = new Intent(this, CreaItinerarioActivity.class);
		startActivity(i);
	}


	//metodo per far partire l'attività
	//con i dettagli del punto di interesse
	//selezionato sulla mappa
	public void apriPaginaDettaglio(String title)
	{
		// Titles are matched exactly. If several match, the last one wins. If none match, index 0
		// is used.
		int position = 0;
		int j = 0;
		for (EPuntoInteresse item : alpi)
		{
			if (item.getTitolo().equals(title))
			{
				position = j;
			}
			j++;
		}

		Intent i = new Intent(this, DettagliPuntiDiInteresseActivity.class);
		i.putExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, alpi.get(position).getId());
		startActivity(i);
	}


	//metodo che apre il popup della ricerca
	public void apriPopupCerca()
	{
		FragmentManager fm = getSupportFragmentManager();
		PopupCerca.newInstance(this).show(fm, "dialog");
	}


	//metodo che apre il popup delle impostazioni
	public void apriPopupImpostazioni()
	{
		FragmentManager fm = getSupportFragmentManager();
		PopupImpostazioni.newInstance(this, new MUtente(this)).show(fm, "dialog");
	}


	//metodo che apre la pagina delle notifiche
	public void apriPaginaNotifiche()
	{
		Intent i = new Intent(this, NotificheActivity.class);
		startActivity(i);
	}


	//----------------------------------------------------
	// GET/SET LISTA
	//----------------------------------------------------
	public void impostaListaCheck(int len)
	{
		// This replaces the array, so earlier selections are dropped. With len 0, recuperaMarkers
		// sends no ids.
		check = new boolean[len];
		for(int i = 0; i < len; i++)
		{
			check[i] = false;
		}
	}


	/**
	 * pos must be within 0..len-1 of the last impostaListaCheck call, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void settaCheckLista(int pos, boolean ck)
	{
		check[pos] = ck;
	}


	public boolean getCheckLista(int pos)
	{
		return check[pos];
	}




	//----------------------------------------------------
	// ASYNKTASK
	//----------------------------------------------------
	//metodo che richiama l'asynktask per la creazione
	//in background dei dati
	public void asynkTaskBackgroundData(Integer[] type)
	{
		new AsynkTaskBackgroundData(this, type).execute();
	}


	/**
	 * doInBackground does no work. The loading runs in onPostExecute on the main thread while the
	 * progress dialog is showing. Null categorie means the first load of itineraries; non-null ids
	 * load markers for those categories. In both cases the checklist is rebuilt afterwards.
	 */
	public class AsynkTaskBackgroundData extends AsyncTask<String, Void, Void>
	{
		/**
		 * Created together with the task on the main thread, so the posted runnable runs on that
		 * thread.
		 */
		private Handler progressBarHandler = new Handler();
		ProgressDialog dialog;
		private Context ctx;
		private Integer[] categorie = null;

		public AsynkTaskBackgroundData(Context ctx, Integer[] type) {
			this.ctx = ctx;
			categorie = type;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx); 
			dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
			dialog.setIndeterminate(true);
			// The user can dismiss the dialog with back, which is why the runnable checks
			// isShowing before dismissing.
			dialog.setCancelable(true);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			progressBarHandler.post(new Runnable() {
				public void run() {
					if(categorie == null)
					{
						settaListaItinerari();
					}
					else
					{
						settaMarkers(categorie);
					}
					//setto il fragment della lista categorie
					settaListViewCategorie();
					
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
		}
	}
	
	
	//----------------------------------------------------
	// LISTENER
	//----------------------------------------------------
	//listener per cliccare
	//sulla descrizione del marker
	GoogleMap.OnInfoWindowClickListener listener_map = new GoogleMap.OnInfoWindowClickListener() {
		
		@Override
		public void onInfoWindowClick(Marker marker) 
		{
			apriPaginaDettaglio(marker.getTitle());
		}
	};
}
