/*
 * Shows one image full screen. onCreate reads the image location from the intent extra
 * PATH_IMMAGINE and hands it to the shared Universal Image Loader, which shows a default drawable
 * until loading ends and caches the result in memory and on disk.
 */
package com.norrarel.pontecorvoopendata;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Full-screen image. PATH_IMMAGINE holds its URL or file URI.
 */
public class ImmagineActivity extends Activity {

	public static final String PATH_IMMAGINE = "PATH_IMMAGINE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_immagine);

		ImageView immagineIV = (ImageView) findViewById(R.id.ImmagineIV);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The singleton must be initialised before displayImage is called.
		imageLoader.init(config);
		imageLoader.displayImage(getIntent().getStringExtra(PATH_IMMAGINE), immagineIV, options, null);
	}
}
