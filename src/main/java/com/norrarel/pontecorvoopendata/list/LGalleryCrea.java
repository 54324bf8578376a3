package com.norrarel.pontecorvoopendata.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrarel.pontecorvoopendata.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Adapter for the photos taken while creating a point of interest, given by their local paths.
 */
public class LGalleryCrea extends BaseAdapter {
	private ArrayList<String> alimg = new ArrayList<String>();
	private Context ctx;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public LGalleryCrea(Context context, LayoutInflater inflater,
			ArrayList<String> alimg) {
		super();
		this.ctx = context;
		this.inflater = inflater;
		// Keeps the caller's list itself, so paths added to it appear once notifyDataSetChanged is
		// called.
		this.alimg = alimg;
		settaImageLoader();
	}

	@Override
	public int getCount() {
		return alimg.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters, the item here is the path string and its id is the position.
		return alimg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void settaImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ctx).build();
		// Sets a placeholder while loading plus memory and disk caches; there are no rounded
		// corners here.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates only when no recycled view is offered; the holder in the tag saves findViewById
		// on reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.custom_item_gallery, null);
			viewHolder.fotoIV = (ImageView) convertView.findViewById(R.id.ItemGallery);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The paths are plain file system paths, so the scheme is prepended.
		imageLoader.displayImage("file://" + alimg.get(position), viewHolder.fotoIV, options, null);
		return convertView;
	}
	public static class ViewHolder{
		public ImageView fotoIV;
	}
}
