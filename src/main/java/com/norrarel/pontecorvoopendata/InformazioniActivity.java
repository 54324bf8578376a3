package com.norrarel.pontecorvoopendata;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.header.HeaderSecondaria;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupCerca;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;

/**
 * Static information page. It only sets up the two header bars and the shared entry points for
 * search, settings and notifications.
 */
public class InformazioniActivity extends FragmentActivity 
{
	//actionbar
	private HeaderActionBar actionBar;
	private HeaderSecondaria headerbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informazioni);
		
		settaHeaderbar(findViewById(android.R.id.content));
	}

	
	//metodo che setta i dati
	//nella header bar dell'activity
	public void settaHeaderbar(View v)
	{
		//setto la barra con il bread crumbs
		headerbar = new HeaderSecondaria(findViewById(android.R.id.content), this, null);
		// The same root content view is passed to both header objects.
		headerbar.settaBreadbcrumbs(R.drawable.breadcrumb_puntidiinteresse, R.string.breadcrumbs_informazioni);
		headerbar.settaElementiAttivi(View.GONE, View.GONE, View.GONE, View.GONE, View.INVISIBLE, View.GONE);
		
		//setto la actionbar superiore
		actionBar = new HeaderActionBar(v, this);
	}
	
	
	//metodo che apre il popup della ricerca
	public void apriPopupCerca()
	{
		FragmentManager fm = getSupportFragmentManager();
		// Uses the same "dialog" tag as the other activities' popups.
		PopupCerca.newInstance(this).show(fm, "dialog");
	}

	
	//metodo che apre il popup delle impostazioni
	public void apriPopupImpostazioni()
	{
		FragmentManager fm = getSupportFragmentManager();
		PopupImpostazioni.newInstance(this, new MUtente(this)).show(fm, "dialog");
	}

	
	//metodo che apre la pagina delle notifiche
	public void apriPaginaNotifiche()
	{
		Intent i = new Intent(this, NotificheActivity.class);
		startActivity(i);
	}
}
