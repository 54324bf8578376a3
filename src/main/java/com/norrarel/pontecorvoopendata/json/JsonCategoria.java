/*
 * Downloads the category tree from a server and mirrors it into local storage. jsonFromServer
 * fetches the JSON, and recuperaCategoriaJson turns its data array into ECategoria objects, each
 * carrying a list of ESottoCategoria parsed by recuperaSottoCategoriaJson. Each category is
 * inserted or updated by its server id, and then aggiornaSottoCategorie does the same for its
 * children under the local category id. The parsers skip missing fields one at a time, so a
 * partial item is still kept.
 */
package com.norrarel.pontecorvoopendata.json;

import android.content.Context;

import com.norrarel.pontecorvoopendata.entity.ECategoria;
import com.norrarel.pontecorvoopendata.entity.ESottoCategoria;
import com.norrarel.pontecorvoopendata.model.MCategoria;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCategoria {
	private Context ctx;
	private MCategoria mCategoria;
	private MSottoCategoria mSottoCategoria;
	private MPuntoInteresse mPuntoInteresse;

	private static String OBJECTS = "data";
	private static String SEGNALAZIONI = "Segnalazioni";
	private static String AREA = "area";
	private static String RESULT_OK = "RESULT_OK";
	private static String RESULT_KO = "RESULT_KO";

	private static String ID = "id";
	private static String ID_SERVER = "id_server";
	private static String TITOLO = "titolo";
	private static String MENU = "menu";
	private static String IMMAGINE = "immagine";
	private static String PATH = "path";
	private static String ITEMS = "items";
	private static String ID_ITEM = "id_item";
	private static String TIPO = "type_item";
	private static String ID_CATEGORIA = "id_categoria";

	public JsonCategoria(Context ctx, MCategoria mCategoria,
			MSottoCategoria mSottoCategoria, MPuntoInteresse mPuntoInteresse) {
		this.ctx = ctx;
		this.mCategoria = mCategoria;
		this.mSottoCategoria = mSottoCategoria;
		this.mPuntoInteresse = mPuntoInteresse;
	}

	/*********************
	 * Aggiornamento Default
	 * 
	 * @param url
	 */
	public int[] jsonFromServer(String url) {
		// The counts are returned as { ret, ret_saltati }: categories stored or updated, and
		// categories skipped.
		int ret = 0;
		int ret_saltati = 0;

		JSONObject jsonObj = json.getJSONfromURL(url);

		if (jsonObj != null && !jsonObj.equals("")) {
			ArrayList<ECategoria> alei = recuperaCategoriaJson(jsonObj
					.toString());

			if (alei != null && alei.size() > 0) {
				for (ECategoria item : alei) {
					boolean updated = false;

					// Matching is by server id: an unknown id is inserted, and a known one is
					// updated in place.
					ECategoria es = mCategoria.recuperaCodiceServerCategoria(item.getId_server());

					long id_categoria = 0;

					if (es == null)
						id_categoria = mCategoria.createContact(item);
					else {
						id_categoria = es.getId();
						updated = mCategoria.updateContact(es.getId(), item);
					}

					// Any non-zero local id counts, so an existing category with id 7 is counted
					// and its subcategories refreshed even if updateContact returns false. A
					// category is skipped only when its id is 0 and no update happened.
					if (id_categoria != 0 || updated) {
						
						aggiornaSottoCategorie(item, id_categoria);

						ret++;

					} else
						ret_saltati++;
				}
			}
		}

		return new int[] { ret, ret_saltati };
	}
	
	/**
	 * Inserts or updates each subcategory by its server id and links it to the local category id,
	 * which is narrowed from long to int.
	 */
	public void aggiornaSottoCategorie(ECategoria item, long id_categoria){
		for (ESottoCategoria sottoCategoria : item.getSotto_categorie()) {
			ESottoCategoria es = this.mSottoCategoria.recuperaCodiceServerCategoria(sottoCategoria.getId_server());

			if (es != null) {
				sottoCategoria.setId_categoria((int) id_categoria);

				this.mSottoCategoria.updateContact(es.getId(), sottoCategoria);
			} else {
				sottoCategoria.setId_categoria((int) id_categoria);

				this.mSottoCategoria.createContact(sottoCategoria);
			}
		}
	}

	/***************
	 * Costruzione dell'arraylist recuperato da JSON
	 * 
	 * @param json_str
	 * @return
	 */
	public ArrayList<ECategoria> recuperaCategoriaJson(String json_str) {
		// Returns an empty list, never null, when the text is not JSON or has no data array.
		ArrayList<ECategoria> alee = new ArrayList<ECategoria>();
		ECategoria ee = new ECategoria();

		JSONArray json_array = null;

		/*******
		 * Prendiamo il valore del JSONARRAY
		 */
		try {
			JSONObject json = new JSONObject(json_str);
			json_array = json.getJSONArray(OBJECTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json_array != null && json_array.length() > 0) {
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_item = null;
				// A fresh object per item keeps the list entries from sharing one instance.
				ee = new ECategoria();

				try {
					json_item = (JSONObject) json_array.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (json_item != null) {
					/**
					 * ID
					 */
					try {
						// The server id is read from id_categoria, not id.
						ee.setId_server(json_item.getInt(ID_CATEGORIA));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					/*****************
					 * TITOLO
					 */
					try {
						ee.setNome(json_item.getString(TITOLO));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					/***
					 * STRUTTURA INTERNA
					 */
					try {
						// The image path sits one level down, under immagine.path.
						ee.setImmagine(json_item
								.getJSONObject(IMMAGINE).getString(PATH));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Sotto Categoria
					try {
						// If items is missing, the subcategory list is left as ECategoria sets it
						// by default.
						ee.setSotto_categorie(recuperaSottoCategoriaJson(json_item
								.getJSONArray(ITEMS)));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					/**
					 * Aggiunta
					 */
					alee.add(ee);
				}
			}

			return alee;
		} else
			return alee;
	}

	/***************
	 * Costruzione dell'arraylist recuperato da JSON
	 * 
	 * @param json_array
	 * @return
	 */
	public ArrayList<ESottoCategoria> recuperaSottoCategoriaJson(JSONArray json_array) {
		ArrayList<ESottoCategoria> alee = new ArrayList<ESottoCategoria>();
		ESottoCategoria ee = new ESottoCategoria();

		if (json_array != null && json_array.length() > 0) {
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_item = null;
				ee = new ESottoCategoria();

				try {
					json_item = (JSONObject) json_array.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (json_item != null) {
					/**
					 * ID
					 */
					try {
						// Subcategories use the same id_categoria key for their server id.
						ee.setId_server(json_item.getInt(ID_CATEGORIA));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					/*****************
					 * TITOLO
					 */
					try {
						ee.setNome(json_item.getString(TITOLO));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// ID_ITEM
					try {
						ee.setId_item(json_item.getInt(ID_ITEM));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// tipo
					try {
						ee.setTipo(json_item.getString(TIPO));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					/***
					 * STRUTTURA INTERNA
					 */
					try {
						ee.setImmagine(json_item
								.getJSONObject(IMMAGINE).getString(PATH));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					/**
					 * Aggiunta
					 */
					alee.add(ee);
				}
			}

			return alee;
		} else
			return alee;
	}

}
