package com.norrarel.pontecorvoopendata.popup;

import android.content.Context;

import com.norrarel.pontecorvoopendata.entity.ENotifica;

/**
 * Read-only dialog showing a notification, with the layout of PopupNews.
 */
public class PopupNotifica extends PopupNews {

	public static PopupNotifica newInstance(Context ctx1, ENotifica item) {
		PopupNotifica f = new PopupNotifica();
		ctx = ctx1;
		titolo = item.getTitolo();
		testo = item.getTesto();
		immagine = item.getImmagine();
		data = item.getData();
		return f;
	}
}
