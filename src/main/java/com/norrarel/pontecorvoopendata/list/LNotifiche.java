/*
 * Binds ENotifica entries into rows with an image, a title, HTML-rendered text and a delete
 * control. Each row's background marks whether the notification has been read. txt_color is an
 * optional color resource id that recolors the title and text when it is non-zero. A click on the
 * delete control passes the entry's id to NotificheActivity.eliminaNotifica, but only when the
 * hosting context is a NotificheActivity. Child views, including the row's LinearLayout, are found
 * once per inflation and reused through a ViewHolder tag. Images load through the shared
 * ImageLoader with a placeholder, caching, EXIF handling and rounded corners.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.NotificheActivity;
import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ENotifica;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class LNotifiche extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ENotifica> alpi = new ArrayList<ENotifica>();
	private ImageLoader imageLoader;
	private Context ctx;
	private DisplayImageOptions options;
	/**
	 * A color resource id resolved through the context's resources. A value of 0 leaves the
	 * layout's text colors unchanged.
	 */
	private int txt_color;
	
	public LNotifiche(Context ctx, ArrayList<ENotifica> alpi, LayoutInflater inflater, int txt_color){
		this.alpi = alpi;
		this.inflater = inflater;
		this.ctx = ctx;
		this.txt_color = txt_color;
		settaImageLoader();
	}

	/**
	 * Calls init on the ImageLoader singleton with a default configuration from the context. The
	 * options show image_default while loading, cache in memory and on disk, honour EXIF and round
	 * corners with radius 20.
	 */
	public void settaImageLoader() {
		// Get singletone instance of ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
			.build();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_default)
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
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder viewHolder = null; 
		if (convertView == null) { 
			viewHolder = new ViewHolder(); 
			// The row layout must contain a LinearLayout with id Item, since the lookup below
			// casts it to that type for the background color.
			convertView = inflater.inflate(R.layout.custom_item_punti_interesse_check, null); 
			viewHolder.itemLL = (LinearLayout) convertView.findViewById(R.id.Item);
			viewHolder.fotoIV = (ImageView) convertView.findViewById(R.id.ItemImmagine);
			viewHolder.titoloTV = (TextView)convertView.findViewById(R.id.ItemBoxTitolo);
			viewHolder.testoTV = (TextView)convertView.findViewById(R.id.ItemBoxTesto);
			viewHolder.buttonTV = (TextView)convertView.findViewById(R.id.ItemBoxButton);
			convertView.setTag(viewHolder); 
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		// The background is set on every bind, so a recycled row never keeps another
		// notification's read state. Read entries get bianco and unread entries get
		// notifiche_non_lette.
		viewHolder.itemLL.setBackgroundColor(ctx.getResources().getColor((alpi.get(position).isLetto())?R.color.bianco:R.color.notifiche_non_lette));
		// A null entry or a null title shows "-". The text below is HTML-parsed under the same
		// check.
		viewHolder.titoloTV.setText( (alpi.get(position) != null && alpi.get(position).getTitolo()!=null)?alpi.get(position).getTitolo():"-" );
		viewHolder.testoTV.setText( (alpi.get(position) != null && alpi.get(position).getTesto()!=null)?Html.fromHtml(alpi.get(position).getTesto()):"-" );
		// txt_color is shared by all rows, so the title and text of every row take the same
		// resolved color, or keep the layout colors when it is 0.
		if(txt_color!=0){
			viewHolder.titoloTV.setTextColor(ctx.getResources().getColor(txt_color));
			viewHolder.testoTV.setTextColor(ctx.getResources().getColor(txt_color));
		}
		// The placeholder shows in the recycled ImageView until the loader finishes.
		// image_listener then sets the final bitmap.
		imageLoader.displayImage(alpi.get(position).getImmagine(), viewHolder.fotoIV, options, image_listener);
		// A new listener is attached on each bind and captures the final position. A click looks
		// up the entry bound now and passes its id to eliminaNotifica.
		viewHolder.buttonTV.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the host is any other Context, the click does nothing.
				if(ctx instanceof NotificheActivity){
					((NotificheActivity)ctx).eliminaNotifica(alpi.get(position).getId());
				}
			}
		} );
		return convertView; 
	} 
	public static class ViewHolder{ 
		public LinearLayout itemLL;
		public ImageView fotoIV;
		public TextView titoloTV;
		public TextView testoTV;
		public TextView buttonTV;
		public int position;	
	}	
	
	/**
	 * Built by an instance initializer before the constructor body runs. Completion sets the
	 * loaded bitmap on the ImageView. The start and failure callbacks are empty.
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
