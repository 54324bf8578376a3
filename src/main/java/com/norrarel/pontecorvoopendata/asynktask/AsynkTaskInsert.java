/*
 * Fills the local models from the server in two modes and records, for each list, when its data
 * was last fetched. The constructor builds one model object per table and the JSON clients that
 * write into them, and several clients share the same models. startData runs backgroundDATAStart,
 * which downloads every list in full; updateData runs backgroundDATAUpdate, which downloads only
 * what changed since each list's stored time and then processes deletions. Both inner tasks write
 * the same insert arrays and inizio, and their closing runnables call
 * verificaAggiornamentoElementi, which turns those results into stored times on the MainActivity,
 * so one task must finish before the other starts.
 */
package com.norrarel.pontecorvoopendata.asynktask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.norrarel.pontecorvoopendata.MainActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.json.JsonCategoria;
import com.norrarel.pontecorvoopendata.json.JsonCommenti;
import com.norrarel.pontecorvoopendata.json.JsonItinerario;
import com.norrarel.pontecorvoopendata.json.JsonNews;
import com.norrarel.pontecorvoopendata.json.JsonNotifica;
import com.norrarel.pontecorvoopendata.json.JsonPuntiDiInteresse;
import com.norrarel.pontecorvoopendata.json.JsonSegnalazione;
import com.norrarel.pontecorvoopendata.json.json;
import com.norrarel.pontecorvoopendata.model.MCategoria;
import com.norrarel.pontecorvoopendata.model.MCommento;
import com.norrarel.pontecorvoopendata.model.MCommentoSegnalazione;
import com.norrarel.pontecorvoopendata.model.MGallery;
import com.norrarel.pontecorvoopendata.model.MItinerario;
import com.norrarel.pontecorvoopendata.model.MItinerarioPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MNews;
import com.norrarel.pontecorvoopendata.model.MNotifica;
import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;
import com.norrarel.pontecorvoopendata.model.MSegnalazione;
import com.norrarel.pontecorvoopendata.model.MSottoCategoria;

public class AsynkTaskInsert {
	
	/************* VARIABILI ****************/
	private Context ctx;
	/**
	 * One model object per table, created once and handed to the JSON clients below, so every
	 * client writes through these same instances.
	 */
	private MPuntoInteresse mPuntoInteresse;
	private MGallery mGallery;
	private MItinerario mItinerario;
	private MItinerarioPuntoInteresse mItinerarioPuntoInteresse;
	private MSegnalazione mSegnalazione;
	private MCommentoSegnalazione mCommentoSegnalazione;
	private MCommento mCommentoPuntoInteresse;
	private MNews mNews;
	private MNotifica mNotifica;
	private MCategoria mCategoria;
	private MSottoCategoria mSottoCategoria;
	/**
	 * The clients are built in the constructor and used by both inner tasks; each jsonFromServer
	 * call returns the int array that is kept in the matching insert field.
	 */
	private JsonPuntiDiInteresse jsPuntiInteresse;
	private JsonItinerario jsItinerario;
	private JsonSegnalazione jsSegnalazione;
	private JsonCommenti jsCommentiPI;
	private JsonCommenti jsCommentiS;
	private JsonNews jsNews;
	private JsonNotifica jsNotifica;
	private JsonCategoria jsCategoria;
	/*************** INSERIMENTO / MODIFICA RISULTATI *****************/
	private int insertPuntiInteresse[];
	/**
	 * The result of the last fetch for each list. Only element 0 is ever read, and a value above
	 * zero marks that list as updated. The fields stay null until a task has run, which is why
	 * every check tests for null first.
	 */
	private int insertItinerario[];
	private int insertSegnalazione[];
	private int insertCommenti[];
	private int insertCommentiSegnalazione[];
	private int insertNews[];
	private int insertNotifiche[];
	private int insertCategoria[];
	/**
	 * When the last download started: the lists' times are set to it, so what the server
	 * publishes while it answers comes with the next update.
	 */
	private long inizio;

	/**
	 * Every model and client is created here and reused by every later startData or updateData
	 * call on this object.
	 */
	public AsynkTaskInsert(Context ctx) {
		super();
		this.ctx = ctx;
		/************* MODELLI ******************/
		mPuntoInteresse = new MPuntoInteresse(ctx);
		mGallery = new MGallery(ctx);
		mItinerario = new MItinerario(ctx);
		mItinerarioPuntoInteresse = new MItinerarioPuntoInteresse(ctx);
		mSegnalazione = new MSegnalazione(ctx);
		mCommentoSegnalazione = new MCommentoSegnalazione(ctx);
		mCommentoPuntoInteresse = new MCommento(ctx);
		mNews = new MNews(ctx);
		mNotifica = new MNotifica(ctx);
		mCategoria= new MCategoria(ctx);
		mSottoCategoria = new MSottoCategoria(ctx);
		/************* OGGETTI JSON ******************/
		jsPuntiInteresse = new JsonPuntiDiInteresse(ctx, mPuntoInteresse, mGallery, mSottoCategoria);
		jsItinerario = new JsonItinerario(ctx, mItinerario, mItinerarioPuntoInteresse, mPuntoInteresse);
		jsSegnalazione = new JsonSegnalazione(ctx, mSegnalazione, mSottoCategoria);
		// JsonCommenti stores into mCommento whenever it is set, so the report client gets only
		// the report comment model.
		jsCommentiPI = new JsonCommenti(ctx, JsonCommenti.TIPO_PI, mCommentoPuntoInteresse, mCommentoSegnalazione);
		jsCommentiS = new JsonCommenti(ctx, JsonCommenti.TIPO_SN, null, mCommentoSegnalazione);
		jsNews = new JsonNews(ctx, mNews);
		jsNotifica = new JsonNotifica(ctx, mNotifica);
		jsCategoria = new JsonCategoria(ctx, mCategoria, mSottoCategoria, mPuntoInteresse);
	}
	
	/*** AVVIA IL PROCESSO ASINCRONO - PRIMO AVVIO ***/
	public void startData(){
		// Full download: no list URL carries a timestamp. Each list whose result starts with a
		// value above zero then gets inizio as its stored time, which the next updateData sends in
		// seconds; for example, 1234567 ms becomes &timestamp=1234.
		new backgroundDATAStart().execute();
	}
	
	/*** AVVIA IL PROCESSO ASINCRONO - AGGIORNAMENTO DATI ***/
	public void updateData(){
		// Incremental download: each list except categories appends "&timestamp=" with its own
		// stored update time divided by 1000, so those URL strings must already carry a query
		// part. Deletions follow the fetches. ctx must be a MainActivity, since the background
		// step casts it unchecked.
		new backgroundDATAUpdate().execute();
	}
	
	/**** VERIFICA AGGIORNAMENTO ELEMENTI *****/
	public void verificaAggiornamentoElementi(){
		/** CATEGORIA **/
		if(insertCategoria != null && insertCategoria[0]>0){
			/** AGGIORNA CATEGORIE **/
			((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo_server_categorie", inizio);
		}
		/** PUNTI DI INTERESSE **/
		if(insertPuntiInteresse != null && insertPuntiInteresse[0]>0){
			/** AGGIORNA PUNTI DI INTERESSE **/
			((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo_server_punti", inizio);
		}
		/** ITINERARI **/
		if(insertItinerario != null && insertItinerario[0]>0){
			/** AGGIORNA ITINERARI **/
			((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo_server_itinerari", inizio);
		}
		/** SEGNALAZIONE **/
		if(insertSegnalazione != null && insertSegnalazione[0]>0){
			/** AGGIORNA SEGNALAZIONE **/
			((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo_server_segnalazioni", inizio);
		}
		
		/*********** COMMENTI **********/
		if(insertCommenti != null && insertCommenti[0]>0){
			/** AGGIORNA COMMENTI **/
			((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo_server_commenti", inizio);
		}
		
		/*********** COMMENTI SEGNALAZIONE **********/
		if(insertCommentiSegnalazione != null && insertCommentiSegnalazione[0]>0){
			/** AGGIORNA COMMENTI **/
			((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo_server_commenti_s", inizio);
		}
		
		/*********** NEWS **********/
		if(insertNews != null && insertNews[0]>0){
			/** AGGIORNA NEWS **/
			((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo_server_news", inizio);
		}
		
		/*********** NOTIFICHE **********/
		if(insertNotifiche != null && insertNotifiche[0]>0){
			/** AGGIORNA NOTIFICHE **/
			((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo_server_notifiche", inizio);
		}
	}
	
	/********************** PRIMA AVVIO *********************/
	public class backgroundDATAStart extends AsyncTask<String, Void, Void> {
		
		/******* VARIABILI **********/
		ProgressDialog dialog;
		/**
		 * Created when the inner task is constructed, so its runnable runs on that thread's
		 * Looper.
		 */
		private Handler progressBarHandler = new Handler();
		
		/******** PRE-ESECUZIONE *************/
		@Override
        protected void onPreExecute() {
			/**** VISUALIZZA DIALOG ********/
	        dialog = new ProgressDialog(ctx);
	        dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento_1));
	        dialog.setIndeterminate(true);
	        // The first download cannot be cancelled by the user, so the dialog stays until the
	        // runnable dismisses it.
	        dialog.setCancelable(false);
	        dialog.show();
	        super.onPreExecute();
	    }

		/******** ESECUZIONE *************/
		@Override
		protected Void doInBackground(String... params) {
			/******* RECUPERO JSON *********/
			inizio = System.currentTimeMillis();
			/******* CATEGORIE *********/
			insertCategoria = jsCategoria.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_categoria));
			/******* PUNTI DI INTERESSE *********/
			insertPuntiInteresse = jsPuntiInteresse.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_punti_interesse));
			/******* ITINERARI *********/
			insertItinerario = jsItinerario.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_itinerario));
			/******* SEGNALAZIONI *********/
			insertSegnalazione = jsSegnalazione.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_segnalazioni));
			/******* COMMENTI PUNTI DI INTERESSE *********/
			insertCommenti = jsCommentiPI.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_commenti_punti_interesse));
			/******* COMMENTI SEGNALAZIONI *********/
			insertCommentiSegnalazione = jsCommentiS.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_commenti_segnalazioni));
			/******* NEWS *********/
			insertNews = jsNews.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_news));
			/******* NOTIFICA *********/
			insertNotifiche = jsNotifica.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_notifica));
			/******* LOGOUT *********/
			json.logout();
			// Returning leaves the insert arrays and inizio set for the runnable that
			// onPostExecute posts.
			return null;
		}
		
		/******** POST-ESECUZIONE *************/
		@Override
	    protected void onPostExecute(Void result) {
	        // The data step is posted rather than run directly, so it executes as a later message
	        // on the handler's Looper, after onPostExecute returns.
	        progressBarHandler.post(new Runnable() {
	            public void run() {
	            	// Only for a MainActivity: the general update time is stored first.
	            	// verificaAggiornamentoElementi then stores inizio under the key of every list
	            	// whose result array is non-null with element 0 above zero, and finally the
	            	// header is redrawn. For example, a news result of {3} stores inizio, while
	            	// {0} keeps the older time, so the next update asks again from there.
	            	if(ctx instanceof MainActivity){
	            		/************* AGGIORNA ULTIMO AGGIORNAMENTO **************/
	            		((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo");
	            		/*************** AGGIORNA ELEMENTI ***************/
	            		verificaAggiornamentoElementi();
	            		/************** AGGIORNA HEADER ********************/
	            		((MainActivity) ctx).aggiornaHeaderBar();
	            	}
	            	// Dismissal is checked on its own, after the data step, which has already run
	            	// whether or not the dialog was still showing.
	            	if(dialog.isShowing()){
	                    dialog.dismiss();
	                }
	            }
	        });
	        super.onPostExecute(result);
	    }
	}
	
	/********************** UPDATE DATI *********************/
	public class backgroundDATAUpdate extends AsyncTask<String, Void, Void> {
		
		/******* VARIABILI **********/
		ProgressDialog dialog;
		/**
		 * Bound to the Looper of the thread that creates this inner task.
		 */
		private Handler progressBarHandler = new Handler();
		
		/******** PRE-ESECUZIONE *************/
		@Override
        protected void onPreExecute() {
			/**** VISUALIZZA DIALOG ********/
	        dialog = new ProgressDialog(ctx);
	        dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento_1));
	        dialog.setIndeterminate(true);
	        // Unlike the first download, this dialog can be cancelled. Cancelling only closes the
	        // dialog: the downloads and deletions keep running, and the stored times are still
	        // written afterwards.
	        dialog.setCancelable(true);
	        dialog.show();
	        super.onPreExecute();
	    }

		/******** ESECUZIONE *************/
		@Override
		protected Void doInBackground(String... params) {
			/******* RECUPERO JSON *********/
			inizio = System.currentTimeMillis();
			/******* CATEGORIE *********/
			insertCategoria = jsCategoria.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_categoria));
			/******* PUNTI DI INTERESSE *********/
			insertPuntiInteresse = jsPuntiInteresse.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_punti_interesse_up) + "&timestamp=" + 
													((MainActivity) ctx).recuperaSharedPreferences("last_update_time_pontecorvo_server_punti")/1000);
			/******* ITINERARI *********/
			insertItinerario = jsItinerario.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_itinerario) + "&timestamp=" + 
													((MainActivity) ctx).recuperaSharedPreferences("last_update_time_pontecorvo_server_itinerari")/1000);
			/******* SEGNALAZIONI *********/
			insertSegnalazione = jsSegnalazione.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_segnalazioni_up) + "&timestamp=" + 
													((MainActivity) ctx).recuperaSharedPreferences("last_update_time_pontecorvo_server_segnalazioni")/1000);
			/******* COMMENTI PUNTI DI INTERESSE *********/
			insertCommenti = jsCommentiPI.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_commenti_punti_interesse_up) + "&timestamp=" + 
													((MainActivity) ctx).recuperaSharedPreferences("last_update_time_pontecorvo_server_commenti")/1000);
			/******* COMMENTI SEGNALAZIONI *********/
			insertCommentiSegnalazione = jsCommentiS.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_commenti_segnalazioni_up) + "&timestamp=" + 
													((MainActivity) ctx).recuperaSharedPreferences("last_update_time_pontecorvo_server_commenti_s")/1000);
			/******* NEWS *********/
			insertNews = jsNews.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_news_up) + "&timestamp=" + 
													((MainActivity) ctx).recuperaSharedPreferences("last_update_time_pontecorvo_server_news")/1000);
			/******* NOTIFICHE *********/
			insertNotifiche = jsNotifica.jsonFromServer(ctx.getResources().getString(R.string.url_recupero_notifica_up) + "&timestamp=" + 
													((MainActivity) ctx).recuperaSharedPreferences("last_update_time_pontecorvo_server_notifiche")/1000);
			/*********** ELIMINAZIONE ELEMENTI ****************/
			/**** SEGNALAZIONI ****/
			jsSegnalazione.deleteSegnalazioniFromServer(ctx.getResources().getString(R.string.url_elimina_segnalazioni));
			/*** NEWS ****/
			jsNews.deleteNewsFromServer(ctx.getResources().getString(R.string.url_elimina_news));
			/*** NOTIFICHE ****/
			jsNotifica.deleteNotificheFromServer(ctx.getResources().getString(R.string.url_elimina_notifiche));
			/*** PUNTI DI INTERESSE ****/
			jsPuntiInteresse.deletePuntiFromServer(ctx.getResources().getString(R.string.url_elimina_punti));
			/******* LOGOUT *********/
			json.logout();
			// The four delete calls have run by now as well. Their results are not kept, so they
			// never change the stored times.
			return null;
		}
		
		/******** POST-ESECUZIONE *************/
		@Override
	    protected void onPostExecute(Void result) {
	        progressBarHandler.post(new Runnable() {
	            public void run() {
	            	// Same closing steps as the first download. The categories key is still
	            	// updated here, although this task fetched the categories without a timestamp.
	            	if(ctx instanceof MainActivity){
	            		/************* AGGIORNA ULTIMO AGGIORNAMENTO **************/
	            		((MainActivity) ctx).aggiornaSharedPreferences("last_update_time_pontecorvo");
	            		/*************** AGGIORNA ELEMENTI ***************/
	            		verificaAggiornamentoElementi();
	            		/************** AGGIORNA HEADER ********************/
	            		((MainActivity) ctx).aggiornaHeaderBar();
	            	}
	            	// If the user cancelled, the dialog is no longer showing and only this dismiss
	            	// is skipped.
	            	if(dialog.isShowing()){
	                    dialog.dismiss();
	                }
	            }
	        });
	        super.onPostExecute(result);
	    }
	}
}
