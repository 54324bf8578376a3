/*
 * Shows EGallery entries as image cells, each loading its entry's link through the shared
 * ImageLoader. A placeholder drawable is shown while an image loads, and loaded images are cached
 * in memory and on disk. getItem and getItemId return the entry itself and its own id. Views are
 * reused through a ViewHolder tag.
 */
package com.norrarel.pontecorvoopendata.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class LGallery extends BaseAdapter {
	private ArrayList<EGallery> aleg = new ArrayList<EGallery>();
	private Context ctx;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public LGallery(Context context, LayoutInflater inflater,
			ArrayList<EGallery> aleg) {
		super();
		this.ctx =context;
		this.inflater = inflater;
		this.aleg = aleg;
		settaImageLoader();
	}

	@Override
	public int getCount() {
		return aleg.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry at the position. Like getCount, this reads the caller's list directly.
		return aleg.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's own id rather than its position.
		return aleg.get(position).getId();
	}
	
	/**
	 * Builds a default configuration from the context and calls init on the ImageLoader singleton
	 * each time an adapter is constructed. The options set image_default as the placeholder while
	 * loading, with no EXIF handling or rounding.
	 */
	public void settaImageLoader() {
		// Get singletone instance of ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ctx).build();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder viewHolder = null; 
		if (convertView == null) { 
			viewHolder = new ViewHolder(); 
			convertView = inflater.inflate(R.layout.custom_item_gallery, null); 
			viewHolder.fotoIV = (ImageView) convertView.findViewById(R.id.ItemGallery);
			convertView.setTag(viewHolder); 
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		// No listener is passed. The loader fetches the link in the background and puts the
		// placeholder into the recycled ImageView until the new image arrives.
		imageLoader.displayImage(aleg.get(position).getLink(), viewHolder.fotoIV, options, null);
		return convertView; 
	} 
	public static class ViewHolder{ 
		public ImageView fotoIV;		
		public int position;		
	}	
}
