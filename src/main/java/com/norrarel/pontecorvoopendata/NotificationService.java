package com.norrarel.pontecorvoopendata;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.norrarel.pontecorvoopendata.json.JsonNotifica;
import com.norrarel.pontecorvoopendata.model.MNotifica;

/**
 * Asks the server for notifications newer than the last saved time and shows how many arrived.
 */
public class NotificationService extends IntentService {

	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	public static final String LAST_UPDATE_TIME = "last_update_time_notification_pontecorvo";
	
	private NotificationManager nm;
	private JsonNotifica jsNotifica;
	private MNotifica mNotifica;
	private int[] insertNotifiche;
	private long inizio;
	
	public NotificationService(){
		super("TaskService");
	}
	
	
	@Override
	protected void onHandleIntent(Intent arg0) {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		settaElementi();
		// Starts an AsyncTask, so onHandleIntent returns without waiting for the download.
		recuperaNotifiche();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public void settaElementi(){
		mNotifica = new MNotifica(this);
		jsNotifica = new JsonNotifica(this, mNotifica);
	}


	/** Show a notification with the number of unread notifications. */
	@SuppressWarnings("deprecation")
	private void showNotification(int n) {

		Notification notification = new Notification(R.drawable.ic_launcher,n + " "+ getResources().getString(R.string.notifiche_non_lette),
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, NotificheActivity.class), 0);
		notification.setLatestEventInfo(this,  getText(R.string.service_label),
				n + " "+ getResources().getString(R.string.notifiche_non_lette), contentIntent);


		// A fixed id, so each new notification replaces the previous one instead of stacking.
		nm.notify(R.string.service_started, notification);
		
	}
	
	/**
	 * Metodo che si occuperà di registrare i dati degli elementi non ancora scaricati dal server
	 */
	private void recuperaNotifiche(){

		//ASYNCK TASK
		backgroundDATAUpdate task = new backgroundDATAUpdate();
		task.execute(new String[]{});

	}
	
	public long recuperaSharedPreferences(){

		SharedPreferences lastUpdate = getSharedPreferences(LAST_UPDATE_TIME, MODE_PRIVATE);
		// Returns 0 when nothing is saved yet, so the first request asks from time 0.
		return lastUpdate.getLong(LAST_UPDATE_TIME, 0);
	}
	
	public void aggiornaSharedPreferences(){
		
		// The time the request left at, so what the server publishes while it answers comes
		// with the next request.
		SharedPreferences.Editor editor = getSharedPreferences(LAST_UPDATE_TIME, MODE_PRIVATE).edit();
		editor.putLong(LAST_UPDATE_TIME, inizio);
		editor.commit();
	}

	public class backgroundDATAUpdate extends AsyncTask<String, Void, Void> {

		public backgroundDATAUpdate(){
		}


		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			
			// Stored in milliseconds but sent in seconds: 5000 becomes "&timestamp=5".
			String timestamp_str = "&timestamp="+ recuperaSharedPreferences()/1000;
			inizio = System.currentTimeMillis();
			
			insertNotifiche = jsNotifica.jsonFromServer(getResources().getString(R.string.url_recupero_notifica_up)+timestamp_str);
			return null;
		}

		@Override
		protected void onPostExecute(Void result){

			// Only the first element is read. The saved time advances only when it is above 0, so
			// an empty or failed fetch asks again from the same time.
			if(insertNotifiche != null && insertNotifiche[0] > 0){
				showNotification(insertNotifiche[0]);
				
				// The saved time is the one taken when the request started.
				aggiornaSharedPreferences();
			}
			
					
			super.onPostExecute(result);
		}
	}
	
}
