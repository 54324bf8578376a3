/*
 * Plain data holder for a subcategory, built in one call with all eight fields or empty and filled
 * through setters.
 */
package com.norrarel.pontecorvoopendata.entity;

/**
 * A subcategory of a category; tipo tells whether it holds points ("punti") or reports ("segnalazioni").
 */
public class ESottoCategoria {
	private int id;
	private int id_server;
	private int id_categoria;
	private int id_item;
	/**
	 * Stored as given; the class does not check it against any fixed set of values.
	 */
	private String tipo;
	private String nome;
	private String immagine;
	private boolean menu;
	
	/**
	 * Four int parameters come first in a row, so swapping id, id_server, id_categoria or id_item
	 * compiles unnoticed; each argument goes through its setter.
	 */
	public ESottoCategoria(int id, int id_server, int id_categoria, int id_item, String tipo, String nome, String immagine, boolean menu)
	{
		this.setId(id);
		this.setId_server(id_server);
		this.setId_categoria(id_categoria);
		this.setId_item(id_item);
		this.setTipo(tipo);
		this.setNome(nome);
		this.setImmagine(immagine);
		this.setMenu(menu);
	}
	
	/**
	 * Leaves the ints at 0, the strings at null and menu false.
	 */
	public ESottoCategoria()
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
	public int getId_categoria() {
		return id_categoria;
	}
	public void setId_categoria(int id_categoria) {
		this.id_categoria = id_categoria;
	}
	public int getId_item() {
		return id_item;
	}
	public void setId_item(int id_item) {
		this.id_item = id_item;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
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
}
