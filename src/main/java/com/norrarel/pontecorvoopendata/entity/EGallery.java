/*
 * Holds one gallery image: its link, a local id, a server id, the owning point-of-interest id, and
 * a flag marking it as the default image. Each constructor fills a different subset of fields, and
 * the rest keep their defaults (0, null, false).
 */
package com.norrarel.pontecorvoopendata.entity;

public class EGallery {
	private int id;
	private int id_server;
	private int id_punto_interesse;
	private boolean is_default;
	private String link;
	
	
	public EGallery()
	{
		
	}
	
	public EGallery(int id, int id_server, int id_pi, String l, boolean df)
	{
		this.setId(id);
		this.setId_server(id_server);
		this.setId_punto_interesse(id_pi);
		this.setLink(l);
		this.setIs_default(df);
	}
	
	/**
	 * id_server and id_punto_interesse stay 0.
	 */
	public EGallery(int id, String l, boolean df)
	{
		this.setId(id);
		this.setLink(l);
		this.setIs_default(df);
	}
	
	/**
	 * Only id and link are set, so is_default is false and both other ids are 0.
	 */
	public EGallery(int id, String l)
	{
		this.setId(id);
		this.setLink(l);
	}
	
	/**
	 * For entries without a local id: id stays 0.
	 */
	public EGallery(int id_server, int id_pi, String l, boolean df)
	{
		this.setId_server(id_server);
		this.setId_punto_interesse(id_pi);
		this.setLink(l);
		this.setIs_default(df);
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
	public int getId_punto_interesse() {
		return id_punto_interesse;
	}
	public void setId_punto_interesse(int id_punto_interesse) {
		this.id_punto_interesse = id_punto_interesse;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public boolean isIs_default() {
		return is_default;
	}
	public void setIs_default(boolean is_default) {
		this.is_default = is_default;
	}

}
