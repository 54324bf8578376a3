/*
 * Plain data holder for the user's identifiers, email, password and name, built in one call or
 * empty and filled through setters.
 */
package com.norrarel.pontecorvoopendata.entity;

/**
 * The logged-in user: user is the email, utente the displayed name.
 */
public class EUtente {
	private int id;
	private int id_server;
	private String user;
	/**
	 * Kept as the plain string passed in and handed back unchanged by getPassword.
	 */
	private String password;
	private String utente;
	
	public EUtente(int id, int id_server, String user, String password, String utente)
	{
		this.setId(id);
		this.setId_server(id_server);
		this.setUser(user);
		this.setPassword(password);
		this.setUtente(utente);
	}
	
	/**
	 * Leaves the ids at 0 and the strings at null.
	 */
	public EUtente()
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
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUtente() {
		return utente;
	}
	public void setUtente(String utente) {
		this.utente = utente;
	}
}
