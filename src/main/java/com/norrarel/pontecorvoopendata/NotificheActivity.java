/*
 * Lists stored notifications, tracks which ones are read and opens a detail popup for the one
 * tapped. onCreate wires the list listener and MNotifica, builds the headers, then runs a task
 * whose background step returns at once; its onPostExecute posts settaListView and the dialog
 * dismissal to the UI thread. A tap first marks the item read in memory and in MNotifica, repaints
 * its visible row, refreshes the action bar and only then opens the popup. Deletion takes two
 * calls: eliminaNotifica stores the id and shows a confirmation popup, and confermaEliminaNotifica
 * deletes it, refreshes the action bar and reloads the list. actionBar.settaNotifiche is called at
 * each of these steps.
 */
package com.norrarel.pontecorvoopendata;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norrarel.pontecorvoopendata.entity.ENotifica;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderPuntiInteresse;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.list.LNotifiche;
import com.norrarel.pontecorvoopendata.model.MNotifica;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupElimina;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.popup.PopupNotifica;

import java.util.ArrayList;

public class NotificheActivity extends FragmentActivity{

	public static String CERCA_PUNTO_INTERESSE = "CERCA_PUNTO_INTERESSE";

	private HeaderSecondaria headerbar;
	private HeaderActionBar actionBar;
	private HeaderPuntiInteresse headerbarPuntiInteresse;

	private ListView puntiInteresseLV;
	/**
	 * Replaced by each settaListView; click positions, read flags and the popup all index into
	 * this list.
	 */
	private ArrayList<ENotifica> alpi = new ArrayList<ENotifica>();
	private MNotifica mNotifica;
	/**
	 * Zero means no item is waiting for confirmation.
	 */
	private int id_elimina = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the news layout, which provides the PuntiInteresseLV list read below.
		setContentView(R.layout.activity_news);
		settaElementi();
		settaHeaderbar(findViewById(android.R.id.content));
		// settaElementi and settaHeaderbar must both run first, since the task's list load needs
		// mNotifica and clicks need actionBar.
		asynkTaskBackgroundData();
	}


	public void settaElementi(){

		puntiInteresseLV = (ListView) findViewById(R.id.PuntiInteresseLV);
		puntiInteresseLV.setOnItemClickListener(itemListener);
		mNotifica = new MNotifica(this);
	}

	public void settaHeaderbar(View v){

		headerbar = new HeaderSecondaria(findViewById(android.R.id.content),this,  null);
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_notifica, R.string.breadcrumbs_notifiche);
		headerbar.settaElementiAttivi(View.GONE, View.GONE, View.GONE, View.GONE, View.INVISIBLE, View.GONE);

		actionBar = new HeaderActionBar(v, this);

	}

	//Metodo che popola la listView
	public void settaListView(){

		//Estraggo l'array delle notifiche
		alpi = mNotifica.recuperaNotifiche(); 
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		puntiInteresseLV.setAdapter( new LNotifiche(this, alpi, inflater, 0));
	}

	// Listener click della listView
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// The read flag is written before the header refresh, and the popup opens last with
			// the same, already updated, ENotifica.
			aggiornaNotifiche(position);
			aggiornaHeaderBar();
			apriPopupDettaglio(position);
		}
	};


	public void eliminaNotifica(int id_elimina){
		this.id_elimina = id_elimina;
		// The action bar is refreshed when deletion is requested as well as after it is confirmed.
		actionBar.settaNotifiche();
		FragmentManager fm = getFragmentManager();
		PopupElimina eliminaPopup = new PopupElimina();
		eliminaPopup.show(fm,"Alert_Dialog");

	}

	public void confermaEliminaNotifica(){

		// Stops a confirmation that comes before any eliminaNotifica call, when the id is still 0.
		if(id_elimina == 0)
			return;

		mNotifica.deleteContact(id_elimina);
		Toast.makeText(this, R.string.elemento_eliminato, Toast.LENGTH_SHORT).show();
		// Refreshed after deleteContact, so it runs after the record is gone, and before the list
		// reload.
		actionBar.settaNotifiche();
		settaListView();
	}

	public void aggiornaNotifiche(int position){
		actionBar.settaNotifiche();
		// Changes the object held in alpi, so the popup opened next already sees it as read.
		alpi.get(position).setLetto(true);
		// The whole updated object is written back under its own id.
		mNotifica.updateContact(alpi.get(position).getId(), alpi.get(position));
		// Repaints only this row instead of reloading the list.
		aggiornaBackgroundElemento(position);
	}

	/**********************************************
	 * POPUP 
	 **********************************************/

	public void apriPopupDettaglio(int position){
		//NOTIFICA  **********************************
		android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();
		PopupNotifica notificaPopup = PopupNotifica.newInstance(this, alpi.get(position));
		notificaPopup.show(fm,"dialog");
	}

	public void aggiornaBackgroundElemento(int position){

		// getChildAt counts from the first visible row: position 12 with row 10 at the top gives
		// child 2.
		View v = puntiInteresseLV.getChildAt(position - puntiInteresseLV.getFirstVisiblePosition());

		// Rows scrolled out of view have no child, so only the stored flag changes for them.
		if(v == null) return;

		// Sets the row's Item view to the bianco colour resource.
		v.findViewById(R.id.Item).setBackgroundColor(getResources().getColor(R.color.bianco));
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


	public void aggiornaHeaderBar(){
		// Guarded because actionBar is only set once settaHeaderbar has run.
		if(actionBar != null)
			actionBar.settaNotifiche();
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
		 * Created on the UI thread with the task, so posted work runs on that thread.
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
					// Loads from MNotifica and binds the adapter on the UI thread before the
					// dialog is dismissed.
					settaListView();
					if (dialog.isShowing()) dialog.dismiss();
				}
			});
			super.onPostExecute(result);
		}
	}

}
