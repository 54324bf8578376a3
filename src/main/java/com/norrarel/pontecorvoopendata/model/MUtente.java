package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.EUtente;

import java.util.ArrayList;

/**
 * Data access for the "utente" table. It opens a writable database on construction and follows the
 * same pattern as the other models.
 */
public class MUtente {
	private static final String LOG_TAG = MPuntoInteresse.class.getSimpleName();
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private Context context;
	
    /**
     * The order here fixes the indexes read in queryFiltri: ints at 0 and 1, strings at 2 to 4.
     */
    private final String[] columns_query = new String[] {
    	ID,
    	ID_SERVER,
    	USER,
    	PASSWORD,
    	UTENTE
    };
	
	public MUtente(Context context) {
		this.context = context;
		open();
	}
	
	/**
     * Open the SQLite DB for write
     * 
     * @return this (self reference, allowing this to be chained in an initialisation call)
     * @throws android.database.SQLException if the database could be neither opened or created
     */
    public MUtente open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        
        return this;
    }

	/**
     * Close the database
     */
    public void close() {
        dbHelper.close();
    }
    
    /**
     * Creates the content values for insert
     * 
     * @param eu utente
     * 
     * @return ContentValues
     */
	private ContentValues createContentValues(EUtente eu)
	{
		// ID is left out, so inserts get a new local id and updates keep the existing one.
		ContentValues values = new ContentValues();
		
		values.put(ID_SERVER, eu.getId_server());
		values.put(USER, eu.getUser());
		values.put(PASSWORD, eu.getPassword());
		values.put(UTENTE, eu.getUtente());

		return values;
	}
	
	/**
     * Create a user
     * 
     * @param eu utente
     * 
     * @return long
     */
	public long createContact(EUtente eu)
	{
		// Throws SQLException on a constraint failure instead of returning -1.
		return database.insertOrThrow(DATABASE_TABLE, null, createContentValues(eu));
	}
	
	/**
     * Update the user
     * 
     * @param id
     * @param eu utente
     * 
     * @return boolean
     */
	public boolean updateContact(long id, EUtente eu)
	{
		return database.update(DATABASE_TABLE, createContentValues(eu), ID + "=" + id, null) > 0;
	}
	
	/**
     * Delete the user
     * 
     * @param contactID
     * 
     * @return boolean
     */
	public boolean deleteContact(long contactID)
	{
		return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
	}
   
	public EUtente recuperaUtente()
	{
		// No selection and no ordering, so when several rows exist the one returned is whichever
		// SQLite yields first.
		Cursor c = database.query(DATABASE_TABLE, columns_query, null, null, null, null, null);
		ArrayList<EUtente> aleu = queryFiltri(c);
		
		// null means no user is stored.
		return aleu.size() > 0 ? aleu.get(0) : null;
	}
    
	/**
     * Crea gli utenti dal cursore
     * 
     * @param c
     * 
     * @return ArrayList<EUtente>
     */
    public ArrayList<EUtente> queryFiltri(Cursor c)
	{	
    	ArrayList<EUtente> alep = new ArrayList<EUtente>();
    	// The cursor must follow the columns_query order. It is closed here in every case.
    	if(c != null && c.moveToFirst()){
            c.moveToFirst();
            do{
            	EUtente ec = new EUtente(c.getInt(0), c.getInt(1), c.getString(2),
            			c.getString(3), c.getString(4));
            	alep.add(ec);
            }while (c.moveToNext());
    	}
    	c.close();	
    	return alep;
	}
    
	public static final String DATABASE_TABLE = "utente";
	
	public static final String ID = "id";
	public static final String ID_SERVER = "id_server";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String UTENTE = "utente";
	
}
