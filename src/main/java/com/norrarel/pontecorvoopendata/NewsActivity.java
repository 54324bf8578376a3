/*
 * Lists news items read from MNews and opens a detail popup for the one tapped. onCreate wires the
 * list click listener and the MNews model, builds the headers, then runs a task whose background
 * step returns at once; its onPostExecute posts settaListView and the dialog dismissal to the UI
 * thread, so the list is filled while the loading dialog is up. Deletion takes two calls:
 * eliminaNews records the id and shows a confirmation popup, and confermaEliminaNews deletes that
 * id and reloads the list. The other apri methods open the search, settings and notifications
 * screens.
 */
package com.norrarel.pontecorvoopendata;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norrarel.pontecorvoopendata.entity.ENews;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderPuntiInteresse;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.list.LNews;
import com.norrarel.pontecorvoopendata.model.MNews;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupElimina;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.popup.PopupNews;

import java.util.ArrayList;

public class NewsActivity extends FragmentActivity{

	public static String CERCA_PUNTO_INTERESSE = "CERCA_PUNTO_INTERESSE";

	private HeaderSecondaria headerbar;
	private HeaderActionBar actionBar;
	private HeaderPuntiInteresse headerbarPuntiInteresse;

	private ListView puntiInteresseLV;
	/**
	 * Replaced, not appended to, by each settaListView; click positions index into whichever list
	 * was loaded last.
	 */
	private ArrayList<ENews> alpi = new ArrayList<ENews>();
	private MNews mNews;
	/**
	 * Holds the id between eliminaNews and confermaEliminaNews; zero, the int default, means no
	 * item is pending.
	 */
	private int id_elimina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// settaElementi has to run before the task, because settaListView needs both
		// puntiInteresseLV and mNews.
		settaElementi();
		settaHeaderbar(findViewById(android.R.id.content));
		asynkTaskBackgroundData();
	}


	public void settaElementi(){

		puntiInteresseLV = (ListView) findViewById(R.id.PuntiInteresseLV);
		// Safe to attach before an adapter exists, since clicks can only come once rows are shown.
		puntiInteresseLV.setOnItemClickListener(itemListener);
		mNews = new MNews(this);
	}

	public void settaHeaderbar(View v){

		headerbar = new HeaderSecondaria(findViewById(android.R.id.content),this,  null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_news, R.string.breadcrumbs_news);
		headerbar.settaElementiAttivi(View.GONE, View.GONE, View.GONE, View.GONE, View.INVISIBLE, View.GONE);

		actionBar = new HeaderActionBar(v, this);

	}

	//Metodo che popola la listView
	public void settaListView(){

		//Estraggo l'array delle news
		alpi = mNews.recuperaNews(); 
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new adapter is set on every call, so a reload after a deletion redraws the whole list.
		puntiInteresseLV.setAdapter( new LNews(this, alpi, inflater, 0));
	}

	// Listener click della listView
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// The position is used directly as an index into alpi, which matches the rows because
			// both come from the same settaListView call.
			apriPopupDettaglio(position);
		}
	};


	public void eliminaNews(int id_elimina){
		this.id_elimina = id_elimina;
		// This confirmation goes through the framework FragmentManager, while the other popups
		// here use the support one.
		FragmentManager fm = getFragmentManager();
		PopupElimina eliminaPopup = new PopupElimina();
		eliminaPopup.show(fm,"Alert_Dialog");

	}

	public void confermaEliminaNews(){
		
		// Stops a confirmation that comes before any eliminaNews call, when id_elimina is still 0.
		if(id_elimina == 0)
			return;
		
		mNews.deleteContact(id_elimina);
		Toast.makeText(this, R.string.elemento_eliminato, Toast.LENGTH_SHORT).show();
		// Reloads from MNews so the removed item drops out of alpi and the positions shift with
		// it.
		settaListView();
	}

	/**********************************************
	 * POPUP 
	 **********************************************/

	public void apriPopupDettaglio(int position){
		//NEWS  **********************************
		android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();
		// Hands the ENews object itself to the popup, taken from the list as it was last loaded.
		PopupNews newsPopup = PopupNews.newInstance(this, alpi.get(position));
		newsPopup.show(fm,"dialog");
	}

	public void apriPopupCerca(){

		android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();
		PopupCerca cercaPopup = PopupCerca.newInstance(this);
		cercaPopup.show(fm,"dialog");

	}


	public void apriPopupImpostazioni(){

		android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();
		PopupImpostazioni impostazioniPopup = PopupImpostazioni.newInstance(this,new MUtente(this));
		impostazioniPopup.show(fm,"dialog");
	}


	public void apriPaginaNotifiche(){

		// Opens the notifications screen with no extras.
		Intent i = new Intent(this,NotificheActivity.class);

		startActivity(i);
	}

	// Mostra il caricamento e popola la listView al termine del task
	public void asynkTaskBackgroundData(){
		AsynkTaskBackgroundData task = new AsynkTaskBackgroundData(this);
		// Empty parameter array, since doInBackground reads none.
		task.execute(new String[]{});
	}

	public class AsynkTaskBackgroundData extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog;
		/**
		 * Created on the UI thread together with the task, so posted work runs on that thread.
		 */
		private Handler progressBarHandler = new Handler();
		private Context ctx;

		public AsynkTaskBackgroundData(Context c){
			this.ctx = c;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx);
			dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params){
			// Returns at once; the dialog stays up only while onPostExecute loads the list.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBarHandler.post(new Runnable() {
				public void run() {
					// The list is read from MNews and bound here, on the UI thread, before the
					// dialog is dismissed.
					settaListView();
					if (dialog.isShowing()) dialog.dismiss();
				}
			});
			super.onPostExecute(result);
		}
	}
}
