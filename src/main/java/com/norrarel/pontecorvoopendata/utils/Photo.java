/*
 * Provides static image helpers. salvaImmagin scales a bitmap to fit 374x233 and writes it as PNG
 * under the app's external pictures folder. The two makeResizedBitmap overloads rewrite an
 * existing file in place at a smaller size. sendBitmap re-encodes a file as Base64 JPEG, and
 * removeBitmap deletes a file. apriForocamera starts the camera with a timestamped output file in
 * DCIM and records that path in SingletonParametersBridge beforehand, so the path can be read back
 * when the result arrives. The class holds no mutable state.
 */
package com.norrarel.pontecorvoopendata.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Photo {
	/**
	 * This is the key under which apriForocamera stores the camera output path, and the same key
	 * is needed to read it back.
	 */
	private static final String PATH_IMMAGINE = "PATH_IMMAGINE";
	private static final int REQUEST_IMAGE_CAPTURE = 1;

	/**
	 * Permette di salvare l'immagine nello storage
	 * 
	 * @param btm
	 *            Bitmap
	 * @param ctx
	 *            Context
	 * @param dir
	 *            String
	 * @return Path file
	 */
	public static String salvaImmagin(Bitmap btm, Context ctx, String dir) {
		String path = "";
		try {
			// Timestamps have one-second resolution, so two saves to the same folder within one
			// second produce the same name, and the second save overwrites the first.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.ITALY).format(new Date());
			path = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
					+ File.separator
					+ dir
					+ File.separator
					+ "IMG_" + timeStamp + ".png";
			File directory = new File(ctx.getExternalFilesDir(
					Environment.DIRECTORY_PICTURES)
					+ File.separator + dir);
			// mkdirs also creates any missing parent folders.
			if (!directory.exists())
				directory.mkdirs();

			int width = btm.getWidth();
			int height = btm.getHeight();

			// The smaller factor is applied to both axes so the image fits inside 374x233 with its
			// aspect kept. For 1000x500, the factors are 0.374 and 0.466, so 0.374 is used and the
			// result is 374x187. Small images are enlarged: 100x100 becomes 233x233.
			float scaleWidth = 374f / width;
			float scaleHeight = 233f / height;

			// Create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			if (scaleWidth <= scaleHeight)
				matrix.postScale(scaleWidth, scaleWidth);
			else
				matrix.postScale(scaleHeight, scaleHeight);

			FileOutputStream out = new FileOutputStream(path);
			Bitmap resizedBitmap = Bitmap.createBitmap(btm, 0, 0, width,
					height, matrix, true);

			// PNG is lossless, so the quality value of 50 is ignored.
			resizedBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
			out.close();
			setPic(path);
		} catch (Exception e) {
			e.printStackTrace();
			path = "";
		}
		// Returns "" when saving fails.
		return path;
	}

	public static void makeResizedBitmap(String pathBitmap, Display display) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With bounds-only decoding, only outWidth and outHeight are filled and no pixels are
			// allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathBitmap, options);

			int reqPixels = 1200000;
			int scale = 1;
			boolean scaleok = false;

			// This finds the smallest integer scale that brings width*height/scale² to 1,200,000
			// or below. For 3000x4000 (12,000,000 pixels), scale 3 gives about 1,333,333 and scale
			// 4 gives 750,000, so the loop stops at 4.
			while (!scaleok) {
				double val = options.outWidth * options.outHeight
						* (1.0 / Math.pow(scale, 2));
				if (val > reqPixels)
					scale++;
				else
					scaleok = true;
			}

			Bitmap bitmap;
			if (scale > 1) {
				// Stepping back one step gives the largest factor that still leaves more than the
				// target number of pixels, so createScaledBitmap then shrinks rather than
				// enlarges. The decoder may round inSampleSize down to a power of two.
				scale--;
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(pathBitmap, options2);

				// resize
				double x, y;
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();

				// This is the image's width/height. y = sqrt(req/ratio) and x = y*ratio, so
				// x*y ≈ 1,200,000 with the image's aspect kept. For 3000x4000: ratio 0.75, giving
				// about 949x1265.
				double ratio = (double) options.outWidth / (double) options.outHeight;
				y = Math.sqrt(reqPixels / ratio);
				x = y * ratio;

				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,
						(int) x, (int) y, true);
				bitmap.recycle();
				bitmap = resizedBitmap;
				System.gc();

			} else
				bitmap = BitmapFactory.decodeFile(pathBitmap);

			// The file keeps its path but now holds PNG data, even if its name ends in .jpeg. Any
			// exception below is swallowed, and the caller gets no signal.
			FileOutputStream out = new FileOutputStream(pathBitmap);
			bitmap = Bitmap.createBitmap(bitmap);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
			out.close();

		} catch (Exception e) {
		}
	}

	public static void makeResizedBitmap(String pathBitmap) {
		try {
			Bitmap btm = BitmapFactory.decodeFile(pathBitmap);

			int width = btm.getWidth();
			int height = btm.getHeight();

			// The image is fitted within 1000x1000 using the same smaller-factor rule. For
			// 4000x3000, the factors are 0.25 and 0.333, so 0.25 gives 1000x750. Smaller images
			// are enlarged.
			float scaleWidth = 1000f / width;
			float scaleHeight = 1000f / height;

			// Create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			if (scaleWidth <= scaleHeight)
				matrix.postScale(scaleWidth, scaleWidth);
			else
				matrix.postScale(scaleHeight, scaleHeight);

			// Opening the stream truncates the file, so the source must already be fully decoded,
			// which happens on the first line of the try block.
			FileOutputStream out = new FileOutputStream(pathBitmap);
			btm = Bitmap.createBitmap(btm, 0, 0, width, height, matrix, true);
			btm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodifica l'immagine salvata nel percorso indicato
	 * 
	 * @param mCurrentPhotoPath
	 *            String
	 */
	public static void setPic(String mCurrentPhotoPath) {
		// The image is decoded in RGB_565 with dithering, and the resulting bitmap is not
		// returned.
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inDither = true;
		bmOptions.inInputShareable = true;
		bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inPurgeable = true;
		
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	}

	public static String sendBitmap(String imagepath) {
		Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
		String image_str = "";
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The image is re-encoded as JPEG at quality 90 whatever the file's own format is.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			byte[] image = stream.toByteArray();
			// Returns "" when the file cannot be decoded. Base64.DEFAULT inserts line
			// breaks.
			image_str = Base64.encodeToString(image, Base64.DEFAULT);
		}
		return image_str;
	}

	public static void removeBitmap(String imagepath) {
		File file = new File(imagepath);
		// A missing file is left alone, and nothing is reported.
		if (file.exists())
			file.delete();
	}

	/**
	 * act is cast to FragmentActivity, so any other type throws a ClassCastException.
	 */
	public static void apriForocamera(File element, SingletonParametersBridge map, Object act) {
		Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File outputFile;

		// output directory
		File outputDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		// output file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.ITALY).format(new Date());
		outputFile = new File(outputDir, "IMG_" + timeStamp + ".jpeg");

		// The path is stored before launch because, when EXTRA_OUTPUT is set, the camera writes to
		// that file and the result intent need not carry it.
		map.addParameter(PATH_IMMAGINE, outputFile.getPath());

		// output file path
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));

		((FragmentActivity) act).startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
	}
}
