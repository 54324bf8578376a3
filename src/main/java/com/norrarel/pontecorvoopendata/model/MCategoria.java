/*
 * Reads and writes rows of the categoria table through its own DatabaseHelper, which the
 * constructor opens as writable and close releases. Most lookups run a raw query and hand the
 * cursor to queryFiltri, which turns each row into an ECategoria through getCategoria and closes
 * the cursor. A category can be found by its local id or by its id_server, and several methods
 * translate one into the other, returning an empty string or 0 when no row matches.
 * recuperaCategoriePunti also asks an MSottoCategoria for each category's subcategories and keeps
 * only the categories that have a points-type entry.
 */
package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.ECategoria;
import com.norrarel.pontecorvoopendata.entity.ESottoCategoria;

import java.util.ArrayList;

public class MCategoria {

	private static final String LOG_TAG = MPuntoInteresse.class.getSimpleName();

	private SQLiteDatabase database;

	private DatabaseHelper dbHelper;

	public static final String DATABASE_TABLE = "categoria";

	private Context context;

	public static final String ID = "id";
	public static final String ID_SERVER = "id_server";
	public static final String NOME = "nome";
	public static final String IMMAGINE = "immagine";
	public static final String MENU = "menu";

	private final String[] columns_query = new String[] { ID, ID_SERVER,
			NOME, IMMAGINE, MENU };
	
	private MSottoCategoria mSottoCategoria;

	/**
	 * Opening here lets every query method use database straight away; the MSottoCategoria is
	 * built first so it is ready for filtraMenuPunti.
	 */
	public MCategoria(Context context) {
		this.context = context;
		mSottoCategoria = new MSottoCategoria(context);
		open();
	}

	/**
	 * getWritableDatabase may create the file and run DatabaseHelper.onCreate on first use; the
	 * return of this allows chaining.
	 */
	public MCategoria open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database taken from it, so the query methods cannot be used
	 * again until open is called.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * id is left out, so an insert gets a new rowid and an update keeps the old one; the boolean
	 * menu is stored as 1 or 0, which getCategoria reads back with getInt(4) > 0.
	 */
	private ContentValues createContentValues(ECategoria ec) {
		ContentValues values = new ContentValues();

		values.put(ID_SERVER, ec.getId_server());
		values.put(NOME, ec.getNome());
		values.put(IMMAGINE, ec.getImmagine());
		values.put(MENU, ec.isMenu());

		return values;
	}

	/**
	 * Create the categoria with the information given.
	 * 
	 * @return row id of the new categoria
	 */
	public long createContact(ECategoria ec) {
		ContentValues initialValues = createContentValues(ec);
		// insertOrThrow raises SQLException on failure instead of returning -1 as insert does.
		return database.insertOrThrow(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Update the categoria
	 */
	public boolean updateContact(long id, ECategoria ec) {
		ContentValues updateValues = createContentValues(ec);
		// Matches on the local id and rewrites every column but id; the result is true only when
		// at least one row changed.
		return database.update(DATABASE_TABLE, updateValues, ID + "="
				+ id, null) > 0;
	}

	/**
	 * Deletes the categoria
	 */
	public boolean deleteContact(long contactID) {
		return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
	}

	/**
	 * Return a list of all categorie
	 */
	public ArrayList<ECategoria> recuperaCategorie() {
		Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE, null);
		return queryFiltri(c);
	}
	
	public ArrayList<ECategoria> recuperaCategoriePunti() {
		Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE, null);
		ArrayList<ECategoria> alecat = queryFiltri(c);
		return filtraMenuPunti(alecat);
		
	}

	public String[] recuperaCategorieString() {
		ArrayList<String> alstr = new ArrayList<String>();
		Cursor c = database.rawQuery("SELECT " + NOME + " FROM " + DATABASE_TABLE, null);
		// moveToFirst is false on an empty result, so no names are added and an empty array comes
		// back.
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				alstr.add(c.getString(0));
			} while (c.moveToNext());
		}

		c.close();
		return alstr.toArray(new String[alstr.size()]);
	}

	public String recuperaNomeCategoria(int id) {
		ArrayList<ECategoria> alec = new ArrayList<ECategoria>();
		String ec = "";
		// The id is quoted as text, but the column's integer affinity turns '5' into 5 before the
		// comparison, so the row still matches.
		Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + ID + "='"
				+ id + "'", null);
		alec = queryFiltri(c);
		// Only the first matching row is used; with no match the result stays the empty string.
		if (alec != null && alec.size() > 0)
			ec = alec.get(0).getNome();

		return ec;
	}

	public String recuperaNomeServerCategoria(int id_server) {
		ArrayList<ECategoria> alec = new ArrayList<ECategoria>();
		String ec = "";
		Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + ID_SERVER
				+ "='" + id_server + "'", null);
		alec = queryFiltri(c);
		if (alec != null && alec.size() > 0)
			ec = alec.get(0).getNome();

		return ec;
	}

	/**
	 * Translates an id_server into the local id; 0 stands for no match, and auto-assigned rowids
	 * start at 1.
	 */
	public int recuperaIdCategoria(int id_server) {
		ArrayList<ECategoria> alec = new ArrayList<ECategoria>();
		int ec = 0;
		Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + ID_SERVER
				+ "='" + id_server + "'", null);
		alec = queryFiltri(c);
		if (alec != null && alec.size() > 0)
			ec = alec.get(0).getId();

		return ec;
	}

	/**
	 * Translates a local id into its id_server; 0 is both the no-match result and the column
	 * default, so a missing row and a row with no server id give the same answer.
	 */
	public int recuperaIdServerCategoria(int id) {
		ArrayList<ECategoria> alec = new ArrayList<ECategoria>();
		int ec = 0;
		Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + ID
				+ "='" + id + "'", null);
		alec = queryFiltri(c);
		if (alec != null && alec.size() > 0)
			ec = alec.get(0).getId_server();

		return ec;
	}

	public ArrayList<ECategoria> recuperaCategorie(int pos) {
		System.out.println("SELECT * FROM " + DATABASE_TABLE + " WHERE tipo='punti' LIMIT " + pos + ", 4 ORDER BY "+ ID +" ASC");

		// LIMIT takes an offset and a count. For example, pos 8 skips 8 rows and returns up to 4.
		// There is no ORDER BY, so row order is SQLite's.
		Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE + " LIMIT " + pos + ", 4", null);
		return queryFiltri(c);
	}

	/**
	 * Prende tutte le categorie
	 * 
	 * @return lista di tutte le categorie
	 */
	public ArrayList<ECategoria> recuperaCodiciServerCategorie() {
		// Returns the same rows as recuperaCategorie, built without queryFiltri's console output.
		ArrayList<ECategoria> ales = new ArrayList<ECategoria>();
		// Prende tutte le categorie
		Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE, null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				ECategoria es = getCategoria(c);
				ales.add(es);
			} while (c.moveToNext());
		}
		c.close();
		return ales;
	}

	/**
	 * Prende la categoria con un certo codice server
	 * 
	 * @return la categoria trovata, oppure null
	 */
	public ECategoria recuperaCodiceServerCategoria(int id) {
		ECategoria es = null;
		// Prende la categoria con il codice server dato
		Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + ID_SERVER + "=" + id, null);
		// Returns null when no row has that id_server, unlike the lookups above, which fall back
		// to "" or 0.
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			es = getCategoria(c);
		}
		c.close();
		return es;
	}

	/**
	 * Prende il codice server della categoria con un certo nome
	 * 
	 * @return int codice server
	 */
	public int recuperaCodiceServerCategoria(String nome) {
		// The name is bound as a ? argument, so quotes inside it need no escaping; a null name
		// becomes the text "null" through String.valueOf. The first row wins among duplicate
		// names, and 0 means no match.
		int id_server = 0;
		// Prende la categoria con il nome dato
		Cursor c = database.rawQuery("SELECT "+ ID_SERVER +" FROM " + DATABASE_TABLE + " WHERE " + NOME + "=?",
				new String[] { String.valueOf(nome) });
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			id_server = c.getInt(0);
		}
		c.close();
		return id_server;
	}

	/**
	 * Closes the cursor it is given, so callers must not use it afterwards; an empty result gives
	 * an empty list. Each name is also printed to standard output.
	 */
	public ArrayList<ECategoria> queryFiltri(Cursor c) {
		ArrayList<ECategoria> alep = new ArrayList<ECategoria>();
		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			do {
				ECategoria ec = getCategoria(c);
				System.out.println(ec.getNome());
				alep.add(ec);
			} while (c.moveToNext());
		}
		c.close();
		return alep;
	}

	public ECategoria getCategoria(Cursor c) {
		// Reads columns by index, so SELECT * must return them in table order: id, id_server,
		// nome, immagine, menu.
		return new ECategoria(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4) > 0);
	}

	/**
	 * Runs one subcategory query per category and keeps a category when any of its subcategories
	 * has tipo equal to TIPO_PUNTI. For example, categories A and B, where only B has a points
	 * subcategory, give [B]. getTipo must not return null, because equals is called on it.
	 */
	public ArrayList<ECategoria> filtraMenuPunti(ArrayList<ECategoria> alec) {
		ArrayList<ECategoria> alecat_ret = new ArrayList<ECategoria>();
		for (ECategoria item : alec) {
			boolean trovato = false;
			ArrayList<ESottoCategoria> alesc = mSottoCategoria.recuperaTipoCategoriaLista(item.getId());
			for (ESottoCategoria item1 : alesc) {
				if (item1.getTipo().equals(MSottoCategoria.TIPO_PUNTI))
					trovato = true;
			}
			if (trovato) {
				alecat_ret.add(item);
			}
		}
		return alecat_ret;
	}
}
