/*
 * Links itineraries to points of interest through the "itinerario_punto_interesse" join table. The
 * constructor opens a writable database through DatabaseHelper, and close() releases it. Inserts
 * and updates store only the two foreign ids. query_ex_view joins each link to its punto_interesse
 * row, so a single read returns each point's title and coordinates. rawQueryFiltri turns those
 * joined rows into EPuntoInteresse objects.
 */
package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;

import java.util.ArrayList;

public class MItinerarioPuntoInteresse {
	public static final String ID="id";
	public static final String ID_ITINERARIO = "id_itinerario";
	public static final String ID_PUNTO_INTERESSE = "id_punto_interesse";

	private static final String LOG_TAG = MItinerarioPuntoInteresse.class.getSimpleName();
	public static final String DATABASE_TABLE = "itinerario_punto_interesse";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;
	
	/**
	 * Selects link id, point id, title, latitude and longitude, in that order. rawQueryFiltri
	 * depends on these positions. The join drops links whose point has no matching row.
	 */
	final String query_ex_view = "SELECT a." + ID + ", a." + ID_PUNTO_INTERESSE + ", b.titolo, b.latitudine, b.longitudine FROM itinerario_punto_interesse a JOIN punto_interesse b ON a."+ID_PUNTO_INTERESSE+" = b.id";

	/**
	 * Opens the database immediately, so queries can run right after construction.
	 */
	public MItinerarioPuntoInteresse(Context context) {
		this.context = context;
		this.open(); 
	}

	public MItinerarioPuntoInteresse open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The link's own ID is not set, so updates change only the two foreign ids.
	 */
	private ContentValues createContentValues(long id_itinerario, long id_pi) {
		ContentValues values = new ContentValues();
		values.put(ID_ITINERARIO, id_itinerario);
		values.put(ID_PUNTO_INTERESSE, id_pi);
		return values;
	}
	
	/**
	 * Returns the new link row id, or throws SQLException on failure.
	 */
	public long createContact(long id_itinerario, long id_pi){
		return database.insertOrThrow(DATABASE_TABLE, null, this.createContentValues(id_itinerario, id_pi));
	}

	/**
	 * Rewrites both ids of one link. Returns false if the link id does not exist.
	 */
	public boolean updateContact(long contactID, long id_itinerario, long id_pi){
		return database.update(DATABASE_TABLE, this.createContentValues(id_itinerario, id_pi), ID + "=" + contactID, null) > 0;
	}

	public boolean deleteContact(long contactID){
		return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
	}

	/**
	 * Removes every link of one itinerary in a single call. Returns true if at least one was
	 * removed.
	 */
	public boolean deleteContactsItinerario(long id_itinerario){
		return database.delete(DATABASE_TABLE, ID_ITINERARIO + "=?", new String[] {String.valueOf(id_itinerario)}) > 0;
	}

	/**
	 * Points come back in whatever order SQLite returns them, because the query has no ORDER BY.
	 */
	public ArrayList<EPuntoInteresse> recuperaListaPuntiInteresseItinerario(int id_itinerario) {
		Cursor c = database.rawQuery(query_ex_view+ " WHERE a." + ID_ITINERARIO + " =?", new String[] {String.valueOf(id_itinerario)});
		return rawQueryFiltri(c);
	}

	/**
	 * The entity's id is the point id from column 1. Coordinates are stored as latitude, then
	 * longitude. Closes the cursor.
	 */
	public ArrayList<EPuntoInteresse> rawQueryFiltri(Cursor c) {
		ArrayList<EPuntoInteresse> alepi = new ArrayList<EPuntoInteresse>();

		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				double [] coordinate = new double[] {c.getDouble(3), c.getDouble(4)};
				EPuntoInteresse eipi = new EPuntoInteresse(c.getInt(1), c.getString(2), coordinate);
				alepi.add(eipi);
			} while (c.moveToNext());
		}
		c.close();
		return alepi;
	}
}
