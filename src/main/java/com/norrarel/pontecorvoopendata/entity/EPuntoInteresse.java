/*
 * Holds a point of interest: title, description, author, text, link, extra information,
 * coordinates, type id, default image, local and server ids, a remote flag, and two galleries. Its
 * four argument constructors range from the full set of fields down to just an id, a title and
 * coordinates. Fields a constructor leaves out keep their defaults (0, null, false). No
 * constructor sets remoto or either gallery.
 */
package com.norrarel.pontecorvoopendata.entity;

import java.util.Map;

public class EPuntoInteresse {

	private String titolo;
	private String descrizione;
	private String autore;
	/**
	 * Stored as given, so neither its length nor the order of its values is checked. Because the
	 * getter returns the same array, changing its elements from outside changes this entity too.
	 */
	private double[] coordinate;
	private String link;
	private String testo;
	private int id;
	private int id_server;
	private boolean remoto;
	private int id_tipo;
	private String immagine_default;
	/**
	 * Both gallery maps are keyed by Integer with String values and stay null until their setters
	 * are called. The setters store the caller's map directly, and the getters return it, so it is
	 * shared with the caller.
	 */
	private Map<Integer, String> gallery_default;
	private Map<Integer, String> gallery_utenti;
	private String informazioni;
	
	/**
	 * Sets every field except remoto and the two galleries.
	 */
	public EPuntoInteresse(int id, int id_s, String t, String des, String txt, String autore, double[] coord, String link, int tipo, String img, String informazioni)
	{
		this.setId(id);
		this.setId_server(id_s);
		this.setTitolo(t);
		this.setDescrizione(des);
		this.setTesto(txt);
		this.setAutore(autore);
		this.setCoordinate(coord);
		this.setLink(link);
		this.setId_Tipo(tipo);
		this.setImmagine_default(img);
		this.setInformazioni(informazioni);
	}
	
	/**
	 * id and id_server stay 0.
	 */
	public EPuntoInteresse(String t, String des, String txt, String autore, double[] coord, String link, int tipo, String img, String informazioni)
	{
		this.setTitolo(t);
		this.setDescrizione(des);
		this.setTesto(txt);
		this.setAutore(autore);
		this.setCoordinate(coord);
		this.setLink(link);
		this.setId_Tipo(tipo);
		this.setImmagine_default(img);
		this.setInformazioni(informazioni);
	}
	
	/**
	 * Only id, title and coordinates are set, so id_tipo stays 0 and every string field is null.
	 */
	public EPuntoInteresse(int id, String t, double[] coord)
	{
		this.setId(id);
		this.setTitolo(t);
		this.setCoordinate(coord);
	}
	
	/**
	 * Same as the previous constructor, with the type id added.
	 */
	public EPuntoInteresse(int id, String t, double[] coord, int tipo)
	{
		this.setId(id);
		this.setTitolo(t);
		this.setCoordinate(coord);
		this.setId_Tipo(tipo);
	}
	
	public EPuntoInteresse()
	{
		
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getAutore() {
		return autore;
	}

	public void setAutore(String autore) {
		this.autore = autore;
	}

	public double[] getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(double[] coordinate) {
		this.coordinate = coordinate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getId_Tipo() {
		return id_tipo;
	}
	/**
	 * The parameter is named tipo, but it is stored in id_tipo, which getId_Tipo returns.
	 */
	public void setId_Tipo(int tipo) {
		this.id_tipo = tipo;
	}
	public int getId_server() {
		return id_server;
	}

	public void setId_server(int id_server) {
		this.id_server = id_server;
	}
	
	public boolean isRemoto() {
		return remoto;
	}

	public void setRemoto(boolean remoto) {
		this.remoto = remoto;
	}

	public String getImmagine_default() {
		return immagine_default;
	}

	public void setImmagine_default(String immagine_default) {
		this.immagine_default = immagine_default;
	}

	public String getInformazioni() {
		return informazioni;
	}

	public void setInformazioni(String informazioni) {
		this.informazioni = informazioni;
	}

	public Map<Integer, String> getGallery_default() {
		return gallery_default;
	}

	public void setGallery_default(Map<Integer, String> gallery_default) {
		this.gallery_default = gallery_default;
	}

	public Map<Integer, String> getGallery_utenti() {
		return gallery_utenti;
	}

	public void setGallery_utenti(Map<Integer, String> gallery_utenti) {
		this.gallery_utenti = gallery_utenti;
	}
}
