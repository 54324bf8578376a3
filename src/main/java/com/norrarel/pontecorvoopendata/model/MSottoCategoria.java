package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.ESottoCategoria;

import java.util.ArrayList;

/**
 * Data access for the "sottocategoria" table. Each instance opens its own writable database when
 * constructed, and callers release it with close().
 */
public class MSottoCategoria {
	private static final String LOG_TAG = MPuntoInteresse.class.getSimpleName();
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private Context context;
	
    private final String[] columns_query = new String[] {
    	ID,
    	ID_SERVER,
    	NOME,
    	IMMAGINE,
    	MENU
    };
	
	public MSottoCategoria(Context context) {
		this.context = context;
		// The constructor opens the database, so an instance can query straight away. A later call
		// to open() replaces the helper and database it holds.
		open();
	}
	
	/**
     * Open the SQLite DB for write
     * 
     * @return this (self reference, allowing this to be chained in an initialisation call)
     * @throws android.database.SQLException if the database could be neither opened or created
     */
    public MSottoCategoria open() throws SQLException {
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
     * @param sottoCategoria
     * 
     * @return ContentValues
     */
	private ContentValues createContentValues(ESottoCategoria sottoCategoria)
	{
		// ID is never put, so an insert gets a new local id from the table and an update leaves
		// the row's id unchanged. MENU comes from a boolean, so rows hold 1 or 0.
		ContentValues values = new ContentValues();
		
		values.put(ID_SERVER, sottoCategoria.getId_server());
		values.put(NOME, sottoCategoria.getNome());
		values.put(IMMAGINE, sottoCategoria.getImmagine());	
		values.put(MENU, sottoCategoria.isMenu());
		values.put(ID_CATEGORIA, sottoCategoria.getId_categoria());
		values.put(TIPO, sottoCategoria.getTipo());
		values.put(ID_ITEM, sottoCategoria.getId_item());

		return values;
	}
	
	/**
     * Create a sottocategoria
     * 
     * @param sottoCategoria
     * 
     * @return long
     */
	public long createContact(ESottoCategoria sottoCategoria)
	{
		// insertOrThrow raises SQLException when a constraint fails, instead of returning -1. On
		// success it returns the new row id.
		return database.insertOrThrow(DATABASE_TABLE, null, createContentValues(sottoCategoria));
	}
	
	/**
     * Update the sottocategoria
     * 
     * @param id
     * @param sottoCategoria
     * 
     * @return boolean
     */
	public boolean updateContact(long id, ESottoCategoria sottoCategoria)
	{
		// Matches on the local ID, not ID_SERVER. Returns true only when at least one row changed.
		return database.update(DATABASE_TABLE, createContentValues(sottoCategoria), ID + "=" + id, null) > 0;
	}
	
	/**
     * Delete the sottocategoria
     * 
     * @param contactID
     * 
     * @return boolean
     */
	public boolean deleteContact(long contactID)
	{
		// Deletes by local ID. Returns false when no row had that id.
		return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
	}
   
	/**
     * Recupera le sottocategorie per tipo e categoria
     * 
     * @param tipo
     * @param id_categoria
     * 
     * @return ArrayList<ESottoCategoria>
     */
    public ArrayList<ESottoCategoria> recuperaTipoCategorie(String tipo, int id_categoria)
	{	
		// tipo is passed through String.valueOf, so a null tipo is bound as the text "null" and
		// never matches a NULL column.
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
				ID_CATEGORIA+" ='"+id_categoria+"' AND "+TIPO+"=?", new String[] { String.valueOf(tipo) });
	
		return queryFiltri(c);
	}

    /**
     * Recupera le sottocategorie per tipo
     * 
     * @param tipo
     * 
     * @return ArrayList<ESottoCategoria>
     */
    public ArrayList<ESottoCategoria> recuperaTipoCategorie(String tipo)
	{	
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
				TIPO+"=?", new String[] { String.valueOf(tipo) });
	
		return queryFiltri(c);
	}
	
    /**
     * Restituisce le categorie per menu
     * 
     * @return ArrayList<ESottoCategoria>
     */
    public ArrayList<ESottoCategoria> recuperaCategorie(int menu)
	{	
		// Since createContentValues stores MENU from a boolean, menu is expected to be 1 or 0.
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
				MENU+"='"+menu+"'", null);
	
		return queryFiltri(c);
	}
    
    /**
     * Restituisce le categorie in formato stringa
     * 
     * @return String[]
     */
    public String[] recuperaCategorieString(String tipo)
	{	
    	ArrayList<String> alstr = new ArrayList<String>();
    	
		// Only NOME is selected, so the cursor is read by position 0 and not through getCategoria.
		// No matches give an empty array, not null.
		Cursor c = database.rawQuery("SELECT "+NOME+" FROM "+DATABASE_TABLE+" WHERE "+
				TIPO+"=?", new String[] { String.valueOf(tipo) });		
		
		if(c != null && c.moveToFirst()){
            c.moveToFirst();
                do{	
                	alstr.add(c.getString(0));
                } while (c.moveToNext());	
		}
		c.close();
		return alstr.toArray(new String[alstr.size()]);
	}
    
    /**
     * Restituisce il nome per id della categoria
     * 
     * @param id
     * 
     * @return String
     */
    public String recuperaNomeCategoria(int id)
	{	
    	ArrayList<ESottoCategoria> alec = new ArrayList<ESottoCategoria>();
    	String ec = "";
    	
    	Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
				ID+"='"+id+"'", null);
		// When several rows share the id, the first returned wins. When none match, the empty
		// string is returned.
		alec = queryFiltri(c);
		
		if (alec != null && alec.size() > 0){
			ec = alec.get(0).getNome();
		}
		
		return ec;
	}
    
    /**
     * Restituisce il nome per id_server della categoria
     * 
     * @param id_server
     * 
     * @return String
     */
    public String recuperaNomeServerCategoria(int id_server)
	{	
    	ArrayList<ESottoCategoria> alec = new ArrayList<ESottoCategoria>();
    	String ec = "";
    	
    	Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
    			ID_SERVER+"='"+id_server+"'", null);
		// Lookup by server id. Returns the empty string when nothing matches.
		alec = queryFiltri(c);
		
		if (alec != null && alec.size() > 0){
			ec = alec.get(0).getNome();
		}
		
		return ec;
	}
    
    /**
     * Restituisce id della categoria in base al server
     * 
     * @param id_server
     * 
     * @return int
     */
    public int recuperaIdCategoria(int id_server)
	{	
    	ArrayList<ESottoCategoria> alec = new ArrayList<ESottoCategoria>();
    	// 0 is the "not found" result, so callers cannot tell it apart from a real id of 0.
    	int ec = 0;
    	
    	Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
    			ID_SERVER+"='"+id_server+"'", null);
		alec = queryFiltri(c);
		
		if (alec != null && alec.size() > 0){
			ec = alec.get(0).getId();
		}
		
		return ec;
	}
    
    /**
     * Restituisce id_server della categoria in base all'id locale
     * 
     * @param id
     * 
     * @return int
     */
    public int recuperaIdServerCategoria(int id)
	{	
    	ArrayList<ESottoCategoria> alec = new ArrayList<ESottoCategoria>();
    	// 0 is returned when the local id is unknown.
    	int ec = 0;
    	
    	Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
    			ID+"='"+id+"'", null);
		alec = queryFiltri(c);
		
		if (alec != null && alec.size() > 0){
			ec = alec.get(0).getId_server();
		}
		
		return ec;
	}
    
    /**
     * Restituisce le sottocategorie di tipo punti della categoria
     * 
     * @return ArrayList<ESottoCategoria>
     */
    public ArrayList<ESottoCategoria> recuperaTipoCategoriaLista(int id_categoria)
	{	
    	ArrayList<ESottoCategoria> ales = new ArrayList<ESottoCategoria>();
    	
    	// The tipo filter runs in Java after loading every row of the category, so each of those
    	// rows needs a non-null tipo.
    	Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
				ID_CATEGORIA+"='"+id_categoria+"'", null);
    	
    	if(c != null && c.moveToFirst()){
            c.moveToFirst();
            do{
            	ESottoCategoria es = getCategoria(c);
            	if(es.getTipo().equals(TIPO_PUNTI)){
            		ales.add(es);
            	}
            }while (c.moveToNext());
    	}
    	c.close();	
    	return ales;
	}

	/**
	 * Recupera categorie
	 * 
	 * @param pos
	 * @param menu
	 * 
	 * @return ArrayList<ESottoCategoria>
	 */
	public ArrayList<ESottoCategoria> recuperaCategorie(int pos, int menu)
	{	
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
				MENU+"='"+menu+"' LIMIT "+pos+", 4", null);
	
		return queryFiltri(c);
	}
	
	/**
	 * Restituisce tutte le sottocategorie
	 * 
	 * @return ArrayList<ESottoCategoria>
	 */
	public ArrayList<ESottoCategoria> recuperaCodiciServerCategorie()
	{	
		ArrayList<ESottoCategoria> ales = new ArrayList<ESottoCategoria>();
		// No ORDER BY, so the row order is whatever SQLite returns.
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE, null);
		
		if(c != null && c.moveToFirst()){
            c.moveToFirst();
            do{
            	ESottoCategoria es = getCategoria(c);
            	ales.add(es);
            }while (c.moveToNext());
    	}
    	c.close();	
    	return ales;
	}
	
	/**
	 * Restituisce la sottocategoria per id_server
	 * 
	 * @param id
	 * 
	 * @return ESottoCategoria
	 */
	public ESottoCategoria recuperaCodiceServerCategoria(int id)
	{	
		// Unlike the name lookups, this returns null, not an empty value, when no row has that
		// id_server.
		ESottoCategoria es = null;
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
				ID_SERVER+"="+id, null);
		
		System.out.println("SELECT * FROM "+DATABASE_TABLE+" WHERE "+
				ID_SERVER+"="+id);
		
		if(c != null && c.moveToFirst()){
            c.moveToFirst();
            es = getCategoria(c);
    	}
    	c.close();	
    	return es;
	}
	
	/**
	 * Restituisce il codice server
	 * 
	 * @param nome
	 * 
	 * @return int
	 */
	public int recuperaCodiceServerCategoria(String nome)
	{	
		int id_server = 0;
		// With duplicate names the first row returned wins. Returns 0 when the name is absent.
		Cursor c = database.rawQuery("SELECT "+ID_SERVER+" FROM "+DATABASE_TABLE+" WHERE "+
				NOME+"=?", new String[] { String.valueOf(nome) });
		
		if(c != null && c.moveToFirst()){
            c.moveToFirst();
            id_server = c.getInt(0);
    	}
    	c.close();	
    	return id_server;
	}
	
	/**
     * Crea le sottocategorie dal cursore
     * 
     * @param c
     * 
     * @return ArrayList<ESottoCategoria>
     */
    public ArrayList<ESottoCategoria> queryFiltri(Cursor c)
	{	
    	// Always closes the cursor it is given, so callers must not use it afterwards. A cursor
    	// with no rows gives an empty list.
    	ArrayList<ESottoCategoria> alep = new ArrayList<ESottoCategoria>();
    	if(c != null && c.moveToFirst()){
            c.moveToFirst();
            do{
            	ESottoCategoria ec = getCategoria(c);
            	alep.add(ec);
            }while (c.moveToNext());
    	}
    	c.close();	
    	return alep;
	}
    
	/**
	 * Reads columns by position, so every cursor passed here must select all columns in table
	 * order, as SELECT * does.
	 */
	public ESottoCategoria getCategoria(Cursor c){
		return new ESottoCategoria(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4),
				c.getString(5), c.getString(6), c.getInt(7)>0);
	}
    
	public static final String DATABASE_TABLE = "sottocategoria";
	
	public static final String ID = "id";
	public static final String ID_SERVER = "id_server";
	public static final String NOME = "nome";
	public static final String IMMAGINE = "immagine";
	public static final String MENU = "menu";
	public static final String ID_CATEGORIA = "id_categoria";
	public static final String TIPO = "tipo";
	public static final String ID_ITEM = "id_item";
	
	/**
	 * Values stored in TIPO and used as query filters.
	 */
	public static final String TIPO_PUNTI = "punti";
	public static final String TIPO_CATEGORIE = "categorie";
	public static final String TIPO_SEGNALAZIONE = "segnalazioni";
	
}
