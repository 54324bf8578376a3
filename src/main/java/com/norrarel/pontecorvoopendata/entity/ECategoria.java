/*
 * Plain data holder for a menu category, filled through the full constructor or through the empty
 * one plus setters.
 */
package com.norrarel.pontecorvoopendata.entity;

import java.util.ArrayList;

/**
 * A category of the menu, with the subcategories read from the server; fields a constructor omits stay 0, false or null.
 */
public class ECategoria {
	private int id;
	private int id_server;
	private String nome;
	private String immagine;
	private boolean menu;
	/**
	 * Neither constructor sets this field, so it is null until setSotto_categorie is called; the
	 * getter returns this same list, not a copy.
	 */
	private ArrayList<ESottoCategoria> sotto_categorie;
	
	/**
	 * id and id_server are both int, so swapped arguments compile unnoticed; sotto_categorie stays
	 * null.
	 */
	public ECategoria(int id, int id_server, String nome, String immagine, boolean menu)
	{
		this.setId(id);
		this.setId_server(id_server);
		this.setNome(nome);
		this.setImmagine(immagine);
		this.setMenu(menu);
	}
	
	public ECategoria()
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
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getImmagine() {
		return immagine;
	}
	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}
	public boolean isMenu() {
		return menu;
	}
	public void setMenu(boolean menu) {
		this.menu = menu;
	}
	public ArrayList<ESottoCategoria> getSotto_categorie() {
		return sotto_categorie;
	}
	public void setSotto_categorie(ArrayList<ESottoCategoria> sotto_categorie) {
		this.sotto_categorie = sotto_categorie;
	}
}
