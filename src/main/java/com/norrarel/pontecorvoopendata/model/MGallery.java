/*
 * Stores gallery image links for points of interest in the "gallery" table. The constructor opens
 * a writable database through DatabaseHelper, and close() releases it. Writes map an EGallery to
 * columns, storing the default flag as a boolean. Filtered reads fetch only id and link through
 * columns_query and rawQueryFiltri. Full reads use getGallery on SELECT * rows, turning the stored
 * flag back into a boolean with a greater-than-zero test.
 */
package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.EGallery;

import java.util.ArrayList;

public class MGallery {
	public static final String ID="id";
	public static final String LINK="link";
	public static final String ID_SERVER="id_server";
	public static final String ID_PUNTO_INTERESSE="id_punto_interesse";
	public static final String DEFAULT="galleria_default";

	private static final String LOG_TAG = MItinerarioPuntoInteresse.class.getSimpleName();
	public static final String DATABASE_TABLE = "gallery";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private final String[] columns_query = { ID, LINK };

	private Context context;

	/**
	 * Opens the database immediately, so the instance can run queries straight away.
	 */
	public MGallery(Context context) {
		this.context = context;
		this.open(); 
	}

	public MGallery open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Boolean flags are stored as 1 or 0 in SQLite. ID is not set, so updates never change it.
	 */
	private ContentValues createContentValues(EGallery eg) {
		ContentValues values = new ContentValues();
		values.put(ID_SERVER, eg.getId_server());
		values.put(ID_PUNTO_INTERESSE, eg.getId_punto_interesse());
		values.put(LINK, eg.getLink());
		values.put(DEFAULT, eg.isIs_default());
		return values;
	}
	
	/**
	 * Returns the new row id, or throws SQLException on failure.
	 */
	public long createContact(EGallery eg){
		return database.insertOrThrow(DATABASE_TABLE, null, this.createContentValues(eg));
	}

	/**
	 * Returns true when a row with this local id was updated.
	 */
	public boolean updateContact(long contactID, EGallery eg){
		return database.update(DATABASE_TABLE, this.createContentValues(eg), ID + "=" + contactID, null) > 0;
	}

	public boolean deleteContact(long contactID){
		return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
	}

	/**
	 * is_default is bound as text against the stored flag, so it must match the stored form, e.g.
	 * "1" for default images. Results are ordered by id, and only id and link are filled.
	 */
	public ArrayList<EGallery> recuperaGalleryPuntoInteresse(int id, String is_default) {
		Cursor c = database.query(DATABASE_TABLE, columns_query, ID_PUNTO_INTERESSE + "=? AND " + DEFAULT + "=?", new String[] {String.valueOf(id), is_default}, null, null, ID + " ASC");
		return rawQueryFiltri(c);
	}

	/**
	 * Reads every row with all columns, for comparing local rows with server ids.
	 */
	public ArrayList<EGallery> recuperaCodiciServerGallery() {
		EGallery es;
		ArrayList<EGallery> ales = new ArrayList<EGallery>();
		Cursor c = database.rawQuery( "SELECT * FROM gallery", null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				es = this.getGallery(c);
				ales.add(es);
			} while (c.moveToNext());
		}
		c.close();
		return ales;
	}

	/**
	 * Null when no row has this server id. Otherwise the first match is returned.
	 */
	public EGallery recuperaCodiceServerGallery(int id){
		EGallery es = null;
		Cursor c = database.rawQuery( "SELECT * FROM gallery WHERE id_server="+id, null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			es = this.getGallery(c);
		}		
		c.close();
		return es;
	}

	/**
	 * Expects a cursor shaped like columns_query (id, then link). It closes the cursor and returns
	 * an empty list when there are no rows.
	 */
	public ArrayList<EGallery> rawQueryFiltri(Cursor c) {
		ArrayList<EGallery> aleg = new ArrayList<EGallery>();
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				EGallery eg = new EGallery(c.getInt(0), c.getString(1));
				aleg.add(eg);
			} while (c.moveToNext());
		}
		c.close();
		return aleg;
	}

	/**
	 * Maps positions 0 to 4 of the table's column order. Any nonzero flag becomes true, so 1 gives
	 * true and 0 gives false.
	 */
	public EGallery getGallery(Cursor c) {
		return new EGallery(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getInt(4) > 0);
	}
}
