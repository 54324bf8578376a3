/*
 * Plain data holder for a news item, built either in one call with all six fields or empty and
 * filled by setters.
 */
package com.norrarel.pontecorvoopendata.entity;

/**
 * A news item; data is the creation time in milliseconds.
 */
public class ENews {
	private int id;
	private int id_server;
	private String titolo;
	private String testo;
	private long data;
	private String immagine;
	
	/**
	 * Every argument goes through its setter; id and id_server are both int, so swapped arguments
	 * compile unnoticed.
	 */
	public ENews(int id, int id_server, String titolo, String testo, long data, String immagine)
	{
		this.setId(id);
		this.setId_server(id_server);
		this.setTitolo(titolo);
		this.setTesto(testo);
		this.setData(data);
		this.setImmagine(immagine);
	}
	
	/**
	 * Leaves the numbers at 0 and the strings at null until setters run.
	 */
	public ENews()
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
	public long getData() {
		return data;
	}
	public void setData(long data) {
		this.data = data;
	}
	public String getImmagine() {
		return immagine;
	}
	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}
}
