/*
 * Handles photo gallery entries against the server: uploading one image for a parent item, parsing
 * a downloaded list of entries, and deleting local entries the server no longer lists. Uploads log
 * in through json when the verification call fails, then post the pairs from settaImmagineJson.
 * Deletions compare the server's id list from JsonCodici with the server ids held by mGallery.
 */
package com.norrarel.pontecorvoopendata.json;

import android.content.Context;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EGallery;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.model.MGallery;
import com.norrarel.pontecorvoopendata.utils.CRegularExpression;
import com.norrarel.pontecorvoopendata.utils.Photo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGallery {
	
	
	//variabili JSON
	private static String OBJECT = "object";
	/**
	 * Key of the array that jsonFromServer parses.
	 */
	private static String OBJECTS = "objects";
	private static String GALLERY = "Gallery";
	private static String AREA = "area";
	private static String RESULT_OK = "RESULT_OK";
	private static String RESULT_KO = "RESULT_KO";
	private static String ID = "id";
	private static String ID_SERVER = "id_server";
	private static String ID_PUNTO_INTERESSE = "id_punto_interesse";
	private static String UTENTE = "utente";
	private static String IMMAGINE = "immagine";
	private static String IS_DEFAULT = "is_default";
	private static String FILE = "file";
	private static String TITOLO="titolo";
	private static String UTENTE_GALLERY="utente";
	private static String TYPE_PARENT="type_parent";
	private static String ID_PARENT="id_parent";
	
	/**
	 * type_parent value that settaImmagineJson adds to every upload.
	 */
	private static String TYPE_PARENT_PUNTI = "punti";
	
	private Context ctx;
	private MGallery mGallery;
	
	
	public JsonGallery(Context ctx, MGallery ag){
		this.ctx = ctx;
		this.mGallery = ag;
	}
	
	
	/**
	 * Uploads the image at g's link under parent id id_pi and returns true only when the reply is
	 * non-empty and passes CRegularExpression.controllaIntero. A null g returns false without any
	 * request, and ut must be non-null when a login is needed.
	 */
	public boolean jsonToServer(String url, EGallery g, EUtente ut, int id_pi){
		boolean ret= false;
		
		if(g!=null){
			 if(!json.verificaLogin(ctx.getResources().getString(R.string.url_verifica_autenticazione)))
				json.login(ctx.getResources().getString(R.string.url_autenticazione),ut.getUser(),ut.getPassword());
			String res = json.getJSONToURLV(url, settaImmagineJson(g.getLink(),id_pi));
			
			if(res!=null && !res.equals("") && CRegularExpression.controllaIntero(res)){
				ret = true;
			}
		}
		return ret;
	}
	
	
	/**
	 * Deletes local gallery entries missing from the server list, by their local id. Entries with
	 * id_server 0 are kept.
	 */
	public int[] deleteGalleryFromServer(String url){
		JSONObject jsonObj = json.getJSONfromURL(url);
		int i =0 ;
		int[] ret = new int[1];
		if(jsonObj!=null && !jsonObj.equals("")){
			ArrayList<Integer> codici_server = JsonCodici.jsonCodiciFromServer(jsonObj);
			ArrayList<Integer> codici_app = new ArrayList<Integer>();
			for(EGallery item : mGallery.recuperaCodiciServerGallery())
				codici_app.add(item.getId_server());
			
			// An empty server list, or no local entries, deletes nothing. Example: server ids [4]
			// and local server ids [4, 6] delete entry 6 and return {1}.
			if(codici_server !=null && codici_server.size()>0 && codici_app!=null && codici_app.size()>0){
				for(Integer item : codici_app ){
					if(!codici_server.contains(item)){
						EGallery ec;
						ec = mGallery.recuperaCodiceServerGallery(item);
						
						if(ec != null && ec.getId_server()!=0){
							mGallery.deleteContact(ec.getId());
							i++;
						}
					}
				}
			}
		}
		ret[0]=i;
		return ret;
	}
	
	
	
	/**
	 * Builds the upload pairs: titolo set to the text "utente", then id_parent, type_parent
	 * "punti", and file taken from Photo.sendBitmap on the image path. Each pair sits in its own
	 * try, so if sendBitmap throws, only the file pair is left out and the other three are still
	 * sent.
	 */
	public List<NameValuePair> settaImmagineJson(String immagine, int id_parent){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      
        try{
        	nameValuePairs.add(new BasicNameValuePair(TITOLO,UTENTE_GALLERY));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        try{
        	nameValuePairs.add(new BasicNameValuePair(ID_PARENT,String.valueOf(id_parent)));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        try{
        	nameValuePairs.add(new BasicNameValuePair(TYPE_PARENT,TYPE_PARENT_PUNTI));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        try{
        	nameValuePairs.add(new BasicNameValuePair(FILE,Photo.sendBitmap(immagine)));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
		return nameValuePairs;
	}
	
	/**
	 * Turns the text's "objects" array into EGallery items. Fields come from get() with a cast, so
	 * each value must already have the matching JSON type: numbers for the ids, a string for
	 * immagine, a boolean for is_default. Only JSONException is caught, which covers missing keys;
	 * invalid JSON or a missing array gives an empty list.
	 */
	public ArrayList<EGallery> jsonFromServer(String json_str){
		
		ArrayList<EGallery> alee = new ArrayList<EGallery>();
		
		EGallery ee = new EGallery();
		JSONArray json_array = null;
		try {
			JSONObject json = new JSONObject(json_str);
			json_array = json.getJSONArray(OBJECTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(json_array!=null && json_array.length()>0){
			
			for(int i=0; i<json_array.length(); i++){
				JSONObject json_item = null;
				// A new entity for each element, so list items don't share state.
				ee = new EGallery();
				
				try {
					json_item = (JSONObject) json_array.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(json_item!=null){
					
					try {
						// Unlike the comment and itinerary parsers, this one reads the server id
						// from "id_server".
						ee.setId_server((Integer)json_item.get(ID_SERVER));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						ee.setId_punto_interesse((Integer)json_item.get(ID_PUNTO_INTERESSE));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						ee.setLink((String)json_item.get(IMMAGINE));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						ee.setIs_default((Boolean)json_item.get(IS_DEFAULT));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					alee.add(ee);
				}
			}
			
			return alee;
			
		}else{
			return alee;
		}
		
	}

}
