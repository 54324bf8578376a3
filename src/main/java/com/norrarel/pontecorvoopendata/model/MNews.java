/*
 * Stores news items in the "news" table: server id, title, text, a numeric date and an image. The
 * constructor opens a writable database through DatabaseHelper, and close() releases it. Writes
 * map ENews fields to columns. Lists sorted by id or by title select columns_query and go through
 * queryFiltri, which closes the cursor. Sync reads use SELECT * with getNews, which uses the same
 * constructor but relies on the table's column order.
 */
package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.ENews;

import java.util.ArrayList;

public class MNews {
	public static final String ID="id";
	public static final String ID_SERVER="id_server";
	public static final String TITOLO = "titolo";
	public static final String IMMAGINE = "immagine";
	public static final String TESTO="testo";
	public static final String DATA="data";

	private static final String LOG_TAG = MItinerarioPuntoInteresse.class.getSimpleName();
	public static final String DATABASE_TABLE = "news";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private final String[] columns_query = { ID, ID_SERVER, TITOLO, TESTO, DATA, IMMAGINE};

	private Context context;

	/**
	 * Each instance opens its own writable database here, and it stays open until close().
	 */
	public MNews(Context context) {
		this.context = context;
		this.open(); 
	}

	/**
	 * Makes a new helper each time, so pair every call with close().
	 */
	public MNews open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * ID is omitted, so inserts do not set it and updates keep the local row id.
	 */
	private ContentValues createContentValues(ENews eg) {
		ContentValues values = new ContentValues();
		values.put(ID_SERVER, eg.getId_server());
		values.put(TITOLO, eg.getTitolo());
		values.put(TESTO, eg.getTesto());
		values.put(DATA, eg.getData());
		values.put(IMMAGINE, eg.getImmagine());
		return values;
	}
	
	/**
	 * Returns the new row id, or throws SQLException if the insert fails.
	 */
	public long createContact(ENews eg){
		return database.insertOrThrow(DATABASE_TABLE, null, this.createContentValues(eg));
	}

	/**
	 * True when a row with this local id was updated.
	 */
	public boolean updateContact(long contactID, ENews eg){
		return database.update(DATABASE_TABLE, this.createContentValues(eg), ID + "=" + contactID, null) > 0;
	}

	public boolean deleteContact(long contactID){
		return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
	}

	/**
	 * All news ordered by local id.
	 */
	public ArrayList<ENews> recuperaNews() {
		Cursor c = database.query(DATABASE_TABLE, columns_query, null, null, null, null, ID + " ASC");
		return queryFiltri(c);
	}

	/**
	 * Same fields as recuperaNews, but ordered alphabetically by title.
	 */
	public ArrayList<ENews> recuperaNewsPerTitolo() {
		Cursor c = database.query(DATABASE_TABLE, columns_query, null, null, null, null, TITOLO + " ASC");
		return queryFiltri(c);
	}

	/**
	 * Reads every row with all columns for matching against server ids.
	 */
	public ArrayList<ENews> recuperaCodiciServerNews() {
		ENews es;
		ArrayList<ENews> ales = new ArrayList<ENews>();
		Cursor c = database.rawQuery( "SELECT * FROM news", null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				es = this.getNews(c);
				ales.add(es);
			} while (c.moveToNext());
		}
		c.close();
		return ales;
	}

	/**
	 * Null when no news has this server id. Otherwise the first matching row is returned.
	 */
	public ENews recuperaCodiceServerNews(int id){
		ENews es = null;
		Cursor c = database.rawQuery( "SELECT * FROM news WHERE id_server="+id, null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			es = this.getNews(c);
		}		
		c.close();
		return es;
	}

	/**
	 * Positions follow columns_query: id, server id, title, text, date, image. The date is read as
	 * a long, and the cursor is always closed.
	 */
	public ArrayList<ENews> queryFiltri(Cursor c) {
		ArrayList<ENews> aleg = new ArrayList<ENews>();
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				ENews eg = new ENews(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getLong(4), c.getString(5));
				aleg.add(eg);
			} while (c.moveToNext());
		}
		c.close();
		return aleg;
	}

	/**
	 * Reads the same six positions as queryFiltri, but from a SELECT * row, so it assumes the
	 * table's column order. It does not move or close the cursor.
	 */
	public ENews getNews(Cursor c) {
		return new ENews(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getLong(4), c.getString(5));
	}
}
