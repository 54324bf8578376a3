/*
 * Reads and writes comments in the "commento" table for one point of interest. Each instance opens
 * its own writable database through DatabaseHelper in the constructor, so call close() when done.
 * Writes go through createContentValues, which maps an ECommento to named columns. Reads go
 * through one of two cursor mappers. queryFiltri builds the short form from positional columns and
 * closes the cursor. getCommentoServer builds the full form, including the server id, from the
 * table's own column order.
 */
package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.ECommento;

import java.util.ArrayList;

public class MCommento {
	public static final String ID="id";
	public static final String ID_SERVER="id_server";
	public static final String ID_PUNTO_INTERESSE = "id_punto_interesse";
	public static final String TITOLO = "titolo";
	public static final String TESTO="testo";
	public static final String TIMESTAMP="timestamp";
	public static final String VOTO="voto";
	public static final String AUTORE="autore";

	private static final String LOG_TAG = MPuntoInteresse.class.getSimpleName();
	public static final String DATABASE_TABLE = "commento";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private final String[] columns_query = { ID, ID_PUNTO_INTERESSE, TITOLO, TESTO, TIMESTAMP, VOTO, AUTORE};

	private Context context;

	/**
	 * Opens the database at once, so a new instance is ready to use without calling open().
	 */
	public MCommento(Context context) {
		this.context = context;
		this.open(); 
	}

	/**
	 * Replaces the helper and database handles, so calling it again without close() leaves the
	 * earlier helper open.
	 */
	public MCommento open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * ID is left out, so inserts do not set it and updates never change a row's local id.
	 */
	private ContentValues createContentValues(ECommento ec) {
		ContentValues values = new ContentValues();
		values.put(ID_SERVER, ec.getId_server());
		values.put(ID_PUNTO_INTERESSE, ec.getIdPuntoInteresse());
		values.put(TITOLO, ec.getTitolo());
		values.put(TESTO, ec.getTesto());
		values.put(TIMESTAMP, ec.getTimestamp());
		values.put(VOTO, ec.getVoto());
		values.put(AUTORE, ec.getAutore());
		return values;
	}
	
	/**
	 * Returns the new row id. insertOrThrow raises SQLException on failure instead of returning
	 * -1.
	 */
	public long createContact(ECommento ec){
		return database.insertOrThrow(DATABASE_TABLE, null, this.createContentValues(ec));
	}

	/**
	 * True when at least one row with this local id was changed. An unknown id gives false.
	 */
	public boolean updateContact(long contactID, ECommento ec){
		return database.update(DATABASE_TABLE, this.createContentValues(ec), ID + "=" + contactID, null) > 0;
	}

	public boolean deleteContact(long contactID){
		return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
	}

	public ArrayList<ECommento> recuperaCommentiPuntoInteresse(int id_pi) {
		// Returns an empty list when the point has no comments, because queryFiltri checks
		// moveToFirst.
		Cursor c = database.rawQuery( "SELECT * FROM commento WHERE id_punto_interesse ='" + id_pi + "'", null);
		return queryFiltri(c);
	}

	/**
	 * With start = 40, this returns rows 41 to 60 in id order. Pass multiples of 20 to step
	 * through whole pages.
	 */
	public ArrayList<ECommento> recuperaCommentiPuntoInteressePaginati(int id_pi, int start) {
		// LIMIT offset, count: pages of 20 comments
		Cursor c = database.rawQuery( "SELECT * FROM commento WHERE id_punto_interesse =" + id_pi + " ORDER BY id LIMIT " + start + ", " + 20, null);
		return queryFiltri(c);
	}

	/**
	 * Maps every row with getCommentoServer, so the results carry id_server as well as the local
	 * id.
	 */
	public ArrayList<ECommento> recuperaCodiciServerCommenti() {
		ECommento es;
		ArrayList<ECommento> ales = new ArrayList<ECommento>();
		Cursor c = database.rawQuery( "SELECT * FROM commento", null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				es = this.getCommentoServer(c);
				ales.add(es);
			} while (c.moveToNext());
		}
		c.close();
		return ales;
	}

	/**
	 * Returns null when no row has this server id. When several match, only the first is returned.
	 */
	public ECommento recuperaCodiceServerCommento(int id){
		ECommento es = null;
		Cursor c = database.rawQuery( "SELECT * FROM commento WHERE id_server="+id, null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			es = this.getCommentoServer(c);
		}		
		c.close();
		return es;
	}

	/**
	 * Reads columns by position and skips column 1, so the cursor must follow the table's column
	 * order (as SELECT * does). The cursor is always closed here, so callers must not reuse it.
	 */
	public ArrayList<ECommento> queryFiltri(Cursor c) {
		ArrayList<ECommento> alep = new ArrayList<ECommento>();

		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				ECommento ec = new ECommento(c.getInt(0), c.getInt(2), c.getString(3), c.getString(4), c.getLong(5), c.getFloat(6), c.getString(8));
				alep.add(ec);
			} while (c.moveToNext());
		}
		c.close();
		return alep;
	}

	/**
	 * Uses the eight-argument constructor, mapping positions 0 to 7 in order. It neither moves nor
	 * closes the cursor, so the caller owns both.
	 */
	public ECommento getCommentoServer(Cursor c) {
		return new ECommento(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getLong(5), c.getFloat(6), c.getString(7));
	}
}
