/*
 * Manages itineraries in the "itinerario" table: title, description, text, default image and a
 * remote flag. The constructor opens a writable database through DatabaseHelper, and close()
 * releases it. List and single-item reads select columns_query and are mapped by queryFiltri,
 * which closes the cursor. Server sync reads use SELECT * with getItinerarioServer, which adds the
 * server id.
 */
package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.EItinerario;

import java.util.ArrayList;

public class MItinerario {
	public static final String ID="id";
	public static final String ID_SERVER="id_server";
	public static final String TITOLO="titolo";
	public static final String IMMAGINE="immagine_default";
	public static final String DESCRIZIONE="descrizione";
	public static final String REMOTO="remoto";
	public static final String TESTO="testo";

	private static final String LOG_TAG = MPuntoInteresse.class.getSimpleName();
	public static final String DATABASE_TABLE = "itinerario";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private final String[] columns_query = { ID, TITOLO, DESCRIZIONE, TESTO, IMMAGINE};

	private Context context;

	/**
	 * Opening in the constructor makes each new instance hold its own database handle until
	 * close().
	 */
	public MItinerario(Context context) {
		this.context = context;
		this.open(); 
	}

	/**
	 * Each call creates a new helper, so repeated calls without close() leave earlier helpers
	 * open.
	 */
	public MItinerario open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * ID is left out, so updates keep the local row id. The remote flag is stored as 1 or 0.
	 */
	private ContentValues createContentValues(EItinerario ei) {
		ContentValues values = new ContentValues();
		values.put(ID_SERVER, ei.getId_server());
		values.put(REMOTO, ei.isRemoto());
		values.put(TITOLO, ei.getTitolo());
		values.put(DESCRIZIONE, ei.getDescrizione());
		values.put(TESTO, ei.getTesto());
		values.put(IMMAGINE, ei.getImmagine_default());
		return values;
	}
	
	/**
	 * Returns the new row id, or throws SQLException if the insert fails.
	 */
	public long createContact(EItinerario ei){
		return database.insertOrThrow(DATABASE_TABLE, null, this.createContentValues(ei));
	}

	/**
	 * True when a row with this local id changed.
	 */
	public boolean updateContact(long contactID, EItinerario ei){
		return database.update(DATABASE_TABLE, this.createContentValues(ei), ID + "=" + contactID, null) > 0;
	}

	public boolean deleteContact(long contactID){
		return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
	}

	/**
	 * Lists all itineraries sorted by title, with fields in columns_query order.
	 */
	public ArrayList<EItinerario> recuperaItinerari() {
		Cursor c = database.query(DATABASE_TABLE, columns_query, null, null, null, null, TITOLO + " ASC");
		return queryFiltri(c);
	}

	/**
	 * get(0) throws IndexOutOfBoundsException when no row has this id, because queryFiltri returns
	 * an empty list then.
	 */
	public EItinerario recuperaItinerario(int id_itinerario) {
		Cursor c = database.query(DATABASE_TABLE, columns_query, ID + " =?", new String[] {String.valueOf(id_itinerario)}, null, null, TITOLO + " ASC");
		return queryFiltri(c).get(0);
	}

	/**
	 * Reads every row with SELECT *, so results include the server id.
	 */
	public ArrayList<EItinerario> recuperaCodiciServerItinerari() {
		EItinerario es;
		ArrayList<EItinerario> ales = new ArrayList<EItinerario>();
		Cursor c = database.rawQuery( "SELECT * FROM itinerario", null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				es = this.getItinerarioServer(c);
				ales.add(es);
			} while (c.moveToNext());
		}
		c.close();
		return ales;
	}

	/**
	 * Returns null when no itinerary has this server id, and the first match otherwise.
	 */
	public EItinerario recuperaCodiceServerItinerario(int id){
		EItinerario es = null;
		Cursor c = database.rawQuery( "SELECT * FROM itinerario WHERE id_server="+id, null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			es = this.getItinerarioServer(c);
		}		
		c.close();
		return es;
	}

	/**
	 * Positions follow columns_query: id, title, description, text, image. Any cursor passed in
	 * must use that shape, and it is always closed here.
	 */
	public ArrayList<EItinerario> queryFiltri(Cursor c) {
		ArrayList<EItinerario> alep = new ArrayList<EItinerario>();

		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				EItinerario ec = new EItinerario(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
				alep.add(ec);
			} while (c.moveToNext());
		}
		c.close();
		return alep;
	}

	/**
	 * Reads positions 0 to 4 and 6 in the table's own column order, skipping 5. It relies on that
	 * layout.
	 */
	public EItinerario getItinerarioServer(Cursor c) {
		return new EItinerario(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getString(6));
	}
}
