/*
 * Fills a list of points of interest, one row per point with image, title and description. The
 * constructor keeps the caller's list and an optional text colour. getView binds each row by
 * position and renders the description from HTML, while a shared image loader draws each point's
 * default image into recycled rows.
 */
package com.norrarel.pontecorvoopendata.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * Adapter for points of interest: image, title and description on each row.
 */
public class LPuntiInteresse extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference from the constructor, so getCount and getView follow the caller's list.
	 */
	private ArrayList<EPuntoInteresse> alpi = new ArrayList<EPuntoInteresse>();
	private ImageLoader imageLoader;
	private Context ctx;
	private DisplayImageOptions options;
	/**
	 * Colour resource id for title and text. 0 keeps the layout's own colours.
	 */
	private int txt_color;

	public LPuntiInteresse(Context ctx, ArrayList<EPuntoInteresse> alpi, LayoutInflater inflater, int txt_color){
		this.alpi = alpi;
		this.inflater = inflater;
		this.ctx = ctx;
		this.txt_color = txt_color;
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
		// Inflates only when no recycled row is offered; the holder in the tag saves findViewById
		// on reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.custom_item_punti_interesse, null);
			viewHolder.fotoIV = (ImageView) convertView.findViewById(R.id.ItemImmagine);
			viewHolder.titoloTV = (TextView)convertView.findViewById(R.id.ItemBoxTitolo);
			viewHolder.testoTV = (TextView)convertView.findViewById(R.id.ItemBoxTesto);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null item or a null field shows "-". The description is parsed as HTML.
		viewHolder.titoloTV.setText( (alpi.get(position) != null && alpi.get(position).getTitolo()!=null)?alpi.get(position).getTitolo():"-" );
		// Html.fromHtml turns markup into styled text, so a description of <b>Rocca</b> shows
		// Rocca in bold.
		viewHolder.testoTV.setText( (alpi.get(position) != null && alpi.get(position).getDescrizione()!=null)?Html.fromHtml(alpi.get(position).getDescrizione()):"-" );
		// Applied on every bind; because txt_color is fixed for each adapter, a recycled row
		// skipped here already carries the same colours.
		if(txt_color!=0){
			// getColor resolves the resource id to the colour value that setTextColor needs.
			viewHolder.titoloTV.setTextColor(ctx.getResources().getColor(txt_color));
			viewHolder.testoTV.setTextColor(ctx.getResources().getColor(txt_color));
		}
		imageLoader.displayImage(alpi.get(position).getImmagine_default(), viewHolder.fotoIV, options, null);
		return convertView;
	}
	public static class ViewHolder{
		public ImageView fotoIV;
		public TextView titoloTV;
		public TextView testoTV;
	}
}
