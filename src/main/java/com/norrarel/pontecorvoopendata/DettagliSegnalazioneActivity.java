/*
 * Shows one report in detail: its text, photo, map marker, a comment list loaded one page at a
 * time, and a form for posting a comment. onCreate first binds the map, views and models. It then
 * starts an AsyncTask that reads the report id from the launching Intent and loads the report off
 * the UI thread, behind a non-cancelable progress dialog. Only after that load does the UI thread
 * build the image loader and the details header and fill the views, so any method that reads
 * eSegnalazione, imageLoader or headerbarDettagli depends on that order. Comment pages are
 * appended to the shared list alec, and the scroll listener asks for the next page when the list
 * rests at its bottom.
 */
package com.norrarel.pontecorvoopendata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskCommento;
import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskScrollCommento;
import com.norrarel.pontecorvoopendata.entity.ECommento;
import com.norrarel.pontecorvoopendata.entity.ESegnalazione;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderDettagli;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.json.JsonCommenti;
import com.norrarel.pontecorvoopendata.list.LCommenti;
import com.norrarel.pontecorvoopendata.maps.GoogleMaps;
import com.norrarel.pontecorvoopendata.model.MCategoria;
import com.norrarel.pontecorvoopendata.model.MCommentoSegnalazione;
import com.norrarel.pontecorvoopendata.model.MSegnalazione;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupCommento;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.utils.Data;
import com.norrarel.pontecorvoopendata.utils.Online;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class DettagliSegnalazioneActivity extends FragmentActivity
{
	/**
	 * Intent extra key under which the caller puts the report id as an int; recuperaIdSegnalazione
	 * reads it.
	 */
	public static final String SEGNALAZIONE = "SEGNALAZIONE"; //key dell'intent

	private GoogleMaps mGoogleMaps;
	
	//Elementi
	private ViewFlipper viewFlipperPagina;
	private ViewFlipper viewFlipper;
	private HeaderSecondaria headerbar;
	private HeaderDettagli headerbarDettagli;
	private HeaderActionBar actionBar;
	
	//Dettaglio segnalazioni
	private TextView dataCommentoTV;
	private TextView categoriaTV;
	private TextView titoloTV;
	private TextView testoTV;
	private TextView autoreTV;
	private ImageView immagineIV;
	private ListView commentiLV;
	private EditText titoloCommentoET;
	private EditText testoCommentoET;
	private RatingBar commentoRB;

	//Model
	private MSegnalazione mSegnalazione;
	private MCategoria mCategoria;
	private MUtente mUtente;
	private MCommentoSegnalazione mCommentoSegnalazione;
	
	//JSON
	private JsonCommenti jsCommenti;
	
	//Dati
	private ESegnalazione eSegnalazione;
	
	//a che punto stiamo facendo lo scroll
	private int currentFirstVisibleItem = 0;
	private int currentVisibleItemCount = 0;
	/**
	 * Besides tracking scroll position, this row count is sent as the paging offset for the next
	 * comment page.
	 */
	private int currentTotalItemCount = 0;
	/**
	 * Starts at 0, which is the value of SCROLL_STATE_IDLE.
	 */
	private int currentScrollState = 0;
	/**
	 * The last page request started; AsynkTaskScrollCommento checks its status so that only one
	 * request runs at a time.
	 */
	private AsynkTaskScrollCommento taskCommenti;
	
	//Scroll della lista con lazy loading
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // The state is stored before the check because isScrollCompleted reads it from the
            // field, while the position values come from the last onScroll call. As a result a
            // page is requested only when scrolling stops, not on every scroll frame.
            currentScrollState = scrollState;
            isScrollCompleted();
        }
 
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Only records the position; whether to load is decided in onScrollStateChanged.
            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            currentTotalItemCount = totalItemCount;
        }
    };
    
    //Click commento
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
			// position indexes alec directly, since the adapter is built over that same list.
			apriPopupDettaglio(position);
        }
    };
	
	//Commenti
	private ArrayList<ECommento> alec = new ArrayList<ECommento>();
	/**
	 * Null until settaListaCommenti runs, and aggiornaListaCommenti needs it.
	 */
	private LCommenti lCommenti;

    //id segnalazione passato
    private int id_segnalazione = 0;
    
    //variabili per salvare il link dell'immagine (in modo da passarla da un'altra parte)
   	private String image_path;
   	private DisplayImageOptions options;
   	private ImageLoader imageLoader;
	
	/**
	 * settaMappa runs before the report loads, so mGoogleMaps exists when settaDatiIniziali adds
	 * the marker. settaElementi must come before the background task because recuperaSegnalazione
	 * uses mSegnalazione.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//Prendo i dati direttamente dal layout
		setContentView(R.layout.activity_dettagli_segnalazione);
		//setto la mappa
		settaMappa();
		//Setto gli oggetti
		settaElementi();
		//Setto header
		settaHeaderbar(findViewById(android.R.id.content));
		//asynkTask che prenda i dati in background
		asynkTaskBackgroundData();
	}
	
	/**
	 * Must run before asynkTaskBackgroundData and any comment loading, since it creates the models
	 * and jsCommenti that both use.
	 */
	public void settaElementi()
	{
		viewFlipperPagina = (ViewFlipper) findViewById(R.id.DettaglipaginaViewFlipper);
		viewFlipper = (ViewFlipper) findViewById(R.id.DettagliViewFlipper);
		
		//prendo gli elementi
		dataCommentoTV = (TextView) findViewById(R.id.DettagliCommentaMeseDx);
		categoriaTV = (TextView) findViewById(R.id.DettagliCategoria);
		titoloTV = (TextView) findViewById(R.id.DettagliTitoloTesto);
		testoTV = (TextView) findViewById(R.id.DettagliTesto);
		autoreTV = (TextView) findViewById(R.id.DettagliAutore);
		immagineIV = (ImageView) findViewById(R.id.CreaImmagineDefault);
		commentiLV = (ListView) findViewById(R.id.DettagliCommentiLV);
		titoloCommentoET = (EditText) findViewById(R.id.DettagliCommentaTitoloET);
		testoCommentoET = (EditText) findViewById(R.id.DettagliCommentaTestoET);
		commentoRB = (RatingBar) findViewById(R.id.DettagliCommentaRB);
		
		//Scroll quando arriva in basso
		commentiLV.setOnScrollListener(scrollListener);
		//Apri dettaglio commento
		commentiLV.setOnItemClickListener(itemListener);
		
		
		//Model
		mSegnalazione = new MSegnalazione(this);
		mCategoria = new MCategoria(this);
		mUtente = new MUtente(this);
		mCommentoSegnalazione = new MCommentoSegnalazione(this);
		
		//Jsonper i commenti
		jsCommenti = new JsonCommenti(this, JsonCommenti.TIPO_SN, null, mCommentoSegnalazione);
		
	}
	
	
	
	/**
	 * The header is built on the content root looked up again here, while the action bar uses the
	 * view passed in; onCreate passes that same root. Of the six visibility flags, only the second
	 * element is shown.
	 */
	public void settaHeaderbar(View v)
	{
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content), this, null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_segnalazioni, R.string.breadcrumbs_segnalazione);
		headerbar.settaElementiAttivi(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
		headerbar.settaAllineamentoElemento(1);
		
		//Action bar
		actionBar = new HeaderActionBar(v, this);
	}
	
	/**
	 * Called from the background task's onPostExecute; until then headerbarDettagli is null, so
	 * aggiornaElementi and impostaHeaderbarDettagliIniziale must not run earlier.
	 */
	public void settaHeaderbarDettagli()
	{
		headerbarDettagli = new HeaderDettagli(findViewById(android.R.id.content), this);
		impostaHeaderbarDettagliIniziale();
	}
	
	public void impostaHeaderbarDettagliIniziale()
	{
		headerbarDettagli.impostaElementiAttivi(true, false, false, false);
		headerbarDettagli.settaElementiAttivi(true, false, false, false);
	}
	
	/**
	 * Besides switching the child, position 1 recenters the map on the report and position 3
	 * rebuilds the comment adapter and requests a page; other positions only switch.
	 */
	public void settaViewFlipper(int position)
	{
		viewFlipper.setDisplayedChild(position);
		
		if(position == 1)
		{
			settaCoordinateMappa();
		}
		else if(position == 3)
		{
			// The adapter is rebuilt over the existing alec, so comments already loaded stay in
			// the list.
			settaListaCommenti(0);
		}
	}
	
	public void settaViewFlipperPagina(int position)
	{
		viewFlipperPagina.setDisplayedChild(position);
	}
	
	/**
	 * Must run before settaFotoSegnalazione, which passes imageLoader and options; downloaded
	 * images are cached in memory and on disc.
	 */
	public void settaImageLoader()
	{
		//setto l'imagloader per scaricare le immagini dalla rete
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
	    .build();
		options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .build();
		imageLoader = ImageLoader.getInstance();
	    imageLoader.init(config);
	}
	
	/**
	 * Runs on the background thread. If there are no extras, or no int under the key
	 * (Bundle.getInt then returns 0), id_segnalazione stays 0.
	 */
	public void recuperaIdSegnalazione()
	{
		//Prendo le informazioni dall'intent (l'id che mi serve)
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            id_segnalazione = extras.getInt(DettagliSegnalazioneActivity.SEGNALAZIONE);
        }
	}
	
	public void recuperaSegnalazione()
	{
		// Called off the UI thread and may leave eSegnalazione null. The display methods that read
		// it without a check are reached only through the null check in settaDatiIniziali.
		eSegnalazione = mSegnalazione.recuperaSegnalazione(id_segnalazione);
	}
	
	/**
	 * With a null report, every view keeps its layout default and the map stays at the
	 * constructor's start position.
	 */
	public void settaDatiIniziali()
	{
		//Se mi torna la segnalazione mostro i dati
        if(eSegnalazione != null)
        {
        	//Dati del dettaglio
        	settaTestoSegnalazione();
        	//Dati del dettaglio
        	settaFotoSegnalazione();
        	//Coordinate mappa
        	settaCoordinateMappa();
        	//Marker sulla mappa
    		settaMappaSegnalazione();
        	
    		settaDataCorrente();
		}
	}
	
	public void settaTestoSegnalazione()
	{
		// Each missing field shows "-". Only the text is parsed as HTML, so its tags are rendered
		// rather than displayed.
		titoloTV.setText(eSegnalazione.getTitolo() != null ? eSegnalazione.getTitolo() : "-");
		autoreTV.setText(eSegnalazione.getAutore() != null ? eSegnalazione.getAutore() : "-");
		testoTV.setText(eSegnalazione.getTesto() != null ? Html.fromHtml(eSegnalazione.getTesto()) : "-");
		categoriaTV.setText(eSegnalazione.getCategoria() != null ? eSegnalazione.getCategoria() : "-");
	}
		
	public void settaFotoSegnalazione()
	{
		// image_path stays null when there is no image, and apriImmagine then does nothing.
		if(eSegnalazione.getImmagine() != null)
		{
			image_path = eSegnalazione.getImmagine();
			imageLoader.displayImage(eSegnalazione.getImmagine(), immagineIV, options, null);
		}
	}
	
	public void settaDataCorrente()
	{
		// Shows the current month and year above the comment form, not a date taken from the
		// report.
		dataCommentoTV.setText(Data.toStringMeseAnno());
	}
		
	public void settaMappa()
	{
		// The layout must contain the fragment with id map, which is why settaMappa runs right
		// after setContentView.
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		mGoogleMaps = new GoogleMaps(this,map,GoogleMaps.LATITUDINE,GoogleMaps.LONGITUDINE,GoogleMaps.ZOOM);
	}
		
	public void settaCoordinateMappa()
	{
		// A segnalazione that wasn't found leaves the map where it is. Index 0 goes where the
		// latitude goes and index 1 where the longitude goes, as in the GoogleMaps constructor.
		if(eSegnalazione != null)
			mGoogleMaps.impostaCoordinateMappa(eSegnalazione.getCoordinate()[0],eSegnalazione.getCoordinate()[1]);
	}
	
	public void settaMappaSegnalazione()
	{
		// Uses the same index order as settaCoordinateMappa and is called only after the null
		// check in settaDatiIniziali.
		mGoogleMaps.aggiungiMarker(eSegnalazione.getCoordinate()[0], eSegnalazione.getCoordinate()[1], eSegnalazione.getTitolo(), 0);
	}

	/**
	 * Needs a loaded report with a non-zero id; otherwise the list keeps its current adapter and
	 * nothing is fetched.
	 */
	public void settaListaCommenti(int start)
	{
		if(eSegnalazione != null)
		{
			if(eSegnalazione.getId() != 0)
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				lCommenti = new LCommenti(this, alec,inflater);
		   		commentiLV.setAdapter(lCommenti);
		   		//AggiornaListaScroll
		   		AsynkTaskScrollCommento();
			}
		}
	}
	
	public void aggiornaListaCommenti(ArrayList<ECommento> alec1)
	{
		// A null or empty page leaves the list and adapter untouched. Otherwise rows are appended
		// in arrival order and the ListView is redrawn; once onScroll reports the larger row
		// count, that count becomes the next offset.
		if(alec1 != null && alec1.size() > 0)
		{
			alec.addAll(alec1);
       		lCommenti.notifyDataSetChanged();
		}
	}
	
	public void creaCommento(View v)
	{
		// Checks run in this order: connectivity, a stored user, then a non-empty title and a
		// loaded report. The title and report errors both set errore, so both messages can appear
		// at once. The body text may be empty.
		boolean errore = false;
		String titolo = titoloCommentoET.getText().toString();
		String testo = testoCommentoET.getText().toString();
		float voto = commentoRB.getRating();
		
		//Controllo connessione
		if(Online.isOnline(this,false,true))
		{
			EUtente eu = mUtente.recuperaUtente();
			if(eu != null)
			{
				if(titolo.equals(""))
				{
					errore = true;
					titoloCommentoET.setError(getResources().getString(R.string.errore_titolo));
				}
				else
				{
					// Clears a title error left over from an earlier attempt.
					titoloCommentoET.setError(null);
				}
				
				
				if(eSegnalazione == null || eSegnalazione.getId() == 0)
				{
					errore = true;
					Toast.makeText(this, R.string.errore_interno, Toast.LENGTH_SHORT).show();
				}
				
				
				
				if(!errore)
				{
					// The timestamp is the device clock in milliseconds, and voto is the rating
					// bar's float value.
					ECommento ec = new ECommento(eSegnalazione.getId(), titolo, testo, System.currentTimeMillis(), voto);
					
					// The request carries the server-side id of the report, looked up from the
					// local id_segnalazione, not eSegnalazione.getId().
					new AsynkTaskCommento(this, ec, eu, jsCommenti,
					getResources().getString(R.string.url_commento_segnalazione),mSegnalazione.recuperaIdServerSegnalazione(id_segnalazione)).execute();
					
				}
				
			}
			else
			{
				// With no stored user, the settings popup opens together with the authentication
				// error message.
				apriPopupImpostazioni();
				Toast.makeText(this, R.string.errore_autenticazione, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.errore_connessione, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Resets the details header and shows the detail page; settaHeaderbarDettagli must have run
	 * first.
	 */
	public void aggiornaElementi()
	{
		//Setto l'header dei dettagli
		impostaHeaderbarDettagliIniziale();
		//Background degli header
    	headerbar.settaBackgroundMessaggi();
    	//Setto il viewflipper con 0(mostro il dettaglio, per mostrare la mappa metto 1
    	settaViewFlipperPagina(0);
	}
	
	public void apriPopupCerca()
	{
		FragmentManager fm = getSupportFragmentManager();
		PopupCerca.newInstance(this).show(fm, "dialog");
	}
	
	public void apriPopupImpostazioni()
	{
		FragmentManager fm = getSupportFragmentManager();
		// A new MUtente is passed here rather than the field mUtente.
		PopupImpostazioni.newInstance(this, new MUtente(this)).show(fm, "dialog");
	}
	
	public void apriPopupDettaglio(int position)
	{
		FragmentManager fm = getSupportFragmentManager();
		PopupCommento.newInstance(this, alec.get(position)).show(fm, "dialog");
	}
	
	public void apriPaginaNotifiche()
	{
		Intent i = new Intent(this,NotificheActivity.class);
		startActivity(i);
	}
	
	public void apriImmagine(View v)
	{
		// Both null and empty paths are skipped, so no image viewer opens for a report without a
		// photo.
		if(image_path != null)
		{
			if(!image_path.equals(""))
			{
				Intent i = new Intent(this,ImmagineActivity.class);
				i.putExtra(ImmagineActivity.PATH_IMMAGINE, image_path);
				startActivity(i);
			}
		}
	}
	
	/**
	 * Example: firstVisibleItem 8, visibleItemCount 5 and totalItemCount 13 give 8 + 5 = 13 >= 13,
	 * so once scrolling goes idle the next page is requested with offset 13. Requiring
	 * visibleItemCount > 0 skips a list that shows no rows.
	 */
	public void isScrollCompleted()
    {
        // When scroll has reached end and scrollstate is SCROLL_STATE_IDLE
        if((currentFirstVisibleItem + currentVisibleItemCount >= currentTotalItemCount) && currentVisibleItemCount > 0 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && eSegnalazione != null && eSegnalazione.getId() != 0)
        {
			AsynkTaskScrollCommento();
        }   
    }
	
	public void AsynkTaskScrollCommento()
	{
		// currentTotalItemCount is the number of rows already shown and is sent as the paging
		// offset, so the next page starts right after them. On the first call from
		// settaListaCommenti it is still 0. eSegnalazione must not be null here. One page is asked
		// at a time, since a second request would repeat its offset.
		if(taskCommenti != null && taskCommenti.getStatus() != AsyncTask.Status.FINISHED)
			return;
		taskCommenti = new AsynkTaskScrollCommento(this, jsCommenti, null, mCommentoSegnalazione,
				getResources().getString(R.string.url_recupero_commenti_punti_interesse_paginati),
				eSegnalazione.getId(),eSegnalazione.getId_server(),currentTotalItemCount);
		taskCommenti.execute();
	}
	
    public void asynkTaskBackgroundData()
    {
    	// The task is created on the UI thread during onCreate.
    	new AsynkTaskBackgroundData(this).execute();
    }
    
    public class AsynkTaskBackgroundData extends AsyncTask<String, Void, Void>
    {
		/**
		 * Created when the task is constructed, so it is bound to the looper of the thread that
		 * built the task, the main thread.
		 */
		private Handler progressBarHandler = new Handler();
    	private Context ctx;
    	private Integer[] categorie = null;
    	ProgressDialog dialog;
    	
    	public AsynkTaskBackgroundData(Context ctx)
    	{
    		super();
    		this.ctx = ctx;
    	}
    	
    	@Override
        protected void onPreExecute()
        {
    		dialog = new ProgressDialog(ctx);
    		dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
    		dialog.setIndeterminate(true);
    		// Not cancelable, so the user waits until onPostExecute dismisses it.
    		dialog.setCancelable(false);
    		dialog.show();
    		
    		super.onPreExecute();
        }
    	
    	@Override
    	protected Void doInBackground(String... params)
    	{
    		//Recupero l'id della segnalazione selezionata
        	recuperaIdSegnalazione();
        	//Recupero la segnalazone dall'id
        	recuperaSegnalazione();
        	
  
        	// Only the intent read and the report lookup run here; all view work waits for
        	// onPostExecute.
        	return null;
    	}

    	@Override
        protected void onPostExecute(Void result)
    	{
    		// The work is posted rather than run inline, so it executes as a later message on the
    		// same thread. The order inside matters: the image loader and the details header must
    		// exist before settaDatiIniziali uses them.
    		progressBarHandler.post(new Runnable()
    		{
    			public void run()
    			{
    				//Immagini dalla rete
    				settaImageLoader();
    				
    				//setto l'header dei dettagli
    				settaHeaderbarDettagli();

    				//Dati iniziali
    				settaDatiIniziali();

    				if(dialog.isShowing())
    				{
    					dialog.dismiss();
    				}   
    			}
    		});

        	super.onPostExecute(result);
    	}
    }
	
}
