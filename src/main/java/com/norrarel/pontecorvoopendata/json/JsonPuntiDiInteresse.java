/*
 * Synchronises points of interest and their image galleries between the local store and a server,
 * and uploads new points. On download, jsonFromServer(String) fetches JSON and the
 * jsonFromServer(JSONObject) overload parses it into EPuntoInteresse objects. Each point's server
 * category id is translated to a local one, the point is inserted or updated by server id, and its
 * gallery rows are removed and then rebuilt from the parsed maps. jsonToServer ensures a login,
 * posts the point's fields built by settaPuntoInteresseJson, and then posts each image built by
 * settaImmagineJson against the server id returned. deletePuntiFromServer prunes local points that
 * the server no longer lists.
 */
package com.norrarel.pontecorvoopendata.json;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EGallery;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.model.MGallery;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;
import com.norrarel.pontecorvoopendata.utils.CRegularExpression;
import com.norrarel.pontecorvoopendata.utils.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPuntiDiInteresse {
	
	private static String OBJECT="data"; 
	private static String OBJECTS="data"; 
	private static String PUNTO_INTERESSE="PuntiInteresse"; 
	private static String AREA="area"; 
	private static String RESULT_OK="RESULT_OK"; 
	private static String RESULT_KO="RESULT_KO"; 
	private static String ID="id"; 
	private static String ID_SERVER="id_server"; 
	private static String ID_UTENTE="id_utente"; 
	private static String ID_CATEGORIA="id_categoria"; 
	private static String REMOTO="remoto";
	private static String TITOLO="titolo";
	private static String DESCRIZIONE="descrizione";
	private static String TESTO="testo";
	private static String AUTORE="autore";
	private static String NOME="nome";
	private static String COGNOME="cognome";
	private static String LATITUDINE="latitudine";
	private static String LONGITUDINE="longitudine";
	private static String LINK="link";
	private static String ID_TIPO="id_categoria";
	private static String IMMAGINE_DEFAULT="immagine";
	private static String INFORMAZIONI="informazioni";
	private static String GALLERY_DEFALUT="galleria";
	private static String GALLERY_UTENTI="galleria_utenti";
	private static String PATH="path";
	private static String FILE="file";
	private static String TYPE_PARENT="type_parent";
	private static String ID_PARENT="id_parent";
	
	private static String TYPE_PARENT_PUNTI="punti";
	private static String TYPE_PARENT_GALLERY="punti";

	private static String TITOLO_DEFAULT="default";
	private static String TITOLO_GALLERY="gallery";

	private Context ctx=null;
	private MPuntoInteresse mPuntoInteresse=null;
	private MGallery mGallery=null;
	private MSottoCategoria mCategoria=null;
	
	public JsonPuntiDiInteresse(Context context, MPuntoInteresse mpi, MGallery mGallery, MSottoCategoria mCategoria) {
		this.ctx = context;
		this.mPuntoInteresse = mpi;
		this.mGallery = mGallery;
		this.mCategoria = mCategoria;
	}
	
	/**
	 * Returns {stored, skipped}. Gallery rows are refreshed only for points that were stored,
	 * meaning a nonzero local id or a successful update. Skipped points leave their galleries
	 * untouched.
	 */
	public int[] jsonFromServer(String url){
		JSONObject jsonObj = json.getJSONfromURL(url);
		int ret = 0,ret_saltati=0;
		if (jsonObj!=null && !jsonObj.equals("")){
			ArrayList<EPuntoInteresse> alei = jsonFromServer(jsonObj);
			if (alei!= null && alei.size()>0){
				for (EPuntoInteresse item: alei){
					long id_punto_interesse=0;
					boolean updated=false;
					//aggiorno la categoria
					item.setId_Tipo(mCategoria.recuperaIdCategoria(item.getId_Tipo()));
					EPuntoInteresse epi = mPuntoInteresse.recuperaCodiceServerPuntoInteresse(item.getId_server());
					if (epi==null){
						id_punto_interesse = mPuntoInteresse.createContact(item);
					}
					else{
						id_punto_interesse = epi.getId();
						updated = mPuntoInteresse.updateContact(epi.getId(), item);
					}
					if ((id_punto_interesse !=0) || (updated)){
						//cancello e aggiungo gli eventuali gallery del punto di interesse
						rimuoviGallery(item,id_punto_interesse);
						aggiungiGallery(item,id_punto_interesse);
						ret++;
					}
					else
						ret_saltati++;
				}
			}
		}
		return new int[] {ret,ret_saltati};
	}
	
	/**
	 * Collects the gallery rows stored for this local point under the flag values "1" and "0" and
	 * deletes each row by its own id. The item parameter is not read here.
	 */
	public void rimuoviGallery(EPuntoInteresse item,long id_punto_interesse){
		//rimuovo eventuali gallery di immagini
		ArrayList<EGallery> algd = mGallery.recuperaGalleryPuntoInteresse((int)id_punto_interesse, "1");
		ArrayList<EGallery> algu = mGallery.recuperaGalleryPuntoInteresse((int)id_punto_interesse, "0");
		for (EGallery item1 : algd) {
				mGallery.deleteContact(item1.getId());
		}
		for (EGallery item1 : algu) {
				mGallery.deleteContact(item1.getId());
		}
	}
	
	/**
	 * Creates one EGallery row per map entry, using the server image id as key and the path as
	 * value. Default images are flagged true and user images false, and every row is linked to the
	 * local point id.
	 */
	public void aggiungiGallery(EPuntoInteresse item,long id_punto_interesse){
		for (Map.Entry<Integer, String> item1 : item.getGallery_default().entrySet()) {
			mGallery.createContact(new EGallery(item1.getKey(),(int)id_punto_interesse, item1.getValue(),true));
		}
		for (Map.Entry<Integer, String> item1 : item.getGallery_utenti().entrySet()) {
			mGallery.createContact(new EGallery(item1.getKey(),(int)id_punto_interesse, item1.getValue(),false));
		}
	}
			
	/**
	 * Returns true once the server answers the point upload with an integer, whatever happens to
	 * the image uploads. It returns false when epi is null or the answer is empty or non-numeric.
	 * eu must be non-null, because its credentials and server id are read.
	 */
	public boolean jsonToServer(String url, String url_gallery, EPuntoInteresse epi,EUtente eu,ArrayList<String> ales_immagini, int id_cat){
		boolean ret=false;
		if (epi!=null){
			//verifico il login
			if (!json.verificaLogin(ctx.getResources().getString(R.string.url_verifica_autenticazione))){
				json.login(ctx.getResources().getString(R.string.url_autenticazione), eu.getUser(), eu.getPassword());
			}
			String res = json.getJSONToURLV(url,settaPuntoInteresseJson(epi,ales_immagini,eu.getId_server(),id_cat));
			if (res!=null && !res.equals("") && CRegularExpression.controllaIntero(res)){
				//salvo l'immagine
				int i=0;
				for (String item : ales_immagini) {
					//salvo le immagini del nuovo punto di interesse
					json.getJSONToURLV(url_gallery,settaImmagineJson(item,(i==0) ? TYPE_PARENT_PUNTI : TYPE_PARENT_GALLERY,Integer.valueOf(res),(i==0) ? TITOLO_DEFAULT : TITOLO_GALLERY));
					i++;
				}
				return true;
			}
		}
		return ret;
	}
	
	/**
	 * Returns a one-element array with the number of deletions. Unlike the news and notification
	 * versions, an empty server list deletes nothing, and the candidate test is a nonzero local id
	 * rather than a nonzero server id.
	 */
	public int[] deletePuntiFromServer(String url){
		JSONObject jsonObj = json.getJSONfromURL(url);
		int i=0;
		int[] ret = new int[1]; 
		if (jsonObj!=null && !jsonObj.equals("")){
			ArrayList<Integer> codici_server = JsonCodici.jsonCodiciFromServer(jsonObj);
			ArrayList<EPuntoInteresse> codici_app = mPuntoInteresse.recuperaCodiciServerPuntiInteresse();			
			if (codici_server!=null  && codici_server.size()>0 && codici_app!=null && codici_app.size()>0){
				for (EPuntoInteresse item: codici_app){
					if ((!codici_server.contains(item.getId_server())) && (item!=null) && (item.getId()!=0)){
						mPuntoInteresse.deleteContact(item.getId());
						i++;
					}
				}
			}
		}
		ret[0] = i;
		return ret;
	}
	
	/**
	 * Builds the form fields for a point upload. Each pair is added in its own try block, so a
	 * failing getter drops only its own field.
	 */
	public List<NameValuePair> settaPuntoInteresseJson(EPuntoInteresse ec,ArrayList<String> gallery,int id_ut,int id_cat){		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			nameValuePairs.add(new BasicNameValuePair(ID_UTENTE, String.valueOf(id_ut)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nameValuePairs.add(new BasicNameValuePair(ID_CATEGORIA, String.valueOf(id_cat)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nameValuePairs.add(new BasicNameValuePair(TITOLO, ec.getTitolo()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nameValuePairs.add(new BasicNameValuePair(DESCRIZIONE, ec.getDescrizione()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nameValuePairs.add(new BasicNameValuePair(TESTO, ec.getTesto()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Index 0 is sent as latitude and index 1 as longitude, matching the order in which
			// jsonFromServer stores coordinates. Null coordinates drop both fields.
			nameValuePairs.add(new BasicNameValuePair(LATITUDINE, String.valueOf(ec.getCoordinate()[0])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nameValuePairs.add(new BasicNameValuePair(LONGITUDINE, String.valueOf(ec.getCoordinate()[1])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nameValuePairs.add(new BasicNameValuePair(LINK, ec.getLink()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nameValuePairs.add(new BasicNameValuePair(INFORMAZIONI, ec.getInformazioni()));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return nameValuePairs;
	}
	
	/**
	 * Builds the form fields for one image upload. The title, parent id and parent type are sent
	 * as given.
	 */
	public List<NameValuePair> settaImmagineJson(String immagine,String type_parent,int id_parent,String titolo_immagine){		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			nameValuePairs.add(new BasicNameValuePair(TITOLO, titolo_immagine));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The file field carries whatever Photo.sendBitmap returns for the image path. If that
			// call throws, the upload is still sent with the other three fields.
			nameValuePairs.add(new BasicNameValuePair(FILE, Photo.sendBitmap(immagine)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nameValuePairs.add(new BasicNameValuePair(ID_PARENT, String.valueOf(id_parent)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nameValuePairs.add(new BasicNameValuePair(TYPE_PARENT, type_parent));
		} catch (Exception e) {
			e.printStackTrace();
		}				
		return nameValuePairs;
	}	
	
	@SuppressLint("UseSparseArrays")
	public ArrayList<EPuntoInteresse> jsonFromServer(JSONObject json){	
		ArrayList<EPuntoInteresse> alee= new ArrayList<EPuntoInteresse>();
		EPuntoInteresse ee= new EPuntoInteresse();
		JSONArray json_array =null;
		try {
			json_array = json.getJSONArray(OBJECTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		if (json_array!=null && json_array.length()>0){
			
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_item=null;
				ee = new EPuntoInteresse();
				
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
						ee.setAutore(recuperaAutoreJson(json_item.getJSONObject(AUTORE)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// Both values must parse before anything is set. If either is missing, the
						// point gets no coordinates at all.
						double lat = json_item.getDouble(LATITUDINE);
						double lng = json_item.getDouble(LONGITUDINE);
						ee.setCoordinate(new double[]{lat,lng});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						ee.setLink(json_item.getString(LINK));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						ee.setId_Tipo(json_item.getInt(ID_TIPO));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						if (json_item.getJSONObject(IMMAGINE_DEFAULT)!=null){
							ee.setImmagine_default(json_item.getJSONObject(IMMAGINE_DEFAULT).getString(PATH));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						ee.setInformazioni(json_item.getString(INFORMAZIONI));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// The map is created before the array lookup, so a missing galleria array
						// leaves an empty map rather than null, and aggiungiGallery can still
						// iterate it. If the parse stops partway, the entries already read are
						// kept.
						ee.setGallery_default(new HashMap<Integer, String>());
						JSONArray jsonObGallery = json_item.getJSONArray(GALLERY_DEFALUT);
						for (int j = 0; j < jsonObGallery.length(); j++) {
							// The map is keyed by the image's server id, so two entries with the
							// same id keep only the later path.
							ee.getGallery_default().put(((JSONObject)jsonObGallery.get(j)).getInt(ID), ((JSONObject)jsonObGallery.get(j)).getString(PATH));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						ee.setGallery_utenti(new HashMap<Integer, String>());
						JSONArray jsonObGallery = json_item.getJSONArray(GALLERY_UTENTI);
						for (int j = 0; j < jsonObGallery.length(); j++) {
							ee.getGallery_utenti().put(((JSONObject)jsonObGallery.get(j)).getInt(ID), ((JSONObject)jsonObGallery.get(j)).getString(PATH));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ee.setRemoto(true);										
					alee.add(ee);
					
				}
			}
			
			return alee;
		}
		return alee;
	}
	
	/**
	 * Joins nome and cognome with a space, so {"nome":"X","cognome":"Y"} gives "X Y". A missing
	 * cognome leaves "X " with a trailing space, and a missing nome gives just "Y". If both are
	 * missing, the result is "".
	 */
	public String recuperaAutoreJson(JSONObject json){	
		String ret="";	
		try {
			ret+=(json.getString(NOME)+" ");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		try {
			ret+=(json.getString(COGNOME));
		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return ret;
	}

}
