package com.norrarel.pontecorvoopendata.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;

import java.util.ArrayList;

public class MPuntoInteresse {
	
	private static final String LOG_TAG = MPuntoInteresse.class.getSimpleName();	
	private Context context;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    
    //DATABASE TABLE
    public static final String DATABASE_TABLE="punto_interesse";
	public static final String ID= "id";
    public static final String ID_SERVER= "id_server";
	public static final String TITOLO = "titolo";
	public static final String DESCRIZIONE = "descrizione";
	public static final String TESTO = "testo";
	public static final String AUTORE = "autore";
	public static final String LINK = "link";
	public static final String LATITUDINE = "latitudine";
	public static final String LONGITUDINE = "longitudine";
	public static final String ID_TIPO = "id_categoria";
	public static final String IMMAGINE = "immagine_default";
	public static final String INFORMAZIONI = "informazioni";
	
    /**
     * Used only for sorting. It is neither written by createContentValues nor read into the
     * entity.
     */
    public static final String REMOTO= "remoto";
    
	/**
	 * getPuntoInteresse reads by index, so it depends on this exact order, as does the explicit
	 * column list in cercaPuntiInteresse. The coordinate-only list below has its own indices, read
	 * by queryFiltriCoordinate.
	 */
	private final String[] columns_query = {ID,ID_SERVER,TITOLO,DESCRIZIONE,TESTO,AUTORE,LINK,LATITUDINE,LONGITUDINE,ID_TIPO,IMMAGINE,INFORMAZIONI};
	private final String[] columns_query_coordinate = {ID,TITOLO,LATITUDINE,LONGITUDINE,ID_TIPO};
	/* --- Metodi costruttore ---*/
    public MPuntoInteresse(Context context) {
        this.context = context;
        open();
    }
	
    /* --- Apertura database ---*/
    public MPuntoInteresse open() throws SQLException 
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
    
    //Builds the column values of a point of interest for insert and update
    private ContentValues createContentValues(EPuntoInteresse epi){
    	
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // ID is not put, so updates keep the row's local id.
        values.put(ID_SERVER, epi.getId_server());
        values.put(TITOLO, epi.getTitolo());
        values.put(DESCRIZIONE, epi.getDescrizione());
        values.put(TESTO, epi.getTesto());  
        values.put(AUTORE, epi.getAutore());
        values.put(LINK, epi.getLink());  
        // Index 0 is latitude and index 1 is longitude, the same convention the readers use when
        // rebuilding the array.
        values.put(LATITUDINE, epi.getCoordinate()[0]);  
        values.put(LONGITUDINE, epi.getCoordinate()[1]);  
        values.put(ID_TIPO, epi.getId_Tipo());  
        values.put(IMMAGINE, epi.getImmagine_default()); 
        values.put(INFORMAZIONI, epi.getInformazioni()); 
        
        return values;
    }
	
    //Method to insert a contact into the database, takes contacts details as input
    public long createContact(EPuntoInteresse epi){

        // Create a new map of values, where column names are the keys
        ContentValues values = createContentValues(epi);

        // Insert the new row, returning the primary key value of the new row
        return database.insertOrThrow(DATABASE_TABLE, null, values);
    }
    
    //Method to update an existing contact in the database by contact id
    public boolean updateContact(long id, EPuntoInteresse epi){
        ContentValues values = createContentValues(epi);
        return database.update(DATABASE_TABLE, values, ID + "=" + id, null) > 0;
    }
    
    //Method to delete a contact from the database by id
    public boolean deleteContact(long contactID) {
        return database.delete(DATABASE_TABLE, ID + "=" + contactID, null) > 0;
    }
    

    /** Recupera i PuntoInteresse nel db organizzati secondo l'ordine crescente
     * 
     * @return aleg: ArrayList che contiene i PuntoInteresse presenti nel db
     */
    public ArrayList<EPuntoInteresse> recuperaPuntiInteresse()
    {
        Cursor c = database.query(DATABASE_TABLE, columns_query, null, null, null, 
        	    null, TITOLO+" ASC, "+REMOTO+" ASC");
		return queryFiltri(c);
    }

    /** Cerca i PuntoInteresse il cui titolo, descrizione o testo contiene il testo indicato
     * 
     * @param txt: testo da cercare
     * @return ArrayList che contiene i PuntoInteresse trovati
     */
    public ArrayList<EPuntoInteresse> cercaPuntiInteresse(String txt)
    {
    	// The explicit column list mirrors columns_query, so the indices in getPuntoInteresse
    	// still hold.
    	String query = "SELECT "+ID+","+ID_SERVER+","+TITOLO+","+DESCRIZIONE+","+TESTO+","+AUTORE+","+LINK+","+LATITUDINE+","+LONGITUDINE+","+ID_TIPO+","+IMMAGINE+", "+INFORMAZIONI+" FROM "+DATABASE_TABLE+" WHERE "+TITOLO+" LIKE ? " +
    						   "OR "+DESCRIZIONE+" LIKE ? " +
    								   "OR "+TESTO+" LIKE ? " +
    										   "ORDER BY "+TITOLO+" ASC, "+REMOTO+" ASC" ;
    	// The text is wrapped in % for a substring match. A % or _ inside txt still acts as a
    	// wildcard, and an empty txt matches any row with a non-null title, description or text.
    	String like = "%"+txt+"%";
    	// The same pattern is bound once per placeholder, three times in all.
    	Cursor c = database.rawQuery(query, new String[]{like, like, like});
		return queryFiltri(c);
    }

    /** Recupera i PuntoInteresse nel db organizzati secondo un tipo
     * 
     * @return aleg: ArrayList che contiene i PuntoInteresse presenti nel db
     */
    public ArrayList<EPuntoInteresse> recuperaTipoPuntiInteresse(boolean coordinate, String tipo)
    {
    	String[] columns;
    	// The column list and the reader must stay paired. The coordinate list has only five
    	// columns, in a different order from the full one.
    	if(coordinate){
    		columns=columns_query_coordinate;
    	}
    	else{
    		columns=columns_query;
    	}
    	Cursor c = database.query(DATABASE_TABLE, columns, ID_TIPO+"=?", new String[]{String.valueOf(tipo)}, null,null, TITOLO+" ASC, "+REMOTO+" ASC");
    	if(coordinate){
    		return queryFiltriCoordinate(c);
    	}
    	else{
    		return queryFiltri(c);
    	}
    }

    /** Recupera i PuntoInteresse nel db di un tipo
     * 
     * @return aleg: ArrayList che contiene i PuntoInteresse presenti nel db
     */
    public ArrayList<EPuntoInteresse> recuperaTipoPuntiInteresseLista(int id_tipo)
    {
    	ArrayList<EPuntoInteresse> alep=new ArrayList<EPuntoInteresse>();
    	Cursor c;
			// Unlike recuperaTipoPuntiInteresse, this sorts by title only, without remoto.
			c = database.query(DATABASE_TABLE, columns_query, ID_TIPO+"=?", new String[]{String.valueOf(id_tipo)}, null,null, TITOLO+" ASC");
    		alep.addAll(queryFiltri(c));
		return alep;
    }

    /** Recupera i PuntoInteresse nel db organizzati secondo i tipi
     * 
     * @return aleg: ArrayList che contiene i PuntoInteresse presenti nel db
     */
    public ArrayList<EPuntoInteresse> recuperaTipoPuntiInteresseMarker(Integer[] tipi)
    {
    	ArrayList<EPuntoInteresse> alep=new ArrayList<EPuntoInteresse>();
    	Cursor c;
    	// Null or empty tipi yields an empty list. Each type is queried separately, so results are
    	// grouped in the order of tipi and sorted by title within each group. A repeated type
    	// appears twice.
    	if(tipi!=null && tipi.length>0){
	    	for(int i=0;i<tipi.length;i++){
	        	c = database.query(DATABASE_TABLE, columns_query_coordinate, ID_TIPO+"=?", new String[]{String.valueOf(tipi[i])}, null,null, TITOLO+" ASC");
	    		alep.addAll(queryFiltriCoordinate(c));
	    	}
    	}
		return alep;
    }
    
    /** Recupera il PuntoInteresse nel db secondo un id
     * 
     * @return PuntoInteresse trovato, oppure null
     */
    public EPuntoInteresse recuperaPuntoInteresse(int id)
    {
    	EPuntoInteresse ep=null;
        Cursor c = database.query(DATABASE_TABLE, columns_query,ID + " =?",new String[]{String.valueOf(id)}, null,null,null);
    	if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			ep = getPuntoInteresse(c);
    	}
        c.close();
		return ep;
    }
    
    
    /** Recupera il PuntoInteresse nel db secondo il link
     * 
     * @return PuntoInteresse trovato, oppure null
     */
    public EPuntoInteresse recuperaLinkPuntoInteresse(String link)
    {
    	EPuntoInteresse ep=null;
        // Only the first row with this link is used, even if several rows share it.
        Cursor c = database.query(DATABASE_TABLE, columns_query,LINK + " =?",new String[]{link}, null,null,"1");
    	if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			ep =getPuntoInteresse(c);
    	}
        c.close();
		return ep;
    }
    
    /** Recupera tutti i PuntoInteresse memorizzati nel database
     * 
     * @return ArrayList con i PuntoInteresse memorizzati
     */
	public ArrayList<EPuntoInteresse> recuperaCodiciServerPuntiInteresse(){
		ArrayList<EPuntoInteresse> ales=new ArrayList<EPuntoInteresse>();
		
		// SELECT * makes the positional reads in getPuntoInteresse depend on the table's column
		// order matching columns_query.
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE,null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			//Collect the values from where pointer is in cursor. During the first pointer will be where you moved in earlier statement.
			do{
				EPuntoInteresse es=getPuntoInteresse(c);
				ales.add(es);
			}while (c.moveToNext());  //Once you move pointer to next row, it will return true, and if there are no more rows, the control moves to next line.              
		}
		c.close();
		return ales;
	}
	
	public EPuntoInteresse recuperaCodiceServerPuntoInteresse(int id){
		EPuntoInteresse es=null;
		// Here id_server is an int, so it goes straight into the SQL without quoting.
		Cursor c = database.rawQuery("SELECT * FROM "+DATABASE_TABLE+" WHERE "+ID_SERVER+"="+id,null);
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			es=getPuntoInteresse(c);
		}
		c.close();
		return es;
	}
    /** Legge tutte le righe del cursore e lo chiude
     * 
     * @param c: Cursor che contiene i PuntoInteresse richiesti
     * @return ArrayList che contiene i PuntoInteresse richiesti
     */
    public ArrayList<EPuntoInteresse> queryFiltri(Cursor c)
    {	
    	ArrayList<EPuntoInteresse> alep = new ArrayList<EPuntoInteresse>();
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			//Collect the values from where pointer is in cursor. During the first pointer will be where you moved in earlier statement.
			do{
				alep.add(getPuntoInteresse(c));
			}while (c.moveToNext());  //Once you move pointer to next row, it will return true, and if there are no more rows, the control moves to next line.              
		}
		c.close();
		return alep;
    }
    
    /** Legge tutte le righe del cursore con le sole coordinate e lo chiude
    *
    * @param c: Cursor che contiene id, titolo, coordinate e tipo dei PuntoInteresse
    * @return ArrayList che contiene i PuntoInteresse richiesti
    */
   public ArrayList<EPuntoInteresse> queryFiltriCoordinate(Cursor c)
   {	
   	ArrayList<EPuntoInteresse> alep = new ArrayList<EPuntoInteresse>();
		if (c != null && c.moveToFirst()) {
			c.moveToFirst(); //Make sure you set pointer to first row
			//Collect the values from where pointer is in cursor. During the first pointer will be where you moved in earlier statement.
			do{
				// Indices follow columns_query_coordinate: 0 id, 1 titolo, 2 latitude, 3
				// longitude, 4 id_tipo. The entity is built with only these fields.
				double[] coordinate={c.getDouble(2),c.getDouble(3)};
				EPuntoInteresse ep=new EPuntoInteresse(c.getInt(0), c.getString(1), coordinate, c.getInt(4));
				alep.add(ep);
			}while (c.moveToNext());  //Once you move pointer to next row, it will return true, and if there are no more rows, the control moves to next line.              
		}
		c.close();
		return alep;
   }

    /** Legge il singolo PuntoInteresse
     * 
     * @param c: Cursor posizionato sul PuntoInteresse richiesto
     * @return PuntoInteresse corrente
     */
    public EPuntoInteresse getPuntoInteresse(Cursor c)
    {
		double[] coordinate={c.getDouble(7),c.getDouble(8)};
        // The reads follow columns_query, but link (index 6) is passed after the coordinates, and
        // latitude and longitude come from 7 and 8. Keep the constructor argument order and these
        // indices in step.
        return new EPuntoInteresse(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), coordinate, c.getString(6), c.getInt(9), c.getString(10), c.getString(11));
    }

}
