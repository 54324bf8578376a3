/*
 * Turns a list of ECategoria entries into rows that each hold a checkbox and a title. The adapter
 * keeps no checked state of its own. getView reads each row's state from EsploraActivity through
 * getCheckLista, and checkbox clicks write back through settaCheckLista, both keyed by row
 * position. Each row's child views are looked up once on inflation and kept in a ViewHolder tag.
 * Construction also configures the process-wide ImageLoader.
 */
package com.norrarel.pontecorvoopendata.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.EsploraActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECategoria;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class LCategorieCheck extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ECategoria> alpi = new ArrayList<ECategoria>();
	private ImageLoader imageLoader;
	/**
	 * The context must be an EsploraActivity, because getView casts it to that type both when
	 * binding and when a checkbox is clicked.
	 */
	private Context ctx;
	private DisplayImageOptions options;
	
	public LCategorieCheck(Context ctx, ArrayList<ECategoria> alpi, LayoutInflater inflater){
		this.alpi = alpi;
		this.inflater = inflater;
		this.ctx = ctx;
		settaImageLoader();
	}

	/**
	 * Builds a default configuration from the context and passes it to init on the ImageLoader
	 * singleton. The display options cache images in memory and on disk, honour EXIF orientation
	 * and round corners with radius 20.
	 */
	public void settaImageLoader() {
		// Get singletone instance of ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
			.build();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);		
	}

	@Override
	public int getCount() {
		// The row count follows the caller's list, which is held by reference rather than copied.
		return alpi.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder viewHolder = null; 
		// Only a fresh inflation calls findViewById. A recycled row gets its views back from the
		// tag set here.
		if (convertView == null) { 
			viewHolder = new ViewHolder(); 
			convertView = inflater.inflate(R.layout.custom_item_sottocategorie_check, null); 
			viewHolder.checkCK = (CheckBox) convertView.findViewById(R.id.ItemCheck);
			viewHolder.titoloTV = (TextView)convertView.findViewById(R.id.ItemBoxTitolo);
			convertView.setTag(viewHolder); 
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		// The checked state is set on every bind, so a recycled row does not keep the previous
		// item's tick.
		viewHolder.checkCK.setChecked( ((EsploraActivity)ctx).getCheckLista(position) );
		final ViewHolder holder = viewHolder;
		// A new listener replaces the old one on each bind, so a click reports the row's current
		// position. By the time onClick runs, the CheckBox has already toggled, so isChecked gives
		// the new state.
		viewHolder.checkCK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EsploraActivity)ctx).settaCheckLista(position, holder.checkCK.isChecked());				
			}
		});
		// A null entry or a null name shows "-".
		viewHolder.titoloTV.setText( (alpi.get(position) != null && alpi.get(position).getNome()!=null)?alpi.get(position).getNome():"-" );
		return convertView; 
	} 
	public static class ViewHolder{ 
		public CheckBox checkCK;
		public int position;
		public TextView titoloTV;
	} 
}
