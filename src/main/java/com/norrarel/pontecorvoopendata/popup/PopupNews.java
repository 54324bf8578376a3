/*
 * newInstance copies the title, text, image address and date of an ENews into protected static
 * fields. onCreateView binds four views and fills them through settaValoriIniziale. Being static
 * and protected, the fields are also set by PopupNotifica's newInstance from an ENotifica, which
 * then reuses this same display. Each newInstance call overwrites what the previous one set, so it
 * must run just before the dialog is shown.
 */
package com.norrarel.pontecorvoopendata.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.ENews;
import com.norrarel.pontecorvoopendata.utils.Data;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Read-only dialog showing a news item's title, date, HTML text and image. PopupNotifica shows a
 * notification the same way.
 */
public class PopupNews extends DialogFragment{

	protected static Context ctx;
	protected static String titolo, testo, immagine;
	/**
	 * Milliseconds; 0 is treated as no date.
	 */
	protected static long data;
	static TextView titoloTV, dataTV, testoTV;
	static ImageView immagineIV;

	public static PopupNews newInstance(Context ctx1, ENews item) {
		PopupNews f = new PopupNews();
		ctx = ctx1;
		titolo = item.getTitolo();
		testo = item.getTesto();
		immagine = item.getImmagine();
		data = item.getData();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.custom_popup_news, container, false);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		titoloTV = (TextView) v.findViewById(R.id.ItemBoxTitolo);
		dataTV = (TextView) v.findViewById(R.id.ItemBoxData);
		testoTV = (TextView) v.findViewById(R.id.ItemBoxTesto);
		immagineIV = (ImageView) v.findViewById(R.id.ItemImmagine);
		settaValoriIniziale();
		return v;
	}

	@Override
	public void onResume() {
	  super.onResume();
	  getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void settaValoriIniziale(){
		// Null fields are shown as empty text, a missing date as "-".
		titoloTV.setText(titolo != null ? titolo : "");
		dataTV.setText(data != 0 ? Data.timestampToData(data) : "-");
		// The text is parsed as HTML, so tags become styling instead of showing literally.
		testoTV.setText(testo != null ? Html.fromHtml(testo) : "");

		// The shared ImageLoader is initialised with a default configuration from the context on
		// every display, before loading.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).build();
		// A placeholder shows while loading, and the loaded image is cached in memory and on disc,
		// so reopening the same item need not download it again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// No listener is given, so load results are not reported back.
		imageLoader.displayImage(immagine, immagineIV, options, null);
	}
}
