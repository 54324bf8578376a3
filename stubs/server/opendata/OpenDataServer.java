// Stand-in for the town's open-data server, used by tests and tries; its meteo controller also
// replaces the public weather service. Data start from /opendata/seed.json and live in memory.
package opendata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenDataServer {

	private static final String SEED_HOST = "http://127.0.0.1:18080";
	private static final String COOKIE = "sessione";
	private static final List<String> LISTE = Arrays.asList("categorie/lista", "slider/lista",
			"punti/lista", "punti/aggiornamenti", "itinerari/lista", "segnalazioni/lista",
			"segnalazioni/aggiornamenti", "commenti_punti/lista", "commenti_punti/aggiornamenti",
			"commenti_segnalazioni/lista", "commenti_segnalazioni/aggiornamenti", "news/lista",
			"news/aggiornamenti", "notifiche/lista", "notifiche/aggiornamenti");
	private static final List<String> CODICI = Arrays.asList("punti", "segnalazioni", "news", "notifiche");
	private static final List<String> INSERT = Arrays.asList("commenti", "punti", "segnalazioni", "gallery", "file");

	private final HttpServer server;
	private final String base;
	/** Records per kind: utenti, categorie, slider, punti, immagini, itinerari, segnalazioni, commenti, news, notifiche. */
	private final Map<String, List<JSONObject>> dati = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> ultimoId = new HashMap<String, Integer>();
	private final Map<String, byte[]> caricate = new HashMap<String, byte[]>();
	private final Map<String, JSONObject> sessioni = new HashMap<String, JSONObject>();
	private JSONObject meteo;

	public OpenDataServer(int port) throws IOException {
		base = "http://127.0.0.1:" + port;
		caricaSeed();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::gestisci);
		server.start();
	}

	public static OpenDataServer start(int port) throws IOException {
		return new OpenDataServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(18080);
		System.out.println("Server open data su " + SEED_HOST + " (Ctrl-C per fermarlo)");
		Thread.currentThread().join();
	}

	/** The stored records of a kind, in id order; changing one changes the store. */
	public synchronized List<JSONObject> records(String kind) {
		return new ArrayList<JSONObject>(dati.get(kind));
	}

	/** Stores a record under the next id of its kind, created now unless it says otherwise. */
	public synchronized int add(String kind, JSONObject record) {
		int id = ultimoId.get(kind) + 1;
		ultimoId.put(kind, id);
		try {
			record.put("id", id);
			if (!record.has("data_creazione"))
				record.put("data_creazione", ora());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		dati.get(kind).add(record);
		return id;
	}

	public synchronized boolean remove(String kind, int id) {
		return dati.get(kind).remove(trova(kind, id));
	}

	private void caricaSeed() throws IOException {
		try (InputStream in = OpenDataServer.class.getResourceAsStream("/opendata/seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(SEED_HOST, base));
			meteo = seed.getJSONObject("meteo");
			for (String kind : Arrays.asList("utenti", "categorie", "slider", "punti", "immagini", "itinerari",
					"segnalazioni", "commenti", "news", "notifiche")) {
				List<JSONObject> lista = new ArrayList<JSONObject>();
				JSONArray a = seed.getJSONArray(kind);
				int max = 0;
				for (int i = 0; i < a.length(); i++) {
					lista.add(a.getJSONObject(i));
					max = Math.max(max, a.getJSONObject(i).optInt("id"));
				}
				dati.put(kind, lista);
				ultimoId.put(kind, max);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private synchronized void gestisci(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				String nome = path.substring(5);
				byte[] img = caricate.get(nome);
				if (img == null)
					try (InputStream in = OpenDataServer.class.getResourceAsStream("/opendata/img/" + nome)) {
						img = in == null ? null : in.readAllBytes();
					}
				rispondi(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
				return;
			}
			Map<String, String> p = parametri(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				p.putAll(parametri(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Object r = path.equals("/index.php") ? esegui(p, ex) : null;
			if (r == null)
				rispondi(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				rispondi(ex, 200, r instanceof String ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8",
						r.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			rispondi(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object esegui(Map<String, String> p, HttpExchange ex) throws JSONException {
		String controller = p.get("controller"), azione = controller + "/" + p.get("action");
		JSONObject utente = sessioni.get(cookie(ex));
		boolean post = "POST".equals(ex.getRequestMethod());
		// Credentials are taken from a form body only, never from the URL.
		if (azione.equals("utenti/login"))
			return post ? login(p, ex) : "RESULT_KO";
		if (azione.equals("utenti/verifica"))
			return new JSONObject().put("data", utente != null);
		if (azione.equals("utenti/registrazione"))
			return new JSONObject().put("data", post && registra(p));
		if (azione.equals("meteo/attuale") || azione.equals("meteo/previsioni"))
			return meteo(azione, p);
		if (azione.equals("commenti/paginati"))
			return paginati(p);
		if (LISTE.contains(azione))
			return lista(controller, p.containsKey("timestamp") ? Long.parseLong(p.get("timestamp")) : 0);
		if (CODICI.contains(controller) && "codici".equals(p.get("action"))) {
			JSONArray a = new JSONArray();
			for (JSONObject r : dati.get(controller))
				a.put(String.valueOf(r.getInt("id")));
			return new JSONObject().put("data", a);
		}
		if (INSERT.contains(controller) && "insert".equals(p.get("action")))
			return utente == null ? "RESULT_KO" : inserisci(controller, p, utente);
		return null;
	}

	private Object login(Map<String, String> p, HttpExchange ex) throws JSONException {
		for (JSONObject u : dati.get("utenti")) {
			if (u.getString("email").equals(p.get("email")) && u.getString("password").equals(p.get("password"))) {
				String token = UUID.randomUUID().toString();
				sessioni.put(token, u);
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
				return new JSONObject().put("data", new JSONObject().put("id", u.getInt("id"))
						.put("email", u.getString("email")).put("nome", u.getString("nome"))
						.put("cognome", u.getString("cognome")));
			}
		}
		return "RESULT_KO";
	}

	private boolean registra(Map<String, String> p) throws JSONException {
		String email = p.get("email");
		if (email == null || email.isEmpty())
			return false;
		for (JSONObject u : dati.get("utenti"))
			if (u.getString("email").equals(email))
				return false;
		add("utenti", new JSONObject().put("email", email).put("password", p.get("password"))
				.put("nome", p.get("nome")).put("cognome", p.get("cognome")).put("username", p.get("username")));
		return true;
	}

	private JSONObject lista(String controller, long dal) throws JSONException {
		String kind = controller.startsWith("commenti_") ? "commenti" : controller;
		JSONArray a = new JSONArray();
		for (JSONObject r : dati.get(kind))
			if (r.optLong("data_creazione") >= dal
					&& (!kind.equals("commenti") || r.getString("type_item").equals(controller.substring(9))))
				a.put(vista(kind, r));
		return new JSONObject().put("data", a);
	}

	private JSONObject paginati(Map<String, String> p) throws JSONException {
		int da = Integer.parseInt(p.get("sql_limit_from")), quanti = Integer.parseInt(p.get("sql_limit"));
		JSONArray a = new JSONArray();
		int i = 0;
		for (JSONObject c : dati.get("commenti"))
			if (c.getString("type_item").equals(p.get("sql_type")) && String.valueOf(c.getInt("id_item")).equals(p.get("sql_id"))
					&& i++ >= da && a.length() < quanti)
				a.put(vista("commenti", c));
		return new JSONObject().put("data", a);
	}

	/** A record as the app reads it: points and reports get their images from the image records. */
	private JSONObject vista(String kind, JSONObject r) throws JSONException {
		JSONObject o = new JSONObject(r.toString());
		o.remove("type_item");
		if (!Arrays.asList("commenti", "news", "notifiche").contains(kind))
			o.remove("data_creazione");
		if (kind.equals("punti") || kind.equals("segnalazioni")) {
			JSONObject immagine = new JSONObject().put("path", "");
			JSONArray galleria = new JSONArray(), utenti = new JSONArray();
			for (JSONObject i : dati.get("immagini")) {
				if (!i.getString("type_parent").equals(kind) || i.getInt("id_parent") != r.getInt("id"))
					continue;
				JSONObject g = new JSONObject().put("id", i.getInt("id")).put("path", i.getString("path"));
				if (kind.equals("segnalazioni") || i.getString("titolo").equals("default"))
					immagine = new JSONObject().put("path", i.getString("path"));
				else if (i.getString("titolo").equals("gallery"))
					galleria.put(g);
				else
					utenti.put(g);
			}
			o.put("immagine", immagine);
			if (kind.equals("punti"))
				o.put("galleria", galleria).put("galleria_utenti", utenti);
		}
		return o;
	}

	private String inserisci(String controller, Map<String, String> p, JSONObject utente) throws JSONException {
		JSONObject autore = new JSONObject().put("nome", utente.getString("nome")).put("cognome", utente.getString("cognome"));
		if (controller.equals("commenti"))
			return String.valueOf(add("commenti", new JSONObject().put("type_item", p.get("type_item"))
					.put("id_item", Integer.parseInt(p.get("id_item"))).put("titolo", p.get("titolo"))
					.put("testo", p.get("testo")).put("autore", autore)
					.put("voto", p.containsKey("voto") ? p.get("voto") : "0")));
		if (controller.equals("punti")) {
			JSONObject punto = new JSONObject().put("titolo", p.get("titolo")).put("descrizione", p.get("descrizione"))
					.put("testo", p.get("testo")).put("autore", autore)
					.put("latitudine", Double.parseDouble(p.get("latitudine")))
					.put("longitudine", Double.parseDouble(p.get("longitudine")))
					.put("id_categoria", Integer.parseInt(p.get("id_categoria")))
					.put("informazioni", p.get("informazioni"));
			int id = add("punti", punto);
			String link = p.get("link");
			punto.put("link", link == null || link.isEmpty() ? base + "/punti/" + id : link);
			return String.valueOf(id);
		}
		if (controller.equals("segnalazioni"))
			return String.valueOf(add("segnalazioni", new JSONObject().put("autore", autore)
					.put("email", utente.getString("email")).put("titolo", p.get("titolo")).put("testo", p.get("testo"))
					.put("id_categoria", Integer.parseInt(p.get("id_categoria"))).put("stato", p.get("stato"))
					.put("latitudine", Double.parseDouble(p.get("latitudine")))
					.put("longitudine", Double.parseDouble(p.get("longitudine")))));
		// gallery e file: un'immagine per un punto o una segnalazione
		JSONObject parent = trova(p.get("type_parent"), Integer.parseInt(p.get("id_parent")));
		if (parent == null)
			return "RESULT_KO";
		String nome = "u" + (ultimoId.get("immagini") + 1) + ".jpg";
		caricate.put(nome, Base64.getMimeDecoder().decode(p.get("file")));
		parent.put("data_creazione", ora());
		return String.valueOf(add("immagini", new JSONObject().put("id_parent", parent.getInt("id"))
				.put("type_parent", p.get("type_parent")).put("titolo", p.get("titolo"))
				.put("path", base + "/img/" + nome)));
	}

	/** Meteo attuale e previsioni giornaliere per citta' e lingua, temperature in Kelvin. */
	private JSONObject meteo(String azione, Map<String, String> p) throws JSONException {
		String citta = p.get("citta"), lingua = p.get("lingua");
		JSONObject c = citta == null ? null : meteo.optJSONObject(citta);
		if (c == null)
			return null;
		if (azione.equals("meteo/attuale"))
			return new JSONObject().put("citta", citta).put("temperatura", c.getDouble("temperatura"))
					.put("descrizione", testo(c.getJSONObject("descrizione"), lingua));
		JSONArray previsioni = c.getJSONArray("previsioni"), giorni = new JSONArray();
		int n = p.containsKey("giorni") ? Math.min(Integer.parseInt(p.get("giorni")), previsioni.length()) : previsioni.length();
		Calendar giorno = Calendar.getInstance();
		giorno.set(Calendar.HOUR_OF_DAY, 12);
		giorno.set(Calendar.MINUTE, 0);
		giorno.set(Calendar.SECOND, 0);
		for (int i = 0; i < n; i++) {
			JSONObject g = previsioni.getJSONObject(i);
			giorni.put(new JSONObject().put("data", giorno.getTimeInMillis() / 1000).put("min", g.getDouble("min"))
					.put("max", g.getDouble("max")).put("descrizione", testo(g.getJSONObject("descrizione"), lingua)));
			giorno.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new JSONObject().put("citta", citta).put("data", giorni);
	}

	private static String testo(JSONObject traduzioni, String lingua) {
		return lingua != null && traduzioni.has(lingua) ? traduzioni.optString(lingua) : traduzioni.optString("en");
	}

	private JSONObject trova(String kind, int id) {
		for (JSONObject r : dati.containsKey(kind) ? dati.get(kind) : new ArrayList<JSONObject>())
			if (r.optInt("id") == id)
				return r;
		return null;
	}

	private static long ora() {
		return System.currentTimeMillis() / 1000;
	}

	private static String cookie(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header != null)
			for (String c : header.split(";"))
				if (c.trim().startsWith(COOKIE + "="))
					return c.trim().substring(COOKIE.length() + 1);
		return "";
	}

	private static Map<String, String> parametri(String query) {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null)
			for (String coppia : query.split("&")) {
				int i = coppia.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(coppia.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(coppia.substring(i + 1), StandardCharsets.UTF_8));
			}
		return p;
	}

	private static void rispondi(HttpExchange ex, int code, String tipo, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
