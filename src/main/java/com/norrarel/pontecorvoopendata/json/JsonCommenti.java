/*
 * Synchronises comments between a remote server and local storage, for either points of interest
 * or reports. Which of the two model objects is non-null picks the target. Downloads go through
 * json.getJSONfromURL and recuperaCommentoJson, which turns the "data" array into ECommento
 * objects; each object is then created or updated locally by its server id. Uploads log in when
 * needed and post the form pairs built by settaCommentoJson. deleteCommentiFromServer removes
 * local comments whose server id no longer appears in the server's id list.
 */
package com.norrarel.pontecorvoopendata.json;

import android.content.Context;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECommento;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.ESegnalazione;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.model.MCommento;
import com.norrarel.pontecorvoopendata.model.MCommentoSegnalazione;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MSegnalazione;
import com.norrarel.pontecorvoopendata.utils.CRegularExpression;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCommenti {
	
	/**
	 * Values sent as type_item by settaCommentoJson: TIPO_PI when mCommento is set, TIPO_SN
	 * otherwise.
	 */
	public static String TIPO_PI = "punti";
	public static String TIPO_SN = "segnalazioni";
	public static String CONTROLLER_1 = "commenti";
	public static String ACTION_1 = "insert";
	public static String VIEW_1 = "android";
	public static String CONTROLLER = "controller";
	public static String ACTION = "action";
	public static String VIEW = "view";
	public static String TYPE_ITEM = "type_item";
	
	//variabili JSON
	private static String OBJECT = "data";
	/**
	 * Key of the comment array that recuperaCommentoJson reads.
	 */
	private static String OBJECTS = "data";
	private static String COMMENTI = "Commenti";
	private static String AREA = "area";
	private static String RESULT_OK = "RESULT_OK";
	private static String RESULT_KO = "RESULT_KO";
	/**
	 * In downloaded items, "id" carries the comment's server id and "id_item" the parent's server
	 * id; on upload, id_item carries the id_pis argument instead.
	 */
	private static String ID = "id";
	private static String ID_SERVER = "id_server";
	private static String ID_ELEMENTO = "id_elemento";
	private static String ID_ITEM = "id_item";
	private static String ID_UTENTE = "id_utente";
	private static String TIPO = "tipo";
	private static String TITOLO = "titolo";
	private static String TESTO = "testo";
	/**
	 * Creation time key; downloaded values are multiplied by 1000 before being stored, while
	 * uploads send the stored value as it is.
	 */
	private static String TIMESTAMP = "data_creazione";
	private static String AUTORE = "autore";
	private static String NOME = "nome";
	private static String COGNOME = "cognome";
	private static String VOTO = "voto";
	/**
	 * Query parameters appended by jsonFromServerV1 to page through one parent's comments.
	 */
	private static String SQL_ID = "sql_id";
	private static String SQL_LIMIT_FROM = "sql_limit_from";
	private static String SQL_LIMIT = "sql_limit";
	private static String SQL_TYPE = "sql_type";
	private Context ctx;
	
	/**
	 * Each method uses mCommento when it is set and otherwise mCommentoSegnalazione, so at least
	 * one must be given. The choice also decides which parent table is searched and which
	 * type_item is sent.
	 */
	private MCommento mCommento;
	private MCommentoSegnalazione mCommentoSegnalazione;
	private String tipo;
	
	
	public JsonCommenti(Context ctx,String tipo, MCommento mc, MCommentoSegnalazione mcs){
		this.ctx = ctx;
		this.tipo = tipo;
		this.mCommento = mc;
		this.mCommentoSegnalazione = mcs;
	}
	
	/**
	 * Downloads comments and upserts each one by server id. A local record found through id_server
	 * is updated under its local id; otherwise a new record is created. The pages look comments up
	 * by their parent's local id, so the server's id_item is turned into it (0 when the parent
	 * isn't stored). Returns {stored, skipped}; every parsed comment is stored.
	 */
	public int[] jsonFromServer(String url){
		int ret = 0;
		int ret_saltati = 0;
		JSONObject jsonObj = json.getJSONfromURL(url);
		if(jsonObj!=null && !jsonObj.equals("")){
			ArrayList<ECommento> alei = recuperaCommentoJson(jsonObj.toString());
			if(alei!=null && alei.size()>0){
				MPuntoInteresse mPuntoInteresse = new MPuntoInteresse(ctx);
				MSegnalazione mSegnalazione = new MSegnalazione(ctx);
				for(ECommento item : alei){
					if(mCommento != null){
						EPuntoInteresse epi = mPuntoInteresse.recuperaCodiceServerPuntoInteresse(item.getIdPuntoInteresse());
						item.setIdPuntoInteresse(epi != null ? epi.getId() : 0);
					}else{
						ESegnalazione es = mSegnalazione.recuperaCodiceServerSegnalazione(item.getIdPuntoInteresse());
						item.setIdPuntoInteresse(es != null ? es.getId() : 0);
					}
					// Looking up by server id decides between create and update, so downloading
					// the same comment again replaces it instead of adding a duplicate.
					ECommento ec;
					if(mCommento != null)
						ec = mCommento.recuperaCodiceServerCommento(item.getId_server());
					else
						ec = mCommentoSegnalazione.recuperaCodiceServerCommentoSegnalazione(item.getId_server());
					if(ec==null){
						if(mCommento != null)
							mCommento.createContact(item);
						else
							mCommentoSegnalazione.createContact(item);
					}else{
						if(mCommento != null)
							mCommento.updateContact(ec.getId(), item);
						else
							mCommentoSegnalazione.updateContact(ec.getId(), item);
					}
					ret++;
				}
				// Both lookup models are created just for this loop and closed once it finishes.
				mPuntoInteresse.close();
				mSegnalazione.close();
			}
		}
		return new int[]{ret,ret_saltati};
	}
	
	
	/**
	 * Downloads one page of up to 20 comments for a single parent and upserts them by server id.
	 * The request uses the server id id_pis, but each comment is stored under the local parent id
	 * id_pi. Returns the parsed list with parent ids set to id_pi, or an empty list when nothing
	 * came back; start is the row offset, so pages follow at 0, 20, 40.
	 */
	public ArrayList<ECommento> jsonFromServerV1(String url, String type_parent, int id_pi, int id_pis, int start){
		
		ArrayList<ECommento> alei = new ArrayList<ECommento>();
		// Example: url "x?a=1", id_pis 7, type_parent "punti" and start 40 give
		// "x?a=1&sql_id=7&sql_type=punti&sql_limit=20&sql_limit_from=40". Only "&" is added, so
		// url must already hold a query string.
		String s = url+"&"+SQL_ID+"="+id_pis+"&"+SQL_TYPE+"="+type_parent+"&"+SQL_LIMIT+"="+"20"+"&"+SQL_LIMIT_FROM+"="+start;
		JSONObject jsonObj = json.getJSONfromURL(s);
		System.out.println(s);
		if(jsonObj!=null && !jsonObj.equals("")){
			alei = recuperaCommentoJson(jsonObj.toString());
			if(alei!=null && alei.size()>0){
				for(ECommento item : alei){
					ECommento ec;
					if(mCommento != null)
						ec = mCommento.recuperaCodiceServerCommento(item.getId_server());
					else
						ec = mCommentoSegnalazione.recuperaCodiceServerCommentoSegnalazione(item.getId_server());
					if(ec==null){
						// Unlike jsonFromServer, the parent id here is set from id_pi instead of
						// being looked up from id_item.
						item.setIdPuntoInteresse(id_pi);
						if(mCommento != null)
							mCommento.createContact(item);
						else
							mCommentoSegnalazione.createContact(item);
					}else{
						item.setIdPuntoInteresse(id_pi);
						if(mCommento != null)
							mCommento.updateContact(ec.getId(), item);
						else
							mCommentoSegnalazione.updateContact(ec.getId(), item);
					}
				}
			}
		}
		return alei;
	}
	
	/**
	 * Uploads one comment and returns true only when the reply is non-empty and passes
	 * CRegularExpression.controllaIntero. A null ec returns false with no request. eu must be
	 * non-null: its server id becomes id_utente, and its user and password are used to log in.
	 */
	public boolean jsonToServer(String url, ECommento ec, int id_pis, EUtente eu){
		boolean ret= false;
		
		if(ec!=null){
			 // Logs in with eu's credentials only when the verification call reports no login, and
			 // does so before the post.
			 if(!json.verificaLogin(ctx.getResources().getString(R.string.url_verifica_autenticazione)))
				json.login(ctx.getResources().getString(R.string.url_autenticazione),eu.getUser(),eu.getPassword());
			// The pairs are built twice, once for the printed log and once for the request.
			System.out.println(settaCommentoJson(ec,id_pis,eu.getId_server()).toString());
			String res = json.getJSONToURLV(url, settaCommentoJson(ec,id_pis,eu.getId_server()));
			 
			if(res!=null && !res.equals("") && CRegularExpression.controllaIntero(res)){
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Returns a one-element array holding the number of local comments deleted because their
	 * server id is missing from the id list at url. Example: server ids [1, 2] and local server
	 * ids [1, 3] delete the comment with server id 3 and return {1}.
	 */
	public int[] deleteCommentiFromServer(String url){
		JSONObject jsonObj = json.getJSONfromURL(url);
		int i =0 ;
		int[] ret = new int[1];
		if(jsonObj!=null && !jsonObj.equals("")){
			ArrayList<Integer> codici_server = JsonCodici.jsonCodiciFromServer(jsonObj);
			ArrayList<Integer> codici_app = new ArrayList<Integer>();
			ArrayList<ECommento> alec;
			if(mCommento != null)
				alec = mCommento.recuperaCodiciServerCommenti();
			else
				alec = mCommentoSegnalazione.recuperaCodiciServerCommentiSegnalazioni();
			for(ECommento item : alec)
				codici_app.add(item.getId_server());
			
			// An empty server list, or no local comments, deletes nothing, so an empty reply
			// leaves the local table as it is.
			if(codici_server !=null && codici_server.size()>0 && codici_app!=null && codici_app.size()>0){
				for(Integer item : codici_app ){
					if(!codici_server.contains(item)){
						ECommento ec;
						if(mCommento != null)
							ec = mCommento.recuperaCodiceServerCommento(item);
						else
							ec = mCommentoSegnalazione.recuperaCodiceServerCommentoSegnalazione(item);
						// Deletion goes by local id, and a row whose server id is 0 is not deleted
						// here.
						if(ec != null && ec.getId_server()!=0){
							if(mCommento != null)
								mCommento.deleteContact(ec.getId());
							else
								mCommentoSegnalazione.deleteContact(ec.getId());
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
	 * Builds the upload pairs in this order: type_item, id_item (id_pis), id_utente (id_ut),
	 * titolo, testo, data_creazione and voto. Each pair is added in its own try, so a failure
	 * drops only that pair; a null ec still yields the first three pairs.
	 */
	public List<NameValuePair> settaCommentoJson(ECommento ec, int id_pis, int id_ut){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try{
        	nameValuePairs.add(new BasicNameValuePair(TYPE_ITEM,((mCommento!=null)?TIPO_PI:TIPO_SN)));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
		
        try{
        	nameValuePairs.add(new BasicNameValuePair(ID_ITEM,String.valueOf(id_pis)));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        try{
        	nameValuePairs.add(new BasicNameValuePair(ID_UTENTE,String.valueOf(id_ut)));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        try{
        	nameValuePairs.add(new BasicNameValuePair(TITOLO,ec.getTitolo()));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        try{
        	nameValuePairs.add(new BasicNameValuePair(TESTO,ec.getTesto()));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        try{
        	nameValuePairs.add(new BasicNameValuePair(TIMESTAMP,String.valueOf(ec.getTimestamp())));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        try{
        	nameValuePairs.add(new BasicNameValuePair(VOTO,String.valueOf(ec.getVoto())));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        
		return nameValuePairs;
	}
	
	
/**
 * Parses a JSON text whose "data" array holds comment objects into ECommento items marked remote.
 * Each field is read in its own try, so a missing or mistyped field keeps the entity's default
 * while the rest are still filled. Invalid JSON or a missing array gives an empty list, never
 * null.
 */
public ArrayList<ECommento> recuperaCommentoJson(String json_str){
		
		ArrayList<ECommento> alee = new ArrayList<ECommento>();
		
		ECommento ee = new ECommento();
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
				// A fresh entity for each element, so list entries don't share one object.
				ee = new ECommento();
				
				try {
					json_item = (JSONObject) json_array.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(json_item!=null){
					
					
					try {
						// The item's "id" becomes id_server, not the local id.
						ee.setId_server(json_item.getInt(ID));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						// Holds the parent's server id at this point; both callers in this class
						// replace it with a local id before storing.
						ee.setIdPuntoInteresse(json_item.getInt(ID_ITEM));
					} catch (JSONException e) {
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
						// Seconds to milliseconds: 12 becomes 12000.
						ee.setTimestamp(json_item.getLong(TIMESTAMP)*1000);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					try {
						// A missing autore object leaves the author unset.
						ee.setAutore(recuperaAutoreJson(json_item.getJSONObject(AUTORE)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					try {
						// voto is read as a string and parsed, so "4.5" gives 4.5f. A non-numeric
						// value throws NumberFormatException, which the broad catch absorbs,
						// leaving the default.
						ee.setVoto(Float.valueOf(json_item.getString(VOTO)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					ee.setRemoto(true);
					alee.add(ee);
				}
			}
		}
		return alee;
	}
	
	/**
	 * Joins nome and cognome with one space: {"nome":"A","cognome":"B"} gives "A B". A missing
	 * nome gives just the surname, a missing cognome leaves the name with a trailing space, and
	 * both missing give an empty string.
	 */
	public String recuperaAutoreJson(JSONObject json){
		
		String ret = "";
		
		try {
			ret = ret + json.getString(NOME)+" ";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			ret = ret + json.getString(COGNOME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
