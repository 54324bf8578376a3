/*
 * Creates a point of interest on the server, together with its images, on a background thread
 * behind a progress dialog that cannot be cancelled. The constructor keeps the entity, the user,
 * two endpoints (one for the record and one for the gallery), the list of image strings and a
 * category id. doInBackground hands all of them to JsonPuntiDiInteresse.jsonToServer and stores
 * its boolean in ret. onPostExecute posts a runnable that, on success, closes the creation screen
 * when the context is a CreaPuntoInteresseActivity, and in every case shows a toast.
 */
package com.norrarel.pontecorvoopendata.asynktask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.norrarel.pontecorvoopendata.CreaPuntoInteresseActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.json.JsonPuntiDiInteresse;
import com.norrarel.pontecorvoopendata.json.json;

import java.util.ArrayList;

public class AsynkTaskPuntiInteresse extends AsyncTask<String, Void, Void> {
	
	/******* VARIABILI **********/
	ProgressDialog dialog;
	/**
	 * Bound to the Looper of the thread that constructs the task, so build the task on the UI
	 * thread for the closing runnable to work with the dialog and the activity.
	 */
	private Handler progressBarHandler = new Handler();
	private Context ctx;
	private JsonPuntiDiInteresse jsPuntiInteresse;
	private String url;
	private String url_gallery;
	private EPuntoInteresse epi;
	private EUtente eu;
	private boolean ret;
	/**
	 * Passed unchanged to jsonToServer together with url_gallery; this task neither reads nor
	 * changes the list.
	 */
	private ArrayList<String> ales_immagini;
	private int id_cat;
	
	/***** COSTRUTTORE ********/
	public AsynkTaskPuntiInteresse(Context ctx, EPuntoInteresse epi, EUtente eu, JsonPuntiDiInteresse jsPuntiInteresse, String url, String url_gallery, 
									ArrayList<String> ales_immagini, int id_cat) {
		super();
		this.ctx = ctx;
		this.epi = epi;
		this.eu = eu;
		this.jsPuntiInteresse = jsPuntiInteresse;
		this.url = url;
		this.url_gallery = url_gallery;
		this.ales_immagini = ales_immagini;
		this.id_cat = id_cat;
	}
	
	/******** PRE-ESECUZIONE *************/
	@Override
    protected void onPreExecute() {
		/**** VISUALIZZA DIALOG ********/
        dialog = new ProgressDialog(ctx);
        dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        super.onPreExecute();
    }

	/******** ESECUZIONE *************/
	@Override
	protected Void doInBackground(String... params) {
		/******** INVIO JSON *********/
		ret = jsPuntiInteresse.jsonToServer(url, url_gallery, epi, eu, ales_immagini, id_cat);
		// Called on the background thread after the upload, whatever ret turned out to be.
		json.logout();
		return null;
	}
	
	/******** POST-ESECUZIONE *************/
	@Override
    protected void onPostExecute(Void result) {
        progressBarHandler.post(new Runnable() {
            public void run() {
                // The result is handled only while the dialog is still showing; otherwise there is
                // no toast, no closing and no dismiss.
                if(dialog.isShowing()){
                	// On success the creation activity is told to close first, and the toast still
                	// uses ctx afterwards; on failure the screen stays open and only the error
                	// toast appears.
                	if(ret){
                		/********* ELIMINA LA VECCHIA ACTIVITY ***********/
                		if(ctx instanceof CreaPuntoInteresseActivity){
                			((CreaPuntoInteresseActivity) ctx).eliminaActivity();
                		}
                		/************* MESSAGGIO INSERITO **************/
                		Toast.makeText(ctx, R.string.punto_interesse_inserito, Toast.LENGTH_SHORT).show();
                	}else{
                		/************* ERRORE DI INSERIMENTO **************/
                		Toast.makeText(ctx, R.string.errore_inserimento, Toast.LENGTH_SHORT).show();
                	}
                    dialog.dismiss();
                }
            }
        });
        super.onPostExecute(result);
    }
}
