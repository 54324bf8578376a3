/*
 * Holds an itinerary: title, description, text, default image, local and server ids, a remote
 * flag, and a list of point-of-interest ids. The constructors differ only in which ids they set.
 * None of them sets remoto or punti_interesse, so those stay false and null until their setters
 * are called.
 */
package com.norrarel.pontecorvoopendata.entity;

import java.util.ArrayList;

public class EItinerario {
	private String titolo;
	private String testo;
	private String descrizione;
	private int id_server;
	private int id;
	private boolean remoto;
	private String immagine_default;
	/**
	 * Null until setPunti_interesse is called. The setter stores the given list itself and the
	 * getter returns that same instance, so changes to it from outside show up in the entity.
	 */
	private ArrayList<Integer> punti_interesse;
	
	public EItinerario(int id, int id_s, String t, String des, String txt, String img)
	{
		this.setId(id);
		this.setId_server(id_s);
		this.setTitolo(t);
		this.setDescrizione(des);
		this.setTesto(txt);
		this.setImmagine_default(img);
	}
	
	/**
	 * id_server stays 0.
	 */
	public EItinerario(int id, String t, String des, String txt, String img)
	{
		this.setId(id);
		this.setTitolo(t);
		this.setDescrizione(des);
		this.setTesto(txt);
		this.setImmagine_default(img);
	}
	
	/**
	 * Both id and id_server stay 0.
	 */
	public EItinerario(String t, String des, String txt, String img)
	{
		this.setTitolo(t);
		this.setDescrizione(des);
		this.setTesto(txt);
		this.setImmagine_default(img);
	}
	
	public EItinerario()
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

	public ArrayList<Integer> getPunti_interesse() {
		return punti_interesse;
	}

	public void setPunti_interesse(ArrayList<Integer> punti_interesse) {
		this.punti_interesse = punti_interesse;
	}
}
