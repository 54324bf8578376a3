/*
 * Plain data holder for a report, built by one of three constructors: with every field, without
 * id_server, or empty and filled through setters.
 */
package com.norrarel.pontecorvoopendata.entity;

/**
 * A citizen's report with its coordinates as {latitude, longitude}; the category is kept by name.
 */
public class ESegnalazione {
	private int id;
	private int id_server;
	private String titolo;
	private String testo;
	private String autore;
	private String email;
	private String immagine;
	private String categoria;
	private String stato;
	/**
	 * Stored and returned as the same array, not a copy, so later changes by the caller show up
	 * here; the map marker code skips null arrays and arrays with fewer than two values.
	 */
	private double[] coordinate;
	
	/**
	 * Every argument goes through its setter; the run of adjacent String parameters from titolo to
	 * stato still compiles when two are passed in the wrong order.
	 */
	public ESegnalazione(int id, int id_server, String titolo, String testo, String autore, String email, String immagine, String categoria, String stato, double[] coordinate)
	{
		this.setId(id);
		this.setId_server(id_server);
		this.setTitolo(titolo);
		this.setTesto(testo);
		this.setAutore(autore);
		this.setEmail(email);
		this.setImmagine(immagine);
		this.setCategoria(categoria);
		this.setStato(stato);
		this.setCoordinate(coordinate);
	}
	
	/**
	 * id_server stays 0.
	 */
	public ESegnalazione(int id, String titolo, String testo, String autore, String email, String immagine, String categoria, String stato, double[] coordinate)
	{
		// Makes the same assignments as the full constructor, apart from setId_server.
		this.setId(id);
		this.setTitolo(titolo);
		this.setTesto(testo);
		this.setAutore(autore);
		this.setEmail(email);
		this.setImmagine(immagine);
		this.setCategoria(categoria);
		this.setStato(stato);
		this.setCoordinate(coordinate);
	}
	
	/**
	 * Leaves the numbers at 0 and every string and the coordinate array at null.
	 */
	public ESegnalazione()
	{
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId_server() {
		return id_server;
	}
	public void setId_server(int id_server) {
		this.id_server = id_server;
	}
	public String getTitolo() {
		return titolo;
	}
	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}
	public String getTesto() {
		return testo;
	}
	public void setTesto(String testo) {
		this.testo = testo;
	}
	public String getAutore() {
		return autore;
	}
	public void setAutore(String autore) {
		this.autore = autore;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getImmagine() {
		return immagine;
	}
	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}
	public String getCategoria() {
		return categoria;
	}
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
	public String getStato() {
		return stato;
	}
	public void setStato(String stato) {
		this.stato = stato;
	}
	public double[] getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(double[] coordinate) {
		this.coordinate = coordinate;
	}
}
