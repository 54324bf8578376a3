/*
 * Sends one report, with the user and a file URL, to the server in the background, then calls
 * json.logout whatever the outcome. On success it closes InviaSegnalazioneActivity and shows a
 * confirmation toast; on failure it shows an error toast. A blocking progress dialog covers the
 * whole send.
 */
package com.norrarel.pontecorvoopendata.asynktask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.norrarel.pontecorvoopendata.InviaSegnalazioneActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ESegnalazione;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.json.JsonSegnalazione;
import com.norrarel.pontecorvoopendata.json.json;

public class AsynkTaskSegnalazione extends AsyncTask<String, Void, Void> {
	
	private Handler progressBarHandler = new Handler();
	ProgressDialog dialog;
	/**
	 * Set on the background thread and read in the posted Runnable after doInBackground has
	 * finished.
	 */
	private boolean ret;
	private Context ctx;
	private ESegnalazione es;
	private EUtente eu;
	private JsonSegnalazione jsSegnalazione;
	private String url;
	private String url_file;
	
	public AsynkTaskSegnalazione(Context ctx, ESegnalazione es, EUtente eu, JsonSegnalazione jsSegnalazione, String url, String url_file)
	{
		this.ctx=ctx;
		this.es=es;
		this.eu=eu;
		this.jsSegnalazione=jsSegnalazione;
		this.url=url;
		this.url_file=url_file;
		
	}
	@Override
	protected void onPreExecute()
	{		
		dialog = new ProgressDialog(this.ctx);
        dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(String ... params) {
		ret=jsSegnalazione.jsonToServer(url,url_file,es, eu);
		// Runs after every send, successful or not.
		json.logout();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		progressBarHandler.post(new Runnable() {
	  		public void run() {
	  			// The result is handled only while the dialog is showing. If the dialog is already
	  			// gone, neither toast appears and the activity stays open.
	  			if(dialog.isShowing())
	            {
	  				if(ret) 
	          		{
	  					// The activity is closed before the toast, and the toast uses ctx, the
	  					// same activity that was just closed.
	  					if(ctx instanceof InviaSegnalazioneActivity)
	  						((InviaSegnalazioneActivity)ctx).eliminaActivity();
	  					Toast.makeText(ctx, R.string.segnalazione_inviata, Toast.LENGTH_SHORT).show();
	          		}
					else
	          			Toast.makeText(ctx, R.string.errore_inserimento, Toast.LENGTH_SHORT).show();
	                dialog.dismiss();
	            }
	  		}
	  	});

		super.onPostExecute(result);
	}
	
}
