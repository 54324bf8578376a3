package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.ENotifica;

import java.util.ArrayList;

public class MNotifica {
	
	private static final String LOG_TAG = MItinerarioPuntoInteresse.class.getSimpleName();	
	private Context context;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    
    //DATABASE TABLE
    public static final String DATABASE_TABLE="notifica";
	public static final String ID= "id";
    public static final String ID_SERVER= "id_server";
	public static final String TITOLO = "titolo";
	public static final String TESTO = "testo";
	public static final String DATA = "data";
	public static final String IMMAGINE = "immagine";
	public static final String LETTO = "letto";
    
	/**
	 * getNotifica reads these by index, so reordering this array changes which field each value
	 * lands in.
	 */
	private final String[] columns_query = {ID,ID_SERVER,TITOLO,TESTO,DATA, IMMAGINE, LETTO};
	  
	 
	/* --- Metodi costruttore ---*/
    public MNotifica(Context context) {
        this.context = context;
        open();
    }
	
    /* --- Apertura database ---*/
    public MNotifica open() throws SQLException 
    {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /* --- Chiusura database ---*/
    public void close() 
    {
        // Closing the helper closes the database too, so call open() again before using this
        // instance further.
        dbHelper.close();	
    }
    
  //Builds the column values of a notification for insert and update
    private ContentValues createContentValues(ENotifica eg){

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // ID is never put, so an update keeps the row's local id and an insert leaves the id to
        // the table.
        values.put(ID_SERVER, eg.getId_server());
        values.put(TITOLO, eg.getTitolo());
        values.put(TESTO, eg.getTesto());
        values.put(DATA, eg.getData());  
        values.put(IMMAGINE, eg.getImmagine()); 
        values.put(LETTO, eg.isLetto()); 
        
        return values;
    }
    
  //Method to insert a contact into the database, takes contacts details as input
    public long createContact(ENotifica eg){

        // Create a new map of values, where column names are the keys
        ContentValues values = createContentValues(eg);

        // Insert the new row, returning the primary key value of the new row
        return database.insertOrThrow(DATABASE_TABLE, null, values);
    }
    
    //Method to update an existing contact in the database by contact id
    public boolean updateContact(long id, ENotifica eg){
        ContentValues values = createContentValues(eg);
        // Returns true only when at least one row had this id. An unknown id gives false, not an
        // exception.
        return database.update(DATABASE_TABLE, values, ID + "=" + id, null) > 0;
    }
    
    //Method to delete a contact from the database by id
    public boolean deleteContact(long contactID) {
        return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
    }
    

    /** Recupera le Notifiche nel db organizzate secondo l'ordine crescente di id
     * 
     * @return ArrayList che contiene le Notifiche presenti nel db
     */
    public ArrayList<ENotifica> recuperaNotifiche()
    {
        Cursor c = database.query(DATABASE_TABLE, columns_query, null, null, null, 
        	    null, ID+" ASC");
		return queryFiltri(c);
    }
    
    /** Recupera le Notifiche nel db con lo stato di lettura indicato
     * 
     * @param letto: stato di lettura richiesto
     * @return ArrayList che contiene le Notifiche filtrate
     */
    public ArrayList<ENotifica> recuperaNotificheLette(boolean letto)
    {
    	// All rows are loaded and then filtered in memory. The result keeps the ascending id order
    	// of recuperaNotifiche.
    	ArrayList<ENotifica> alen = recuperaNotifiche();
    	ArrayList<ENotifica> alen_ret = new ArrayList<ENotifica>();
    	for(ENotifica item:alen){
    		if(item.isLetto()==letto){
    			alen_ret.add(item);
    		}
    	}

		return alen_ret;
    }
    
    
    /** Recupera tutte le Notifiche memorizzate nel database
     * 
     * @return ArrayList con le Notifiche memorizzate
     */
	public ArrayList<ENotifica> recuperaCodiciServerNotifiche(){
		ArrayList<ENotifica> ales=new ArrayList<ENotifica>();
		
		// This uses SELECT *, so the positional reads in getNotifica rely on the table's own
		// column order matching columns_query.
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE,null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			//Collect the values from where pointer is in cursor. During the first pointer will be where you moved in earlier statement.
			do{
				ENotifica es=getNotifica(c);
				ales.add(es);
			}while (c.moveToNext());  //Once you move pointer to next row, it will return true, and if there are no more rows, the control moves to next line.              
		}
		c.close();
		return ales;
	}
	
	public ENotifica recuperaCodiceServerNotifica(int id){
		ENotifica es=null;
		// Only the first row with this id_server is read. Null is returned when no row matches.
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+ID_SERVER+"="+id,null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			//Collect the values from where pointer is in cursor. During the first pointer will be where you moved in earlier statement.
			es=getNotifica(c);
		}
		c.close();
		return es;
	}
	
    /** Legge tutte le righe del cursore e lo chiude
     * 
     * @param c: Cursor che contiene le Notifiche richieste
     * @return ArrayList che contiene le Notifiche richieste
     */
    public ArrayList<ENotifica> queryFiltri(Cursor c)
    {	
    	ArrayList<ENotifica> aleg = new ArrayList<ENotifica>();
		// An empty cursor skips the loop and yields an empty list. The cursor is closed before
		// returning.
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			//Collect the values from where pointer is in cursor. During the first pointer will be where you moved in earlier statement.
			do{
				ENotifica eg=getNotifica(c);
				aleg.add(eg);
			}while (c.moveToNext());  //Once you move pointer to next row, it will return true, and if there are no more rows, the control moves to next line.              
		}
		c.close();
		return aleg;
    }
    

    /** Legge la singola Notifica
     * 
     * @param c: Cursor posizionato sulla Notifica richiesta
     * @return Notifica corrente
     */
    public ENotifica getNotifica(Cursor c)
    {
    	// Reads by position, so the cursor must carry the columns in columns_query order: id,
    	// id_server, titolo, testo, data, immagine, letto. Letto comes back as an integer, and any
    	// value above 0 counts as read.
    	return new ENotifica(c.getInt(0), c.getInt(1), c.getString(2),c.getString(3),c.getLong(4) ,c.getString(5),c.getInt(6)>0);
    }

}
