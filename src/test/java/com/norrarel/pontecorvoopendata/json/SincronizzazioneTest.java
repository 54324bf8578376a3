/*
 * Robolectric tests that drive the app's Json* loaders and model classes against a local
 * OpenDataServer, started on port 18080 before each test and stopped after it. Each test reads
 * endpoint URLs from string resources, moves data between the server and the local models through
 * the Json* classes, and then checks either the model contents or the records the server holds.
 * Tests that need server data first call scaricaTutto, which replays the full first download. The
 * posting test writes image files to the cache directory and then reads back what the server
 * stored.
 */
package com.norrarel.pontecorvoopendata.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECommento;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.ESegnalazione;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.model.MCategoria;
import com.norrarel.pontecorvoopendata.model.MCommento;
import com.norrarel.pontecorvoopendata.model.MCommentoSegnalazione;
import com.norrarel.pontecorvoopendata.model.DatabaseHelper;
import com.norrarel.pontecorvoopendata.model.MGallery;
import com.norrarel.pontecorvoopendata.model.MItinerario;
import com.norrarel.pontecorvoopendata.model.MItinerarioPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MNews;
import com.norrarel.pontecorvoopendata.model.MNotifica;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MSegnalazione;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;
import com.norrarel.pontecorvoopendata.model.MUtente;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import opendata.OpenDataServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The data half of the app against the open-data server stand-in: downloads, login and posts.
 */
@RunWith(RobolectricTestRunner.class)
public class SincronizzazioneTest {

	/**
	 * Shared user for the comment and post tests; the comment test shows the server rejects it
	 * once only the password is changed.
	 */
	private static final EUtente MARIO = new EUtente(0, 1, "mario.rossi@example.com", "pontecorvo", "MarioRossi");

	private OpenDataServer server;
	private Context ctx;
	private MPuntoInteresse mPuntoInteresse;
	private MSottoCategoria mSottoCategoria;

	@Before
	public void avvia() throws Exception {
		// A new server is started for every test, so each test begins from the server's seeded
		// records.
		server = OpenDataServer.start(18080);
		ctx = RuntimeEnvironment.getApplication();
		mPuntoInteresse = new MPuntoInteresse(ctx);
		mSottoCategoria = new MSottoCategoria(ctx);
	}

	@After
	public void ferma() {
		// Runs after every test: json.logout() first, then the server is stopped so the next avvia
		// can start it again on the same port.
		json.logout();
		server.stop();
	}

	/**
	 * Every endpoint comes from a string resource, so those values must point at the server
	 * started in avvia for any call to reach it.
	 */
	private String url(int id) {
		return ctx.getString(id);
	}

	/** The first download, in the order of AsynkTaskInsert. */
	private void scaricaTutto() {
		// The same mSottoCategoria and mPuntoInteresse instances go to the later loaders, and
		// categories are loaded first, so the lookups those loaders receive already hold the rows
		// written here.
		new JsonCategoria(ctx, new MCategoria(ctx), mSottoCategoria, mPuntoInteresse).jsonFromServer(url(R.string.url_recupero_categoria));
		new JsonPuntiDiInteresse(ctx, mPuntoInteresse, new MGallery(ctx), mSottoCategoria).jsonFromServer(url(R.string.url_recupero_punti_interesse));
		new JsonItinerario(ctx, new MItinerario(ctx), new MItinerarioPuntoInteresse(ctx), mPuntoInteresse).jsonFromServer(url(R.string.url_recupero_itinerario));
		new JsonSegnalazione(ctx, new MSegnalazione(ctx), mSottoCategoria).jsonFromServer(url(R.string.url_recupero_segnalazioni));
		// Each comment loader gets only the model its type writes: TIPO_PI fills MCommento,
		// TIPO_SN fills MCommentoSegnalazione, and the other slot is null.
		new JsonCommenti(ctx, JsonCommenti.TIPO_PI, new MCommento(ctx), null).jsonFromServer(url(R.string.url_recupero_commenti_punti_interesse));
		new JsonCommenti(ctx, JsonCommenti.TIPO_SN, null, new MCommentoSegnalazione(ctx)).jsonFromServer(url(R.string.url_recupero_commenti_segnalazioni));
		new JsonNews(ctx, new MNews(ctx)).jsonFromServer(url(R.string.url_recupero_news));
		new JsonNotifica(ctx, new MNotifica(ctx)).jsonFromServer(url(R.string.url_recupero_notifica));
	}

	/**
	 * Linear search by exact title over the local points; returns null when no title matches,
	 * which the deletion test relies on.
	 */
	private EPuntoInteresse punto(String titolo) {
		for (EPuntoInteresse item : mPuntoInteresse.recuperaPuntiInteresse())
			if (item.getTitolo().equals(titolo))
				return item;
		return null;
	}

	@Test
	public void primoScaricamentoRiempieOgniTabella() {
		scaricaTutto();

		// The expected counts come from the server's seeded data: 3 categories, 6 subcategory
		// codes, 4 points, 2 itineraries, 3 reports, 3 and 2 comments, 3 news and 3 notifications.
		assertEquals(3, new MCategoria(ctx).recuperaCategorie().size());
		assertEquals(6, mSottoCategoria.recuperaCodiciServerCategorie().size());
		assertEquals(4, mPuntoInteresse.recuperaPuntiInteresse().size());
		EPuntoInteresse torre = punto("Torre della Rocca");
		// The point's type is stored as the local id that server category code 4 maps to, not as
		// the raw code.
		assertEquals(mSottoCategoria.recuperaIdCategoria(4), torre.getId_Tipo());
		MGallery mGallery = new MGallery(ctx);
		// Gallery rows are split by the "1" and "0" flag; this point has one row under each.
		assertEquals(1, mGallery.recuperaGalleryPuntoInteresse(torre.getId(), "1").size());
		assertEquals(1, mGallery.recuperaGalleryPuntoInteresse(torre.getId(), "0").size());
		assertEquals(2, new MItinerario(ctx).recuperaItinerari().size());
		assertEquals(3, new MItinerarioPuntoInteresse(ctx).recuperaListaPuntiInteresseItinerario(1).size());
		assertEquals(3, new MSegnalazione(ctx).recuperaSegnalazioni().size());
		assertEquals("Strade e marciapiedi", new MSegnalazione(ctx).recuperaSegnalazione(1).getCategoria());
		assertEquals(3, new MCommento(ctx).recuperaCodiciServerCommenti().size());
		assertEquals(2, new MCommentoSegnalazione(ctx).recuperaCodiciServerCommentiSegnalazioni().size());
		assertEquals(3, new MNews(ctx).recuperaNews().size());
		assertEquals(3, new MNotifica(ctx).recuperaNotifiche().size());

		// A new version of the database keeps the tables and their rows.
		DatabaseHelper helper = new DatabaseHelper(ctx);
		// The upgrade from version 1 to 2 runs on the database already filled above, and the
		// following count shows the points survive it.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(4, mPuntoInteresse.recuperaPuntiInteresse().size());
	}

	@Test
	public void campiVuotiNonFermanoLaLettura() {
		// One record with a null date and an empty vote string; the news, notification and comment
		// parsers must each still return the title.
		String dati = "{\"data\":[{\"id\":9,\"data_creazione\":null,\"titolo\":\"Mercato\",\"voto\":\"\"}]}";

		assertEquals("Mercato", new JsonNews(ctx, new MNews(ctx)).recuperaNewsJson(dati).get(0).getTitolo());
		assertEquals("Mercato", new JsonNotifica(ctx, new MNotifica(ctx)).recuperaNotificaJson(dati).get(0).getTitolo());
		assertEquals("Mercato", new JsonCommenti(ctx, JsonCommenti.TIPO_PI, new MCommento(ctx), null).recuperaCommentoJson(dati).get(0).getTitolo());
	}

	@Test
	public void aggiornamentoPortaSoloINuoviEToglieICancellati() throws Exception {
		scaricaTutto();
		// Seconds since the epoch, taken after the full download and before the server changes, so
		// only the news added next is newer than it.
		long timestamp = System.currentTimeMillis() / 1000;
		server.add("news", new JSONObject().put("titolo", "Mercato in piazza").put("testo", "Sabato").put("immagine", new JSONObject().put("path", "")));
		server.remove("punti", 4);
		MNews mNews = new MNews(ctx);
		JsonPuntiDiInteresse jsPunti = new JsonPuntiDiInteresse(ctx, mPuntoInteresse, new MGallery(ctx), mSottoCategoria);

		// The news update returns [1, 0] for the one record added, and the local news count rises
		// from 3 to 4.
		assertEquals(Arrays.asList(1, 0), lista(new JsonNews(ctx, mNews).jsonFromServer(url(R.string.url_recupero_news_up) + "&timestamp=" + timestamp)));
		assertEquals(4, mNews.recuperaNews().size());
		// The points update returns [0, 0]: removing point 4 on the server shows up only through
		// deletePuntiFromServer.
		assertEquals(Arrays.asList(0, 0), lista(jsPunti.jsonFromServer(url(R.string.url_recupero_punti_interesse_up) + "&timestamp=" + timestamp)));
		// The first element is 1 for the single removed point; afterwards its title is gone
		// locally and 4 points drop to 3.
		assertEquals(1, jsPunti.deletePuntiFromServer(url(R.string.url_elimina_punti))[0]);
		assertNull(punto("Bar della Piazza"));
		assertEquals(3, mPuntoInteresse.recuperaPuntiInteresse().size());
	}

	/**
	 * Copies the first two ints into a List, because assertEquals on int arrays would compare
	 * references, not contents.
	 */
	private static List<Integer> lista(int[] a) {
		return Arrays.asList(a[0], a[1]);
	}

	@Test
	public void registrazioneELogin() throws Exception {
		MUtente mUtente = new MUtente(ctx);
		JsonAutenticazione ja = new JsonAutenticazione(ctx, mUtente);

		// The first registration succeeds; a second one with the same email is refused even though
		// the other fields differ.
		assertTrue(ja.jsonToServerRegistrazione(url(R.string.url_registrazione), "anna@example.com", "segreta", "Anna", "Bianchi", "anna b"));
		assertFalse(ja.jsonToServerRegistrazione(url(R.string.url_registrazione), "anna@example.com", "altra", "Anna", "Verdi", "anna v"));
		assertFalse(ja.jsonToServer(url(R.string.url_autenticazione), "anna@example.com", "sbagliata"));
		// A reply whose data is false yields null, and no user is stored locally by it or by the
		// failed login.
		assertNull(ja.jsonFromServer(new JSONObject().put("data", false), "sbagliata"));
		assertNull(mUtente.recuperaUtente());
		assertTrue(ja.jsonToServer(url(R.string.url_autenticazione), "anna@example.com", "segreta"));
		EUtente eu = mUtente.recuperaUtente();
		assertEquals("anna@example.com", eu.getUser());
		// The stored user name is first name and surname joined without a space; the nickname
		// passed at registration is not used here.
		assertEquals("AnnaBianchi", eu.getUtente());
		assertEquals(2, eu.getId_server());
	}

	@Test
	public void commentoInviatoTornaNellaPaginaDelServer() {
		MCommento mCommento = new MCommento(ctx);
		JsonCommenti jsCommenti = new JsonCommenti(ctx, JsonCommenti.TIPO_PI, mCommento, null);
		// Comment on point 7 with vote 4.5, posted with point category 2 in the calls below.
		ECommento ec = new ECommento(7, "Bellissima", "Da vedere", System.currentTimeMillis(), 4.5f);

		// Same user name as MARIO but a wrong password, so the server refuses the post.
		assertFalse(jsCommenti.jsonToServer(url(R.string.url_commento), ec, 2, new EUtente(0, 1, MARIO.getUser(), "sbagliata", "")));
		assertTrue(jsCommenti.jsonToServer(url(R.string.url_commento), ec, 2, MARIO));
		// Reads point 7's comments back through the paginated endpoint; the page holds the comment
		// already there plus the new one at index 1.
		ArrayList<ECommento> pagina = jsCommenti.jsonFromServerV1(url(R.string.url_recupero_commenti_punti_interesse_paginati), "punti", 7, 2, 0);

		assertEquals(2, pagina.size());
		assertEquals("Bellissima", pagina.get(1).getTitolo());
		assertEquals("Mario Rossi", pagina.get(1).getAutore());
		assertEquals(4.5f, pagina.get(1).getVoto(), 0);
		// The page fetch also writes to the local model, which now gives the same 2 comments for
		// point 7, page 0.
		assertEquals(2, mCommento.recuperaCommentiPuntoInteressePaginati(7, 0).size());
		// With 2 as the last argument the same request returns no comments.
		assertEquals(0, jsCommenti.jsonFromServerV1(url(R.string.url_recupero_commenti_punti_interesse_paginati), "punti", 7, 2, 2).size());
	}

	/**
	 * Writes a 16x12 PNG filled with one colour to the cache directory and returns its path; the
	 * test later expects JPEG bytes at the stored path, so the image is converted on the way.
	 */
	private String foto(String nome, int colore) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colore);
		File file = new File(ctx.getCacheDir(), nome);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/**
	 * Filters the server's image records to those whose parent type and parent id match.
	 */
	private List<JSONObject> immagini(String type_parent, int id_parent) throws Exception {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject item : server.records("immagini"))
			if (item.getString("type_parent").equals(type_parent) && item.getInt("id_parent") == id_parent)
				ret.add(item);
		return ret;
	}

	/** The bytes served back at an image's path start as a JPEG does. */
	private static boolean jpeg(String path) throws Exception {
		// The stored path is a URL, so the image is fetched from the server.
		InputStream in = new URL(path).openStream();
		boolean ret = in.read() == 0xFF && in.read() == 0xD8;
		in.close();
		return ret;
	}

	/**
	 * NATIVE graphics mode lets Bitmap.compress write real image bytes for the uploads.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void segnalazioneEPuntoInviatiConLeFoto() throws Exception {
		// Only categories are loaded, which is enough for the report's category name to map to a
		// server category id.
		new JsonCategoria(ctx, new MCategoria(ctx), mSottoCategoria, mPuntoInteresse).jsonFromServer(url(R.string.url_recupero_categoria));
		ESegnalazione es = new ESegnalazione(0, "Rifiuti abbandonati", "In via Roma", "MarioRossi", MARIO.getUser(),
				foto("segnalazione.png", Color.RED), "Illuminazione pubblica", "Aperta", new double[] { 41.46, 13.67 });
		EPuntoInteresse epi = new EPuntoInteresse("Fontana", "Piazza", "Testo", MARIO.getUser(), new double[] { 41.45, 13.66 }, "", 0, "", "Sempre aperta");
		ArrayList<String> foto = new ArrayList<String>(Arrays.asList(foto("uno.png", Color.GREEN), foto("due.png", Color.BLUE)));

		assertTrue(new JsonSegnalazione(ctx, new MSegnalazione(ctx), mSottoCategoria).jsonToServer(url(R.string.url_segnalazione), url(R.string.url_file), es, MARIO));
		// Logs out between the two posts, so the point is sent after a fresh start of the session
		// state.
		json.logout();
		assertTrue(new JsonPuntiDiInteresse(ctx, mPuntoInteresse, new MGallery(ctx), mSottoCategoria).jsonToServer(url(R.string.url_punto_interesse), url(R.string.url_file), epi, MARIO, foto, 5));

		// Index 3 is the fourth report, the one added after the three seeded ones; points use
		// index 4 after four seeded.
		JSONObject segnalazione = server.records("segnalazioni").get(3);
		assertEquals("Rifiuti abbandonati", segnalazione.getString("titolo"));
		// The category name "Illuminazione pubblica" was stored on the server as category id 9.
		assertEquals(9, segnalazione.getInt("id_categoria"));
		List<JSONObject> immagineSegnalazione = immagini("segnalazioni", segnalazione.getInt("id"));
		assertEquals(1, immagineSegnalazione.size());
		assertTrue(jpeg(immagineSegnalazione.get(0).getString("path")));
		JSONObject punto = server.records("punti").get(4);
		assertEquals("Fontana", punto.getString("titolo"));
		assertEquals(5, punto.getInt("id_categoria"));
		List<JSONObject> immaginiPunto = immagini("punti", punto.getInt("id"));
		assertEquals(2, immaginiPunto.size());
		// Of the two photos sent, the first is stored as the point's default image and the second
		// as a gallery image.
		assertEquals("default", immaginiPunto.get(0).getString("titolo"));
		assertEquals("gallery", immaginiPunto.get(1).getString("titolo"));
		assertTrue(jpeg(immaginiPunto.get(1).getString("path")));
	}
}
