/*
 * Robolectric tests drive the itinerary creation, weather, information and full-screen image
 * activities through their views, then check what those activities show, start or store. Each test
 * runs between Dispositivo.avvia and Dispositivo.ferma. That means the local open-data server is
 * up, every AsyncTask background step runs inline on the calling thread, and attendi drains the
 * main looper to deliver the results. The helpers popup, tocca and titolo find, tap and read
 * ListView rows by building each row through the adapter. attendiImmagine polls an ImageView until
 * the image loader replaces its drawable.
 */
package com.norrarel.pontecorvoopendata;

import static com.norrarel.pontecorvoopendata.Dispositivo.attendi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.entity.EItinerario;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MItinerario;
import com.norrarel.pontecorvoopendata.model.MItinerarioPuntoInteresse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

/** The new itinerary, weather, information and full-screen image screens. */
@RunWith(RobolectricTestRunner.class)
public class AltreSchermateTest {

	/**
	 * Runs before every test, so each one starts with a fresh server, a registered media provider
	 * and the inline executor.
	 */
	@Before
	public void avvia() throws Exception {
		Dispositivo.avvia();
	}

	/**
	 * Logs out and stops the server after each test, so the next test's avvia can start it again
	 * on the same port.
	 */
	@After
	public void ferma() {
		Dispositivo.ferma();
	}

	/** The popup shown with the "dialog" tag, once the main looper has run. */
	static DialogFragment popup(FragmentActivity activity) {
		// Draining the main looper first lets pending fragment transactions commit. Otherwise a
		// popup just opened would not yet be found, and one just dismissed would still be.
		attendi();
		// Returns null when no fragment has the tag; the itinerary test relies on this to check
		// that a tap closed the popup.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Taps the row at position as a user would, on the row view the adapter builds. */
	static void tocca(ListView lv, int position) {
		// The row view is built fresh from the adapter rather than taken from the ListView's
		// children, so any position works even if it is not laid out. The row id is passed as 0.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		attendi();
	}

	/**
	 * Reads the ItemBoxTitolo text of a row built through the adapter, the same way tocca builds
	 * it. This lets a row be identified by its title instead of by its position.
	 */
	static String titolo(ListView lv, int position) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.ItemBoxTitolo)).getText().toString();
	}

	/** Waits a little for the image loader's threads, then for what they post to the main looper. */
	private static Drawable attendiImmagine(ImageView iv, Drawable prima) throws Exception {
		// Polls at most 100 times with 50 ms sleeps, about five seconds in all, until the drawable
		// is no longer the same object as prima. Each round drains the main looper so the loader's
		// posted result can land.
		for (int i = 0; i < 100 && iv.getDrawable() == prima; i++) {
			Thread.sleep(50);
			attendi();
		}
		// On timeout it returns the unchanged drawable, so the caller's own assertion reports the
		// failure; for example, assertNotSame against the placeholder fails.
		return iv.getDrawable();
	}

	/**
	 * Casts the found view to EditText, so the id must belong to an EditText under radice.
	 */
	private void scrivi(View radice, int id, String testo) {
		((EditText) radice.findViewById(id)).setText(testo);
	}

	/**
	 * NATIVE graphics mode makes Robolectric decode and draw real pixels, which the bitmap size
	 * checks below depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nuovoItinerarioSalvatoConFotoEPuntiInOrdine() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Downloads the server data first, so the points popup has rows to choose from and the
		// baseline count includes the downloaded itineraries.
		Dispositivo.scaricaDati(ctx);
		// This is the baseline: each refused save below must leave the count unchanged, and the
		// final save must raise it by exactly one.
		int itinerari = new MItinerario(ctx).recuperaItinerari().size();
		CreaItinerarioActivity activity = Robolectric.buildActivity(CreaItinerarioActivity.class).setup().get();
		View freccia = activity.findViewById(R.id.puntiInteresseFreccia);
		EditText titoloET = (EditText) activity.findViewById(R.id.CreaTitoloTesto);

		// To the last step with nothing filled in: both errors, nothing saved.
		freccia.performClick();
		// After the second tap the form is on its last step, where the arrow's label reads Salva;
		// the next tap attempts the save.
		freccia.performClick();
		assertEquals("Salva", ((TextView) activity.findViewById(R.id.puntiInteresseFrecciaTV)).getText().toString());
		// With an empty title and no points, one save attempt reports both problems at once: an
		// error on the title field and a toast about the empty point list.
		freccia.performClick();
		assertEquals(activity.getString(R.string.errore_titolo), titoloET.getError());
		assertEquals(activity.getString(R.string.errore_lista_punti_interesse), ShadowToast.getTextOfLatestToast());
		assertEquals(itinerari, new MItinerario(ctx).recuperaItinerari().size());

		// A title but no points: still nothing saved.
		scrivi(activity.getWindow().getDecorView(), R.id.CreaTitoloTesto, "Giro delle chiese");
		// Clearing the toast record makes the next assertion see only a toast raised by this
		// attempt, not the one left from the previous tap.
		ShadowToast.reset();
		freccia.performClick();
		// Once a title is present its error is cleared, while the empty point list still blocks
		// the save.
		assertNull(titoloET.getError());
		assertEquals(activity.getString(R.string.errore_lista_punti_interesse), ShadowToast.getTextOfLatestToast());
		assertEquals(itinerari, new MItinerario(ctx).recuperaItinerari().size());
		// A refused save keeps the activity open, unlike the successful save at the end.
		assertFalse(activity.isFinishing());

		// Both fields are filled now so the stored itinerary can be checked field by field after
		// saving.
		scrivi(activity.getWindow().getDecorView(), R.id.CreaDescrizioneET, "Dalla torre al parco");
		scrivi(activity.getWindow().getDecorView(), R.id.CreaTestoET, "Mezza giornata a piedi.");

		// The photo: the camera writes it, the image view shows it, a tap opens it full screen.
		ImageView immagineIV = (ImageView) activity.findViewById(R.id.CreaImmagineDefault);
		// The placeholder is kept so attendiImmagine can tell when the photo replaces it.
		Drawable segnaposto = immagineIV.getDrawable();
		// The photo button starts the camera for a result. scattaFoto answers that request by
		// writing a JPEG to the requested output path and returning RESULT_OK.
		activity.findViewById(R.id.HeaderbarFoto).performClick();
		File foto = Dispositivo.scattaFoto(activity);
		Drawable mostrata = attendiImmagine(immagineIV, segnaposto);
		assertNotSame(segnaposto, mostrata);
		Bitmap bitmap = ((BitmapDrawable) mostrata).getBitmap();
		// A landscape bitmap is required, which the test takes as the sign that the camera's file
		// is what is shown.
		assertTrue(bitmap.getWidth() > bitmap.getHeight());
		immagineIV.performClick();
		Intent immagine = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImmagineActivity.class.getName(), immagine.getComponent().getClassName());
		assertEquals("file://" + foto.getPath(), immagine.getStringExtra(ImmagineActivity.PATH_IMMAGINE));

		// Three points from the popup (rows are by title), then the middle one removed.
		List<String> scelti = new ArrayList<String>();
		// Rows are picked out of order (3, then 1, then 2) so the saved order can be shown to
		// follow the taps, not the popup's order. Each title is read before its tap.
		for (int riga : new int[] { 3, 1, 2 }) {
			activity.findViewById(R.id.HeaderbarAggiungi).performClick();
			ListView puntiLV = (ListView) popup(activity).getView().findViewById(R.id.PopupLV);
			// The popup offers four rows on every round, so a chosen point stays listed and the
			// same indexes stay valid across all three rounds.
			assertEquals(4, puntiLV.getAdapter().getCount());
			scelti.add(titolo(puntiLV, riga));
			tocca(puntiLV, riga);
			// A row tap adds the point and closes the popup.
			assertNull(popup(activity));
		}
		// Row 3 of the popup must be this point, which pins the popup's ordering.
		assertEquals("Torre della Rocca", scelti.get(0));
		ListView itinerarioLV = (ListView) activity.findViewById(R.id.CreaItinerarioLV);
		assertEquals(3, itinerarioLV.getAdapter().getCount());
		// Tapping the item button on row 1 removes the middle point. The expected list drops the
		// same index, so it keeps matching the adapter's order.
		itinerarioLV.getAdapter().getView(1, null, itinerarioLV).findViewById(R.id.ItemBoxButton).performClick();
		scelti.remove(1);
		assertEquals(2, itinerarioLV.getAdapter().getCount());
		assertEquals(scelti.get(0), titolo(itinerarioLV, 0));
		assertEquals(scelti.get(1), titolo(itinerarioLV, 1));

		// With a title and two points, the save now succeeds.
		freccia.performClick();

		assertEquals(activity.getString(R.string.punto_interesse_inserito), ShadowToast.getTextOfLatestToast());
		// A successful save shows the inserted toast and finishes the activity.
		assertTrue(activity.isFinishing());
		// The new itinerary is found by title, the only field the test knows before saving. If no
		// title matches, salvato stays null and the getters below throw.
		EItinerario salvato = null;
		for (EItinerario ei : new MItinerario(ctx).recuperaItinerari())
			if (ei.getTitolo().equals("Giro delle chiese"))
				salvato = ei;
		assertEquals(itinerari + 1, new MItinerario(ctx).recuperaItinerari().size());
		assertEquals("Dalla torre al parco", salvato.getDescrizione());
		assertEquals("Mezza giornata a piedi.", salvato.getTesto());
		assertEquals("file://" + foto.getPath(), salvato.getImmagine_default());
		List<String> punti = new ArrayList<String>();
		for (EPuntoInteresse epi : new MItinerarioPuntoInteresse(ctx).recuperaListaPuntiInteresseItinerario(salvato.getId()))
			punti.add(epi.getTitolo());
		// The linked points must come back in the order they were added, minus the removed one:
		// the first and third choices.
		assertEquals(scelti, punti);

		// Its row in Esplora's itinerary popup shows its own photo.
		EsploraActivity esplora = Robolectric.buildActivity(EsploraActivity.class).setup().get();
		// The header button opens the itinerary popup, which now includes the new itinerary
		// alongside the downloaded ones.
		esplora.findViewById(R.id.HeaderbarEsplora).performClick();
		ListView itinerariLV = (ListView) popup(esplora).getView().findViewById(R.id.PopupLV);
		int riga = 0;
		// Scans rows by title and stops at the first match; the loop has no bound of its own.
		while (!titolo(itinerariLV, riga).equals("Giro delle chiese"))
			riga++;
		// Passing null as the previous drawable makes attendiImmagine wait until the row's
		// ImageView has any drawable at all.
		assertNotNull(attendiImmagine((ImageView) itinerariLV.getAdapter().getView(riga, null, itinerariLV).findViewById(R.id.ItemImmagine), null));
	}

	@Test
	public void meteoMostraTemperaturaEPrevisioniDiSetteGiorni() {
		// setup sends the weather requests. With the inline executor their background step runs at
		// once, and attendi then delivers the results to the views.
		MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
		attendi();

		assertEquals("18", ((TextView) activity.findViewById(R.id.temp)).getText().toString());
		assertEquals("°C", ((TextView) activity.findViewById(R.id.unittemp)).getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Seven forecast pages are expected. Only the first child is inspected, as today's
		// forecast.
		assertEquals(7, pager.getAdapter().getCount());
		View oggi = pager.getChildAt(0);
		assertEquals("sereno", ((TextView) oggi.findViewById(R.id.previsione_descrizione)).getText().toString());
		assertEquals("Min 10°C", ((TextView) oggi.findViewById(R.id.previsione_min)).getText().toString());
		assertEquals("Max 22°C", ((TextView) oggi.findViewById(R.id.previsione_max)).getText().toString());
	}

	@Test
	public void meteoSenzaRispostaNonMostraUnaTemperatura() {
		// Stopping the server before the activity is built makes every weather request fail.
		Dispositivo.server.stop();
		List<Runnable> richieste = new ArrayList<Runnable>();
		// Queues the background steps instead of running them, so the activity can be destroyed
		// while its requests are still pending.
		ShadowPausedAsyncTask.overrideExecutor(richieste::add);
		ActivityController<MeteoActivity> schermata = Robolectric.buildActivity(MeteoActivity.class).setup();
		// Leaving the page before the answers arrive leaves no loading dialog on it.
		schermata.destroy();
		// Destroying the activity must already have dismissed its loading dialog; getLatestDialog
		// assumes that one was shown.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		// Running the queued steps only after destroy makes the failed requests complete on a
		// destroyed activity.
		for (Runnable r : richieste)
			r.run();
		attendi();
		// With no answer, the temperature field shows a dash.
		assertEquals("-", ((TextView) schermata.get().findViewById(R.id.temp)).getText().toString());
	}

	/**
	 * Depth-first search for any TextView, subclasses included, whose text equals testo. Hidden
	 * views count too, since visibility is not checked.
	 */
	private static boolean mostra(View v, String testo) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(testo))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (mostra(((ViewGroup) v).getChildAt(i), testo))
					return true;
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void informazioniEImmagineASchermoIntero() throws Exception {
		InformazioniActivity info = Robolectric.buildActivity(InformazioniActivity.class).setup().get();

		View radice = info.getWindow().getDecorView();
		// The information text is looked for anywhere under the decor view, so its place in the
		// layout does not matter.
		assertTrue(mostra(radice, info.getString(R.string.informazioni_testo)));
		assertEquals(info.getString(R.string.breadcrumbs_informazioni),
				((TextView) info.findViewById(R.id.HeaderBarTesto)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.ActionBarIpostazioni).getVisibility());

		Intent intent = new Intent(info, ImmagineActivity.class).putExtra(ImmagineActivity.PATH_IMMAGINE,
				"http://127.0.0.1:18080/img/verde.jpg");
		ImmagineActivity activity = Robolectric.buildActivity(ImmagineActivity.class, intent).setup().get();
		ImageView immagineIV = (ImageView) activity.findViewById(R.id.ImmagineIV);
		Drawable segnaposto = immagineIV.getDrawable();

		Bitmap bitmap = ((BitmapDrawable) attendiImmagine(immagineIV, segnaposto)).getBitmap();
		// Expecting exactly 32 by 24 checks that the image is shown at its own size, not scaled.
		assertEquals(32, bitmap.getWidth());
		assertEquals(24, bitmap.getHeight());
	}
}
