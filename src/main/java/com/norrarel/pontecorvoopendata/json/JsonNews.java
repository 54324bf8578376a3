/*
 * Keeps the local news table in step with a server feed. jsonFromServer fetches JSON through
 * json.getJSONfromURL and recuperaNewsJson turns its "data" array into ENews objects. Each object
 * is then matched by server id against the MNews store and either inserted or updated.
 * deleteNewsFromServer fetches a list of server codes, parsed by JsonCodici, and removes local
 * rows whose server id is absent from it. Both sync methods work through the MNews instance given
 * to the constructor.
 */
package com.norrarel.pontecorvoopendata.json;

import android.content.Context;

import com.norrarel.pontecorvoopendata.entity.ENews;
import com.norrarel.pontecorvoopendata.model.MNews;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonNews {
	
	private static String OBJECT="data"; 
	private static String OBJECTS="data"; 
	private static String SEGNALAZIONI="Segnalazioni"; 
	private static String AREA="area"; 
	private static String RESULT_OK="RESULT_OK"; 
	private static String RESULT_KO="RESULT_KO"; 
	private static String ID="id"; 
	private static String ID_SERVER="id_server"; 
	private static String TITOLO="titolo"; 
	private static String TESTO="testo"; 
	private static String IMMAGINE="immagine"; 
	private static String PATH="path"; 
	private static String DATA="data_creazione"; 
	private Context ctx=null;
	private MNews mNews=null;
	
	public JsonNews(Context context, MNews mn) {
		this.ctx = context;
		this.mNews = mn;
	}
	
	/**
	 * Returns {stored, skipped}. Each parsed item is looked up by server id: an unknown id goes to
	 * createContact, and a known id is updated in place on the existing local id. A null fetch or
	 * an empty parse result returns {0, 0}.
	 */
	public int[] jsonFromServer(String url){
		JSONObject jsonObj = json.getJSONfromURL(url);
		int ret = 0,ret_saltati=0;
		if (jsonObj!=null && !jsonObj.equals("")){
			ArrayList<ENews> alei = recuperaNewsJson(jsonObj.toString());
			if (alei!= null && alei.size()>0){
				for (ENews item: alei){
					long id_news=0;
					boolean updated=false;
					ENews es = mNews.recuperaCodiceServerNews(item.getId_server());
					if (es==null){
						id_news = mNews.createContact(item);
					}
					else{
						id_news = es.getId();
						updated = mNews.updateContact(es.getId(), item);
					}
					// For a matched row id_news already holds its local id, so a nonzero
					// id counts the item as stored whatever updateContact returns.
					if ((id_news !=0) || (updated))
						ret++;
					else
						ret_saltati++;
				}
			}
		}
		return new int[] {ret,ret_saltati};
	}
	
	public int[] deleteNewsFromServer(String url){
		JSONObject jsonObj = json.getJSONfromURL(url);
		int i=0;
		int[] ret = new int[1]; 
		if (jsonObj!=null && !jsonObj.equals("")){
			ArrayList<Integer> codici_server = JsonCodici.jsonCodiciFromServer(jsonObj);
			ArrayList<ENews> codici_app = mNews.recuperaCodiciServerNews();			
			if (codici_server!=null && codici_app!=null && codici_app.size()>0){
				for (ENews item: codici_app){
					// Each local row with a nonzero server id that is missing from the server list
					// is deleted. An empty server list therefore removes every such row. The
					// result is a one-element array holding the number of deletions.
					if (!codici_server.contains(item.getId_server()) && item!=null && item.getId_server()!=0){
						mNews.deleteContact(item.getId());
						i++;
					}
				}
			}
		}
		ret[0] = i;
		return ret;
	}
	
	/**
	 * Each field is read in its own try block, so a missing or malformed field leaves only that
	 * field unset and the item is still added. An unparseable body or an empty "data" array yields
	 * an empty list, never null.
	 */
	public ArrayList<ENews> recuperaNewsJson(String json_str){	
		ArrayList<ENews> alee= new ArrayList<ENews>();
		ENews ee= new ENews();
		JSONArray json_array =null;
		try {
			json_array = new JSONObject(json_str).getJSONArray(OBJECTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		if (json_array!=null && json_array.length()>0){
			
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_item=null;
				ee = new ENews();
				
				try {
					json_item = (JSONObject) json_array.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (json_item!=null){
										
					try {
						ee.setId_server(json_item.getInt(ID));
					} catch (JSONException e) {
						e.printStackTrace();
					}									
					try {
						// data_creazione arrives as a string of seconds and is stored in
						// milliseconds, so "1400000000" becomes 1400000000000. Catching Exception
						// here also covers the NumberFormatException thrown for a non-numeric
						// value.
						ee.setData(Long.parseLong(json_item.getString(DATA))*1000);
					} catch (Exception e) {
						e.printStackTrace();
					}		
					try {
						ee.setTitolo(json_item.getString(TITOLO));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						ee.setTesto(json_item.getString(TESTO));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// getJSONObject throws when immagine is absent or is not an object, so
						// such items keep no image path.
						if (json_item.getJSONObject(IMMAGINE)!=null){
							ee.setImmagine(json_item.getJSONObject(IMMAGINE).getString(PATH));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
																	
					alee.add(ee);
					
				}
			}
			
			return alee;
		}
		return alee;
	}

}
