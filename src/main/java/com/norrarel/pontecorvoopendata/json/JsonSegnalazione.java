/*
 * Converts reports between the server's JSON and the local store held by MSegnalazione.
 * jsonFromServer parses the JSONObject returned by json.getJSONfromURL through
 * recuperaSegnalazioneJson, then creates or updates local rows matched by server id.
 * deleteSegnalazioniFromServer removes local rows whose server id the server no longer lists.
 * jsonToServer posts the form pairs from settaSegnalazioneJson first, then the image pairs from
 * settaImmagineJson, which need the server id the first post returns. MSottoCategoria maps local
 * category names to server codes and back.
 */
package com.norrarel.pontecorvoopendata.json;

import android.content.Context;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ESegnalazione;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.model.MSegnalazione;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;
import com.norrarel.pontecorvoopendata.utils.CRegularExpression;
import com.norrarel.pontecorvoopendata.utils.Photo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSegnalazione {
	//OGGETTI
	private static String OBJECT = "data";
	private static String OBJECTS = "data";
	private static String SEGNALAZIONI = "Segnalazioni";
	
	//CHIAVI
	private static String AREA = "area";
	private static String RESULT_OK = "RESULT_OK";
	private static String RESULT_KO = "RESULT_KO";
	
	private static String ID = "id";
	private static String ID_SERVER = "id_server";
	private static String ID_UTENTE = "id_utente";
	private static String AUTORE = "autore";
	private static String NOME = "nome";
	private static String COGNOME = "cognome";
	private static String EMAIL = "email";
	private static String TITOLO = "titolo";
	private static String TESTO = "testo";
	private static String IMMAGINE = "immagine";
	private static String ID_CATEGORIA = "id_categoria";
	private static String CATEGORIA = "categoria";
	private static String STATO = "stato";
	private static String LATITUDINE = "latitudine";
	private static String LONGITUDINE = "longitudine";
	private static String PATH = "path";
	private static String FILE = "file";
	private static String DEFAULT = "default";
	private static String TYPE_PARENT = "type_parent";
	private static String ID_PARENT = "id_parent";	
	private static String TYPE_PARENT_SEGNALAZIONI = "segnalazioni";
	
	private Context ctx;
	private MSegnalazione mSegnalazione;
	private MSottoCategoria mCategoria;
	
	public JsonSegnalazione(Context ctx, MSegnalazione mSegnalazione, MSottoCategoria mCategoria) {
		this.ctx = ctx;
		this.mSegnalazione = mSegnalazione;
		this.mCategoria = mCategoria;
	}
	
	/**
	 * Returns {stored, skipped}. A new report counts as stored when createContact returns a
	 * non-zero id. An existing report takes its local id, so it counts as stored whatever
	 * updateContact returns. Example: one new report saved as id 5, one existing report and one
	 * new report whose insert returns 0 give {2, 1}.
	 */
	public int[] jsonFromServer(String url) {
		int ret = 0;
		int ret_saltati = 0;
		JSONObject jsonObj = json.getJSONfromURL(url);
		
		if (jsonObj != null && !jsonObj.equals("")){
			ArrayList<ESegnalazione> alei = recuperaSegnalazioneJson(jsonObj.toString());			
			if (alei != null && alei.size() > 0){
				for (ESegnalazione item : alei){
					boolean updated = false;
					long id_segnalazione; 
					// Matching is by server id, so a report downloaded again updates the same
					// local row instead of adding a second one.
					ESegnalazione es = mSegnalazione.recuperaCodiceServerSegnalazione(item.getId_server());
					if (es == null) id_segnalazione = mSegnalazione.createContact(item);
					else {
						id_segnalazione = es.getId();
						updated = mSegnalazione.updateContact(es.getId(), item);
					}
					
					if (id_segnalazione != 0 || updated) {
						ret++;
					}
					else {
						ret_saltati++;
					}
				}
			}
		}
		return new int[] {ret, ret_saltati};
	}
	
	public boolean jsonToServer(String url, String url_file, ESegnalazione es, EUtente eu) {
		boolean ret = false;
		if (es != null){
			// Logs in with the user's stored credentials only when the verification call reports
			// no session, before the report is posted.
			if (!json.verificaLogin(ctx.getResources().getString(R.string.url_verifica_autenticazione))){
				json.login(ctx.getResources().getString(R.string.url_autenticazione), eu.getUser(), eu.getPassword());
			}
			String res = json.getJSONToURLV(url, settaSegnalazioneJson(es, eu.getId_server()));
			// The reply must be an integer, taken as the new report's server id; a null, empty or
			// non-integer reply leaves ret false and sends no image.
			if (res != null && !res.equals("") && CRegularExpression.controllaIntero(res)){
				System.out.println(url_file);
				System.out.println(settaImmagineJson(es.getImmagine(),Integer.valueOf(res)));
				// The image is linked to the report through id_parent; this reply is not checked,
				// so ret becomes true once the report post succeeds.
				json.getJSONToURLV(url_file, settaImmagineJson(es.getImmagine(),Integer.valueOf(res)));
				ret = true;
			}
		}
		return ret;
	}
	
	public int[] deleteSegnalazioniFromServer(String url) {
		int i = 0;
		int[] ret = new int[] {i};
		JSONObject jsonObj = json.getJSONfromURL(url);
		
		if (jsonObj != null && !jsonObj.equals("")){
			ArrayList<Integer> codici_server = JsonCodici.jsonCodiciFromServer(jsonObj);
			ArrayList<ESegnalazione> codici_app = mSegnalazione.recuperaCodiciServerSegnalazioni();
			
			if (codici_server != null && codici_app != null) {
				if (codici_app != null && codici_app.size() > 0){
					for (ESegnalazione item : codici_app){
						// Deletes rows whose server id is missing from the server's list and keeps
						// rows whose server id is 0. Example: server ids [1, 2] and local server
						// ids [1, 3, 0] delete only the row with 3 and return {1}.
						if (!codici_server.contains(item.getId_server()) && item != null && item.getId_server() != 0) {
							mSegnalazione.deleteContact(item.getId());
							i++;
						}
					}
				}
			}			
		}
		ret = new int[] {i};
		return ret;
	}
	
	/**
	 * Each pair is added in its own try, so a failure such as a null coordinate array drops only
	 * that field. The category is sent as the server code looked up from the local category name.
	 */
	public List<NameValuePair> settaSegnalazioneJson(ESegnalazione ec, int id_ut) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		try {nameValuePairs.add(new BasicNameValuePair (ID_UTENTE, String.valueOf(id_ut)));} catch (Exception e) { e.printStackTrace();}
		try {nameValuePairs.add(new BasicNameValuePair (TITOLO, (ec.getTitolo())));} catch (Exception e) {e.printStackTrace();}
		try {nameValuePairs.add(new BasicNameValuePair (TESTO, (ec.getTesto())));} catch (Exception e) {e.printStackTrace();}
		try {nameValuePairs.add(new BasicNameValuePair (ID_CATEGORIA, String.valueOf(mCategoria.recuperaCodiceServerCategoria(ec.getCategoria()))));} catch (Exception e) {e.printStackTrace();}
		try {nameValuePairs.add(new BasicNameValuePair (STATO, (ec.getStato())));} catch (Exception e) {e.printStackTrace();}

		// Index 0 is latitude and index 1 longitude, the same order recuperaSegnalazioneJson uses
		// when it fills the array.
		try {nameValuePairs.add(new BasicNameValuePair (LATITUDINE, String.valueOf(ec.getCoordinate()[0])));} catch (Exception e) {e.printStackTrace();}
		try {nameValuePairs.add(new BasicNameValuePair (LONGITUDINE, String.valueOf(ec.getCoordinate()[1])));} catch (Exception e) {e.printStackTrace();}
	    
	    return nameValuePairs;
	}
	
	public List<NameValuePair> settaImmagineJson(String immagine, int id_parent) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {nameValuePairs.add(new BasicNameValuePair (TITOLO, DEFAULT));} catch (Exception e) {e.printStackTrace();}
		// The file field carries what Photo.sendBitmap returns for the image path; type_parent
		// marks the parent as a report.
		try {nameValuePairs.add(new BasicNameValuePair (FILE, Photo.sendBitmap(immagine)));} catch (Exception e) {e.printStackTrace();}
		try {nameValuePairs.add(new BasicNameValuePair (ID_PARENT, String.valueOf(id_parent)));} catch (Exception e) {e.printStackTrace();}
		try {nameValuePairs.add(new BasicNameValuePair (TYPE_PARENT, TYPE_PARENT_SEGNALAZIONI));} catch (Exception e) {e.printStackTrace();}
	    
	    return nameValuePairs;
	}
	
	/**
	 * Returns an empty list, never null, when the string does not parse or has no data array.
	 */
	public ArrayList<ESegnalazione> recuperaSegnalazioneJson(String json_str){
		ArrayList<ESegnalazione> alee = new ArrayList<ESegnalazione>();
		ESegnalazione ee = new ESegnalazione();
		JSONArray json_array = null;
		try {
			JSONObject json = new JSONObject(json_str);
			json_array = json.getJSONArray(OBJECTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (json_array != null && json_array.length() > 0){
			for (int i = 0; i < json_array.length(); i++){
				JSONObject json_item = null;
				ee = new ESegnalazione();
				try {
					json_item = (JSONObject) json_array.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (json_item != null){
					// Each field is read on its own, so a missing key leaves that field unset and
					// the report is still added.
					try {ee.setId_server(json_item.getInt(ID));} catch (JSONException e) {e.printStackTrace();}
					try {ee.setAutore(recuperaAutoreJson(json_item.getJSONObject(AUTORE)));} catch (JSONException e) {e.printStackTrace();}
					try {ee.setEmail(json_item.getString(EMAIL));} catch (JSONException e) {e.printStackTrace();}
					try {ee.setTitolo(json_item.getString(TITOLO));} catch (JSONException e) {e.printStackTrace();}
					try {ee.setTesto(json_item.getString(TESTO));} catch (JSONException e) {e.printStackTrace();}
					try {ee.setImmagine((json_item.getJSONObject(IMMAGINE)).getString(PATH));} catch (JSONException e) {e.printStackTrace();}
					try {ee.setCategoria(mCategoria.recuperaNomeServerCategoria(json_item.getInt(ID_CATEGORIA)));} catch (JSONException e) {e.printStackTrace();}
					try {ee.setStato(json_item.getString(STATO));} catch (JSONException e) {e.printStackTrace();}
					try {
						// Coordinates are set only when both latitude and longitude are present.
						double lat = json_item.getDouble(LATITUDINE);
						double lng = json_item.getDouble(LONGITUDINE);
						ee.setCoordinate(new double[] {lat, lng});
					} catch (JSONException e) {e.printStackTrace();}
					alee.add(ee);
				}
			}
			return alee;
		}
		return alee;
	}

	/**
	 * Joins nome and cognome with a space: {nome: A, cognome: B} gives "A B", a missing nome gives
	 * "B", and a missing cognome gives "A " with a trailing space.
	 */
	public String recuperaAutoreJson(JSONObject json){
		String ret = "";
		try {ret += json.getString(NOME) + " ";} catch (JSONException e) {e.printStackTrace();}
		try {ret += json.getString(COGNOME);} catch (JSONException e) {e.printStackTrace();}
		return ret;
	}

}
