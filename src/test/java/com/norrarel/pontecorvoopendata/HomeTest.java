/*
 * Robolectric tests cover MainActivity and the notification polling it schedules, run against the
 * local open-data server with inline AsyncTasks. Tests change the server's data with server.add
 * and server.remove between requests. They then check database counts, the update times kept in
 * shared preferences, the started intents and the posted notifications. Timing matters: short
 * sleeps separate a change from the previous request. Some items are added while a request is
 * being answered, to check that they arrive with the next request rather than being lost.
 */
package com.norrarel.pontecorvoopendata;

import static com.norrarel.pontecorvoopendata.Dispositivo.attendi;
import static com.norrarel.pontecorvoopendata.Dispositivo.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.model.MNews;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MCommento;
import com.norrarel.pontecorvoopendata.model.MCommentoSegnalazione;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: first start, update, QR lookup and the notification polling.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void avvia() throws Exception {
		Dispositivo.avvia();
	}

	@After
	public void ferma() {
		Dispositivo.ferma();
	}

	/**
	 * Builds and shows MainActivity, then drains the main looper so the first-start download is
	 * stored before the caller reads it.
	 */
	private MainActivity home() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		attendi();
		return activity;
	}

	/**
	 * A news item with a title, empty text and an image object with an empty path; also used for
	 * notifications.
	 */
	private static JSONObject news(String titolo) throws Exception {
		return new JSONObject().put("titolo", titolo).put("testo", "").put("immagine", new JSONObject().put("path", ""));
	}

	@Test
	public void primoAvvioScaricaTuttoEMostraLoSlider() {
		MainActivity activity = home();

		assertEquals(4, new MPuntoInteresse(activity).recuperaPuntiInteresse().size());
		assertEquals(3, new MCommento(activity).recuperaCodiciServerCommenti().size());
		assertEquals(2, new MCommentoSegnalazione(activity).recuperaCodiciServerCommentiSegnalazioni().size());
		// The first start stores a positive value for both update times.
		assertTrue(activity.recuperaSharedPreferences(MainActivity.LAST_UPDATE_TIME) > 0);
		assertTrue(activity.recuperaSharedPreferences(MainActivity.LAST_UPDATE_TIME_SERVER_NEWS) > 0);
		ViewFlipper slider = (ViewFlipper) activity.findViewById(R.id.MainSfondoImgVF);
		// The slider holds two images, and its first child has view id 1.
		assertEquals(2, slider.getChildCount());
		assertEquals(1, slider.getChildAt(0).getId());
		assertTrue(slider.isFlipping());
		assertEquals("3", ((TextView) activity.findViewById(R.id.ActionBarNotifiche)).getText().toString());
	}

	@Test
	public void aggiornaPortaINuoviDatiEToglieICancellati() throws Exception {
		MainActivity activity = home();
		// Both times are read before the server changes. The news time must move forward, while
		// the points time must stay, since no point changes.
		long news = activity.recuperaSharedPreferences(MainActivity.LAST_UPDATE_TIME_SERVER_NEWS);
		long punti = activity.recuperaSharedPreferences(MainActivity.LAST_UPDATE_TIME_SERVER_PUNTI);
		// The pause keeps the added news from sharing a millisecond with the stored update time.
		Thread.sleep(5);
		server.add("news", news("Mercato in piazza"));
		// Removes item 3 of segnalazioni on the server; the update must also remove it locally,
		// leaving 2.
		server.remove("segnalazioni", 3);

		activity.findViewById(R.id.MainMenuItemAggiorna).performClick();
		// News published after the server answered come with the next update.
		server.add("news", news("Concerto"));
		// A one-second pause before draining the main looper leaves time for the update to
		// complete.
		Thread.sleep(1000);
		attendi();

		// Only the news added before the tap is stored. The one added after it arrives with the
		// second tap, taking the count from 4 to 5.
		assertEquals(4, new MNews(activity).recuperaNews().size());
		assertEquals(2, new com.norrarel.pontecorvoopendata.model.MSegnalazione(activity).recuperaSegnalazioni().size());
		assertTrue(activity.recuperaSharedPreferences(MainActivity.LAST_UPDATE_TIME_SERVER_NEWS) > news);
		// Nothing changed on the server for points, so their update time is left as it was.
		assertEquals(punti, activity.recuperaSharedPreferences(MainActivity.LAST_UPDATE_TIME_SERVER_PUNTI));
		activity.findViewById(R.id.MainMenuItemAggiorna).performClick();
		attendi();
		assertEquals(5, new MNews(activity).recuperaNews().size());
	}

	@Test
	public void datiVecchiAggiornatiAllAvvio() throws Exception {
		// After a normal first start, the stored update time is moved back past UPDATE_TIME by one
		// extra second, so the next start sees stale data.
		home().finish();
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences(MainActivity.LAST_UPDATE_TIME, 0).edit()
				.putLong(MainActivity.LAST_UPDATE_TIME, System.currentTimeMillis() - MainActivity.UPDATE_TIME - 1000).commit();
		server.add("news", news("Concerto"));

		// The second start must update on its own, with no tap, and bring in the added news.
		home();

		assertEquals(4, new MNews(ctx).recuperaNews().size());
	}

	private void leggiQR(MainActivity activity, String contenuto) {
		activity.findViewById(R.id.MainMenuItemQR).performClick();
		// The request is also recorded as a started activity. Consuming it keeps a later
		// getNextStartedActivity from returning the scanner intent.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		Intent risultato = new Intent().putExtra("SCAN_RESULT", contenuto).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		shadowOf(activity).receiveResult(scan, MainActivity.RESULT_OK, risultato);
	}

	@Test
	public void qrCodeApreIlPuntoOAvvisa() {
		MainActivity activity = home();

		// A link to an existing point opens its detail screen; the point is checked by the title
		// stored under the id extra.
		leggiQR(activity, "http://127.0.0.1:18080/punti/2");
		Intent dettaglio = shadowOf(activity).getNextStartedActivity();
		assertEquals(DettagliPuntiDiInteresseActivity.class.getName(), dettaglio.getComponent().getClassName());
		assertEquals("Cattedrale di San Bartolomeo", new MPuntoInteresse(activity)
				.recuperaPuntoInteresse(dettaglio.getIntExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, 0)).getTitolo());

		// A link to an unknown point opens nothing and shows the QR error toast.
		leggiQR(activity, "http://127.0.0.1:18080/punti/99");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.errore_qrcode), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void servizioNotificheAvvisaDelleNuove() throws Exception {
		MainActivity activity = home();
		AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm allarme = shadowOf(alarm).getNextScheduledAlarm();
		// The home start schedules a repeating alarm every 300 seconds. Each poll below replays
		// its pending intent by hand.
		assertEquals(300 * 1000, allarme.interval);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		server.add("notifiche", news("Chiusura strada"));
		Thread.sleep(1000);
		eseguiAllarme(activity, allarme);
		// The first poll reports 4 unread: the added notification plus the 3 shown on first start.
		Notification prima = shadowOf(nm).getNotification(R.string.service_started);
		assertEquals("4 " + activity.getString(R.string.notifiche_non_lette), prima.tickerText.toString());

		server.add("notifiche", news("Sagra"));
		server.add("notifiche", news("Fiera"));
		Thread.sleep(1000);
		// One published while the service handles the server's answer comes with the next poll.
		final JSONObject concerto = news("Concerto");
		// This executor runs the background step, then adds a notification and waits, so Concerto
		// is published while the answer is being handled. That poll reports 2, and the next poll
		// brings Concerto as 1.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			r.run();
			server.add("notifiche", concerto);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		eseguiAllarme(activity, allarme);
		// Restores plain inline execution for the final poll.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertEquals("2 " + activity.getString(R.string.notifiche_non_lette), shadowOf(nm).getNotification(R.string.service_started).tickerText.toString());
		eseguiAllarme(activity, allarme);
		assertEquals("1 " + activity.getString(R.string.notifiche_non_lette), shadowOf(nm).getNotification(R.string.service_started).tickerText.toString());
	}

	/** The alarm's broadcast reaches AlarmReceiver, whose service then polls the server. */
	private void eseguiAllarme(MainActivity activity, ShadowAlarmManager.ScheduledAlarm allarme) throws Exception {
		// Replays the alarm by hand: its saved broadcast goes to AlarmReceiver, which must start
		// NotificationService. The service is then built and its intent handled synchronously
		// before the main looper is drained.
		Intent broadcast = shadowOf(allarme.operation).getSavedIntent();
		new AlarmReceiver().onReceive(activity, broadcast);
		Intent servizio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), servizio.getComponent().getClassName());
		Robolectric.buildIntentService(NotificationService.class, servizio).create().handleIntent();
		attendi();
	}
}
