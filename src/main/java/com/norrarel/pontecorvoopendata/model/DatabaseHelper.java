/*
 * Creates and opens the app's local SQLite database through SQLiteOpenHelper. The helper calls
 * onCreate the first time the file is opened, and onUpgrade when the stored version is below
 * DATABASE_VERSION. onCreate runs the twelve CREATE TABLE statements held in the constants, then
 * calls creaPuntiInteresseDefault with the context kept by the constructor. Every statement uses
 * IF NOT EXISTS, which is what lets onUpgrade simply rerun onCreate. Model classes such as
 * MCategoria build their own helper from a Context and take the writable database from it.
 */
package com.norrarel.pontecorvoopendata.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrarel.pontecorvoopendata.R;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Kept because onCreate runs later than the constructor, on the first open, and
	 * creaPuntiInteresseDefault needs resources from it.
	 */
	private Context ctx = null;

	// Name of the local database file
	private static final String DATABASE_NAME = "paliano.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases at their next open;
	 * lowering it leads to onDowngrade, whose default implementation throws.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Points of interest: latitudine, longitudine and id_categoria are NOT NULL with no default,
	 * so every insert must supply them. id INTEGER PRIMARY KEY is SQLite's rowid alias, so it is
	 * assigned on insert when omitted.
	 */
	private static final String PUNTI_INTERESSE = "CREATE TABLE IF NOT EXISTS punto_interesse (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, titolo"
			+ " VARCHAR, descrizione VARCHAR, "
			+ "testo TEXT, autore"
			+ " VARCHAR, link"
			+ " VARCHAR, latitudine"
			+ " DOUBLE NOT NULL, longitudine"
			+ " DOUBLE NOT NULL, id_categoria"
			+ " INTEGER NOT NULL, remoto BOOLEAN DEFAULT FALSE, "
			+ "immagine_default VARCHAR, "
			+ "informazioni VARCHAR );";

	private static final String PUNTI_INTERESSE_TAB = "punto_interesse";

	/**
	 * id_punto_interesse has no declared type, so SQLite gives it no type affinity and keeps each
	 * value as it was given.
	 */
	private static final String COMMENTO = "CREATE TABLE IF NOT EXISTS commento (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, id_punto_interesse NOT NULL, "
			+ "titolo VARCHAR, testo TEXT, timestamp"
			+ " FLOAT NOT NULL, voto DOUBLE, remoto BOOLEAN, "
			+ "autore VARCHAR );";

	/**
	 * Same columns as commento, with id_commento in place of id_punto_interesse.
	 */
	private static final String COMMENTO_SEGNALAZIONE = "CREATE TABLE IF NOT EXISTS commento_segnalazione (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, id_commento NOT NULL, "
			+ "titolo VARCHAR, testo TEXT, timestamp"
			+ " FLOAT NOT NULL, voto DOUBLE, remoto BOOLEAN, "
			+ "autore VARCHAR );";

	private static final String COMMENTO_TAB = "commento";

	private static final String ITINERARIO = "CREATE TABLE IF NOT EXISTS itinerario (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, titolo VARCHAR, "
			+ "descrizione VARCHAR, testo TEXT, "
			+ "remoto BOOLEAN, immagine_default VARCHAR );";

	private static final String ITINERARIO_TAB = "itinerario";

	/**
	 * Links itinerario rows to punto_interesse rows; no foreign keys are declared, so SQLite does
	 * not check that either id exists.
	 */
	private static final String ITINERARIO_PUNTO_INTERESSE = "CREATE TABLE IF NOT EXISTS itinerario_punto_interesse (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_itinerario INTEGER NOT NULL, id_punto_interesse"
			+ " INTEGER NOT NULL );";

	private static final String ITINERARIO_PUNTO_INTERESSE_TAB = "itinerario_punto_interesse";

	private static final String GALLERY = "CREATE TABLE IF NOT EXISTS gallery ("
			+ "id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, "
			+ "id_punto_interesse INTEGER, "
			+ "link VARCHAR, "
			+ "galleria_default BOOLEAN DEFAULT FALSE);";

	private static final String GALLERY_TAB = "gallery";

	private static final String UTENTE = "CREATE TABLE IF NOT EXISTS utente (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, user VARCHAR NOT NULL, "
			+ "password VARCHAR NOT NULL, utente VARCHAR NOT NULL );";

	private static final String UTENTE_TAB = "utente";

	private static final String SEGNALAZIONE = "CREATE TABLE IF NOT EXISTS segnalazione (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, titolo VARCHAR, "
			+ "testo VARCHAR, autore VARCHAR, email"
			+ " VARCHAR, immagine VARCHAR, categoria VARCHAR, "
			+ "stato VARCHAR, latitudine DOUBLE NOT NULL, "
			+ "longitudine DOUBLE NOT NULL );";

	private static final String SEGNALAZIONE_TAB = "segnalazione";

	private static final String NOTIFICA = "CREATE TABLE IF NOT EXISTS notifica (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, titolo VARCHAR, testo"
			+ " VARCHAR, data VARCHAR, immagine VARCHAR, "
			+ "letto BOOLEAN DEFAULT FALSE );";

	private static final String NOTIFICA_TAB = "notifica";

	private static final String NEWS = "CREATE TABLE IF NOT EXISTS news (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, titolo VARCHAR, testo VARCHAR, data"
			+ " VARCHAR, immagine VARCHAR );";

	private static final String NEWS_TAB = "news";

	private static final String CATEGORIA = "CREATE TABLE IF NOT EXISTS categoria (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, nome VARCHAR, "
			+ "immagine VARCHAR, menu BOOLEAN DEFAULT FALSE );";

	private static final String CATEGORIA_TAB = "categoria";

	/**
	 * id_categoria and id_item default to 0 when an insert leaves them out.
	 */
	private static final String SOTTOCATEGORIA = "CREATE TABLE IF NOT EXISTS sottocategoria (id INTEGER PRIMARY KEY  NOT NULL, "
			+ "id_server INTEGER NOT NULL DEFAULT 0, id_categoria INTEGER NOT NULL DEFAULT 0, id_item"
			+ " INTEGER NOT NULL DEFAULT 0, tipo VARCHAR, nome VARCHAR, "
			+ "immagine VARCHAR, menu BOOLEAN DEFAULT FALSE );";

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 *            is the context of the view that is requesting the database
	 *            helper
	 */
	public DatabaseHelper(Context context) {
		// A null CursorFactory selects the default cursors; nothing is opened until
		// getWritableDatabase or getReadableDatabase is called.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ctx = context;
	}

	/**
	 * Create the table of the local database
	 * 
	 * @param database
	 *            the empty local database that will be created
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so an exception anywhere in here
		// leaves no tables behind, and onCreate runs again on the next open.
		database.execSQL(PUNTI_INTERESSE);
		database.execSQL(COMMENTO);
		database.execSQL(COMMENTO_SEGNALAZIONE);
		database.execSQL(ITINERARIO);
		database.execSQL(ITINERARIO_PUNTO_INTERESSE);
		database.execSQL(UTENTE);
		database.execSQL(GALLERY);
		database.execSQL(SEGNALAZIONE);
		database.execSQL(NOTIFICA);
		database.execSQL(NEWS);
		database.execSQL(CATEGORIA);
		database.execSQL(SOTTOCATEGORIA);

		// Creo tutti i Punti di Interesse di default
		creaPuntiInteresseDefault(database);

	}

	@SuppressWarnings("unused")
	public void creaPuntiInteresseDefault(SQLiteDatabase database) {
		String[] titoli = ctx.getResources().getStringArray(R.array.array_titoli);
		String[] descrizioni = ctx.getResources().getStringArray(R.array.array_descrizioni);
		String[] testi = ctx.getResources().getStringArray(R.array.array_testi);
		String[] autori = ctx.getResources().getStringArray(R.array.array_autore);
		String[] links = ctx.getResources().getStringArray(R.array.array_link);
		String[] lat = ctx.getResources().getStringArray(R.array.array_latitudini);
		String[] lon = ctx.getResources().getStringArray(R.array.array_longitudini);
		String[] tipi = ctx.getResources().getStringArray(R.array.array_tipo);
		String[] tipi_img = ctx.getResources().getStringArray(R.array.array_tipo_img);
	}

	/**
	 * Update table to a new version: creates the tables that are missing, and the tables already
	 * there keep their rows.
	 * 
	 * @param database
	 *            is the old version of the table in local database.
	 * @param oldVersion
	 *            is the version of the old table
	 * @param newVersion
	 *            is the version of the newer table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Rerunning onCreate works because every statement has IF NOT EXISTS: existing tables keep
		// their rows and their columns, so a column added to an existing table's statement reaches
		// only databases created from scratch.
		onCreate(database);
	}

}
