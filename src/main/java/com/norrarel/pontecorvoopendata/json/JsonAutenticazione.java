/*
 * Handles login and registration against a server and turns the server's user answer into a local
 * user record. Login posts email and password, parses the answer's data object into an EUtente and
 * stores it through mUtente. Registration posts the user's details and reads back a boolean.
 * settaUtenteJson builds the reverse shape, wrapping id, email and password under an area tag.
 */
package com.norrarel.pontecorvoopendata.json;

import android.content.Context;

import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.model.MUtente;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAutenticazione {
	private Context ctx;
	private MUtente mUtente;

	private static String OBJECT = "data";
	private static String AREA_UTENTE = "Utente";
	private static String AREA = "area";
	private static String RESULT_OK = "RESULT_OK";
	private static String RESULT_KO = "RESULT_KO";

	private static String ID = "id";
	private static String ID_SERVER = "id_server";
	private static String EMAIL = "email";
	private static String PASSWORD = "password";
	private static String UTENTE = "utente";

	private static String NOME = "nome";
	private static String COGNOME = "cognome";

	private static String DATA = "data";

	public JsonAutenticazione(Context ctx, MUtente mUtente) {
		this.ctx = ctx;
		this.mUtente = mUtente;
	}

	/*********************
	 * Login
	 * 
	 * @param url
	 * @param user
	 * @param password
	 */
	public boolean jsonToServer(String url, String user, String password) {
		// Returns true only when the server answered and its data object was parsed and handed to
		// mUtente.createContact.
		boolean ret = false;

		// Email and password travel as form fields, out of the URL.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(EMAIL, user));
		nameValuePairs.add(new BasicNameValuePair(PASSWORD, password));
		JSONObject res = json.getJSONfromURLV(url, nameValuePairs);

		if (res != null && !res.equals(RESULT_KO)) {
			// The password comes from the caller, not the response, and is stored with the parsed
			// user.
			EUtente eu_insert = jsonFromServer(res, password);

			if (eu_insert != null) {
				this.mUtente.createContact(eu_insert);
				ret = true;
			} else
				ret = false;
		} else
			ret = false;

		return ret;
	}

	/***************
	 * Registrazione
	 * 
	 * @param url
	 * @param email
	 * @param password
	 * @param nome
	 * @param cognome
	 * @param user
	 * @return
	 */
	public boolean jsonToServerRegistrazione(String url, String email,
			String password, String nome, String cognome, String user) {
		boolean ret = false;

		// Spaces become underscores before sending, e.g. "Mario Rossi" is sent as "Mario_Rossi";
		// the same applies to nome and cognome.
		String userSenzaSpazi = user;
		if (userSenzaSpazi.split(" ").length > 0)
			userSenzaSpazi = userSenzaSpazi.replaceAll(" ", "_");

		String nomeSenzaSpazi = nome;
		if (nomeSenzaSpazi.split(" ").length > 0)
			nomeSenzaSpazi = nomeSenzaSpazi.replaceAll(" ", "_");

		String cognomeSenzaSpazi = cognome;
		if (cognomeSenzaSpazi.split(" ").length > 0)
			cognomeSenzaSpazi = cognomeSenzaSpazi.replaceAll(" ", "_");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(EMAIL, email));
		nameValuePairs.add(new BasicNameValuePair(PASSWORD, password));
		nameValuePairs.add(new BasicNameValuePair(NOME, nomeSenzaSpazi));
		nameValuePairs.add(new BasicNameValuePair(COGNOME, cognomeSenzaSpazi));
		nameValuePairs.add(new BasicNameValuePair("username", userSenzaSpazi));
		JSONObject res = json.getJSONfromURLV(url, nameValuePairs);

		if (res != null) {
			try {
				// The server reports success as a boolean under "data". A missing or non-boolean
				// value is only logged and the result stays false, as it does when no answer
				// arrives.
				ret = res.getBoolean(DATA);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**************
	 * Settaggio del JSON per l'invio
	 * 
	 * @param eu
	 * @return
	 */
	public JSONObject settaUtenteJson(EUtente eu) {
		// Produces {"area":"utente","data":{"id_server":…,"email":…,"password":…}}. Each field has
		// its own try, so one failed put does not drop the others.
		JSONObject json = new JSONObject();
		JSONObject jsonOb = new JSONObject();

		try {
			jsonOb.put(ID_SERVER, eu.getId_server());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The email key carries the value of getUser().
			jsonOb.put(EMAIL, eu.getUser());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jsonOb.put(PASSWORD, eu.getPassword());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			json.put(AREA, UTENTE);
			json.put(OBJECT, jsonOb);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/*****************
	 * Recuperiamo il valore del JSON dell'utente
	 * 
	 * @param json
	 * @return
	 */
	public EUtente jsonFromServer(JSONObject json, String password) {
		EUtente eu = new EUtente();

		try {
			JSONObject json_item = json.getJSONObject(OBJECT);

			/***
			 * ID
			 */
			try {
				// A missing id or email is only logged and leaves that field unset; the user is
				// still returned.
				eu.setId_server(json_item.getInt(ID));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			/*****************
			 * Email
			 */
			try {
				eu.setUser(json_item.getString(EMAIL));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			eu.setPassword(password);

			// The display name is built from the same data object by getUtente.
			eu.setUtente(getUtente(json_item));

		} catch (JSONException e) {
			// An answer without the user's data is a refused login.
			e.printStackTrace();
			eu = null;
		}

		return eu;
	}

	/*******
	 * Recupero dell'username
	 * 
	 * @param json_item
	 * @return
	 */
	public String getUtente(JSONObject json_item) {
		// Joins nome and cognome with no separator, e.g. "Anna" and "Bianchi" give "AnnaBianchi".
		// A missing part is skipped, so if both are missing the result is an empty string.
		String ret = "";

		/****
		 * Prendo il nome
		 */
		try {
			ret = ret + json_item.getString(NOME);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/****
		 * Prendo il cognome
		 */
		try {
			ret = ret + json_item.getString(COGNOME);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}
}
