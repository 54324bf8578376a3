/*
 * Exercises the points-of-interest screens, in this order: browsing categories, subcategories and
 * points across a three-page ViewFlipper; the detail page with its text, map, galleries, sharing,
 * photo upload and comments; the search popup; and creating a new point. Each test starts with
 * Dispositivo.avvia and scaricaDati, so the local database holds the server records before any
 * screen is built, and ends with Dispositivo.ferma. Helpers find rows and radio entries by their
 * text rather than their position, get local ids through MPuntoInteresse and MSottoCategoria, and
 * read the newest server record with ultimo. Two tests add server records with a removed one in
 * between, so that comments must still reach the right point.
 */
package com.norrarel.pontecorvoopendata;

import static com.norrarel.pontecorvoopendata.Dispositivo.accedi;
import static com.norrarel.pontecorvoopendata.Dispositivo.attendi;
import static com.norrarel.pontecorvoopendata.Dispositivo.mappa;
import static com.norrarel.pontecorvoopendata.Dispositivo.scaricaDati;
import static com.norrarel.pontecorvoopendata.Dispositivo.scattaFoto;
import static com.norrarel.pontecorvoopendata.Dispositivo.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.ESottoCategoria;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;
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
 * The points-of-interest screens: browsing the lists, the detail page, the search and a new point.
 */
@RunWith(RobolectricTestRunner.class)
public class PuntiInteresseTest {

	/**
	 * Application context, set before every test and passed to the model classes and to
	 * Dispositivo.accedi.
	 */
	private Context ctx;

	@Before
	public void avvia() throws Exception {
		Dispositivo.avvia();
		ctx = RuntimeEnvironment.getApplication();
		// The download happens inside setup, so every test starts from the same lists and ids.
		scaricaDati(ctx);
	}

	@After
	public void ferma() {
		Dispositivo.ferma();
	}

	/** The texts of a list's rows (the TextView with this id in each row the adapter makes). */
	private static List<String> righe(AbsListView lista, int idTesto) {
		// Builds a new row per adapter position, so the list need not be laid out; an empty
		// adapter gives an empty list.
		List<String> testi = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			testi.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(idTesto)).getText().toString());
		return testi;
	}

	/** A tap on the row of a list showing this title. */
	private static void tocca(AbsListView lista, String titolo) {
		// The row is found by title. If none matches, the test fails with the title in its
		// message, instead of passing -1 to performItemClick.
		int i = righe(lista, R.id.ItemBoxTitolo).indexOf(titolo);
		assertTrue("nessuna riga " + titolo, i >= 0);
		lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, 0);
		attendi();
	}

	/** A tap on the picture at this position of a gallery, giving the path the full-screen page gets. */
	private static String apriFoto(FragmentActivity activity, int idGalleria, int posizione) {
		AbsListView galleria = (AbsListView) activity.findViewById(idGalleria);
		galleria.performItemClick(galleria.getAdapter().getView(posizione, null, galleria), posizione, 0);
		// Robolectric's getNextStartedActivity removes and returns the next intent the activity
		// started, so each call sees a different one.
		Intent immagine = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImmagineActivity.class.getName(), immagine.getComponent().getClassName());
		// The path extra is what ImmagineActivity receives; the tests compare it with the image
		// URLs on the server.
		return immagine.getStringExtra(ImmagineActivity.PATH_IMMAGINE);
	}

	/**
	 * Texts of the group's children in order; every child is read as a TextView, which covers
	 * RadioButton.
	 */
	private static List<String> voci(RadioGroup gruppo) {
		List<String> testi = new ArrayList<String>();
		for (int i = 0; i < gruppo.getChildCount(); i++)
			testi.add(((TextView) gruppo.getChildAt(i)).getText().toString());
		return testi;
	}

	private static void scegli(RadioGroup gruppo, String voce) {
		// An unknown voce makes indexOf return -1, and getChildAt(-1) returns null, so the click
		// throws NullPointerException.
		gruppo.getChildAt(voci(gruppo).indexOf(voce)).performClick();
		attendi();
	}

	/**
	 * Returns the first stored point with this title, so a duplicate title resolves to the earlier
	 * one; no match fails the test.
	 */
	private EPuntoInteresse punto(String titolo) {
		for (EPuntoInteresse p : new MPuntoInteresse(ctx).recuperaPuntiInteresse())
			if (p.getTitolo().equals(titolo))
				return p;
		throw new AssertionError("nessun punto " + titolo);
	}

	/**
	 * Opens the detail screen on the point's local id, the same value the list screen puts in
	 * PUNTO_INTERESSE.
	 */
	private DettagliPuntiDiInteresseActivity dettaglio(String titolo) {
		Intent intent = new Intent(ctx, DettagliPuntiDiInteresseActivity.class)
				.putExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, punto(titolo).getId());
		DettagliPuntiDiInteresseActivity activity = Robolectric.buildActivity(DettagliPuntiDiInteresseActivity.class, intent).setup().get();
		attendi();
		return activity;
	}

	private static String testo(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Newest record of this kind on the server; a kind with no records throws
	 * IndexOutOfBoundsException.
	 */
	private static JSONObject ultimo(String kind) {
		List<JSONObject> records = server.records(kind);
		return records.get(records.size() - 1);
	}

	@Test
	public void categorieSottocategoriePuntiEDettaglio() {
		PuntiDiInteresseActivity activity = Robolectric.buildActivity(PuntiDiInteresseActivity.class).setup().get();
		attendi();
		ViewFlipper liste = (ViewFlipper) activity.findViewById(R.id.ListaVF);
		AbsListView categorie = (AbsListView) activity.findViewById(R.id.CategorieLV);
		AbsListView sottocategorie = (AbsListView) activity.findViewById(R.id.SottocategorieLV);
		AbsListView punti = (AbsListView) activity.findViewById(R.id.PuntiInteresseLV);
		// In ListaVF, child 0 is the categories, 1 the subcategories and 2 the points. Each tap
		// goes one page deeper, and each back press goes one page up until the activity finishes.
		assertEquals(0, liste.getDisplayedChild());
		assertEquals(Arrays.asList("Cultura e storia", "Natura e tempo libero", "Segnalazioni"), righe(categorie, R.id.ItemBoxTitolo));

		tocca(categorie, "Cultura e storia");
		assertEquals(1, liste.getDisplayedChild());
		assertEquals(Arrays.asList("Monumenti", "Chiese"), righe(sottocategorie, R.id.ItemBoxTitolo));

		tocca(sottocategorie, "Chiese");
		assertEquals(2, liste.getDisplayedChild());
		assertEquals(Arrays.asList("Cattedrale di San Bartolomeo"), righe(punti, R.id.ItemBoxTitolo));

		tocca(punti, "Cattedrale di San Bartolomeo");
		Intent dettaglio = shadowOf(activity).getNextStartedActivity();
		assertEquals(DettagliPuntiDiInteresseActivity.class.getName(), dettaglio.getComponent().getClassName());
		// The detail intent carries the local id from MPuntoInteresse.
		assertEquals(punto("Cattedrale di San Bartolomeo").getId(), dettaglio.getIntExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, 0));

		activity.onBackPressed();
		assertEquals(1, liste.getDisplayedChild());
		activity.onBackPressed();
		assertEquals(0, liste.getDisplayedChild());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dettaglioMostraTestoMappaGallerieECaricaUnaFoto() throws Exception {
		DettagliPuntiDiInteresseActivity activity = dettaglio("Torre della Rocca");

		// The title view shows a line break that the stored title lacks, as the marker title below
		// shows.
		assertEquals("Torre\ndella Rocca", testo(activity, R.id.DettagliTitoloTesto));
		assertEquals("Resto della cinta difensiva che domina la valle del Liri.", testo(activity, R.id.DettagliTesto));
		assertEquals("Comune di Pontecorvo", testo(activity, R.id.DettagliAutore));
		assertEquals("Visite la domenica mattina", testo(activity, R.id.DettagliInfoTesto));

		activity.findViewById(R.id.puntiInteresseMappa).performClick();
		GoogleMap map = mappa(activity);
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals("Torre della Rocca", marker.getTitle());
		// The marker sits at the stored coordinates. Its info window starts an ACTION_VIEW
		// navigation intent whose query repeats them, here 41.4578,13.6661.
		assertEquals(new LatLng(41.4578, 13.6661), marker.getPosition());
		map.performInfoWindowClick(marker);
		Intent navigatore = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigatore.getAction());
		assertEquals("google.navigation:q=41.4578,13.6661", navigatore.getDataString());

		activity.findViewById(R.id.puntiInteresseGalleria).performClick();
		// The default gallery and the users' gallery each open their picture at position 0 in
		// ImmagineActivity, each by its own URL.
		assertEquals("http://127.0.0.1:18080/img/arancio.jpg", apriFoto(activity, R.id.DettagliGalleryDefault, 0));
		assertEquals("http://127.0.0.1:18080/img/grigio.jpg", apriFoto(activity, R.id.DettagliGalleryUtenti, 0));

		activity.findViewById(R.id.HeaderbarShare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent testoShare = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing wraps a text intent in a chooser, and the text is the point's server URL ending
		// in its server id, 1.
		assertEquals("http://127.0.0.1:18080/punti/1", testoShare.getStringExtra(Intent.EXTRA_TEXT));

		accedi(ctx);
		// The image count is taken right before the photo, so only this upload is measured.
		int immagini = server.records("immagini").size();
		activity.findViewById(R.id.HeaderbarFoto).performClick();
		scattaFoto(activity);
		assertEquals(immagini + 1, server.records("immagini").size());
		JSONObject foto = ultimo("immagini");
		// The uploaded image has titolo "utente" and parent "punti" with id 1, the server id of
		// this point.
		assertEquals("utente", foto.getString("titolo"));
		assertEquals("punti", foto.getString("type_parent"));
		assertEquals(1, foto.getInt("id_parent"));
		assertEquals(activity.getString(R.string.immagine_inserita), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentiDalDbODalServerEInvioDiUnCommento() throws Exception {
		// The comment is attached to server item 3 before the park's page is opened; listed titles
		// come back wrapped in double quotes.
		server.add("commenti", new JSONObject().put("type_item", "punti").put("id_item", 3).put("titolo", "Ombra fresca")
				.put("testo", "Ottimo d'estate.").put("autore", new JSONObject().put("nome", "Anna").put("cognome", "Neri")).put("voto", "4.0"));
		DettagliPuntiDiInteresseActivity parco = dettaglio("Parco fluviale del Liri");
		parco.findViewById(R.id.puntiInteresseCommenti).performClick();
		attendi();
		assertEquals(Arrays.asList("\"Ombra fresca\""), righe((AbsListView) parco.findViewById(R.id.DettagliCommentiLV), R.id.DettagliItemTitolo));

		DettagliPuntiDiInteresseActivity activity = dettaglio("Torre della Rocca");
		activity.findViewById(R.id.puntiInteresseCommenti).performClick();
		// The end of the list, reached before the first page arrives, asks for no copy of it.
		activity.AsynkTaskScrollCommento();
		attendi();
		// The tower's two comments already on the server are listed once each, in this order.
		assertEquals(Arrays.asList("\"Bella vista\"", "\"Da visitare\""),
				righe((AbsListView) activity.findViewById(R.id.DettagliCommentiLV), R.id.DettagliItemTitolo));

		activity.findViewById(R.id.HeaderbarMessaggi).performClick();
		EditText titolo = (EditText) activity.findViewById(R.id.DettagliCommentaTitoloET);
		((EditText) activity.findViewById(R.id.DettagliCommentaTestoET)).setText("Si sale in dieci minuti.");
		((RatingBar) activity.findViewById(R.id.DettagliCommentaRB)).setRating(4);
		// The send button has no id, so it is taken as the last child of the form that holds the
		// title field, and its label is checked before use.
		ViewGroup modulo = (ViewGroup) titolo.getParent();
		View invia = modulo.getChildAt(modulo.getChildCount() - 1);
		assertEquals(activity.getString(R.string.invia), ((TextView) invia).getText().toString());
		int commenti = server.records("commenti").size();

		// With no user logged in, sending opens PopupImpostazioni under the tag "dialog" and shows
		// R.string.errore_autenticazione.
		titolo.setText("Panorama");
		invia.performClick();
		attendi();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PopupImpostazioni);
		assertEquals(activity.getString(R.string.errore_autenticazione), ShadowToast.getTextOfLatestToast());

		accedi(ctx);
		// Once logged in, an empty title puts R.string.errore_titolo on the field and adds no
		// record.
		titolo.setText("");
		invia.performClick();
		attendi();
		assertEquals(activity.getString(R.string.errore_titolo), titolo.getError().toString());
		assertEquals(commenti, server.records("commenti").size());

		// With a title, the comment goes out with the point's server id 1, and the RatingBar's 4
		// arrives as the double 4.0.
		titolo.setText("Panorama");
		invia.performClick();
		attendi();
		assertEquals(commenti + 1, server.records("commenti").size());
		JSONObject commento = ultimo("commenti");
		assertEquals("Panorama", commento.getString("titolo"));
		assertEquals("Si sale in dieci minuti.", commento.getString("testo"));
		assertEquals(1, commento.getInt("id_item"));
		assertEquals(4.0, commento.getDouble("voto"), 0);
		assertEquals(activity.getString(R.string.commento_inserito), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A minimal server record for a point: empty texts, fixed coordinates and id_categoria 4.
	 */
	private static JSONObject nuovoPunto(String titolo) throws Exception {
		return new JSONObject().put("titolo", titolo).put("descrizione", "").put("testo", "").put("informazioni", "")
				.put("autore", new JSONObject().put("nome", "Anna").put("cognome", "Neri")).put("latitudine", 41.45)
				.put("longitudine", 13.66).put("link", "").put("id_categoria", 4);
	}

	/**
	 * Opens the named point's detail and its comments tab, then returns the listed comment titles.
	 */
	private List<String> commenti(String titolo) {
		DettagliPuntiDiInteresseActivity activity = dettaglio(titolo);
		activity.findViewById(R.id.puntiInteresseCommenti).performClick();
		attendi();
		return righe((AbsListView) activity.findViewById(R.id.DettagliCommentiLV), R.id.DettagliItemTitolo);
	}

	/** A point removed on the server leaves a gap, so local and server ids of the later ones differ. */
	@Test
	public void commentiSulPuntoGiustoConUnBucoNegliIdDelServer() throws Exception {
		// server.add returns the new id, and that record is removed at once, leaving a gap before
		// the two points added next.
		server.remove("punti", server.add("punti", nuovoPunto("Ponte romano sul Liri")));
		int eremo = server.add("punti", nuovoPunto("Eremo di San Cataldo"));
		server.add("punti", nuovoPunto("Lavatoio comunale"));
		// The comment is attached to the eremo's server id, the value server.add returned.
		server.add("commenti", new JSONObject().put("type_item", "punti").put("id_item", eremo).put("titolo", "Silenzio")
				.put("testo", "").put("autore", new JSONObject().put("nome", "Anna").put("cognome", "Neri")).put("voto", "5.0"));
		// Downloading again after the server changes brings the new points into the local
		// database.
		scaricaDati(ctx);

		// The lavatoio must list nothing and the eremo only its own comment, so the eremo's
		// comment is never reached through a local id that differs from the server's.
		assertEquals(Arrays.asList(), commenti("Lavatoio comunale"));
		assertEquals(Arrays.asList("\"Silenzio\""), commenti("Eremo di San Cataldo"));
	}

	/** A point that isn't stored, as after a deletion on the server, opens on an empty page. */
	@Test
	public void puntoAssenteNonFaCadereLaPagina() throws Exception {
		// No stored point has local id 99.
		Intent intent = new Intent(ctx, DettagliPuntiDiInteresseActivity.class).putExtra(DettagliPuntiDiInteresseActivity.PUNTO_INTERESSE, 99);
		DettagliPuntiDiInteresseActivity activity = Robolectric.buildActivity(DettagliPuntiDiInteresseActivity.class, intent).setup().get();
		attendi();
		activity.findViewById(R.id.puntiInteresseMappa).performClick();
		// The map page opens with no marker instead of failing.
		assertEquals(0, mappa(activity).getMarkers().size());

		accedi(ctx);
		int immagini = server.records("immagini").size();
		activity.findViewById(R.id.HeaderbarFoto).performClick();
		scattaFoto(activity);
		// Even with a user logged in, a photo on the missing point uploads nothing.
		assertEquals(immagini, server.records("immagini").size());
	}

	@Test
	public void ricercaMostraSoloIPuntiTrovati() {
		PuntiDiInteresseActivity activity = Robolectric.buildActivity(PuntiDiInteresseActivity.class).setup().get();
		attendi();
		// The search popup appears under the tag "dialog". Confirming it starts a new
		// PuntiDiInteresseActivity with the query in CERCA_PUNTO_INTERESSE rather than filtering
		// the current list.
		activity.findViewById(R.id.ActionBarCerca).performClick();
		attendi();
		View popup = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		((EditText) popup.findViewById(R.id.CercaPopupET)).setText("Liri");
		popup.findViewById(R.id.ConfermaPopupBT).performClick();

		Intent cerca = shadowOf(activity).getNextStartedActivity();
		assertEquals(PuntiDiInteresseActivity.class.getName(), cerca.getComponent().getClassName());
		assertEquals("Liri", cerca.getStringExtra(PuntiDiInteresseActivity.CERCA_PUNTO_INTERESSE));

		// Built from that intent, the screen opens straight on page 2. It lists two points whose
		// text contains the query, one of them only in its description, not its title.
		PuntiDiInteresseActivity risultati = Robolectric.buildActivity(PuntiDiInteresseActivity.class, cerca).setup().get();
		attendi();
		assertEquals(2, ((ViewFlipper) risultati.findViewById(R.id.ListaVF)).getDisplayedChild());
		assertEquals(Arrays.asList("Parco fluviale del Liri", "Torre della Rocca"),
				righe((AbsListView) risultati.findViewById(R.id.PuntiInteresseLV), R.id.ItemBoxTitolo));
	}

	/**
	 * Local id of the "punti" subcategory with this name; a missing one fails the test.
	 */
	private int sottocategoria(String nome) {
		for (ESottoCategoria s : new MSottoCategoria(ctx).recuperaTipoCategorie("punti"))
			if (s.getNome().equals(nome))
				return s.getId();
		throw new AssertionError("nessuna sottocategoria " + nome);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nuovoPuntoConMarkerFotoEPosizione() throws Exception {
		accedi(ctx);
		PuntiDiInteresseActivity lista = Robolectric.buildActivity(PuntiDiInteresseActivity.class).setup().get();
		attendi();
		lista.findViewById(R.id.HeaderbarAggiungi).performClick();
		attendi();
		// The category popup, under the tag "dialog", offers only two categories. Choosing one
		// opens the subcategory popup under "dialog1".
		RadioGroup categorie = (RadioGroup) lista.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.RadioGroupTipo);
		assertEquals(Arrays.asList("Cultura e storia", "Natura e tempo libero"), voci(categorie));
		scegli(categorie, "Natura e tempo libero");
		RadioGroup sottocategorie = (RadioGroup) lista.getSupportFragmentManager().findFragmentByTag("dialog1").getView().findViewById(R.id.RadioGroupTipo);
		assertEquals(Arrays.asList("Parchi", "Bar e ristoranti"), voci(sottocategorie));
		scegli(sottocategorie, "Parchi");
		Intent crea = shadowOf(lista).getNextStartedActivity();
		assertEquals(CreaPuntoInteresseActivity.class.getName(), crea.getComponent().getClassName());
		// The creation screen receives the chosen subcategory's local id in TIPO_PUNTO_INTERESSE.
		assertEquals(sottocategoria("Parchi"), crea.getIntExtra(CreaPuntoInteresseActivity.TIPO_PUNTO_INTERESSE, 0));

		ActivityController<CreaPuntoInteresseActivity> schermata = Robolectric.buildActivity(CreaPuntoInteresseActivity.class, crea).setup();
		CreaPuntoInteresseActivity activity = schermata.get();
		attendi();
		((EditText) activity.findViewById(R.id.CreaTitoloTesto)).setText("Giardino del Liri");
		((EditText) activity.findViewById(R.id.CreaDescrizioneET)).setText("Aiuole sul fiume");
		((EditText) activity.findViewById(R.id.CreaTestoET)).setText("Panchine all'ombra dei pioppi.");
		((EditText) activity.findViewById(R.id.InfoTestoET)).setText("Sempre aperto");
		// The arrow moves through the form's pages: after two clicks its label reads "Salva", and
		// the third click tries to save.
		View freccia = activity.findViewById(R.id.puntiInteresseFreccia);
		freccia.performClick();
		freccia.performClick();
		assertEquals("Salva", testo(activity, R.id.puntiInteresseFrecciaTV));

		// Saving before any coordinates exist shows R.string.errore_coordinate and leaves the
		// server at its four points.
		freccia.performClick();
		attendi();
		assertEquals(activity.getString(R.string.errore_coordinate), ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.records("punti").size());

		GoogleMap map = mappa(activity);
		LatLng tocco = new LatLng(41.4540, 13.6600);
		// A map tap sets the point where the touch landed; the photo taken afterwards leaves the
		// last marker there.
		map.performMapClick(tocco);
		activity.findViewById(R.id.HeaderbarFoto).performClick();
		scattaFoto(activity);
		assertEquals(tocco, map.getMarkers().get(map.getMarkers().size() - 1).getPosition());

		// With a device location set, the next photo moves the last marker to that location, and
		// those are the coordinates that get saved.
		Dispositivo.posizione(activity, 41.4552, 13.6627);
		activity.findViewById(R.id.HeaderbarFoto).performClick();
		scattaFoto(activity);
		assertEquals(new LatLng(41.4552, 13.6627), map.getMarkers().get(map.getMarkers().size() - 1).getPosition());

		// Saving posts one point with id_categoria 6 and the device coordinates. It then posts two
		// images, titled "default" and "gallery" in that order, both with that point's id as
		// parent.
		freccia.performClick();
		attendi();
		assertEquals(5, server.records("punti").size());
		JSONObject punto = ultimo("punti");
		assertEquals("Giardino del Liri", punto.getString("titolo"));
		assertEquals("Sempre aperto", punto.getString("informazioni"));
		assertEquals(6, punto.getInt("id_categoria"));
		assertEquals(41.4552, punto.getDouble("latitudine"), 1e-9);
		assertEquals(13.6627, punto.getDouble("longitudine"), 1e-9);
		List<JSONObject> immagini = server.records("immagini");
		JSONObject prima = immagini.get(immagini.size() - 2), seconda = immagini.get(immagini.size() - 1);
		assertEquals(Arrays.asList("default", "gallery"), Arrays.asList(prima.getString("titolo"), seconda.getString("titolo")));
		assertEquals(punto.getInt("id"), prima.getInt("id_parent"));
		assertEquals(punto.getInt("id"), seconda.getInt("id_parent"));
		// After saving, the screen returns to the list and shows
		// R.string.punto_interesse_inserito.
		Intent ritorno = shadowOf(activity).getNextStartedActivity();
		assertEquals(PuntiDiInteresseActivity.class.getName(), ritorno.getComponent().getClassName());
		assertEquals(activity.getString(R.string.punto_interesse_inserito), ShadowToast.getTextOfLatestToast());
		// Once the screen is destroyed, LocationManager must have no listener still registered.
		schermata.destroy();
		assertEquals(0, shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).getRequestLocationUpdateListeners().size());
	}
}
