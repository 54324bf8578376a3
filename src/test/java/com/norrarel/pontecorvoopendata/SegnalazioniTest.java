/*
 * Covers the reports screens: the map of all reports and its state and category filter, the detail
 * page with its map, comments and comment form, and the screen that sends a new report with a
 * photo and a position. Setup and teardown work as in the other screen tests: Dispositivo.avvia
 * and scaricaDati first, Dispositivo.ferma at the end. Reports are opened by the local id that
 * MSegnalazione gives for a title, while server.records shows what was actually sent. Commenting
 * and sending are each tried first with no user, which opens PopupImpostazioni and sends nothing,
 * and again after Dispositivo.accedi.
 */
package com.norrarel.pontecorvoopendata;

import static com.norrarel.pontecorvoopendata.Dispositivo.attendi;
import static com.norrarel.pontecorvoopendata.Dispositivo.mappa;
import static com.norrarel.pontecorvoopendata.Dispositivo.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norrarel.pontecorvoopendata.entity.ESegnalazione;
import com.norrarel.pontecorvoopendata.model.MSegnalazione;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Citizens' reports: the map with its filter, the detail page with comments, sending a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class SegnalazioniTest {

	/**
	 * Application context, set before every test and passed to MSegnalazione and Dispositivo.
	 */
	private Context ctx;

	@Before
	public void avvia() throws Exception {
		Dispositivo.avvia();
		ctx = RuntimeEnvironment.getApplication();
		Dispositivo.scaricaDati(ctx);
	}

	@After
	public void ferma() {
		Dispositivo.ferma();
	}

	/**
	 * Marker titles in the map's own order, which the list assertions depend on.
	 */
	private static List<String> titoli(GoogleMap map) {
		List<String> titoli = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			titoli.add(m.getTitle());
		return titoli;
	}

	/**
	 * Local id of the first stored report with this title; a missing title fails the test.
	 */
	private int idLocale(String titolo) {
		for (ESegnalazione s : new MSegnalazione(ctx).recuperaSegnalazioni())
			if (s.getTitolo().equals(titolo))
				return s.getId();
		throw new AssertionError("nessuna segnalazione " + titolo);
	}

	private static String testo(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The search popup from the header, with a state and a category entry chosen, confirmed. */
	private static void filtra(SegnalazioniActivity activity, int stato, String categoria) {
		activity.findViewById(R.id.HeaderbarCerca).performClick();
		attendi();
		// The search popup is found under the tag "dialog" after the header button is clicked.
		View popup = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		((Spinner) popup.findViewById(R.id.StatoPopupSp)).setSelection(stato);
		Spinner categorie = (Spinner) popup.findViewById(R.id.CategoriaPopupSp);
		// Every entry equal to categoria gets selected, so with duplicates the last one wins; with
		// no match the spinner keeps its selection.
		for (int i = 0; i < categorie.getCount(); i++)
			if (categorie.getItemAtPosition(i).toString().equals(categoria))
				categorie.setSelection(i);
		popup.findViewById(R.id.ConfermaPopupBT).performClick();
		attendi();
	}

	@Test
	public void mappaDelleSegnalazioniConFiltro() {
		SegnalazioniActivity activity = Robolectric.buildActivity(SegnalazioniActivity.class).setup().get();
		attendi();
		GoogleMap map = mappa(activity);
		// All three reports start on the map; the second marker is at 41.4572, 13.6650.
		assertEquals(Arrays.asList("Buca in via Roma", "Lampione spento", "Marciapiede rotto"), titoli(map));
		assertEquals(new LatLng(41.4572, 13.6650), map.getMarkers().get(1).getPosition());

		// State position 3 keeps one report, and a category keeps only its own reports. Position 0
		// with an empty category brings back all three.
		filtra(activity, 3, "");
		assertEquals(Arrays.asList("Marciapiede rotto"), titoli(map));
		filtra(activity, 0, "Illuminazione pubblica");
		assertEquals(Arrays.asList("Lampione spento"), titoli(map));
		filtra(activity, 0, "Strade e marciapiedi");
		assertEquals(Arrays.asList("Buca in via Roma", "Marciapiede rotto"), titoli(map));
		filtra(activity, 0, "");
		assertEquals(3, map.getMarkers().size());

		// The info window of marker 1 opens the detail with that report's local id.
		map.performInfoWindowClick(map.getMarkers().get(1));
		Intent dettaglio = shadowOf(activity).getNextStartedActivity();
		assertEquals(DettagliSegnalazioneActivity.class.getName(), dettaglio.getComponent().getClassName());
		assertEquals(idLocale("Lampione spento"), dettaglio.getIntExtra(DettagliSegnalazioneActivity.SEGNALAZIONE, 0));
	}

	/**
	 * Opens the detail screen on the local id of the report with this title.
	 */
	private DettagliSegnalazioneActivity dettaglio(String titolo) {
		Intent intent = new Intent(ctx, DettagliSegnalazioneActivity.class)
				.putExtra(DettagliSegnalazioneActivity.SEGNALAZIONE, idLocale(titolo));
		DettagliSegnalazioneActivity activity = Robolectric.buildActivity(DettagliSegnalazioneActivity.class, intent).setup().get();
		attendi();
		return activity;
	}

	/** The comments tab, then the titles of the listed comments. */
	private static List<String> commenti(DettagliSegnalazioneActivity activity) {
		activity.findViewById(R.id.puntiInteresseCommenti).performClick();
		// The end of the list, reached before the first page arrives, asks for no copy of it.
		activity.AsynkTaskScrollCommento();
		attendi();
		ListView lista = (ListView) activity.findViewById(R.id.DettagliCommentiLV);
		List<String> titoli = new ArrayList<String>();
		// Titles come from new adapter rows, so they do not depend on what the ListView has laid
		// out.
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			titoli.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.DettagliItemTitolo)).getText().toString());
		return titoli;
	}

	@Test
	public void dettaglioMostraLaSegnalazioneEICommenti() throws Exception {
		// The comment goes to server report 3, which the assertions below show to be the second
		// report opened here.
		server.add("commenti", new JSONObject().put("type_item", "segnalazioni").put("id_item", 3).put("titolo", "Segnalato al comune")
				.put("testo", "").put("voto", "0.0").put("autore", new JSONObject().put("nome", "Anna").put("cognome", "Bianchi")));

		DettagliSegnalazioneActivity activity = dettaglio("Buca in via Roma");
		assertEquals("Buca in via Roma", testo(activity, R.id.DettagliTitoloTesto));
		assertEquals("Buca profonda davanti al civico 12.", testo(activity, R.id.DettagliTesto));
		// The author line joins first and last name with a space, and the category line shows its
		// name.
		assertEquals("Mario Rossi", testo(activity, R.id.DettagliAutore));
		assertEquals("Strade e marciapiedi", testo(activity, R.id.DettagliCategoria));
		Marker marker = mappa(activity).getMarkers().get(0);
		assertEquals("Buca in via Roma", marker.getTitle());
		assertEquals(new LatLng(41.4565, 13.6675), marker.getPosition());
		// The first report already has one comment on the server, listed with its title in double
		// quotes.
		assertEquals(Arrays.asList("\"Confermo\""), commenti(activity));

		// The other report shows only the comment added above.
		assertEquals(Arrays.asList("\"Segnalato al comune\""), commenti(dettaglio("Marciapiede rotto")));
		// Moving the comment button to the right leaves the hidden photo button where it was.
		assertEquals(0, ((RelativeLayout.LayoutParams) activity.findViewById(R.id.HeaderbarFoto).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));

		// A report that isn't stored opens on an empty page, whose map stays where it is.
		DettagliSegnalazioneActivity assente = Robolectric.buildActivity(DettagliSegnalazioneActivity.class,
				new Intent(ctx, DettagliSegnalazioneActivity.class).putExtra(DettagliSegnalazioneActivity.SEGNALAZIONE, 99)).setup().get();
		assente.findViewById(R.id.puntiInteresseMappa).performClick();
		assertEquals(0, mappa(assente).getMarkers().size());
	}

	/**
	 * A minimal server record for a report, with id_categoria 8 and fixed coordinates.
	 */
	private static JSONObject nuovaSegnalazione(String titolo) throws Exception {
		return new JSONObject().put("titolo", titolo).put("testo", "").put("email", "anna@example.com").put("stato", "Aperta")
				.put("autore", new JSONObject().put("nome", "Anna").put("cognome", "Bianchi")).put("id_categoria", 8)
				.put("latitudine", 41.456).put("longitudine", 13.667);
	}

	/** A report removed on the server leaves a gap, so local and server ids of the later ones differ. */
	@Test
	public void commentiSullaSegnalazioneGiustaConUnBucoNegliIdDelServer() throws Exception {
		// server.add returns the new id, and that record is removed at once, so the two reports
		// added next come after a gap in the server ids.
		server.remove("segnalazioni", server.add("segnalazioni", nuovaSegnalazione("Rifiuti in piazza")));
		int panchina = server.add("segnalazioni", nuovaSegnalazione("Panchina divelta"));
		server.add("segnalazioni", nuovaSegnalazione("Tombino aperto"));
		server.add("commenti", new JSONObject().put("type_item", "segnalazioni").put("id_item", panchina).put("titolo", "Vista anche io")
				.put("testo", "").put("voto", "0.0").put("autore", new JSONObject().put("nome", "Anna").put("cognome", "Bianchi")));
		Dispositivo.scaricaDati(ctx);

		// The tombino must list nothing and the panchina only its own comment, which was added
		// under the panchina's server id.
		assertEquals(Arrays.asList(), commenti(dettaglio("Tombino aperto")));
		assertEquals(Arrays.asList("\"Vista anche io\""), commenti(dettaglio("Panchina divelta")));
	}

	/** The comment form's "Invia" button, which has no id. */
	private static Button invia(View v) {
		// Depth-first search for a Button labelled R.string.invia. The first match in child order
		// wins, and a subtree without one gives null.
		if (v instanceof Button && ((Button) v).getText().toString().equals(v.getContext().getString(R.string.invia)))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = invia(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	@Test
	public void commentoRichiedeUtenteETitolo() throws Exception {
		DettagliSegnalazioneActivity activity = dettaglio("Buca in via Roma");
		activity.findViewById(R.id.puntiInteresseCommenti).performClick();
		activity.findViewById(R.id.HeaderbarMessaggi).performClick();
		attendi();
		EditText titolo = (EditText) activity.findViewById(R.id.DettagliCommentaTitoloET);
		// The search starts at the page's ViewFlipper, so the button is found wherever the form
		// sits inside it.
		Button invia = invia(activity.findViewById(R.id.DettaglipaginaViewFlipper));
		int prima = server.records("commenti").size();

		// With no user logged in, sending opens PopupImpostazioni under the tag "dialog" and shows
		// R.string.errore_autenticazione.
		titolo.setText("Ancora aperta");
		invia.performClick();
		attendi();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PopupImpostazioni);
		assertEquals(activity.getString(R.string.errore_autenticazione), ShadowToast.getTextOfLatestToast());

		Dispositivo.accedi(activity);
		// Once logged in, an empty title puts R.string.errore_titolo on the field and sends
		// nothing.
		titolo.setText("");
		invia.performClick();
		attendi();
		assertEquals(activity.getString(R.string.errore_titolo), titolo.getError().toString());
		assertEquals(prima, server.records("commenti").size());

		titolo.setText("Ancora aperta");
		((EditText) activity.findViewById(R.id.DettagliCommentaTestoET)).setText("Nessuno e' passato.");
		invia.performClick();
		attendi();
		List<JSONObject> commenti = server.records("commenti");
		assertEquals(prima + 1, commenti.size());
		// prima is the count before sending, so the record at that index is the one just appended.
		JSONObject nuovo = commenti.get(prima);
		assertEquals("segnalazioni", nuovo.getString("type_item"));
		// id_item is 1, the server id of the report on this page, with type "segnalazioni".
		assertEquals(1, nuovo.getInt("id_item"));
		assertEquals("Ancora aperta", nuovo.getString("titolo"));
		assertEquals("Nessuno e' passato.", nuovo.getString("testo"));
		assertEquals(activity.getString(R.string.commento_inserito), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void inviaSegnalazioneConFotoEPosizione() throws Exception {
		// The device location is set before the screen is built, so the photo marker can use it.
		Dispositivo.posizione(ctx, 41.4555, 13.6690);
		ActivityController<InviaSegnalazioneActivity> schermata = Robolectric.buildActivity(InviaSegnalazioneActivity.class).setup();
		InviaSegnalazioneActivity activity = schermata.get();
		attendi();
		((EditText) activity.findViewById(R.id.CreaTitoloET)).setText("Lampione rotto");
		((EditText) activity.findViewById(R.id.CreaTestoET)).setText("Il vetro e' caduto sul marciapiede.");
		Spinner categoria = (Spinner) activity.findViewById(R.id.CreaTitoloTesto);
		// The spinner with id CreaTitoloTesto holds the categories, and position 1 is the one
		// chosen.
		assertEquals(2, categoria.getCount());
		assertEquals("Illuminazione pubblica", categoria.getItemAtPosition(1).toString());
		categoria.setSelection(1);

		activity.findViewById(R.id.HeaderbarFoto).performClick();
		Dispositivo.scattaFoto(activity);
		// The photo puts the first marker at the device location set above.
		Marker marker = mappa(activity).getMarkers().get(0);
		assertEquals(new LatLng(41.4555, 13.6690), marker.getPosition());

		View freccia = activity.findViewById(R.id.puntiInteresseFreccia);
		freccia.performClick();
		freccia.performClick();
		assertEquals("Salva", testo(activity, R.id.puntiInteresseFrecciaTV));
		// The counts are taken right before saving, so the next steps can be measured against
		// them.
		int segnalazioni = server.records("segnalazioni").size(), immagini = server.records("immagini").size();

		// With no user logged in, saving opens PopupImpostazioni, sends no report and starts no
		// activity.
		freccia.performClick();
		attendi();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PopupImpostazioni);
		assertEquals(segnalazioni, server.records("segnalazioni").size());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// After login the same arrow click sends one report with id_categoria 9 and the state
		// string at index 1 of array_stato_segnalazione. It then sends one image whose parent is
		// that report.
		Dispositivo.accedi(activity);
		freccia.performClick();
		attendi();
		List<JSONObject> inviate = server.records("segnalazioni");
		assertEquals(segnalazioni + 1, inviate.size());
		JSONObject nuova = inviate.get(segnalazioni);
		assertEquals("Lampione rotto", nuova.getString("titolo"));
		assertEquals("Il vetro e' caduto sul marciapiede.", nuova.getString("testo"));
		assertEquals(9, nuova.getInt("id_categoria"));
		assertEquals(activity.getResources().getStringArray(R.array.array_stato_segnalazione)[1], nuova.getString("stato"));
		assertEquals(41.4555, nuova.getDouble("latitudine"), 1e-9);
		assertEquals(13.6690, nuova.getDouble("longitudine"), 1e-9);
		List<JSONObject> foto = server.records("immagini");
		assertEquals(immagini + 1, foto.size());
		assertEquals("segnalazioni", foto.get(immagini).getString("type_parent"));
		assertEquals(nuova.getInt("id"), foto.get(immagini).getInt("id_parent"));

		// On success the screen starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Once the screen is destroyed, LocationManager must have no listener still registered.
		schermata.destroy();
		assertEquals(0, shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).getRequestLocationUpdateListeners().size());
	}
}
