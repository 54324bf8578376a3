package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.ESegnalazione;

import java.util.ArrayList;

public class MSegnalazione {

	private static final String LOG_TAG = MPuntoInteresse.class
			.getSimpleName();
	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	// DATABASE TABLE
	public static final String DATABASE_TABLE = "segnalazione";
	public static final String ID = "id";
	public static final String ID_SERVER = "id_server";
	public static final String TITOLO = "titolo";
	public static final String TESTO = "testo";
	public static final String AUTORE = "autore";
	public static final String EMAIL = "email";
	public static final String IMMAGINE = "immagine";
	public static final String CATEGORIA = "categoria";
	public static final String STATO = "stato";
	public static final String LATITUDINE = "latitudine";
	public static final String LONGITUDINE = "longitudine";

	/**
	 * getSegnalazione reads by index, so latitude and longitude must stay at positions 9 and 10.
	 */
	private final String[] columns_query = { ID, ID_SERVER, TITOLO, TESTO,
			AUTORE, EMAIL, IMMAGINE, CATEGORIA, STATO, LATITUDINE, LONGITUDINE};

	/* --- Metodi costruttore ---*/
    public MSegnalazione(Context context) {
        this.context = context;
        open();
    }
	
    /* --- Apertura database ---*/
    public MSegnalazione open() throws SQLException 
    {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /* --- Chiusura database ---*/
    public void close() 
    {
        dbHelper.close();	
    }
    
    //Builds the column values of a report for insert and update
    private ContentValues createContentValues(ESegnalazione es){
    	
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // ID is not put, so updates keep the row's local id.
        values.put(ID_SERVER, es.getId_server());
        values.put(TITOLO, es.getTitolo());
        values.put(TESTO, es.getTesto());
        values.put(AUTORE, es.getAutore());
        values.put(EMAIL, es.getEmail());
        values.put(IMMAGINE, es.getImmagine());
        values.put(CATEGORIA, es.getCategoria());
        values.put(STATO, es.getStato());
        // Index 0 is latitude and index 1 is longitude, matching how getSegnalazione rebuilds the
        // array.
        values.put(LATITUDINE, es.getCoordinate()[0]);
        values.put(LONGITUDINE, es.getCoordinate()[1]);

        return values;
    }
	
    //Method to insert a contact into the database, takes contacts details as input
    public long createContact(ESegnalazione es){
      // Create a new map of values, where column names are the keys
        ContentValues values = createContentValues(es);

        // Insert the new row, returning the primary key value of the new row
        return database.insertOrThrow(DATABASE_TABLE, null, values);
    }
    
    //Method to update an existing contact in the database by contact id
    public boolean updateContact(long id, ESegnalazione es){
        ContentValues values = createContentValues(es);
        // Returns true only if a row with that id was changed.
        return database.update(DATABASE_TABLE, values, ID + "=" + id, null) > 0;
    }
    
    //Method to delete a contact from the database by id
    public boolean deleteContact(long contactID) {
        return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
    }
    

    /** Recupera i Segnalazione nel db organizzati secondo l'ordine crescente
     * 
     * @return aleg: ArrayList che contiene i Segnalazione presenti nel db
     */
    public ArrayList<ESegnalazione> recuperaSegnalazioni()
    {
        Cursor c = database.query(DATABASE_TABLE, columns_query, null, null, null, 
        	    null, ID+" ASC");
		return queryFiltri(c);
    }
    
    
    
    /** Recupera i Segnalazione nel db filtrati secondo titolo/testo, stato e categoria
     * 
     * @return aleg: ArrayList che contiene i Segnalazione presenti nel db
     */
    public ArrayList<ESegnalazione> filtraSegnalazioni(String titolo, String stato, String categoria)
    {
    	// The text filter runs in SQL on titolo or testo, and stato and categoria are filtered
    	// afterwards in memory. The same %titolo% pattern is bound to both placeholders.
    	String[] where={"%"+titolo+"%","%"+titolo+"%"};
        // No ORDER BY is given, so the result comes in whatever order SQLite returns.
        Cursor c = database.query(DATABASE_TABLE, columns_query, TITOLO+" LIKE ? OR "+TESTO+" LIKE ? ", where, 
        	    null, null, null);
		ArrayList<ESegnalazione> ales = queryFiltri(c);
		ArrayList<ESegnalazione> ales_step = new ArrayList<ESegnalazione>();
		// Both stato and categoria must be non-null, since equals is called on them. When both are
		// empty, the SQL result is returned as it is.
		if(!stato.equals("") || !categoria.equals("")){
			for(ESegnalazione item:ales){
				// An empty stato or categoria means no filter on that field. For example, stato
				// "A" with categoria "" keeps every text match whose stato is "A", whatever its
				// categoria.
				if( 
					   (!stato.equals("") && !categoria.equals("") && stato.equals(item.getStato()) && categoria.equals(item.getCategoria())) ||
					   (!stato.equals("") && categoria.equals("") && stato.equals(item.getStato())) ||
					   (stato.equals("") && !categoria.equals("") && categoria.equals(item.getCategoria()))
					){
					ales_step.add(item);
				}
			}
			return ales_step;
		}
		return ales;
    }

    /** Recupera la Segnalazione nel db secondo un id
     * 
     * @return Segnalazione trovata, oppure null
     */
    public ESegnalazione recuperaSegnalazione(int id)
    {
    	ESegnalazione es=null;
        Cursor c = database.query(DATABASE_TABLE, columns_query,ID + " =?",new String[]{String.valueOf(id)}, null,null,null);
    	if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			es = getSegnalazione(c);
    	}
        c.close();
		return es;
    }
    
    /** Recupera l'id server della Segnalazione con l'id indicato
     * 
     * @return id server, oppure 0 se non trovata
     */
    public int recuperaIdServerSegnalazione(int id)
    {
    	// Returns 0 when no row has this id, so a stored id_server of 0 cannot be told apart from
    	// a miss.
    	int es=0;
        Cursor c = database.query(DATABASE_TABLE, new String[]{ID_SERVER},ID + " =?",new String[]{String.valueOf(id)}, null,null,null);
    	if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			es = c.getInt(0);
    	}
        c.close();
		return es;
    }
    
    
    
	public ArrayList<ESegnalazione> recuperaCodiciServerSegnalazioni(){
		ArrayList<ESegnalazione> ales=new ArrayList<ESegnalazione>();
		
		// SELECT * relies on the table's column order matching columns_query for the positional
		// reads.
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE,null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			//Collect the values from where pointer is in cursor. During the first pointer will be where you moved in earlier statement.
			do{
				ESegnalazione es=getSegnalazione(c);
				ales.add(es);
			}while (c.moveToNext());  //Once you move pointer to next row, it will return true, and if there are no more rows, the control moves to next line.              
		}
		c.close();
		return ales;
	}
	
	public ESegnalazione recuperaCodiceServerSegnalazione(int id){
		ESegnalazione es=null;
		// Here id is an int, so it is concatenated without quoting. Null is returned when no row
		// has this id_server.
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+ID_SERVER+"="+id,null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			//Collect the values from where pointer is in cursor. During the first pointer will be where you moved in earlier statement.
			es=getSegnalazione(c);
		}
		c.close();
		return es;
	}
	
    /** Legge tutte le righe del cursore e lo chiude
     * 
     * @param c: Cursor che contiene le Segnalazioni richieste
     * @return ArrayList che contiene le Segnalazioni richieste
     */
    public ArrayList<ESegnalazione> queryFiltri(Cursor c)
    {	
    	ArrayList<ESegnalazione> alep = new ArrayList<ESegnalazione>();
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			//Collect the values from where pointer is in cursor. During the first pointer will be where you moved in earlier statement.
			do{
				alep.add(getSegnalazione(c));
			}while (c.moveToNext());  //Once you move pointer to next row, it will return true, and if there are no more rows, the control moves to next line.              
		}
		c.close();
		return alep;
    }
    
    
    /** Legge la singola Segnalazione
     * 
     * @param c: Cursor posizionato sulla Segnalazione richiesta
     * @return Segnalazione corrente
     */
    public ESegnalazione getSegnalazione(Cursor c)
    {
		double[] coordinate={c.getDouble(9),c.getDouble(10)};
		// The reads follow columns_query: indices 0 to 8 in order, then latitude 9 and longitude
		// 10 rebuilt as the coordinate array.
		return new ESegnalazione(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), coordinate);
    }
    
    /** Legge la singola Segnalazione
     * 
     * @param c: Cursor posizionato sulla Segnalazione richiesta
     * @return Segnalazione corrente
     */
    public ESegnalazione getSegnalazioneServer(Cursor c)
    {
		// Reads the same indices as getSegnalazione, so it expects the same column layout.
		double[] coordinate={c.getDouble(9),c.getDouble(10)};
		return new ESegnalazione(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), coordinate);
    }

}
