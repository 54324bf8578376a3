/*
 * Collects a new point of interest's title, description, text and info fields, camera photos and a
 * map position, then uploads them through AsynkTaskPuntiInteresse. Photo paths pass through the
 * shared SingletonParametersBridge. apriForocamera stores the target file path under PATH_IMMAGINE
 * before starting the camera, onActivityResult reads it back, and salvaPathFoto appends it to the
 * "ales_immagini" list kept in the bridge. salvaCoordinateFoto then places a map marker at the
 * device's last known position, and salvaPuntoInteresse reads the marker coordinates, checks the
 * form and starts the upload. In onCreate, the category image step comes last because it needs
 * categoriaIV, imageLoader and the path read from the extras.
 */
package com.norrarel.pontecorvoopendata;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskPuntiInteresse;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderDettagliCrea;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.json.JsonPuntiDiInteresse;
import com.norrarel.pontecorvoopendata.list.LGalleryCrea;
import com.norrarel.pontecorvoopendata.maps.GoogleMaps;
import com.norrarel.pontecorvoopendata.model.MGallery;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.utils.Online;
import com.norrarel.pontecorvoopendata.utils.Photo;
import com.norrarel.pontecorvoopendata.utils.ScrollableGridView;
import com.norrarel.pontecorvoopendata.utils.SingletonParametersBridge;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for creating a point of interest: collects text fields, camera photos and a map marker,
 * then sends them to the server. It implements LocationListener only so it can be passed to
 * requestLocationUpdates, and all its callbacks are empty; the updates end at onDestroy.
 */
public class CreaPuntoInteresseActivity extends FragmentActivity implements
		LocationListener {

	/**
	 * Request code that onActivityResult matches to recognise the camera's result.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Bridge key holding the photo path between launching the camera and its result; also the
	 * extra name used when opening ImmagineActivity.
	 */
	private static final String PATH_IMMAGINE = "PATH_IMMAGINE";

	/**
	 * Intent extra key for the int category type, read in recuperaTipoPuntoInteresse.
	 */
	public static String TIPO_PUNTO_INTERESSE = "TIPO_PUNTO_INTERESSE";

	/**
	 * Intent extra key for the category image shown next to the title.
	 */
	public static String TIPO_PUNTO_INTERESSE_IMG = "TIPO_PUNTO_INTERESSE_IMG";

	/**
	 * Stays 0 when there are no extras or the key is absent, since getInt defaults to 0;
	 * salvaPuntoInteresse rejects 0 as an internal error.
	 */
	private int tipo_punto_interesse;
	/**
	 * Null when not supplied, and then no category image is loaded.
	 */
	private String path_immagine;

	private ViewFlipper viewFlipper;
	private ImageView categoriaIV;
	private ScrollableGridView galleryDefaultGV;

	private EditText titoloET;
	private EditText descrizioneET;
	private EditText testoET;
	private EditText infoET;

	private HeaderSecondaria headerbar;
	private HeaderDettagliCrea headerbarDettagli;
	private HeaderActionBar actionBar;

	// Gallery Crea
	private ArrayList<String> ales_immagini;

	/**
	 * Process-wide parameter store from getInstance; this screen keeps the pending photo path and
	 * the photo list there.
	 */
	private SingletonParametersBridge bridge;

	// Dati DB
	private MPuntoInteresse mPuntoInteresse;
	private MGallery mGallery;
	private MUtente mUtente;
	private MSottoCategoria mSottoCategoria;

	/**
	 * Shares the same model instances created above, and is handed to the upload task.
	 */
	private JsonPuntiDiInteresse jsonPuntiDiInteresse;

	// Google Maps
	private GoogleMaps mGoogleMaps;

	// Punto di Interesse
	private EPuntoInteresse ePuntoInteresse;

	// Immagini
	private File output = null;
	/**
	 * Set to the first photo when a save finds photos; otherwise it keeps its prior value, which
	 * starts empty.
	 */
	private String image_path = "";
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_crea_punto_interesse);

		settaMappa();
		settaElementi();

		settaImageLoader();

		settaHeaderbar(findViewById(android.R.id.content));
		settaHeaderbarDettagli();

		recuperaTipoPuntoInteresse();
		settaImmagineTitoloPuntoInteresse();
	}

	@Override
	protected void onDestroy() {
		// The updates asked for with each photo end with the screen.
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE:
				// Both conditions must hold: the camera reports success and apriForocamera stored
				// a path. Otherwise only a toast is shown and no photo is added.
				if (resultCode == RESULT_OK && bridge.getParameter(PATH_IMMAGINE) != null) {

					// Salvo il path dell'immagine nella gallery di default
					salvaPathFoto((String) bridge.getParameter(PATH_IMMAGINE));

					// Salva le coordinate
					salvaCoordinateFoto();

				} else {
					Toast.makeText(this, R.string.errore_salvataggio_img, Toast.LENGTH_SHORT).show();
				}

				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first; eliminaActivity then drops the photo list and
		// reopens the list screen.
		super.onBackPressed();

		// Distrugge l'activity
		eliminaActivity();
	}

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

	public void settaElementi() {
		viewFlipper = (ViewFlipper) findViewById(R.id.DettagliViewFlipper);
		galleryDefaultGV = (ScrollableGridView) findViewById(R.id.CreaGalleryDefault);

		titoloET = (EditText) findViewById(R.id.CreaTitoloTesto);
		descrizioneET = (EditText) findViewById(R.id.CreaDescrizioneET);
		testoET = (EditText) findViewById(R.id.CreaTestoET);
		infoET = (EditText) findViewById(R.id.InfoTestoET);

		categoriaIV = (ImageView) findViewById(R.id.ImmagineCategoria);

		// A tapped thumbnail's position indexes ales_immagini, which salvaPathFoto keeps pointing
		// at the same list the adapter shows.
		galleryDefaultGV.setOnItemClickListener(defaultGalleryListener);

		// Starts empty, so a save with no photos sends an empty list.
		ales_immagini = new ArrayList<String>();

		bridge = SingletonParametersBridge.getInstance();

		mPuntoInteresse = new MPuntoInteresse(this);
		mGallery = new MGallery(this);
		mUtente = new MUtente(this);
		mSottoCategoria = new MSottoCategoria(this);

		jsonPuntiDiInteresse = new JsonPuntiDiInteresse(this, mPuntoInteresse, mGallery, mSottoCategoria);
	}

	public void settaHeaderbar(View v) {
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content), this, null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_puntidiinteresse, R.string.breadcrumbs_punti_interesse_crea);
		// Only the first header element is made visible.
		headerbar.settaElementiAttivi(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
		headerbar.settaAllineamentoElemento(0);

		actionBar = new HeaderActionBar(v, this);
	}

	public void settaHeaderbarDettagli() {
		headerbarDettagli = new HeaderDettagliCrea(findViewById(android.R.id.content), this);
		headerbarDettagli.impostaElementiAttivi(true, false, false, false);
		headerbarDettagli.settaElementiAttivi(true, false, false, false);
	}

	public void settaViewFlipper(int position) {
		// position must be a valid child index of DettagliViewFlipper.
		viewFlipper.setDisplayedChild(position);
	}

	public void settaMappa() {
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		// The map starts on the default latitude, longitude and zoom constants of GoogleMaps,
		// before any photo sets a marker.
		mGoogleMaps = new GoogleMaps(this, map, GoogleMaps.LATITUDINE, GoogleMaps.LONGITUDINE, GoogleMaps.ZOOM);
		mGoogleMaps.impostaCoordinateMappa();
		mGoogleMaps.settaListenerMap();
	}

	public void settaCoordinateMappa() {
		mGoogleMaps.impostaCoordinateMappa(ePuntoInteresse.getCoordinate()[0], ePuntoInteresse.getCoordinate()[1]);
	}

	public void settaMappaPuntoInteresse() {
		mGoogleMaps.aggiungiMarker(ePuntoInteresse.getCoordinate()[0], ePuntoInteresse.getCoordinate()[1], ePuntoInteresse.getTitolo(), 0f);
	}

	public void recuperaTipoPuntoInteresse() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tipo_punto_interesse = extras.getInt(TIPO_PUNTO_INTERESSE);
			path_immagine = extras.getString(TIPO_PUNTO_INTERESSE_IMG);
		}
	}

	public void settaImmagineTitoloPuntoInteresse() {
		if (path_immagine != null) {
			// Shown with the memory and disk caching options built in settaImageLoader.
			imageLoader.displayImage(path_immagine, categoriaIV, options, null);
		}
	}

	public void settaImageLoader() {
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(CreaPuntoInteresseActivity.this)
				.build();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		imageLoader = ImageLoader.getInstance();
		// init configures the shared ImageLoader singleton and must run before any displayImage
		// call.
		imageLoader.init(config);
	}

	AdapterView.OnItemClickListener defaultGalleryListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			apriImmagine(ales_immagini.get(position));
		}
	};

	/**
	 * Fields and marker coordinates are read first, then connection and user are checked. Inside,
	 * each check only sets errore without returning, so the title error and the type and
	 * coordinate toasts can all appear in one pass.
	 */
	public void salvaPuntoInteresse() {
		boolean errore = false;
		String titolo = titoloET.getText().toString();
		String descrizione = descrizioneET.getText().toString();
		String testo = testoET.getText().toString();
		String info = infoET.getText().toString();
		double[] coordinate = mGoogleMaps.getCoordinateMarker();
		EUtente eu = mUtente.recuperaUtente();

		if (Online.isOnline(this, false, true)) {
			// A stored user with both getUtente and getUser set is required; otherwise the
			// settings popup opens so the user can authenticate.
			if (eu != null && eu.getUtente() != null && eu.getUser() != null) {
				if (tipo_punto_interesse == 0) {
					Toast.makeText(this, R.string.errore_interno, Toast.LENGTH_SHORT).show();
					errore = true;
				}

				// Only an exactly empty title is rejected; a title of spaces passes.
				if (titolo.equals("")) {
					titoloET.setError(getResources().getString(R.string.errore_titolo));
					errore = true;
				} else {
					// Clears an error left on the field by an earlier failed attempt.
					titoloET.setError(null);
				}

				// A null result or an array of other than two values counts as no usable position.
				if (coordinate == null || coordinate.length != 2) {
					Toast.makeText(this, R.string.errore_coordinate, Toast.LENGTH_SHORT).show();
					errore = true;
				}

				if (!errore) {
					// The list is re-read from the bridge, where salvaPathFoto appends each photo;
					// if no photo was taken, the empty list from settaElementi is sent.
					if (bridge.findParameter("ales_immagini")) {
						ales_immagini = (ArrayList<String>) bridge.getParameter("ales_immagini");

						if (ales_immagini.size() > 0) {
							image_path = ales_immagini.get(0);
						}
					}

					EPuntoInteresse epi = new EPuntoInteresse(titolo, descrizione, testo, eu.getUser(), coordinate, "", tipo_punto_interesse, image_path, info);

					// The local type is mapped to its server category id, and the upload runs
					// asynchronously with the whole photo list.
					new AsynkTaskPuntiInteresse(this, epi, eu, jsonPuntiDiInteresse, getResources().getString(R.string.url_punto_interesse), getResources().getString(R.string.url_file),
							ales_immagini, mSottoCategoria.recuperaIdServerCategoria(tipo_punto_interesse)).execute();
				}
			} else {
				apriPopupImpostazioni();
				Toast.makeText(this, R.string.errore_autenticazione, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.errore_connessione, Toast.LENGTH_SHORT).show();
		}
	}

	public void salvaPathFoto(String path) {
		if (path != null && !path.equals("")) {
			// The file is passed through Photo.makeResizedBitmap before its path is recorded.
			Photo.makeResizedBitmap(path);

			// The first photo creates the list, giving [p1]; a second photo appends to it, giving
			// [p1, p2].
			if (bridge.findParameter("ales_immagini")) {
				((ArrayList<String>) bridge.getParameter("ales_immagini")).add(path);
			} else {
				bridge.addParameter("ales_immagini", new ArrayList<String>());
				((ArrayList<String>) bridge.getParameter("ales_immagini")).add(path);
			}

			ales_immagini = (ArrayList<String>) bridge.getParameter("ales_immagini");

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new adapter is built after every photo, so the grid always shows the full list.
			galleryDefaultGV.setAdapter(new LGalleryCrea(this, inflater, ales_immagini));

		} else {
			Toast.makeText(this, R.string.errore_salvataggio_img, Toast.LENGTH_SHORT).show();
		}
	}

	public void salvaCoordinateFoto() {
		// 0.0 marks "no fix": the marker moves only if both values are non-zero, so a fix with
		// either coordinate exactly 0.0 is ignored.
		double latitude = 0.0;
		double longitude = 0.0;

		try {
			Location location = null;
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isGPSEnabled || isNetworkEnabled) {

				// The network provider is tried first, and GPS only if the network gave no
				// location.
				if (isNetworkEnabled) {
					// Registers this activity for updates every 5000 ms or 10 m; the position used
					// here still comes from getLastKnownLocation, not from those callbacks.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);

					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}

				// If GPS enabled, get latitude/longitude using GPS Services
				if (isGPSEnabled) {
					if (location == null) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);

						if (locationManager != null) {
							location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any exception, such as a SecurityException when location permission is denied, is
			// printed and leaves the marker unchanged.
			e.printStackTrace();
		}

		if (latitude != 0.0 && longitude != 0.0) {
			LatLng lt = new LatLng(latitude, longitude);
			// Stores the fix as the marker coordinates and draws a marker there with an empty
			// title.
			mGoogleMaps.setCoordinateMarker(lt);
			mGoogleMaps.aggiungiMarker(lt, "", 0f);
		}
	}

	/* Apri fotocamera */
	public void apriForocamera() {
		// create Intent to take a picture and return control to the calling
		// application
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Photos go to the public DCIM folder.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		// The name has one-second resolution, so two photos taken within the same second get the
		// same file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ITALY);
		String timeStamp = sdf.format(new Date());

		output = new File(dir, "IMG_" + timeStamp + ".jpeg");

		// Stored before launching because onActivityResult takes the path from the bridge, not
		// from the result Intent.
		bridge.addParameter(PATH_IMMAGINE, output.getPath());

		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

		// start the image capture Intent
		startActivityForResult(i, REQUEST_IMAGE_CAPTURE);

	}

	// ===============
	// Funzioni UI
	// ===============
	public void eliminaActivity() {
		// Drops the photo list so the next creation starts with no photos.
		bridge.removeParameter("ales_immagini");

		Intent intent = new Intent(CreaPuntoInteresseActivity.this, PuntiDiInteresseActivity.class);
		// CLEAR_TOP closes the activities above PuntiDiInteresseActivity when it is already in the
		// task, this one included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void apriPopupCerca() {
		FragmentManager fm = getSupportFragmentManager();
		PopupCerca cerca = PopupCerca.newInstance(this);
		cerca.show(fm, "dialog");
	}

	public void apriPopupImpostazioni() {
		FragmentManager fm = getSupportFragmentManager();
		// The popup gets its own MUtente instead of the screen's mUtente field.
		PopupImpostazioni settings = PopupImpostazioni.newInstance(this, new MUtente(this));
		settings.show(fm, "dialog");
	}

	public void apriPaginaNotifiche() {
		Intent i = new Intent(CreaPuntoInteresseActivity.this, NotificheActivity.class);
		startActivity(i);
	}

	public void apriImmagine(String path) {
		Intent i = new Intent(CreaPuntoInteresseActivity.this, ImmagineActivity.class);
		i.putExtra(PATH_IMMAGINE, "file://" + path);
		startActivity(i);
	}
}
