/*
 * Reads and writes comments on reports in the "commento_segnalazione" table, reusing the ECommento
 * entity. The constructor opens a writable database through DatabaseHelper, and close() releases
 * it. Writes map entity fields to columns in createContentValues; the entity's point-of-interest
 * id field is stored as id_commento. Reads either build short entities with queryFiltri, which
 * closes the cursor, or full server-side entities with getCommentoServer, which always sets the
 * local id to 0.
 */
package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.ECommento;

import java.util.ArrayList;

public class MCommentoSegnalazione {
	public static final String ID="id";
	public static final String ID_SERVER="id_server";
	public static final String ID_COMMENTO = "id_commento";
	public static final String TITOLO = "titolo";
	public static final String TESTO="testo";
	public static final String TIMESTAMP="timestamp";
	public static final String VOTO="voto";
	public static final String AUTORE="autore";

	private static final String LOG_TAG = MCommentoSegnalazione.class.getSimpleName();
	public static final String DATABASE_TABLE = "commento_segnalazione";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private final String[] columns_query = { ID, ID_COMMENTO, TITOLO, TESTO, TIMESTAMP, VOTO, AUTORE};

	private Context context;

	/**
	 * Opens the database during construction, so no separate open() call is needed before use.
	 */
	public MCommentoSegnalazione(Context context) {
		this.context = context;
		this.open(); 
	}

	/**
	 * Creates a fresh helper on every call, so pair each open() with close().
	 */
	public MCommentoSegnalazione open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * ID is omitted, so updates keep the local id. getIdPuntoInteresse supplies the value written
	 * to id_commento.
	 */
	private ContentValues createContentValues(ECommento ec) {
		ContentValues values = new ContentValues();
		values.put(ID_SERVER, ec.getId_server());
		values.put(ID_COMMENTO, ec.getIdPuntoInteresse());
		values.put(TITOLO, ec.getTitolo());
		values.put(TESTO, ec.getTesto());
		values.put(TIMESTAMP, ec.getTimestamp());
		values.put(VOTO, ec.getVoto());
		values.put(AUTORE, ec.getAutore());
		return values;
	}
	
	/**
	 * Returns the new row id, or throws SQLException when the insert fails.
	 */
	public long createContact(ECommento ec){
		return database.insertOrThrow(DATABASE_TABLE, null, this.createContentValues(ec));
	}

	/**
	 * Returns true only if a row with this local id existed and was rewritten.
	 */
	public boolean updateContact(long contactID, ECommento ec){
		return database.update(DATABASE_TABLE, this.createContentValues(ec), ID + "=" + contactID, null) > 0;
	}

	/**
	 * Returns false when no row had this local id.
	 */
	public boolean deleteContact(long contactID){
		return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
	}

	/**
	 * id_segnalazione is compared with the id_commento column.
	 */
	public ArrayList<ECommento> recuperaCommentiSegnalazione(int id_segnalazione) {
		Cursor c = database.rawQuery( "SELECT * FROM commento_segnalazione WHERE id_commento = " + id_segnalazione, null);
		return queryFiltri(c);
	}

	/**
	 * Pages of 20 starting at offset start, so start = 20 gives the second page. Without ORDER BY,
	 * which rows fall on each page depends on the order SQLite returns them.
	 */
	public ArrayList<ECommento> recuperaCommentiSegnalazionePaginati(int id_segnalazione, int start) {
		// LIMIT offset, count: pages of 20 comments
		Cursor c = database.rawQuery( "SELECT * FROM commento_segnalazione WHERE id_commento =" + id_segnalazione + " LIMIT " + start + ", " + 20, null);
		return queryFiltri(c);
	}

	/**
	 * Every row is mapped with getCommentoServer, so the local id in each result is 0 rather than
	 * the row's id.
	 */
	public ArrayList<ECommento> recuperaCodiciServerCommentiSegnalazioni() {
		ECommento es;
		ArrayList<ECommento> ales = new ArrayList<ECommento>();
		Cursor c = database.rawQuery( "SELECT * FROM commento_segnalazione", null);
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
	 * Null when no row has this server id. Otherwise the first matching row is returned.
	 */
	public ECommento recuperaCodiceServerCommentoSegnalazione(int id){
		ECommento es = null;
		Cursor c = database.rawQuery( "SELECT * FROM commento_segnalazione WHERE id_server="+id, null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			es = this.getCommentoServer(c);
		}		
		c.close();
		return es;
	}

	/**
	 * Positional mapping that skips column 1. It expects a SELECT * cursor in table column order,
	 * and always closes it.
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

	public ECommento getCommentoServer(Cursor c) {
		// The first argument is the literal 0, so entities built here never carry the local row
		// id. Positions 1 to 7 are read in table order.
		return new ECommento(0, c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getLong(5), c.getFloat(6), c.getString(7));
	}
}
