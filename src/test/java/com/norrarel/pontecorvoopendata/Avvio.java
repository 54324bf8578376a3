package com.norrarel.pontecorvoopendata;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norrarel.pontecorvoopendata.model.MPuntoInteresse;

import java.io.File;
import java.io.FileOutputStream;

import opendata.OpenDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would: the open-data server stand-in in-process, then MainActivity,
 * whose first start downloads all the data. Saves a screenshot of the home screen to
 * target/home.png and prints what the screen shows. Run with: mvn -q -B test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Avvio {

	@Test
	public void avvia() throws Exception {
		OpenDataServer server = OpenDataServer.start(18080);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewFlipper slider = (ViewFlipper) activity.findViewById(R.id.MainSfondoImgVF);
			// The download and the slider run in the background: wait until both have arrived.
			for (int i = 0; i < 300 && (new MPuntoInteresse(activity).recuperaPuntiInteresse().isEmpty() || slider.getChildAt(0).getId() == View.NO_ID); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			View schermo = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
			schermo.draw(new Canvas(bitmap));
			File file = new File("target/home.png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			System.out.println("Schermata salvata in " + file.getAbsolutePath());
			System.out.println("Immagini dello slider: " + slider.getChildCount());
			System.out.println("Notifiche non lette: " + ((TextView) activity.findViewById(R.id.ActionBarNotifiche)).getText());
			System.out.println("Punti di interesse scaricati: " + new MPuntoInteresse(activity).recuperaPuntiInteresse().size());
			stampaTesti(schermo);
		} finally {
			server.stop();
		}
	}

	private static void stampaTesti(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				stampaTesti(((ViewGroup) v).getChildAt(i));
	}
}
