/*
 * Renders EItinerario entries as rows with an image, a plain title, and HTML-rendered description
 * and text. The constructor stores the list, inflater and context, then configures the shared
 * ImageLoader. After that, getView binds each row through a ViewHolder kept in the view's tag.
 * Images load with memory and disk caching, EXIF orientation and rounded corners. image_listener
 * then puts each loaded bitmap on its target view. The list is read by position and held by
 * reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.norrarel.pontecorvoopendata.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EItinerario;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class LItinerari extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<EItinerario> alpi = new ArrayList<EItinerario>();
	private ImageLoader imageLoader;
	private Context ctx;
	private DisplayImageOptions options;
	
	public LItinerari(Context ctx, ArrayList<EItinerario> alpi, LayoutInflater inflater){
		this.alpi = alpi;
		this.inflater = inflater;
		this.ctx = ctx;
		settaImageLoader();
	}

	/**
	 * Configures the ImageLoader singleton with a default configuration built from the context.
	 * The options cache in memory and on disk, honour EXIF and round corners with radius 20. No
	 * placeholder is set, so a row's ImageView shows no loading drawable from these options.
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
	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder viewHolder = null; 
		// Only new rows inflate custom_item_itinerario and look up the four child views. Recycled
		// rows take them from the tag.
		if (convertView == null) { 
			viewHolder = new ViewHolder(); 
			convertView = inflater.inflate(R.layout.custom_item_itinerario, null); 
			viewHolder.fotoIV = (ImageView) convertView.findViewById(R.id.ItemImmagine);
			viewHolder.titoloTV = (TextView)convertView.findViewById(R.id.ItemBoxTitolo);
			viewHolder.descrizioneTV = (TextView)convertView.findViewById(R.id.ItemBoxDescrizione);
			viewHolder.testoTV = (TextView)convertView.findViewById(R.id.ItemBoxTesto);
			convertView.setTag(viewHolder); 
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		// Each text field falls back to "-" when the entry or that field is null, so a recycled
		// row never keeps an earlier title.
		viewHolder.titoloTV.setText( (alpi.get(position) != null && alpi.get(position).getTitolo()!=null)?alpi.get(position).getTitolo():"-" );
		// Description and text are parsed as HTML, which turns their markup into styled spans
		// before display.
		viewHolder.descrizioneTV.setText( (alpi.get(position) != null && alpi.get(position).getDescrizione()!=null)?Html.fromHtml(alpi.get(position).getDescrizione()):"-" );
		viewHolder.testoTV.setText( (alpi.get(position) != null && alpi.get(position).getTesto()!=null)?Html.fromHtml(alpi.get(position).getTesto()):"-" );
		// The image comes from the entry's default image field. Loading runs in the background and
		// reports back through image_listener.
		imageLoader.displayImage(alpi.get(position).getImmagine_default(), viewHolder.fotoIV, options, image_listener);
		return convertView; 
	} 
	public static class ViewHolder{ 
		public ImageView fotoIV;
		public TextView titoloTV;
		public TextView descrizioneTV;
		public TextView testoTV;
		public int position;		
	}
	
	/**
	 * This is an instance field initializer, so it runs before the constructor body and the
	 * listener exists before the first getView. Only completion does work: it sets the loaded
	 * bitmap directly on the ImageView. The start and failure callbacks are empty, leaving those
	 * cases to the display options.
	 */
	SimpleImageLoadingListener image_listener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}
		
	};
}
