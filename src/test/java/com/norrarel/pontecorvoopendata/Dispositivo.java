package com.norrarel.pontecorvoopendata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.norrarel.pontecorvoopendata.asynktask.AsynkTaskInsert;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.json.json;
import com.norrarel.pontecorvoopendata.model.MUtente;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import opendata.OpenDataServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the screen tests share: the open-data server stand-in, background tasks run at once, and
 * the device parts (camera, location) played by the test.
 */
public class Dispositivo {

	/** The seed user of the server stand-in. */
	public static final EUtente MARIO = new EUtente(0, 1, "mario.rossi@example.com", "pontecorvo", "MarioRossi");

	public static OpenDataServer server;

	/** Starts the server; each AsyncTask then runs its background step on the calling thread. */
	public static void avvia() throws Exception {
		server = OpenDataServer.start(18080);
		Robolectric.setupContentProvider(ScannerMedia.class, MediaStore.AUTHORITY);
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable r) {
				r.run();
			}
		});
	}

	public static void ferma() {
		json.logout();
		server.stop();
	}

	/** Runs what the main thread has queued, such as the end of the background tasks. */
	public static void attendi() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first download, as MainActivity starts it. */
	public static void scaricaDati(Context ctx) {
		new AsynkTaskInsert(ctx).startData();
		attendi();
	}

	/** The seed user as a login stores it. */
	public static void accedi(Context ctx) {
		new MUtente(ctx).createContact(MARIO);
	}

	/**
	 * Plays the camera: writes a JPEG where the activity asked for the photo and returns RESULT_OK.
	 */
	public static File scattaFoto(Activity activity) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity();
		File file = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		InputStream in = Dispositivo.class.getResourceAsStream("/opendata/img/verde.jpg");
		FileOutputStream out = new FileOutputStream(file);
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		in.close();
		out.close();
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		attendi();
		return file;
	}

	/**
	 * Plays the media scanner, which the platform asks to turn the camera's file:// output into a
	 * content uri for an app of targetSdk 22: the file stays where the app asked for it.
	 */
	public static class ScannerMedia extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The stand-in map of a screen's map fragment. */
	public static GoogleMap mappa(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Plays the network position fix. */
	public static void posizione(Context ctx, double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}
}
