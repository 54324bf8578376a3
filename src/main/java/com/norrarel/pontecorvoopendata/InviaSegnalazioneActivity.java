package com.norrarel.pontecorvoopendata;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskSegnalazione;
import com.norrarel.pontecorvoopendata.entity.ESegnalazione;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderDettagliCrea;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.json.JsonSegnalazione;
import com.norrarel.pontecorvoopendata.maps.GoogleMaps;
import com.norrarel.pontecorvoopendata.model.MSegnalazione;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.utils.Online;
import com.norrarel.pontecorvoopendata.utils.Photo;
import com.norrarel.pontecorvoopendata.utils.SingletonParametersBridge;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for composing and sending a report: title, text, a category from the spinner, an optional
 * photo, and coordinates from the map marker. LocationListener is implemented only so this can be
 * passed to requestLocationUpdates; its callbacks are empty, and the updates end at onDestroy.
 */
public class InviaSegnalazioneActivity extends FragmentActivity implements LocationListener
{
	//actionbar
	private HeaderActionBar actionBar;
	private HeaderSecondaria headerbar;
	private HeaderDettagliCrea headerbarDettagli;

	//elementi grafici
	private ViewFlipper viewFlipper;
	private EditText titoloET;
	private EditText testoET;
	private Spinner categoriaSP;
	private ImageView immagineIV;

	//variabili di supporto
	private final static int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Key under which apriForocamera stores the photo path in the bridge.
	 */
	private String PATH_IMMAGINE = "PATH_IMMAGINE";
	private File output = null;
	String image_path;
	private SingletonParametersBridge bridge;

	//principali componenti del sistema
	// - immagini
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	//mappa
	private GoogleMaps mGoogleMaps;

	//modelli per l'accesso ai dati
	private MSegnalazione mSegnalazione;
	private JsonSegnalazione jsSegnalazione;
	private MSottoCategoria mCategoria;
	private MUtente mUtente;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invia_segnalazione);

		settaMappa();
		settaElementi();
		settaImageLoader();
		settaHeaderbar(findViewById(android.R.id.content));
		settaHeaderbarDettagli();

		settaSpinner();
	}


	@Override
	public void onBackPressed()
	{
		// super finishes this activity. MainActivity is then started with CLEAR_TOP, so any
		// activities above it are removed.
		super.onBackPressed();
		eliminaActivity();
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// The updates asked for with each photo end with the screen.
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	//metodo che ritorna la foto
	// - se settata con successo
	// invoca il displayimage
	// - se fallisce avvisa l'utente
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
		case REQUEST_IMAGE_CAPTURE:
			// Needs both RESULT_OK and a path left by apriForocamera. The path is read from the
			// process-wide bridge rather than from output, so it is still found if this instance
			// was recreated while the camera was in front.
			if(resultCode == RESULT_OK && bridge.getParameter(PATH_IMMAGINE) != null)
			{
				salvaPathFoto((String)bridge.getParameter(PATH_IMMAGINE));
				// Runs after the camera returns, so the marker goes to the device position at that
				// moment.
				salvaCoordinateFoto();
			}
			else
			{
				Toast.makeText(this, R.string.errore_salvataggio_img, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Empty because the position is read only through getLastKnownLocation in salvaCoordinateFoto.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}


	@Override
	public void onProviderEnabled(String provider) {

	}


	@Override
	public void onProviderDisabled(String provider) {

	}


	//metodo che inizializza
	//gli elementi grafici
	//e i controller
	public void settaElementi()
	{
		viewFlipper = (ViewFlipper) findViewById(R.id.DettagliViewFlipper);

		titoloET = (EditText) findViewById(R.id.CreaTitoloET);
		categoriaSP = (Spinner) findViewById(R.id.CreaTitoloTesto);
		testoET = (EditText) findViewById(R.id.CreaTestoET);
		immagineIV = (ImageView) findViewById(R.id.CreaImmagineDefault);

		bridge = SingletonParametersBridge.getInstance();

		mSegnalazione = new MSegnalazione(this);
		mUtente = new MUtente(this);
		mCategoria = new MSottoCategoria(this);

		jsSegnalazione = new JsonSegnalazione(this, mSegnalazione, mCategoria);
	}


	//metodo che setta i dati
	//nella header bar dell'activity
	public void settaHeaderbar(View v)
	{
		//setto la barra con il bread crumbs
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content), this, null);
		actionBar = new HeaderActionBar(v, this);

		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_segnalazioni, R.string.breadcrumbs_invia_segnalazione);
		headerbar.settaElementiAttivi(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
		headerbar.settaAllineamentoElemento(0);
	}


	//metodo che setta l'header dedicato
	//alla navigazione all'interno della
	//pagina di dettagli
	public void settaHeaderbarDettagli()
	{
		headerbarDettagli = new HeaderDettagliCrea(findViewById(android.R.id.content), this);
		headerbarDettagli.impostaElementiAttivi(true, false, false, false);
		headerbarDettagli.settaElementiAttivi(true, false, false, false);
	}

	
	//metodo che setta il numero della pagina
	//che si vuole visualizzare
	public void settaViewFlipper(int position)
	{
		viewFlipper.setDisplayedChild(position);
	}


	public void settaMappa()
	{
		SupportMapFragment fm = (SupportMapFragment)
				getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = fm.getMap();

		mGoogleMaps = new GoogleMaps(this, map, GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, GoogleMaps.ZOOM);
		// Satellite view, unlike the map on the explore screen.
		mGoogleMaps.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		mGoogleMaps.impostaCoordinateMappa();
		mGoogleMaps.settaListenerMap();
	}


	//metodo che setta lo spinner della categoria
	//con i tipi di categorie recuperati dal modello
	public void settaSpinner()
	{
		// TIPO_SEGNALAZIONE selects which subcategory names fill the spinner.
		String[] array_categorie = mCategoria.recuperaCategorieString(MSottoCategoria.TIPO_SEGNALAZIONE);

		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(this, R.layout.spinner_item_nero, array_categorie);
		adapter.setDropDownViewResource(R.layout.spinner_item_list);

		categoriaSP.setAdapter(adapter);
	}


	//metodo che raccoglie tutte le informazioni per la creazione
	//della segnalazione dell'utente
	//i dati salvati sono
	// - titolo
	// - testo
	// - categoria
	// - stato
	// - path_immagine
	// - coordinate
	//se i dati sono corretti viene avviato
	//l'asynktask per l'invio online dei dati
	public void salvaSegnalazione()
	{
		boolean errore = false;

		String titolo = titoloET.getText().toString();
		String testo = testoET.getText().toString();
		String categoria = categoriaSP.getSelectedItem().toString();
		// The state is always element 1 of array_stato_segnalazione, so that array needs at least
		// two entries.
		String stato = getResources().getStringArray(R.array.array_stato_segnalazione)[1];
		double[] coordinate = mGoogleMaps.getCoordinateMarker();
		EUtente eu = mUtente.recuperaUtente();

		// Checks run in order: connectivity, then a stored user with both getUtente and getUser,
		// then the form. A missing user opens the settings popup.
		if(Online.isOnline(this, false, true))
		{
			if(eu != null && eu.getUtente() != null && eu.getUser() != null)
			{
				//controllo correttezza form inviato
				//titolo
				if(titolo.equals(""))
				{
					titoloET.setError(getResources().getString(R.string.errore_titolo_segnalazione));
					errore = true;
				}
				else
				{
					titoloET.setError(null);
				}

				//coordinate
				if(coordinate == null || coordinate.length != 2)
				{
					Toast.makeText(this, R.string.errore_coordinate, Toast.LENGTH_SHORT).show();
					errore = true;
				}

				//correttezza del form ok
				//procedo con l'invio
				if(!errore)
				{
					// A new report gets id 0. image_path is null when no photo was taken.
					ESegnalazione es = new ESegnalazione(0, titolo, testo, eu.getUtente(), eu.getUser(), 
							image_path, categoria, stato, coordinate);
					new AsynkTaskSegnalazione(this, es, eu, jsSegnalazione, getResources().getString(R.string.url_segnalazione), 
							getResources().getString(R.string.url_file)).execute();
				}
			}
			else
			{
				apriPopupImpostazioni();
				Toast.makeText(this, R.string.errore_autenticazione, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.errore_connessione, Toast.LENGTH_SHORT).show();
		}
	}


	//metodo che riporta all'attività principale
	//eliminando le attività aperte sopra di essa
	public void eliminaActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	//----------------------------------------------------
	// IMMAGINE
	//----------------------------------------------------
	//metodo che salva il percorso
	//delle immagini scattate
	public void salvaPathFoto(String path)
	{
		//ridimensiono l'immagine e la mostro
		if(path != null && !path.equals(""))
		{
			// The resize runs before the image is displayed and before its path is stored.
			Photo.makeResizedBitmap(path);		
			imageLoader.displayImage("file://" + path, immagineIV, options, null);
			image_path = path;
		}
		else
		{
			Toast.makeText(this, R.string.errore_salvataggio_img, Toast.LENGTH_SHORT).show();
		}
	}


	//metodo che mi permette di salvare
	//latitudine e longitudine della foto
	//e allo stesso tempo posiziona il marker
	//sull'ultima posizione
	public void salvaCoordinateFoto()
	{
		//settiamo le variabili locali
		double latitude = 0.0, longitude = 0.0;
		// A value of 0.0 means no fix was obtained.
		Location location = null;

		//ottieniamo la posizione dalla rete o dal GPS
		try
		{
			LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isGPSEnabled || isNetworkEnabled) 
			{
				// prima effettuo la lettura delle coordinate
				// tramite la rete
				if (isNetworkEnabled)
				{
					// The network is tried first: at least 5000 ms and 10 m between updates.
					// Registering delivers nothing at once, so the last known location is what is
					// actually used.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);

					if (locationManager != null)
					{
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (location != null)
						{
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}

				//se non ho ottenuto la posizione effettuo la lettura tramite il gps
				if(isGPSEnabled && location == null)
				{
					// GPS is tried only when the network gave no location.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);

					if (locationManager != null)
					{
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

						if (location != null)
						{
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure here, such as missing location permission, is logged and leaves the
			// marker unset.
			e.printStackTrace();
		}

		//inserisco il marker sulla mappa
		//alla latitudine e longitudine rilevate
		if(latitude != 0.0 && longitude != 0.0)
		{
			LatLng lt = new LatLng(latitude, longitude);
			mGoogleMaps.setCoordinateMarker(lt);
			mGoogleMaps.aggiungiMarker(lt, "", 0.0f);
		}
	}


	//metodo per il settaggio dell'imageloader
	public void settaImageLoader()
	{
		// Default configuration, plus memory and disk caching for the displayed photo.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();

		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}






	//----------------------------------------------------
	// POPUP/ACTIVITY SUCCESSIVE
	//----------------------------------------------------
	//metodo che apre la fotocamera
	public void apriForocamera()
	{
		//istanziamo l'intent per lo scatto della foto
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//settiamo la directory in cui salvarla
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		//creo un nome univoco formato da IMG_aaaammgg_hhmmss.jpeg
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ITALY).format(new Date());
		//setto il file
		output = new File(dir, "IMG_" + timeStamp + ".jpeg");
		// The file name has one-second resolution, formatted with Locale.ITALY. The path is stored
		// before the camera starts so onActivityResult can find it.
		bridge.addParameter(PATH_IMMAGINE, output.getPath());

		// EXTRA_OUTPUT makes the camera write the full image to this file, so the result intent's
		// data is not read.
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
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

	
	//metodo che fa partire un'activity
	//in fullscreen con l'immagine
	//dell'utente
	public void apriImmagine(View v)
	{
		if(image_path != null && !image_path.equals(""))
		{
			Intent i = new Intent(this, ImmagineActivity.class);
			i.putExtra(PATH_IMMAGINE, "file://" + image_path);
			startActivity(i);
		}
	}
}
