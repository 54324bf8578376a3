/*
 * Shows a dialog with one text field and a button; pressing the button starts
 * PuntiDiInteresseActivity with the typed text as an extra and closes the dialog. newInstance must
 * run before the dialog is shown, because it sets the static context that cerca uses to build the
 * Intent and start the activity.
 */
package com.norrarel.pontecorvoopendata.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.norrarel.pontecorvoopendata.PuntiDiInteresseActivity;
import com.norrarel.pontecorvoopendata.R;

/**
 * Search dialog for points of interest; the text is searched by PuntiDiInteresseActivity.
 */
public class PopupCerca extends DialogFragment {

	/**
	 * Static, so every instance shares it and each newInstance call replaces it.
	 */
	private static Context ctx;
	static EditText cercaET;
	static Button cercaBT;

	public static PopupCerca newInstance(Context ctx1) {
		PopupCerca f = new PopupCerca();
		ctx = ctx1;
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

		View v = inflater.inflate(R.layout.custom_popup_cerca, container, false);

		// Runs in onCreateView, before the dialog receives its content view, which a window
		// feature request needs.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// A transparent window background leaves only the layout's own drawing visible, without
		// the default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		cercaET = (EditText) v.findViewById(R.id.CercaPopupET);
		cercaBT = (Button) v.findViewById(R.id.ConfermaPopupBT);
		cercaBT.setOnClickListener(listener_cerca);
		return v;
	}

	@Override
	public void onResume() {
	  super.onResume();
	  // Applied on resume, once the dialog window is shown: full screen width, with the height
	  // fitted to the content.
	  getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	View.OnClickListener listener_cerca = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cerca();
		}
	};

	/**
	 * Opens the list of the points whose title, description or text hold the typed text.
	 */
	public void cerca(){
		Intent i = new Intent(ctx, PuntiDiInteresseActivity.class);
		// The text goes as typed, and an empty field goes as an empty string; the matching is left
		// to the activity.
		i.putExtra(PuntiDiInteresseActivity.CERCA_PUNTO_INTERESSE, cercaET.getText().toString());
		ctx.startActivity(i);
		dismiss();
	}
}
