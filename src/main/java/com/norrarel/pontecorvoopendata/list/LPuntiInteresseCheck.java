/*
 * Supplies a list view with one row for each point of interest in a list that the caller owns.
 * Each row shows the title, the description rendered from HTML, and the default image, which the
 * shared Universal Image Loader fetches asynchronously. The constructor configures that loader, so
 * it is ready before any row is built. The row's button asks the hosting context, when it is a
 * CreaItinerarioActivity, to remove the point at that row's position. The adapter itself never
 * changes the list.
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

import com.norrarel.pontecorvoopendata.CreaItinerarioActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EPuntoInteresse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class LPuntiInteresseCheck extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * The constructor replaces this empty list with the caller's list object, so getCount and
	 * getView read whatever the caller later puts in it; the list must not be null, since getCount
	 * calls size on it.
	 */
	private ArrayList<EPuntoInteresse> alpi = new ArrayList<EPuntoInteresse>();

	private Context ctx;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Only completion does work: it puts the decoded bitmap on the target view, which must be an
	 * ImageView; start and failure leave the view as resetViewBeforeLoading cleared it.
	 */
	SimpleImageLoadingListener image_listener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(loadedImage);
		}
	};

	public LPuntiInteresseCheck(Context ctx, ArrayList<EPuntoInteresse> alpi, LayoutInflater inflater) {
		this.alpi = alpi;
		this.inflater = inflater;
		this.ctx = ctx;
		// Has to run here, because getView uses imageLoader and options, which are null until this
		// call.
		settaImageLoader();
	}

	/**
	 * Initialises the shared ImageLoader singleton with this adapter's context. Display options
	 * are memory and disc caching, EXIF orientation, a cleared view while a row loads, and corners
	 * rounded with radius 20.
	 */
	public void settaImageLoader() {
		// Configuration for universalimageloader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).build();

		// Display options for universalimageloader
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(20)).build();

		// Get singleton instance of ImageLoader
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public int getCount() {
		return alpi.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Build the row view for the point of interest at the given position
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups run
		// only when a new row is inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.custom_item_punti_interesse_check, null);

			viewHolder.fotoIV = (ImageView) convertView.findViewById(R.id.ItemImmagine);

			viewHolder.titoloTV = (TextView) convertView.findViewById(R.id.ItemBoxTitolo);

			viewHolder.testoTV = (TextView) convertView.findViewById(R.id.ItemBoxTesto);

			viewHolder.listaBT = (TextView) convertView.findViewById(R.id.ItemBoxButton);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Init the item view
		viewHolder.titoloTV
				.setText(alpi.get(position) != null && alpi.get(position).getTitolo() != null ? alpi.get(position)
						.getTitolo() : "-");

		// Descriptions are HTML, so they go through Html.fromHtml; like the title, a null point or
		// null description shows "-".
		viewHolder.testoTV
				.setText(alpi.get(position) != null && alpi.get(position).getDescrizione() != null ? Html
						.fromHtml(alpi.get(position).getDescrizione()) : "-");

		// Load image, decode it to Bitmap and display Bitmap in
		// ImageView (or any other view
		// which implements ImageAware interface)
		imageLoader.displayImage(alpi.get(position).getImmagine_default(), viewHolder.fotoIV, options,
				image_listener);

		// The listener is set again on every bind, so a recycled row's button reports the position
		// it shows now, not the one it was first built for; position is final so the listener can
		// capture it.
		viewHolder.listaBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// From any context other than that activity, the click does nothing.
				if (ctx instanceof CreaItinerarioActivity) {
					((CreaItinerarioActivity) ctx).eliminaPosizionePuntoInteresse(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Stored as the row's tag to hold its child views between binds.
	 */
	public static class ViewHolder {
		public int position;
		public ImageView fotoIV;
		public TextView titoloTV;
		public TextView testoTV;
		public TextView listaBT;
	}
}
