/*
 * Home screen of the app: eight menu entries that each highlight themselves and then open a
 * section, a background image slider that flips on a timer and on swipes, QR scanning that opens
 * the point of interest whose link matches the scanned text, and data sync driven by timestamps in
 * SharedPreferences. onCreate builds views and models, the header, the flipper animation, checks
 * whether a full download or an update is due, sets up the image loader and finally requests the
 * slider images. Each onResume schedules a repeating five-minute broadcast alarm.
 */
package com.norrarel.pontecorvoopendata;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskInsert;
import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskSliderHome;
import com.norrarel.pontecorvoopendata.entity.EGallery;
import com.norrarel.pontecorvoopendata.entity.ENews;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.json.JsonSliderHome;
import com.norrarel.pontecorvoopendata.json.json;
import com.norrarel.pontecorvoopendata.model.MNews;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.popup.PopupNews;
import com.norrarel.pontecorvoopendata.qrcode.IntentIntegrator;
import com.norrarel.pontecorvoopendata.qrcode.IntentResult;
import com.norrarel.pontecorvoopendata.utils.AnimationHelper;
import com.norrarel.pontecorvoopendata.utils.Online;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity {

	// AGGIORNAMENTO SHAREDPREFERENCES
	public static final String LAST_UPDATE_TIME = "last_update_time_pontecorvo";
	/**
	 * Each of these names is passed to recuperaSharedPreferences or aggiornaSharedPreferences,
	 * where it serves as both the preferences file and the key.
	 */
	public static final String LAST_UPDATE_TIME_SERVER = "last_update_time_pontecorvo_server";
	public static final String LAST_UPDATE_TIME_SERVER_ITINERARI = "last_update_time_pontecorvo_server_itinerari";
	public static final String LAST_UPDATE_TIME_SERVER_CATEGORIE = "last_update_time_pontecorvo_server_categorie";
	public static final String LAST_UPDATE_TIME_SERVER_PUNTI = "last_update_time_pontecorvo_server_punti";
	public static final String LAST_UPDATE_TIME_SERVER_NEWS = "last_update_time_pontecorvo_server_news";
	public static final String LAST_UPDATE_TIME_SERVER_COMMENTI = "last_update_time_pontecorvo_server_commenti";
	public static final String LAST_UPDATE_TIME_SERVER_COMMENTI_S = "last_update_time_pontecorvo_server_commenti_s";
	public static final String LAST_UPDATE_TIME_SERVER_NOTIFICHE = "last_update_time_pontecorvo_server_notifiche";
	public static final String LAST_UPDATE_TIME_SERVER_SEGNALAZIONI = "last_update_time_pontecorvo_server_segnalazioni";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
	 */
	public static final int UPDATE_TIME = 86400000;// 24 ore

	private PendingIntent pendingIntent;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	// MAIN
	private ViewFlipper MainSfondoImgVF;
	private TextView TVPuntiInteresse, TVEsplora, TVInformazioni, TVSegnalazione, TVQr, TVMeteo, TVNews, TVAggiorna;

	// QR code
	public static final int REQUEST_CODE_QR = IntentIntegrator.REQUEST_CODE;

	/**
	 * X position of the last ACTION_DOWN, compared with the X of the following ACTION_UP to tell
	 * the swipe direction.
	 */
	private float oldTouchValue;

	private MPuntoInteresse mPuntoInteresse;
	private MNews mNews;
	private AsynkTaskInsert asynkTaskInsert;
	private JsonSliderHome jsSliderHome;

	private HeaderActionBar actionBar;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the QR request code is handled; every request code still reaches super below.
		switch (requestCode) {
		case REQUEST_CODE_QR:
			if (resultCode == RESULT_OK) {
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				if (scanResult != null) {
					if (data != null) {
						// A lookup runs only when the scan result, the data intent and both extras
						// are present and the format is QR_CODE; other barcode formats are ignored
						// without a message.
						if (data.getStringExtra("SCAN_RESULT") != null) {
							if (data.getStringExtra("SCAN_RESULT_FORMAT") != null) {
								String contents = data.getStringExtra("SCAN_RESULT");
								if (data.getStringExtra("SCAN_RESULT_FORMAT").equals("QR_CODE")) {
									cercaPuntoInteresse(contents);
								}
							}
						}
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		settaElementi();
		settaHeaderbar(findViewById(android.R.id.content));
		// Runs before the slider images arrive, so timed flipping starts only if the layout
		// already holds more than one child; settaSlider later never restarts it, it only stops
		// it.
		settaAnimazioneViewFlipper();
		verificaAutenticazione();
		// Must precede recuperaSlider, since aggiungiImmagine uses imageLoader and options when
		// the slider images are added.
		settaImageLoader();
		recuperaSlider();
	}

	@Override
	public void onResume() {
		super.onResume();
		startService();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling.
		json.logout();
	}

	public void settaHeaderbar(View v) {
		actionBar = new HeaderActionBar(v, this);
	}

	public void aggiornaHeaderBar() {
		if (actionBar != null) {
			actionBar.settaNotifiche();
		}
	}

	public void iniziaScanQRCode() {
		IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
		integrator.initiateScan();
	}

	public void settaElementi() {
		MainSfondoImgVF = (ViewFlipper) findViewById(R.id.MainSfondoImgVF);

		TVPuntiInteresse = (TextView) findViewById(R.id.MainMenuItemPunti);
		TVEsplora = (TextView) findViewById(R.id.MainMenuItemEsplora);
		TVMeteo = (TextView) findViewById(R.id.MainMenuItemMeteo);
		TVInformazioni = (TextView) findViewById(R.id.MainMenuItemInformazioni);
		TVSegnalazione = (TextView) findViewById(R.id.MainMenuItemSegnalazione);
		TVQr = (TextView) findViewById(R.id.MainMenuItemQR);
		TVNews = (TextView) findViewById(R.id.MainMenuItemNews);
		TVAggiorna = (TextView) findViewById(R.id.MainMenuItemAggiorna);

		MainSfondoImgVF.setOnTouchListener(mTouchListener);

		mNews = new MNews(this);
		mPuntoInteresse = new MPuntoInteresse(this);
		jsSliderHome = new JsonSliderHome(this);

		asynkTaskInsert = new AsynkTaskInsert(this);
	}

	public void apriPuntiInteresse(View v) {
		settaElementoAttivo(0);
		startActivity(new Intent(this, PuntiDiInteresseActivity.class));
	}

	public void apriEsplora(View v) {
		settaElementoAttivo(1);
		startActivity(new Intent(this, EsploraActivity.class));
	}

	public void apriInformazioni(View v) {
		settaElementoAttivo(2);
		startActivity(new Intent(this, InformazioniActivity.class));
	}

	public void apriSegnalazione(View v) {
		settaElementoAttivo(3);
		startActivity(new Intent(this, SegnalazioniActivity.class));
	}

	public void apriQR(View v) {
		settaElementoAttivo(4);
		iniziaScanQRCode();
	}

	public void apriMeteo(View v) {
		settaElementoAttivo(5);
		startActivity(new Intent(this, MeteoActivity.class));
	}

	public void apriNews(View v) {
		settaElementoAttivo(6);
		startActivity(new Intent(this, NewsActivity.class));
	}

	public void apriAggiorna(View v) {
		settaElementoAttivo(7);
		updateDati();
	}

	public void settaElementoAttivo(int val) {
		// The three arrays are parallel to TVTesti and to the indices used by the apri* methods;
		// for example, val 3 highlights TVSegnalazione with the red background and white text. A
		// val outside 0–7 leaves every entry in the normal style.
		TextView[] TVTesti = { TVPuntiInteresse, TVEsplora, TVInformazioni, TVSegnalazione, TVQr, TVMeteo, TVNews, TVAggiorna };
		int[] drawableSxSel = { R.drawable.home_puntidiinteresse_over, R.drawable.home_esplora_over, R.drawable.home_informazioni_over, R.drawable.home_segnalazioni_over, R.drawable.home_leggiqrcode_over, R.drawable.home_meteo_over, R.drawable.home_news_over, R.drawable.home_aggiorna_over };
		int[] drawableSx = { R.drawable.home_puntidiinteresse, R.drawable.home_esplora, R.drawable.home_informazioni, R.drawable.home_segnalazioni, R.drawable.home_leggiqrcode, R.drawable.home_meteo, R.drawable.home_news, R.drawable.home_aggiorna };

		for (int i = 0; i <= 7; i++) {
			if (val == i) {
				settaDrawableLeft(TVTesti[i], drawableSxSel[i], R.drawable.home_freccia_over);
				settaColoreTesto(TVTesti[i], getResources().getColor(R.color.bianco));
				settaColoreBackgroundTesto(TVTesti[i], getResources().getColor(R.color.rosso));
			} else {
				settaDrawableLeft(TVTesti[i], drawableSx[i], R.drawable.home_freccia);
				settaColoreTesto(TVTesti[i], getResources().getColor(R.color.rosso));
				settaColoreBackgroundTesto(TVTesti[i], getResources().getColor(R.color.bianco));
			}
		}
	}

	public void settaDrawableLeft(TextView tv, int res, int res1) {
		// Sets the icon on the left and the arrow on the right; 0 means no drawable at the top and
		// bottom.
		tv.setCompoundDrawablesWithIntrinsicBounds(res, 0, res1, 0);
	}

	public void settaColoreTesto(TextView tv, int res) {
		tv.setTextColor(res);
	}

	public void settaColoreBackgroundTesto(TextView tv, int res) {
		tv.setBackgroundColor(res);
	}

	public void settaAnimazioneViewFlipper() {
		if (MainSfondoImgVF.getChildCount() > 1) {
			// Six seconds between automatic flips.
			MainSfondoImgVF.setFlipInterval(6000);
			MainSfondoImgVF.setInAnimation(AnimationHelper.inFromLeftAnimation());
			MainSfondoImgVF.setOutAnimation(AnimationHelper.outToRightAnimation());
			MainSfondoImgVF.startFlipping();
		}
	}

	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent touchevent) {
			float currentX;
			switch (touchevent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				oldTouchValue = touchevent.getX();
				break;
			case MotionEvent.ACTION_UP:
				currentX = touchevent.getX();
				if (MainSfondoImgVF.getChildCount() > 1) {
					// A swipe to the right (up X greater than down X) shows the next image, and a
					// swipe to the left shows the previous one. An equal X changes nothing, and
					// with one child or none no swipe changes the image.
					if (oldTouchValue < currentX) {
						MainSfondoImgVF.setInAnimation(AnimationHelper.inFromLeftAnimation());
						MainSfondoImgVF.setOutAnimation(AnimationHelper.outToRightAnimation());
						MainSfondoImgVF.showNext();
					}
					if (oldTouchValue > currentX) {
						MainSfondoImgVF.setInAnimation(AnimationHelper.inFromRightAnimation());
						MainSfondoImgVF.setOutAnimation(AnimationHelper.outToLeftAnimation());
						MainSfondoImgVF.showPrevious();
					}
				}
				break;
			}
			// Returning true consumes every event, so the flipper's own touch handling never runs.
			return true;
		}
	};

	public void cercaPuntoInteresse(String link) {
		// A null or empty scan does nothing and shows no message; only a link with no matching
		// point shows the error toast.
		if (link != null && !link.equals("")) {
			EPuntoInteresse epi;
			epi = mPuntoInteresse.recuperaLinkPuntoInteresse(link);
			if (epi != null) {
				Intent i = new Intent(this, DettagliPuntiDiInteresseActivity.class);
				i.putExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, epi.getId());
				startActivity(i);
			} else {
				Toast.makeText(this, R.string.errore_qrcode, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void apriPopupCerca() {
		FragmentManager fm = getSupportFragmentManager();
		PopupCerca.newInstance(this).show(fm, "dialog");
	}

	public void apriPopupImpostazioni() {
		FragmentManager fm = getSupportFragmentManager();
		PopupImpostazioni.newInstance(this, new MUtente(this)).show(fm, "dialog");
	}

	public void apriPaginaNotifiche() {
		Intent i = new Intent(this, NotificheActivity.class);
		startActivity(i);
	}

	public void verificaAutenticazione() {
		// A stored time of 0 means no download has been recorded yet, so a full download starts;
		// being offline then shows a toast. Once a time is stored, it only checks whether an
		// update is due, and says nothing when offline.
		if (recuperaSharedPreferences(MainActivity.LAST_UPDATE_TIME) == 0) {
			if (Online.isOnline(this, false, true)) {
				asynkTaskInsert.startData();
			} else {
				Toast.makeText(this, R.string.errore_connessione, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (Online.isOnline(this, false, true)) {
				verificaUpdateDati();
			}
		}
	}

	public void verificaUpdateDati() {
		// Due when more than 24 hours have passed: with a stored 1,000,000, the update runs only
		// once the current time exceeds 87,400,000.
		if (recuperaSharedPreferences(MainActivity.LAST_UPDATE_TIME) + UPDATE_TIME < System.currentTimeMillis()) {
			if (Online.isOnline(this, false, true)) {
				updateDati();
			}
		}
	}

	public void updateDati() {
		asynkTaskInsert.updateData();
	}

	/**
	 * The given name serves as both the preferences file name and the key. A name never written
	 * returns 0.
	 */
	public long recuperaSharedPreferences(String nome) {
		SharedPreferences settings = getSharedPreferences(nome, MODE_PRIVATE);
		return settings.getLong(nome, 0);
	}

	public void aggiornaSharedPreferences(String nome) {
		// Stamps the name with the current time.
		aggiornaSharedPreferences(nome, System.currentTimeMillis());
	}

	/** Stores the given time, such as the start of a download, under the name. */
	public void aggiornaSharedPreferences(String nome, long millis) {
		SharedPreferences.Editor editor = getSharedPreferences(nome, MODE_PRIVATE).edit();
		editor.putLong(nome, millis);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		editor.commit();
	}

	public void startService() {
		try {
			// intervallo di 5 minuti
			int interval = 300 * 1000;
			AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent("com.norrarel.pontecorvoopendata.AlarmReceiver");
			// FLAG_UPDATE_CURRENT with the same request code and action yields the same
			// PendingIntent on every onResume, so the alarm is replaced rather than added again.
			pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The first trigger is now and the repeat is inexact, so the system may shift
			// deliveries; RTC_WAKEUP wakes the device. The broadcast reaches only receivers whose
			// filter uses this exact action string.
			manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), interval, pendingIntent);
		} catch (Exception e) {
			// A scheduling failure is only printed and does not affect the screen.
			e.printStackTrace();
		}
	}

	public void settaImageLoader() {
		imageLoader = ImageLoader.getInstance(); // Get singleton instance

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();

		imageLoader.init(config);

		// Shows a placeholder while each image loads and caches the result in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default).cacheInMemory(true).cacheOnDisc(true).build();
	}

	public void recuperaSlider() {
		new AsynkTaskSliderHome(this, jsSliderHome, getResources().getString(R.string.url_slider)).execute();
	}

	public void settaSlider(ArrayList<EGallery> aleg) {
		// A null or empty list keeps the flipper's current children.
		if (aleg != null) {
			if (aleg.size() > 0) {
				MainSfondoImgVF.removeAllViews();
				for (EGallery item : aleg) {
					aggiungiImmagine(item.getId_punto_interesse(), item.getLink());
				}

				// With a single image, timed flipping stops; swipes then change nothing because
				// the touch listener needs more than one child.
				if (aleg.size() <= 1) {
					MainSfondoImgVF.stopFlipping();
				}
			}
		}
	}

	public void aggiungiImmagine(int id_news, String link) {
		ImageView imageView = new ImageView(this);
		ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(pm);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The view id carries the item's id, which apriDettaglioSlider reads back through getId; 0
		// marks an image with no linked item.
		imageView.setId(id_news);
		MainSfondoImgVF.addView(imageView);

		imageLoader.displayImage(link, imageView, options, null);
	}

	public void apriDettaglioSlider(View v, String link) {
		// Opens the news popup when the id is non-zero and a news item has that server code;
		// otherwise it shows the image itself full-screen through its link.
		if (v.getId() != 0) {
			ENews eNews = mNews.recuperaCodiceServerNews(v.getId());
			if (eNews != null) {
				apriPopupDettaglio(eNews);
			} else {
				apriPaginaDettaglio(link);
			}
		} else {
			apriPaginaDettaglio(link);
		}
	}

	public void apriPaginaDettaglio(String link) {
		Intent i = new Intent(this, ImmagineActivity.class);
		i.putExtra(ImmagineActivity.PATH_IMMAGINE, link);
		startActivity(i);
	}

	public void apriPopupDettaglio(ENews eNews) {
		FragmentManager fm = getSupportFragmentManager();
		PopupNews.newInstance(this, eNews).show(fm, "dialog");
	}

}
