/*
 * Sends one comment to the server on a background thread while a progress dialog that cannot be
 * cancelled blocks the screen, then reports the outcome. The constructor stores everything the
 * request needs. onPreExecute shows the dialog, and doInBackground passes the stored data to
 * JsonCommenti.jsonToServer and keeps the boolean it returns in ret. onPostExecute posts a
 * runnable that reads ret, refreshes a details screen on success, shows a toast and dismisses the
 * dialog.
 */
package com.norrarel.pontecorvoopendata.asynktask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.norrarel.pontecorvoopendata.DettagliPuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.DettagliSegnalazioneActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECommento;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.json.JsonCommenti;
import com.norrarel.pontecorvoopendata.json.json;

public class AsynkTaskCommento extends AsyncTask<String, Void, Void> {
	
	/******* VARIABILI **********/
	ProgressDialog dialog;
	/**
	 * The handler is created along with the task, so it posts to the Looper of the thread that
	 * builds the task. Build the task on the UI thread so that the posted runnable can touch the
	 * dialog and the activity.
	 */
	private Handler progressBarHandler = new Handler();
	private Context ctx;
	private JsonCommenti jsCommenti;
	private String url;
	private ECommento ec;
	private int id_pis;
	private EUtente eu;
	/**
	 * Written in doInBackground and read only by the posted runnable; false leads to the error
	 * toast.
	 */
	private boolean ret;
	
	/***** COSTRUTTORE ********/
	public AsynkTaskCommento(Context ctx, ECommento ec, EUtente eu, JsonCommenti jsCommenti, String url, int id_pis) {
		super();
		this.ctx = ctx;
		this.ec = ec;
		this.jsCommenti = jsCommenti;
		this.url = url;
		this.id_pis = id_pis;
		this.eu = eu;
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
		ret = jsCommenti.jsonToServer(url, ec, id_pis, eu);
		// Runs on the same background thread after the upload, whether or not jsonToServer
		// succeeded.
		json.logout();
		return null;
	}
	
	/******** POST-ESECUZIONE *************/
	@Override
    protected void onPostExecute(Void result) {
        progressBarHandler.post(new Runnable() {
            public void run() {
                // The outcome, the refresh and the dismissal all happen only while the dialog is
                // still showing; if it was closed some other way, nothing is reported.
                if(dialog.isShowing()){
                	// Only the two details screens get aggiornaElementi; any other context gets
                	// only the toast.
                	if(ret){
                		/************* AGGIORNA ELEMENTI **************/
                		if(ctx instanceof DettagliPuntiDiInteresseActivity){
                			((DettagliPuntiDiInteresseActivity) ctx).aggiornaElementi();
                		}else if(ctx instanceof DettagliSegnalazioneActivity){
                			((DettagliSegnalazioneActivity) ctx).aggiornaElementi();
                		}
                		/************* MESSAGGIO INSERITO **************/
                		Toast.makeText(ctx, R.string.commento_inserito, Toast.LENGTH_SHORT).show();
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
