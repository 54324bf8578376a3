/*
 * Uploads one gallery image record to the server on a background thread, with a progress dialog
 * that cannot be cancelled shown meanwhile. The constructor stores the request data, and
 * doInBackground passes it to JsonGallery.jsonToServer and keeps the boolean result in ret.
 * onPostExecute posts a runnable that shows a success or error toast and dismisses the dialog;
 * unlike the comment task, it refreshes no screen.
 */
package com.norrarel.pontecorvoopendata.asynktask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EGallery;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.json.JsonGallery;
import com.norrarel.pontecorvoopendata.json.json;

public class AsynkTaskGallery extends AsyncTask<String, Void, Void> {
	
	/******* VARIABILI **********/
	ProgressDialog dialog;
	/**
	 * Bound to the Looper of the thread that constructs the task, which is where the closing
	 * runnable later runs.
	 */
	private Handler progressBarHandler = new Handler();
	private Context ctx;
	private JsonGallery jsGallery;
	private String url;
	private EGallery eg;
	private EUtente eu;
	private int id_pis;
	private boolean ret;
	
	/***** COSTRUTTORE ********/
	public AsynkTaskGallery(Context ctx, EGallery eg, EUtente eu, JsonGallery jsGallery, String url, int id_pis) {
		super();
		this.ctx = ctx;
		this.eg = eg;
		this.eu = eu;
		this.jsGallery = jsGallery;
		this.url = url;
		this.id_pis = id_pis;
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
		ret = jsGallery.jsonToServer(url, eg, eu, id_pis);
		// Called on the background thread once jsonToServer has returned, whatever its outcome.
		json.logout();
		return null;
	}
	
	/******** POST-ESECUZIONE *************/
	@Override
    protected void onPostExecute(Void result) {
        progressBarHandler.post(new Runnable() {
            public void run() {
                // If the dialog is no longer showing, the result is dropped: there is no toast and
                // no dismiss.
                if(dialog.isShowing()){
                	if(ret){
                		/************* MESSAGGIO INSERITO **************/
                		Toast.makeText(ctx, R.string.immagine_inserita, Toast.LENGTH_SHORT).show();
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
