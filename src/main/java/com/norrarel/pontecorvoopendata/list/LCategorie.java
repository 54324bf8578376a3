/*
 * Fills a list of rows, each with an image and a name. The constructors copy names and image
 * addresses into two parallel lists, getView reads both at the same position, and one configured
 * image loader fetches pictures asynchronously into recycled rows. The protected constructor lets
 * subclasses such as LSottocategorie fill the lists themselves.
 */
package com.norrarel.pontecorvoopendata.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ECategoria;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * Adapter for categories: image and name on each row. LSottocategorie shows subcategories the
 * same way.
 */
public class LCategorie extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Parallel to immagini: index i of both lists describes the same row, so both must grow
	 * together; getCount uses this size.
	 */
	protected ArrayList<String> nomi = new ArrayList<String>();
	protected ArrayList<String> immagini = new ArrayList<String>();
	private ImageLoader imageLoader;
	private Context ctx;
	private DisplayImageOptions options;

	/**
	 * Calls the protected constructor first so the loader is set up, then copies each category's
	 * name and image; later changes to alec do not reach the adapter.
	 */
	public LCategorie(Context ctx, ArrayList<ECategoria> alec, LayoutInflater inflater){
		this(ctx, inflater);
		for (ECategoria item : alec) {
			nomi.add(item.getNome());
			immagini.add(item.getImmagine());
		}
	}

	protected LCategorie(Context ctx, LayoutInflater inflater){
		this.inflater = inflater;
		this.ctx = ctx;
		settaImageLoader();
	}

	public void settaImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
			.build();
		// Sets a placeholder while loading, memory and disk caches, and corners rounded with a
		// radius of 20 pixels.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public int getCount() {
		return nomi.size();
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
		// Inflates only when the list offers no recycled row, and keeps the child views in the tag
		// so reuse skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.custom_item_categoria, null);
			viewHolder.fotoIV = (ImageView) convertView.findViewById(R.id.ItemImmagine);
			viewHolder.titoloTV = (TextView)convertView.findViewById(R.id.ItemBoxTitolo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A missing name shows "-".
		viewHolder.titoloTV.setText( nomi.get(position)!=null?nomi.get(position):"-" );
		imageLoader.displayImage(immagini.get(position), viewHolder.fotoIV, options, null);
		return convertView;
	}
	public static class ViewHolder{
		public ImageView fotoIV;
		public TextView titoloTV;
	}
}
