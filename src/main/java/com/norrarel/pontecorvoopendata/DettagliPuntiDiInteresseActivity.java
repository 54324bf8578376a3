/*
 * Shows one point of interest, loaded by the id in the launching intent, and lets the user comment
 * on it and upload camera photos to its gallery. onCreate wires the views, models, map and header
 * bars, then a background task reads the point while a modal dialog blocks input; only after that
 * does the UI thread fill title, image, text, galleries, map marker and date. The main ViewFlipper
 * switches sections: showing the map recenters it, showing comments starts paged loading that
 * continues whenever the list is scrolled to its end. A camera capture keeps its target path in
 * the singleton bridge until onActivityResult hands it to salvaFoto for upload.
 */
package com.norrarel.pontecorvoopendata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskCommento;
import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskGallery;
import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskScrollCommento;
import com.norrarel.pontecorvoopendata.entity.ECommento;
import com.norrarel.pontecorvoopendata.entity.EGallery;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderDettagli;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.json.JsonCommenti;
import com.norrarel.pontecorvoopendata.json.JsonGallery;
import com.norrarel.pontecorvoopendata.list.LCommenti;
import com.norrarel.pontecorvoopendata.list.LGallery;
import com.norrarel.pontecorvoopendata.maps.GoogleMaps;
import com.norrarel.pontecorvoopendata.model.MCategoria;
import com.norrarel.pontecorvoopendata.model.MCommento;
import com.norrarel.pontecorvoopendata.model.MGallery;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupCommento;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.utils.Data;
import com.norrarel.pontecorvoopendata.utils.Online;
import com.norrarel.pontecorvoopendata.utils.Photo;
import com.norrarel.pontecorvoopendata.utils.ScrollableGridView;
import com.norrarel.pontecorvoopendata.utils.SingletonParametersBridge;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DettagliPuntiDiInteresseActivity extends FragmentActivity
{

	private TextView titoloTV;
	private TextView testoTV;
	private TextView autoreTV;
	private TextView informazioniTV;
	
	private TextView dataCommentoTV;
	
	private ImageView categoriaIV;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private MPuntoInteresse mPuntoInteresse;
	private MCategoria mCategoria;
	private MUtente mUtente;
	private MCommento mCommento;
	private MGallery mGallery;
	private JsonCommenti jsCommenti;
	private JsonGallery jsonGallery;
	private GoogleMaps mGoogleMaps;
	
	private ListView commentiLV;
	private LCommenti lCommenti;
	
	private ScrollableGridView galleryDefaultGV;
	private ScrollableGridView galleryUtentiGV;
	/**
	 * Gallery rows for the two grids; the click listeners index these lists by grid position, so
	 * each must stay the list its grid's adapter was built from.
	 */
	private ArrayList<EGallery> algd =new ArrayList<EGallery>();
	private ArrayList<EGallery> algu =new ArrayList<EGallery>();
	/**
	 * Comments shown in the list; pages are appended here and the adapter is notified, so the list
	 * only grows while the activity lives.
	 */
	private ArrayList<ECommento> alec= new ArrayList<ECommento>();
	
	private EPuntoInteresse ePuntoInteresse;
	/**
	 * Stays 0 when the intent has no extras, and 0 is treated throughout as "no point", which
	 * blocks uploads, comments and paging.
	 */
	private int id_punto_interesse=0;
	/**
	 * Image address passed by the caller, shown in the category ImageView once the image loader is
	 * initialised.
	 */
	private String path_immagine;
	/**
	 * Process-wide parameter store; it carries the camera output path from apriForocamera to
	 * onActivityResult.
	 */
	private SingletonParametersBridge bridge;
	
	/**
	 * Intent extra keys callers use to pass the point's integer id and its image address.
	 */
	public static final String PUNTO_INTERESSE="PUNTO_INTERESSE";
	public static final String PUNTO_INTERESSE_IMG="PUNTO_INTERESSE_IMG";
	
	private ViewFlipper viewFlipper;
	private ViewFlipper viewFlipperPagina;
	private HeaderActionBar actionBar;
	private HeaderDettagli headerbarDettagli;
	private HeaderSecondaria headerbar;
	
	private EditText titoloCommentoET;
	private EditText testoCommentoET;
	private RatingBar commentoRB;

	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private File output=null;
	/**
	 * Same key serves as the bridge entry for the camera path and as the extra handed to
	 * ImmagineActivity.
	 */
	private static final String PATH_IMMAGINE ="PATH_IMMAGINE";
	
	/**
	 * Last values reported by the comment list's scroll listener, read by isScrollCompleted;
	 * currentTotalItemCount also becomes the offset of the next comment page.
	 */
	private int currentFirstVisibleItem=0;
	private int currentVisibleItemCount=0;
	private int currentTotalItemCount=0;
	private int currentScrollState=0;
	/**
	 * Latest paging task, kept so a new page is not requested while one is still running.
	 */
	private AsynkTaskScrollCommento taskCommenti;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The map must be set up before settaElementi and the header bars, and all of them before
		// the background task, whose completion code uses the models, views and mGoogleMaps
		// created here.
		setContentView(R.layout.activity_dettagli);
		settaMappa();
		settaElementi();
		settaHeaderbar(findViewById(android.R.id.content));
		settaHeaderbarDettagli();
		
		asynkTaskBackgroundData();
	}
	
/**
 * Loads the point off the UI thread, then fills the screen; the dialog it shows cannot be
 * cancelled, so the user waits for the read to finish.
 */
public class AsynkTaskBackgroundData extends AsyncTask<String, Void, Void> 
	{
		
		ProgressDialog dialog;
		/**
		 * Created with the task on the thread that constructs it, so posted work runs on that
		 * thread's looper.
		 */
		private Handler progressBarHandler = new Handler();
		private Context ctx;
		
		public AsynkTaskBackgroundData(Context ctx)
		{
			this.ctx=ctx;
		}
		
		protected void onPreExecute()
		{ 
			dialog=new ProgressDialog(ctx);
			dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}//onPreExecute
		
		@Override
		protected Void doInBackground(String... params) 
		{
			// Id and image address are read from the intent first because recuperaPuntoInteresse
			// looks the point up by that id.
			recuperaIdPuntoInteresse();
			recuperaPuntoInteresse(); 
			return null;
		}//doInBackground
		
		protected void onPostExecute(Void result) 
		{
			// The image loader is configured before settaDatiIniziali because the title image is
			// displayed through it; the dialog is closed only after the data is on screen.
			progressBarHandler.post(new Runnable() 
			{
	          public void run() 
	          {
		        	settaImageLoader();
					settaDatiIniziali();
					if(dialog.isShowing())
							dialog.dismiss();
	          }
	        });
			super.onPostExecute(result);
		}//onPostExecute	
	}//asynkTask
	
	/**
	 * Handles the camera result: on success the path saved in the bridge before launching the
	 * camera is uploaded, while a cancelled capture or a missing path shows a save error toast.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_IMAGE_CAPTURE) 
		{        
			if (resultCode == RESULT_OK && bridge.getParameter(PATH_IMMAGINE)!=null) 
				salvaFoto((String)bridge.getParameter(PATH_IMMAGINE));
			else 
				Toast.makeText(this , R.string.errore_salvataggio_img, Toast.LENGTH_SHORT).show();
		}//requestCode
		
	    super.onActivityResult(requestCode, resultCode, data);
	}//onActivityResult 
	
	
	public void settaElementi()
	{
		viewFlipper=(ViewFlipper)findViewById(R.id.DettagliViewFlipper);
		viewFlipperPagina=(ViewFlipper)findViewById(R.id.DettaglipaginaViewFlipper);
		dataCommentoTV=(TextView)findViewById(R.id.DettagliCommentaMeseDx);
		titoloTV=(TextView)findViewById(R.id.DettagliTitoloTesto);
		testoTV=(TextView)findViewById(R.id.DettagliTesto);
		autoreTV=(TextView)findViewById(R.id.DettagliAutore);
		informazioniTV=(TextView)findViewById(R.id.DettagliInfoTesto);
		categoriaIV=(ImageView)findViewById(R.id.DettagliImmagineCategoria);
		commentiLV=(ListView)findViewById(R.id.DettagliCommentiLV);
		titoloCommentoET=(EditText)findViewById(R.id.DettagliCommentaTitoloET);
		testoCommentoET=(EditText)findViewById(R.id.DettagliCommentaTestoET);
		commentoRB=(RatingBar)findViewById(R.id.DettagliCommentaRB);
		galleryDefaultGV=(ScrollableGridView)findViewById(R.id.DettagliGalleryDefault);
		galleryUtentiGV=(ScrollableGridView)findViewById(R.id.DettagliGalleryUtenti);
		
		// Scroll, item and grid listeners are fields initialised before onCreate runs, so they are
		// non-null here.
		commentiLV.setOnScrollListener(scrollListener);
		commentiLV.setOnItemClickListener(itemListener);
		galleryDefaultGV.setOnItemClickListener(defaultGalleryListener);
		galleryUtentiGV.setOnItemClickListener(utentiGalleryListener);
	
		
		// Every model receives this activity as context; the comment JSON helper is bound to the
		// point-of-interest type and shares mCommento with the paging task.
		bridge=SingletonParametersBridge.getInstance();
		mPuntoInteresse=new MPuntoInteresse(this);
		mCategoria= new MCategoria(this);
		mUtente=new MUtente(this);
		mGallery=new MGallery(this);
		mCommento=new MCommento(this);
		jsCommenti = new JsonCommenti(this,JsonCommenti.TIPO_PI,mCommento,null);
		jsonGallery=new JsonGallery(this,mGallery);
	}
	
	/**
	 * Both grid listeners open the tapped image by its link in ImmagineActivity.
	 */
	AdapterView.OnItemClickListener defaultGalleryListener= new OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position,long id) 
        {
        	apriImmagine(algd.get(position).getLink());
        }
    };
    
    AdapterView.OnItemClickListener utentiGalleryListener= new OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position,long id) 
        {
        	apriImmagine(algu.get(position).getLink());
        }
    };
    
    /**
     * onScroll only records positions; the load check runs when the scroll state changes, so a
     * page is requested once the list comes to rest at its end.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			currentScrollState = scrollState;
			isScrollCompleted();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
		{
			currentFirstVisibleItem = firstVisibleItem;
			currentVisibleItemCount = visibleItemCount;
			currentTotalItemCount = totalItemCount;
		}
	};
    
	OnItemClickListener itemListener = new AdapterView.OnItemClickListener() 
	{
	    @Override
	    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) 
	    {
	    	apriPopupDettaglio(position);
	    }
	};
    
	/**
	 * Called before the point is loaded, so the share link is null here and is supplied later by
	 * settaShareHeaderbar.
	 */
	public void settaHeaderbar(View v)
	{
		String s= (ePuntoInteresse!=null && ePuntoInteresse.getLink()!=null ? ePuntoInteresse.getLink() : null);
		headerbar=new HeaderSecondaria(findViewById(android.R.id.content), this,s);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_puntidiinteresse, R.string.breadcrumbs_punti_interesse);
		headerbar.settaElementiAttivi(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		actionBar=new HeaderActionBar(v, this); 
	}
	
	public void settaShareHeaderbar()
	{
		String s= (ePuntoInteresse!=null && ePuntoInteresse.getLink()!=null ? ePuntoInteresse.getLink() : null);
		headerbar.settaShareHeaderbar(s);
	}
	
	public void settaHeaderbarDettagli()
	{
		headerbarDettagli=new HeaderDettagli(findViewById(android.R.id.content), this);
		impostaHeaderbarDettagliIniziale();
	}
	
	/**
	 * Puts the details header back to its first tab being active; aggiornaElementi calls it again
	 * to reset the screen.
	 */
	public void impostaHeaderbarDettagliIniziale()
	{
		headerbarDettagli.impostaElementiAttivi(true, false, false, false);
		headerbarDettagli.settaElementiAttivi(true, false, false, false);
	}
	
	/**
	 * Besides switching the section, index 1 recenters the map on the point and index 3 rebuilds
	 * the comment list from offset 0.
	 */
	public void settaViewFlipper(int position)
	{
		viewFlipper.setDisplayedChild(position);
		
		if(position==1)
			settaCoordinateMappa();
		else if(position==3)
			settaListaCommenti(0);
	}
	
	public void settaViewFlipperPagina(int position)
	{
		viewFlipperPagina.setDisplayedChild(position);
	}
	
	  
	/**
	 * Without extras the id stays 0 and the image address stays null, so the later lookup and the
	 * image display see "no point".
	 */
	public void recuperaIdPuntoInteresse()
	{
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			id_punto_interesse=extras.getInt(PUNTO_INTERESSE);
			path_immagine=extras.getString(PUNTO_INTERESSE_IMG);
		}
	}
	
	public void recuperaPuntoInteresse()
	{
		ePuntoInteresse=mPuntoInteresse.recuperaPuntoInteresse(id_punto_interesse);
	}
	
	/**
	 * Everything is skipped when the lookup returned null, leaving the layout's default contents.
	 */
	public void settaDatiIniziali()
	{
		if(ePuntoInteresse!=null)
		{
			settaTitoloPuntoInteresse();
			settaImmagineTitoloPuntoInteresse();
			settaTestoPuntoInteresse();
			settaGalleryPuntoInteresse(true);
			settaCoordinateMappa();
			settaMappaPuntoInteresse();
			settaDataCorrente();
			settaShareHeaderbar();
		}
	}
	
	/**
	 * With true both grids are reloaded; with false only the users' grid is, leaving the default
	 * gallery as it was.
	 */
	public void settaGalleryPuntoInteresse(boolean gallery_default)
	{
		// Id 0 means the point has no local record, so neither gallery is queried.
		if(ePuntoInteresse.getId()!=0)
		{
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if(gallery_default)
			{
				// The string flag picks the gallery kind: "1" feeds the default grid and "0" the
				// users' grid.
				algd=mGallery.recuperaGalleryPuntoInteresse(ePuntoInteresse.getId(), "1");
				galleryDefaultGV.setAdapter(new LGallery(this, inflater, algd));
			}
			
			algu=mGallery.recuperaGalleryPuntoInteresse(ePuntoInteresse.getId(), "0");
			galleryUtentiGV.setAdapter(new LGallery(this, inflater, algu));
		}
	}
	
	/**
	 * Bound as a click handler taking a View; it validates, then posts the comment in the
	 * background. Order of checks: connectivity, then a stored user (otherwise the settings popup
	 * opens), then title and point.
	 */
	public void creaCommento(View v)
	{
		boolean errore=false;
		MUtente mUtente=new MUtente(this);
		ECommento ec;
		
		String titolo=titoloCommentoET.getText().toString();
		String testo=testoCommentoET.getText().toString();
		float voto=commentoRB.getRating();
		
		if(Online.isOnline(this, false, true))
		{
			EUtente eu=mUtente.recuperaUtente(); 
			if(eu!=null)
			{
				// An empty title marks the field with an error; a filled one clears an earlier
				// error so the mark disappears on resubmission.
				if(titolo.equals(""))
				{
					errore=true;
					titoloCommentoET.setError(getResources().getString(R.string.errore_titolo));
				}
				else
					titoloCommentoET.setError(null);
				
				// Both checks run before deciding, so a missing title and a missing point can be
				// reported together.
				if( (ePuntoInteresse==null) ||(ePuntoInteresse.getId()==0) )
				{
					errore=true;
					Toast.makeText(this, R.string.errore_interno, Toast.LENGTH_SHORT).show();
				}
				
				if(!errore)
				{
					// The comment is stamped with the current epoch milliseconds and the rating
					// bar value; the task posts it against the point's server id.
					ec=new ECommento(ePuntoInteresse.getId(),titolo,testo,System.currentTimeMillis(),voto);
					new AsynkTaskCommento(this,ec,eu,jsCommenti,getResources().getString(R.string.url_commento),ePuntoInteresse.getId_server()).execute();
				}
			}
			else
			{
				apriPopupImpostazioni();
				Toast.makeText(this, R.string.errore_autenticazione, Toast.LENGTH_SHORT).show();
			}
		}	
		else
			Toast.makeText(this, R.string.errore_connessione, Toast.LENGTH_SHORT).show();
	}
	
	public void salvaFoto(String path)
	{
		EUtente eu = mUtente.recuperaUtente();
		
		// Without a path or a stored point there is nothing to upload, and nothing is reported to
		// the user.
		if( (path ==null) || (path.equals("")) || (id_punto_interesse==0) || (ePuntoInteresse==null) )
			return;
		else
		{
			//ridimensiona la foto prima dell'invio
			
			Photo.makeResizedBitmap(path);
			
			// The resize above happens even when the device is offline and the upload never
			// starts.
			if(Online.isOnline(this, false, true))
			{
				// A user counts as logged in only when the record and both its credential fields
				// are present; otherwise the settings popup opens.
				if( (eu!=null) && (eu.getUtente()!=null) && (eu.getUser()!=null) )
				{
					// The new gallery entry uses id 0 and the local point id; the task receives
					// the server id separately for the request.
					EGallery eg = new EGallery(0,id_punto_interesse, path, false);
					new AsynkTaskGallery(this, eg, eu, jsonGallery, getResources().getString(R.string.url_gallery), ePuntoInteresse.getId_server()).execute();
				}
				else
				{
					apriPopupImpostazioni();
					Toast.makeText(this, R.string.errore_autenticazione, Toast.LENGTH_SHORT).show();
				}
			}	
			else
				Toast.makeText(this, R.string.errore_connessione, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns the screen to its initial state: first header tab, message background refreshed,
	 * first page of the page flipper.
	 */
	public void aggiornaElementi()
	{
		impostaHeaderbarDettagliIniziale();
		headerbar.settaBackgroundMessaggi();
		settaViewFlipperPagina(0);
	}
	
	public void settaListaCommenti(int start)
	{
		if(ePuntoInteresse!=null && ePuntoInteresse.getId()!=0)
		{
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh adapter is bound to the shared alec list, then the first page request is
			// issued.
			lCommenti= new LCommenti(this,alec, inflater);
			commentiLV.setAdapter(lCommenti);
			AsynkTaskScrollCommento();
		}
	}
	
	/**
	 * Null or empty pages are ignored, so reaching the end of the comments leaves the list
	 * unchanged.
	 */
	public void aggiornaListaCommenti(ArrayList<ECommento> alec1)
	{
		if( (alec1!=null) && (alec1.size()>0))
		{
			alec.addAll(alec1);
			lCommenti.notifyDataSetChanged();
		}
	}
	
	public void settaTitoloPuntoInteresse()
	{
		if(ePuntoInteresse.getTitolo()!=null)
        {
			// Splits at the first space only, putting the first word on its own line: "Santa Maria
			// delle Grazie" becomes "Santa" and "Maria delle Grazie" on two lines; a one-word
			// title is shown unchanged.
			String split_txt[]=ePuntoInteresse.getTitolo().split(" ",2);
			
			if(split_txt.length>1)
				titoloTV.setText(split_txt[0]+"\n"+split_txt[1]);
			else
				titoloTV.setText(ePuntoInteresse.getTitolo());
        }
        else
        	titoloTV.setText("-");
	}
	
	public void settaImmagineTitoloPuntoInteresse()
	{
		if(path_immagine!=null)
			imageLoader.displayImage(path_immagine, categoriaIV,options,null);
	}
	
	/**
	 * Builds a default configuration and display options that show a placeholder while loading and
	 * cache in memory and on disk.
	 */
	public void settaImageLoader()
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
    	.cacheInMemory(true).cacheOnDisc(true).build();
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(config);
	}
	
	public void settaTestoPuntoInteresse()
	{
		autoreTV.setText(ePuntoInteresse.getAutore()!=null ? ePuntoInteresse.getAutore() : "-");
		// Text and information are interpreted as HTML; a missing text shows "-" but missing
		// information shows nothing.
		testoTV.setText(ePuntoInteresse.getTesto()!=null ? Html.fromHtml(ePuntoInteresse.getTesto()) : "-");
		informazioniTV.setText(ePuntoInteresse.getInformazioni()!=null ? Html.fromHtml(ePuntoInteresse.getInformazioni()) : "");
	}
	
	public void settaDataCorrente()
	{
		dataCommentoTV.setText( Data.toStringMeseAnno() );
	}
	
	/**
	 * Creates the map wrapper at its default latitude, longitude and zoom; tapping a marker's info
	 * window opens navigation.
	 */
	public void settaMappa()
	{
		GoogleMap map=((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		mGoogleMaps=new GoogleMaps(this,map,GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, GoogleMaps.ZOOM);
		map.setOnInfoWindowClickListener(listener_map);
	}
	
	public void settaCoordinateMappa()
	{
		// A point that wasn't found leaves the map where it is. Latitude comes first.
		if(ePuntoInteresse!=null)
			mGoogleMaps.impostaCoordinateMappa(ePuntoInteresse.getCoordinate()[0],ePuntoInteresse.getCoordinate()[1]);
	}

	public void settaMappaPuntoInteresse()
	{
		// Adds the point's marker with its title, reading latitude from index 0 and longitude from
		// index 1 of the coordinates.
		mGoogleMaps.aggiungiMarker(ePuntoInteresse.getCoordinate()[0],ePuntoInteresse.getCoordinate()[1], ePuntoInteresse.getTitolo(), 0.0f);
	}
	
	GoogleMap.OnInfoWindowClickListener listener_map = new GoogleMap.OnInfoWindowClickListener() 
	{
		@Override
		public void onInfoWindowClick(Marker arg0) 
		{
			apriPaginaNavigatore();
		}
	};
	
	/**
	 * The intent is sent only when at least two coordinates exist; it builds
	 * "google.navigation:q=lat,lon", so latitude 41.45 and longitude 13.66 give
	 * "google.navigation:q=41.45,13.66".
	 */
	public void apriPaginaNavigatore()
	{
		if (ePuntoInteresse!=null && ePuntoInteresse.getCoordinate()!=null && ePuntoInteresse.getCoordinate().length>=2)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( 
				"google.navigation:q="+ePuntoInteresse.getCoordinate()[0]+","+ePuntoInteresse.getCoordinate()[1]));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
		}
		else 
		{
			Toast.makeText(this, R.string.errore_coordinate_1, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void apriPopupCerca()
	{
		FragmentManager fm = getSupportFragmentManager();		
		PopupCerca newfragment = PopupCerca.newInstance(this);
		newfragment.show(fm, "dialog");
	}
	
	public void apriPopupImpostazioni()
	{
		FragmentManager fm = getSupportFragmentManager();		
		PopupImpostazioni newfragment = PopupImpostazioni.newInstance(this, new MUtente(this));
		newfragment.show(fm, "dialog");
	}
	
	/**
	 * The position is the list row, which indexes alec directly because the adapter is built over
	 * that same list.
	 */
	public void apriPopupDettaglio(int position)
	{
		FragmentManager fm = getSupportFragmentManager();		
		PopupCommento newfragment = PopupCommento.newInstance(this, alec.get(position));
		newfragment.show(fm, "dialog");
	}
	
	public void apriPaginaNotifiche()
	{
		Intent i = new Intent(this,NotificheActivity.class);
		startActivity(i);
	}
	
	/**
	 * Chooses a file in the public DCIM folder named IMG_ plus a yyyyMMdd_HHmmss timestamp and
	 * .jpeg, records its path in the bridge, and asks the camera app to write there.
	 */
	public void apriForocamera()
	{
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.ITALY).format(new Date());
		output = new File(dir,"IMG_"+timeStamp+".jpeg");
		bridge.addParameter(PATH_IMMAGINE,output.getPath());
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
	}
	
	public void apriImmagine(String path)
	{
		Intent i = new Intent(this, ImmagineActivity.class);
		i.putExtra(PATH_IMMAGINE, path);
		startActivity(i);
	}
	
	/**
	 * Requests the next page only when the last visible row reaches the total, rows are visible,
	 * the list is idle and a stored point exists: first 10, visible 5, total 15 gives 15 >= 15, so
	 * comments are fetched from offset 15.
	 */
	public void isScrollCompleted() 
	{
		if((((currentFirstVisibleItem + currentVisibleItemCount) >= currentTotalItemCount) && 
		(currentVisibleItemCount > 0)&& (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (ePuntoInteresse!=null && ePuntoInteresse.getId()!=0) ))
			AsynkTaskScrollCommento();
	}
	
	public void AsynkTaskScrollCommento()
	{
		// Passes the current number of listed rows along with the local and server ids of the
		// point. One page is asked at a time, since a second request would repeat its offset.
		if(taskCommenti!=null && taskCommenti.getStatus()!=AsyncTask.Status.FINISHED)
			return;
		taskCommenti=new AsynkTaskScrollCommento(this,jsCommenti,mCommento,null,getResources().getString(R.string.url_recupero_commenti_punti_interesse_paginati),ePuntoInteresse.getId(),ePuntoInteresse.getId_server(),currentTotalItemCount);
		taskCommenti.execute();
	}
	
	/**
	 * Starts the initial data load with this activity as the dialog's context.
	 */
	public void asynkTaskBackgroundData()
	{
		new AsynkTaskBackgroundData(this).execute();
	}
	
}
