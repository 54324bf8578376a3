/*
 * Loads one page of comments, starting at offset start, for either a point of interest or a
 * report. It tries the local model first and asks the server through JsonCommenti only when the
 * local query returns nothing. The model passed in picks the kind of comment, and mCommento wins
 * if both are set. A modal progress dialog opens in onPreExecute and closes in onPostExecute after
 * the list goes to the calling activity. The list alec is filled on the background thread and read
 * later on the UI thread.
 */
package com.norrarel.pontecorvoopendata.asynktask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.norrarel.pontecorvoopendata.DettagliPuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.DettagliSegnalazioneActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECommento;
import com.norrarel.pontecorvoopendata.json.JsonCommenti;
import com.norrarel.pontecorvoopendata.model.MCommento;
import com.norrarel.pontecorvoopendata.model.MCommentoSegnalazione;

import java.util.ArrayList;

//carica la pagina successiva dei commenti, dal database locale o dal server
public class AsynkTaskScrollCommento extends AsyncTask<String, Void, Void> {
	
	/**
	 * Type strings sent to the server along with the ids. They tell jsonFromServerV1 which kind of
	 * comments to return.
	 */
	private static String SQL_TYPE_SEGNALAZIONI="segnalazioni";
	private static String SQL_TYPE_PUNTI="punti";
	/**
	 * Posts the final UI work from onPostExecute as a Runnable, so it runs after the current
	 * message finishes.
	 */
	private Handler progressBarHandler = new Handler();
	ProgressDialog dialog;
	private Context ctx;
	private JsonCommenti jsCommenti;
	private String url;
	private int id_pi;
	private int id_pis;
	private int start;
	private MCommento mCommento;
	private MCommentoSegnalazione mCommentoSegnalazione;
	/**
	 * Stays null if neither model is given. Otherwise it holds whatever the local query or the
	 * server returned.
	 */
	private ArrayList<ECommento> alec;

	/**
	 * Pass exactly one of mCommento and mCommentoSegnalazione. A non-zero id_pis allows the server
	 * fallback, and start is the paging offset passed to both sources.
	 */
	public AsynkTaskScrollCommento(Context ctx, JsonCommenti jsCommenti,MCommento mCommento, MCommentoSegnalazione mCommentoSegnalazione, String url, int id_pi, int id_pis, int start)
	{
		this.ctx=ctx;
		this.jsCommenti=jsCommenti;
		this.mCommento=mCommento;
		this.mCommentoSegnalazione=mCommentoSegnalazione;
		this.url=url;
		this.id_pi=id_pi;
		this.id_pis=id_pis;
		this.start=start;
		
	}
	@Override
	protected void onPreExecute()
	{		
		dialog = new ProgressDialog(this.ctx);
        dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
        dialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(String ... params) {
		// The report branch also uses id_pi as the report's id.
		if(mCommento!=null)
			alec=mCommento.recuperaCommentiPuntoInteressePaginati(id_pi,start);
		else if(mCommentoSegnalazione!=null)
			alec=mCommentoSegnalazione.recuperaCommentiSegnalazionePaginati(id_pi,start);
		// The server is asked only when the local page is null or empty and id_pis is non-zero.
		// For example, an empty local page with id_pis 0 ends with an empty or null list and no
		// network call.
		if((alec==null || alec.size()==0) && id_pis!=0)
		{
			if(mCommento!=null)
				alec=jsCommenti.jsonFromServerV1(url,SQL_TYPE_PUNTI, id_pi, id_pis,start);
			else if(mCommentoSegnalazione!=null)
				alec=jsCommenti.jsonFromServerV1(url,SQL_TYPE_SEGNALAZIONI, id_pi, id_pis,start);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		progressBarHandler.post(new Runnable() {
	  		public void run() {
	  			// The activity is updated only when at least one comment came back. The dialog
	  			// below is dismissed either way.
	  			if(alec!=null && alec.size()>0)
	  			{
					// Only the two detail activities receive the list. Any other context gets
					// nothing.
					if(ctx instanceof DettagliPuntiDiInteresseActivity)
						((DettagliPuntiDiInteresseActivity)ctx).aggiornaListaCommenti(alec);
					else if(ctx instanceof DettagliSegnalazioneActivity)
						((DettagliSegnalazioneActivity)ctx).aggiornaListaCommenti(alec);
	  			}
	  			if(dialog.isShowing())
	                dialog.dismiss();
	  		}
	  	});

		super.onPostExecute(result);
	}
	
}
