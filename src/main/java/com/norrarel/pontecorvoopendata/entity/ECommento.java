/*
 * Holds a comment: a local id, a server id, the point-of-interest id, title, text, timestamp,
 * rating and author, plus a remote flag. Each constructor fills a different subset of fields, and
 * the rest keep Java defaults (0, 0f, null, false). No constructor sets remoto; only setRemoto
 * does.
 */
package com.norrarel.pontecorvoopendata.entity;

public class ECommento {
	private int id_server;
	private int id;
	private int idPuntoInteresse;
	private String titolo;
	private String testo;
	private long timestamp;
	private float voto;
	/**
	 * False unless setRemoto(true) is called.
	 */
	private boolean remoto;
	private String autore;
	
	public ECommento(int id, int id_server, int id_pi, String tit, String txt, long time, float voto, String autore)
	{
		this.setId(id);
		this.setId_server(id_server);
		this.setIdPuntoInteresse(id_pi);
		this.setTitolo(tit);
		this.setTesto(txt);
		this.setTimestamp(time);
		this.setVoto(voto);
		this.setAutore(autore);
	}
	
	/**
	 * Same as the full constructor, except id_server stays 0.
	 */
	public ECommento(int id, int id_pi, String tit, String txt, long time, float voto, String autore)
	{
		this.setId(id);
		this.setIdPuntoInteresse(id_pi);
		this.setTitolo(tit);
		this.setTesto(txt);
		this.setTimestamp(time);
		this.setVoto(voto);
		this.setAutore(autore);
	}
	
	/**
	 * No local id, server id or author, so id and id_server stay 0 and autore stays null.
	 */
	public ECommento(int id_pi, String tit, String txt, long time, float voto)
	{
		this.setIdPuntoInteresse(id_pi);
		this.setTitolo(tit);
		this.setTesto(txt);
		this.setTimestamp(time);
		this.setVoto(voto);
	}
	
	/**
	 * Every field starts at its default, so callers must fill the entity through the setters.
	 */
	public ECommento()
	{
		
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdPuntoInteresse() {
		return idPuntoInteresse;
	}
	public void setIdPuntoInteresse(int idPuntoInteresse) {
		this.idPuntoInteresse = idPuntoInteresse;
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
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public float getVoto() {
		return voto;
	}
	public void setVoto(float voto) {
		this.voto = voto;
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
	public String getAutore() {
		return autore;
	}
	public void setAutore(String autore) {
		this.autore = autore;
	}
}
