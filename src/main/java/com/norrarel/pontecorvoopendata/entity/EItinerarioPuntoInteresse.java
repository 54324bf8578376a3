/*
 * Links an itinerary to one of its points of interest, with the point's title and its latitude and
 * longitude. There is no no-argument constructor, so every instance needs an id, a
 * point-of-interest id, a title and coordinates. id_itinerario is optional and stays 0 with the
 * five-argument constructor.
 */
package com.norrarel.pontecorvoopendata.entity;

public class EItinerarioPuntoInteresse {
	private int id;
	private int id_itinerario;
	private int id_punto_interesse;
	private String titolo;
	private double latitudine;
	private double longitudine;
	
	/**
	 * id_itinerario stays 0 unless setId_itinerario is called later.
	 */
	public EItinerarioPuntoInteresse(int id, int id_pi, String tit, double lat, double lon)
	{
		this.setId(id);
		this.setId_punto_interesse(id_pi);
		this.setTitolo(tit);
		this.setLatitudine(lat);
		this.setLongitudine(lon);
	}
	public EItinerarioPuntoInteresse(int id, int id_i, int id_pi, String tit, double lat, double lon)
	{
		this.setId(id);
		this.setId_itinerario(id_i);
		this.setId_punto_interesse(id_pi);
		this.setTitolo(tit);
		this.setLatitudine(lat);
		this.setLongitudine(lon);
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId_itinerario() {
		return id_itinerario;
	}
	public void setId_itinerario(int id_itinerario) {
		this.id_itinerario = id_itinerario;
	}
	public int getId_punto_interesse() {
		return id_punto_interesse;
	}
	public void setId_punto_interesse(int id_punto_interesse) {
		this.id_punto_interesse = id_punto_interesse;
	}
	public String getTitolo() {
		return titolo;
	}
	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}
	public double getLatitudine() {
		return latitudine;
	}
	public void setLatitudine(double latitudine) {
		this.latitudine = latitudine;
	}
	public double getLongitudine() {
		return longitudine;
	}
	public void setLongitudine(double longitudine) {
		this.longitudine = longitudine;
	}
}
