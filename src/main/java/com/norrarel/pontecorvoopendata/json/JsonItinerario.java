/*
 * Syncs itineraries and their point-of-interest links from the server into local storage.
 * jsonFromServer(String) downloads the list, and jsonFromServer(JSONObject) parses it while
 * turning each point's server id into a local id through mPuntoInteresse. Each itinerary is then
 * created or updated by server id, and its links are rebuilt. deleteItinerariFromServer removes
 * local itineraries whose server id the server no longer lists. Points must already be stored
 * locally for their links to be kept, because unknown point ids are dropped during parsing.
 */
package com.norrarel.pontecorvoopendata.json;

import android.content.Context;

import com.norrarel.pontecorvoopendata.entity.EItinerario;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MItinerario;
import com.norrarel.pontecorvoopendata.model.MItinerarioPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonItinerario {
	
	
	//variabili JSON
	private static String OBJECT = "data";
	private static String OBJECTS = "data";
	private static String PUNTO_INTERESSE = "PuntiInteresse";
	private static String AREA = "area";
	private static String RESULT_OK = "RESULT_OK";
	private static String RESULT_KO = "RESULT_KO";
	private static String ID = "id";
	private static String ID_SERVER = "id_server";
	private static String ID_PUNTO = "id_punto";
	private static String REMOTO = "remoto";
	private static String TITOLO = "titolo";
	private static String DESCRIZIONE = "descrizione";
	private static String TESTO = "testo";
	private static String IMMAGINE = "immagine";
	private static String PATH = "path";
	/**
	 * Key of each itinerary's array of point objects, each carrying the point's server id under
	 * id_punto.
	 */
	private static String PUNTI_INTERESSE = "punti";
	private Context ctx;
	
	private MItinerario mItinerario;
	private MItinerarioPuntoInteresse mItinerarioPuntoInteresse;
	private MPuntoInteresse mPuntoInteresse;
	
	
	public JsonItinerario(Context ctx, MItinerario mi, MItinerarioPuntoInteresse mpi, MPuntoInteresse mpi_){
		this.ctx = ctx;
		this.mItinerario = mi;
		this.mItinerarioPuntoInteresse = mpi;
		this.mPuntoInteresse = mpi_;
	}
	
	/**
	 * Returns {synced, skipped}. An existing itinerary takes its local id, so it goes through the
	 * link rebuild whenever that id is non-zero, whatever updateContact returns. A create that
	 * returns 0 is counted as skipped.
	 */
	public int[] jsonFromServer(String url){
		int ret = 0;
		int ret_saltati = 0;
		boolean updated = false;
		JSONObject jsonObj = json.getJSONfromURL(url);
		if(jsonObj!=null && !jsonObj.equals("")){
			ArrayList<EItinerario> alei = jsonFromServer(jsonObj);
			if(alei!=null && alei.size()>0){
				for(EItinerario item : alei){
					
					long id_itinerario;
					// Reset for each item so one update's result doesn't carry into the next.
					updated = false;
					
					EItinerario ei = mItinerario.recuperaCodiceServerItinerario(item.getId_server());
					
					if(ei==null){
						id_itinerario = mItinerario.createContact(item);
					}else{
						id_itinerario = ei.getId();
						updated = mItinerario.updateContact(ei.getId(), item);
					}
					
					if(id_itinerario!=0 || updated){
						
						// Links are cleared before being re-added, so a repeated sync replaces the
						// set instead of duplicating it; an itinerary with no points ends up with
						// no links.
						eliminaPuntiInteresse(item,id_itinerario);
						
						aggiungiPuntiInteresse(item,id_itinerario);
						
						ret++;
					}else{
						ret_saltati++;
						
					}
				}
			}
		}
		return new int[]{ret,ret_saltati};
	}
	
	/**
	 * Deletes every point link of the itinerary.
	 */
	public void eliminaPuntiInteresse(EItinerario item, long id_itinerario){
		mItinerarioPuntoInteresse.deleteContactsItinerario(id_itinerario);
	}
	
	/**
	 * Creates one link per local point id, in list order. For parsed items the list is never null,
	 * because jsonFromServer sets it before reading the array.
	 */
	public void aggiungiPuntiInteresse(EItinerario item, long id_itinerario){
		for(Integer item1 : item.getPunti_interesse()){
			mItinerarioPuntoInteresse.createContact(id_itinerario, item1);
		}
	}
	
	/**
	 * Deletes local itineraries missing from the server list, by their local id. Entries with
	 * id_server 0 are kept.
	 */
	public int[] deleteItinerariFromServer(String url){
		JSONObject jsonObj = json.getJSONfromURL(url);
		int i =0 ;
		int[] ret = new int[1];
		if(jsonObj!=null && !jsonObj.equals("")){
			ArrayList<Integer> codici_server = JsonCodici.jsonCodiciFromServer(jsonObj);
			ArrayList<Integer> codici_app = new ArrayList<Integer>();
			for(EItinerario item : mItinerario.recuperaCodiciServerItinerari())
				codici_app.add(item.getId_server());
			// An empty server list, or no local itineraries, deletes nothing.
			if(codici_server !=null && codici_server.size()>0 && codici_app!=null && codici_app.size()>0){
				for(Integer item : codici_app ){
					if(!codici_server.contains(item)){
						EItinerario ec = mItinerario.recuperaCodiceServerItinerario(item);
						if(ec != null && ec.getId_server()!=0){
							mItinerario.deleteContact(ec.getId());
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
 * Parses the "data" array into EItinerario items marked remote. Each field is read in its own try,
 * so a missing one keeps its default, and a missing array gives an empty list.
 */
public ArrayList<EItinerario> jsonFromServer(JSONObject json){
		
		ArrayList<EItinerario> alee = new ArrayList<EItinerario>();
		
		EItinerario ee = new EItinerario();
		JSONArray json_array = null;
		try {
			json_array = json.getJSONArray(OBJECTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(json_array!=null && json_array.length()>0){
			
			for(int i=0; i<json_array.length(); i++){
				JSONObject json_item = null;
				ee = new EItinerario();
				
				try {
	
					json_item = (JSONObject) json_array.get(i);					
					
										
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(json_item!=null){
					
					try {
						ee.setId_server(json_item.getInt(ID));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						ee.setTitolo(json_item.getString(TITOLO));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						ee.setDescrizione(json_item.getString(DESCRIZIONE));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						ee.setTesto(json_item.getString(TESTO));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						// The default image is the path inside the nested immagine object; a
						// missing object or path leaves it unset.
						ee.setImmagine_default(json_item.getJSONObject(IMMAGINE).getString(PATH));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					try {
						// The list is attached before the array is read, so a missing punti key
						// still leaves an empty list for aggiungiPuntiInteresse.
						ArrayList<Integer> punti_interesse = new ArrayList<Integer>();
						ee.setPunti_interesse(punti_interesse);
						JSONArray jsonPunti = json_item.getJSONArray(PUNTI_INTERESSE);
						for (int j = 0; j < jsonPunti.length(); j++) {
							
							// Each point's server id is mapped to its local id, and points not
							// stored locally are dropped. Example: ids 5 and 9, with only 5 stored
							// as local id 12, give [12]. A JSONException midway keeps the points
							// already added.
							EPuntoInteresse epi = mPuntoInteresse.recuperaCodiceServerPuntoInteresse(jsonPunti.getJSONObject(j).getInt(ID_PUNTO));
	
							if(epi!=null)ee.getPunti_interesse().add(epi.getId());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					ee.setRemoto(true);
					alee.add(ee);
				}
			}
			
			return alee;
			
		}else{
			return alee;
		}
		
	}

}
