package com.norrarel.pontecorvoopendata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.entity.EItinerario;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderDettagliCrea;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.list.LPuntiInteresseCheck;
import com.norrarel.pontecorvoopendata.maps.GoogleMaps;
import com.norrarel.pontecorvoopendata.model.MItinerario;
import com.norrarel.pontecorvoopendata.model.MItinerarioPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.popup.PopupListaPuntiInteresse;
import com.norrarel.pontecorvoopendata.utils.Photo;
import com.norrarel.pontecorvoopendata.utils.SingletonParametersBridge;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity per la creazione di un itinerario con l'aggiunta o rimozione di punti di interesse.
 *
 */
public class CreaItinerarioActivity extends FragmentActivity
{
	/**
	 * alepi_sel holds the chosen points in itinerary order. alepi holds every point offered by the
	 * popup.
	 */
	private ArrayList<EPuntoInteresse> alepi_sel = new ArrayList<EPuntoInteresse>();
	private ArrayList<EPuntoInteresse> alepi     = new ArrayList<EPuntoInteresse>();
	private GoogleMaps mGoogleMaps;
	
	private EditText titoloET;
	private EditText descrizioneET;
	private EditText testoET;
	private ListView itinerarioLV;
	private ViewFlipper viewFlipper;
	private HeaderSecondaria headerbar;
	private HeaderActionBar 				   actionBar;
	private HeaderDettagliCrea                 headerbarDettagli;
	
	private MItinerario            mItinerario;
	private MItinerarioPuntoInteresse   mItinerarioPI;
	private MPuntoInteresse        mPuntoInteresse;
	
	private final static int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * The same key is used both in the bridge and as the intent extra passed to ImmagineActivity.
	 */
	private final static String PATH_IMMAGINE      = "PATH_IMMAGINE";
	private ImageView immagineIV;
	private File output = null;
    private SingletonParametersBridge bridge;
	private String image_path = "";
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
	
	/**
	 * Crea l'activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// This must come before settaElementi and the headerbars, which look up views in this
		// layout.
		setContentView(R.layout.activity_crea_itinerario);
		
		// Resetta elementi 
		settaElementi();
		
		// Resetta ImageLoader
		settaImageLoader();
		
		// Setta le headerbar
		settaHeaderbar(findViewById(android.R.id.content));
		settaHeaderbarDettagli();
		
		// requesta i punti di interesse dal db
		recuperaPuntiDiInteresse();
	}
	
	
	/**
	 * Quando ritorniamo dall'applicazione che ha fornito la foto, recuperiamo il path interno del file. Aggiorniamo il path
     * di immagine visibile all'utente
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
	        case REQUEST_IMAGE_CAPTURE:
	            // The path comes from the singleton bridge, set before the camera opened, not from
	            // data or the output field. The camera writes to the file given in EXTRA_OUTPUT,
	            // and a recreated activity would have lost output.
	            if (resultCode == Activity.RESULT_OK && bridge.getParameter(PATH_IMMAGINE)!=null) 
	                salvaPathFoto((String)bridge.getParameter(PATH_IMMAGINE));
	            else
	            	Toast.makeText(this,R.string.errore_salvataggio_img,Toast.LENGTH_SHORT).show();
	            
	            break;
	    }
		
	    super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Al back, chiudiamo l'activity
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		eliminaActivity();
	}
	
	/**
	 * Mette a posto gli elementi 
	 */
	public void settaElementi()
	{
		viewFlipper = (ViewFlipper)findViewById(R.id.DettagliViewFlipper);
		
		titoloET      = (EditText)findViewById(R.id.CreaTitoloTesto);
		descrizioneET = (EditText)findViewById(R.id.CreaDescrizioneET);
		testoET       = (EditText)findViewById(R.id.CreaTestoET);
		
		itinerarioLV = (ListView)findViewById(R.id.CreaItinerarioLV);
		immagineIV   = (ImageView)findViewById(R.id.CreaImmagineDefault);
		
		bridge = SingletonParametersBridge.getInstance();
		
		mItinerario = new MItinerario(this);
		mItinerarioPI  = new MItinerarioPuntoInteresse(this);
		mPuntoInteresse   = new MPuntoInteresse(this);
	}
	
	/**
	 * Configura la headerbar
	 */
	public void settaHeaderbar(View v)
	{
		// Settiamo in automatico l'headerbar facendo eseguire i controlli in activity alle sue funzioni
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content),this,null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_puntidiinteresse,R.string.breadcrumbs_itinerario_crea);
		headerbar.settaElementiAttivi(View.VISIBLE,View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE);
		headerbar.settaAllinemantoSx(0,R.id.HeaderbarAggiungi);

		// Setta la action bar
		actionBar = new HeaderActionBar(v,this);
	}
	
	/**
	 * configura l'headerbar del dettaglio
	 */
	public void settaHeaderbarDettagli()
	{
		// Setta l'header del dettaglio
		headerbarDettagli   = new HeaderDettagliCrea(findViewById(android.R.id.content),
				this);
	
		headerbarDettagli.impostaElementiAttivi(true,false,false,false);
		headerbarDettagli.settaElementiAttivi(true,false,false,false);
	}
	
	/**
	 * Setta quale schermata visualizzare nel viewFlipper.
	 * 
	 * @param position indice della schermata da visualizzare
	 */
	public void settaViewFlipper(int position)
	{
		viewFlipper.setDisplayedChild(position);
	}
	
	
	/**
	 * Recupera la lista dei punti di interesse disponibili
	 */
	public void recuperaPuntiDiInteresse()
	{
		// requesta i punti di interesse dal db
		alepi = mPuntoInteresse.recuperaPuntiInteresse();
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//
	// Gestione interazione con lista
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Aggiunge il punto di interesse selezionato alla lista dell'itinerario
	 */
	public void aggiungiPuntoInteresse(EPuntoInteresse epi)
	{
		// Nothing prevents duplicates, so the same point can be added twice and gets one link row
		// per entry when saved.
		alepi_sel.add(epi);
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		// A new adapter is built on every change, so the list always redraws from alepi_sel.
		itinerarioLV.setAdapter(new LPuntiInteresseCheck(this,alepi_sel,inflater));
	}
	
	
	/**
	 * Eliminia il punto di interesse selezionato
	 */
	public void eliminaPosizionePuntoInteresse(int position)
	{
		// position must be a valid index in alepi_sel, otherwise remove throws
		// IndexOutOfBoundsException.
		alepi_sel.remove(position);
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		itinerarioLV.setAdapter(new LPuntiInteresseCheck(this,alepi_sel,inflater));
	}
	
	
	/**
	 * Gestisce il salvataggio di un itinerario.
	 */
	public void salvaItinerario()
	{
		// Recupera tutti i dati necessari e controlla che siano stati inseriti 
		boolean errore = false;
		
		String titolo      = titoloET.getText().toString();
		String descrizione = descrizioneET.getText().toString();
		String testo       = testoET.getText().toString();
		
		// Controlla che la lista di punti di interesse non sia vuota
		if( alepi_sel==null || alepi_sel.size()==0 )
		{
			Toast.makeText(this,R.string.errore_lista_punti_interesse,Toast.LENGTH_SHORT).show();
			errore = true;
		}
		
		// Controlla che siano stati inseriti il titolo
		if( titolo.equals(""))
		{
			titoloET.setError(getResources().getString(R.string.errore_titolo));
			errore = true;
		}
		else
			titoloET.setError(null);
		
		if(!errore)
		{
			// inserisce i dati nel db itinerario, con la foto come uri file:// per l'image loader
			EItinerario ei = new EItinerario(titolo,descrizione,testo,image_path.equals("") ? "" : "file://"+image_path);
			long id_itinerario  = mItinerario.createContact(ei);

			// An id of 0 counts as failure. Then no points are linked and the activity stays open.
			if( id_itinerario!=0 )
			{
				for(EPuntoInteresse item : alepi_sel )
				{
					// Links are written in selection order, one per entry in alepi_sel.
					mItinerarioPI.createContact(id_itinerario,item.getId());
				}
				
				Toast.makeText(this,R.string.punto_interesse_inserito,Toast.LENGTH_SHORT).show();
				// The activity closes only after a successful insert.
				eliminaActivity();
			}
		}
	}
	
	
	/**
	 * Elimina l'activity, torna indietro
	 */
	public void eliminaActivity()
	{
		finish();
	}
	
	
	/**
	 * Ridimensiona la foto al path indicato, la visualizza e ne salva il path
	 */
	public void salvaPathFoto(String path)
	{
		if( path!=null && !path.equals("") )
		{
			Photo.makeResizedBitmap(path); 
			imageLoader.displayImage("file://"+path,immagineIV,options,null);
			// This is updated only for a valid path, so a failed capture keeps the previous photo.
			image_path = path;
		}
		else
			Toast.makeText(this,R.string.errore_salvataggio_img,Toast.LENGTH_SHORT).show();
			
	}
	
	
	/**
	 * Setta ImageLoader
	 */
	public void settaImageLoader()
	{
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        // imageLoader and options must be set before salvaPathFoto uses them. onCreate does this
        // before any photo can be taken.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
	}
	
	
	/**
	 * Apre il popup della lista dei punti di interesse  
	 */
	public void apriPopupPuntiInteresse()
	{
		FragmentManager fm = getSupportFragmentManager();
        // All three popups share the tag "dialog".
        PopupListaPuntiInteresse myDialog = PopupListaPuntiInteresse.newInstance(this,alepi);
        myDialog.show(fm, "dialog");
	}
	
	
	/**
	 * Apre il popup di ricerca
	 */
	public void apriPopupCerca()
	{
		FragmentManager fm = getSupportFragmentManager();
        PopupCerca myDialog = PopupCerca.newInstance(this);
        myDialog.show(fm, "dialog");
	}
	
	
	/**
	 * apre il popup delle impostazioni
	 */
	public void apriPopupImpostazioni()
	{
		FragmentManager fm = getSupportFragmentManager();
        PopupImpostazioni myDialog = PopupImpostazioni.newInstance(this,new MUtente(this));
        myDialog.show(fm, "dialog");
	}
	
	
	/**
	 * Apre la pagina delle notifiche
	 */
	public void apriPaginaNotifiche()
	{
		Intent i = new Intent(this,NotificheActivity.class);
		startActivity(i);
	}
	
	/** 
	 * Apre l'applicazione della fotocamere e aspetta che ritorni la foto
	 */
	public void apriForocamera()
	{
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File path_file =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Names are precise only to the second, so two photos taken in the same second get the
		// same file name.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.ITALY);
		Date timestamp = new Date();
		
		output = new File(path_file,"IMG_"+fmt.format(timestamp)+".jpeg");
		// This must be stored before the camera starts, because onActivityResult reads it back
		// from the bridge.
		bridge.addParameter(PATH_IMMAGINE,output.getPath());
		
	    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
	    startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
	}
	
	
	/**
	 * Apre la pagina dell'immagine con l'immagine richesta
	 * @param v
	 */
	public void apriImmagine(View v)
	{
		// Before any photo is saved, tapping the image does nothing.
		if( image_path!=null && !image_path.equals(""))
		{
			Intent i = new Intent(this,ImmagineActivity.class);
			// A file URI is passed here, not the bare path stored in image_path.
			i.putExtra(PATH_IMMAGINE,"file://"+image_path);
			startActivity(i);
		}
	}
}
