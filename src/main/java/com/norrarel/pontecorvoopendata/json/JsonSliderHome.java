/*
 * Turns the home slider feed into EGallery entries. jsonFromServer passes the text of the
 * JSONObject from json.getJSONfromURL to recuperaSliderJson, which reads the array under data and
 * builds one entry per element. The caller gets an empty list, not null, when the fetch yields
 * nothing or the text has no data array.
 */
package com.norrarel.pontecorvoopendata.json;

import android.content.Context;

import com.norrarel.pontecorvoopendata.entity.EGallery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSliderHome {
	//OGGETTI
	private static String OBJECT = "data";
	private static String OBJECTS = "data";
	private static String GALLERY = "Gallery";
	
	//CHIAVI
	private static String AREA = "area";
	private static String RESULT_OK = "RESULT_OK";
	private static String RESULT_KO = "RESULT_KO";
	
	private static String ID = "id";
	private static String ID_SERVER = "id_server";
	private static String IMMAGINE = "immagine";
	private static String ID_NEWS = "id_news";
	private static String PATH = "path";
	
	
	private Context ctx;
	
	public JsonSliderHome(Context ctx){
		this.ctx = ctx;
	}
	
	public ArrayList<EGallery> jsonFromServer(String url) {
		ArrayList<EGallery> alei = new ArrayList<EGallery>();
		JSONObject jsonObj = json.getJSONfromURL(url);
		
		if (jsonObj != null && !jsonObj.equals("")){
			alei = recuperaSliderJson(jsonObj.toString());		
		}
		return alei;
	}
	
	public ArrayList<EGallery> recuperaSliderJson(String json_str){
		ArrayList<EGallery> alee = new ArrayList<EGallery>();
		EGallery ee = new EGallery();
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
				ee = new EGallery();
				try {
					json_item = (JSONObject) json_array.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (json_item != null){
					// Each field is read in its own try, so a missing key leaves that field unset
					// and the entry is still added. The id_news value is stored as the
					// point-of-interest id, and the image path becomes the link.
					try {ee.setId_server(json_item.getInt(ID_SERVER));} catch (JSONException e) {e.printStackTrace();}
					try {ee.setId_punto_interesse(json_item.getInt(ID_NEWS));} catch (JSONException e) {e.printStackTrace();}
					try {ee.setLink((json_item.getJSONObject(IMMAGINE)).getString(PATH));} catch (JSONException e) {e.printStackTrace();}

					alee.add(ee);
				}
			}
			return alee;
		}
		return alee;
	}
}
