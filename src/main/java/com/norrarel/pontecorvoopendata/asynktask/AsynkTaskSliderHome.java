/*
 * Fetches the home slider images from url in the background. Back on the UI thread it hands them
 * to MainActivity.settaSlider, and does nothing if the context is any other type. No progress
 * dialog is shown.
 */
package com.norrarel.pontecorvoopendata.asynktask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrarel.pontecorvoopendata.MainActivity;
import com.norrarel.pontecorvoopendata.entity.EGallery;
import com.norrarel.pontecorvoopendata.json.JsonSliderHome;

import java.util.ArrayList;

public class AsynkTaskSliderHome extends AsyncTask<String, Void, Void> {
	
	private Context ctx;
	private JsonSliderHome jsSliderHome;
	private String url;
	/**
	 * The empty initial list is replaced by whatever jsonFromServer returns, so settaSlider gets
	 * that value and not this instance.
	 */
	private ArrayList<EGallery> alei = new ArrayList<EGallery>();

	public AsynkTaskSliderHome(Context ctx, JsonSliderHome jsSliderHome, String url)
	{
		this.ctx=ctx;
		this.jsSliderHome=jsSliderHome;
		this.url=url;
		
	}
	@Override
	protected void onPreExecute()
	{		
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(String ... params) {
		alei=jsSliderHome.jsonFromServer(url);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		if(ctx instanceof MainActivity)
			((MainActivity)ctx).settaSlider(alei);
		super.onPostExecute(result);
	}
	
}
