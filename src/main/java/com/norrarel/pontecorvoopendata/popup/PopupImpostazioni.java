/*
 * newInstance stores the context, the user model and a JsonAutenticazione built from both in
 * static fields, which every later step reads. onCreateView binds the views and their three
 * listeners, then settaUtente picks the visible panel from mUtente.recuperaUtente(). Login goes
 * through effettuaLogin: a connectivity check, field checks, then AsynkTaskLogin, which sends the
 * credentials from a background thread and reports on the main thread. Registration closes this
 * popup and opens the registration popup; logout deletes the stored user and calls json.logout().
 */
package com.norrarel.pontecorvoopendata.popup;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.header.HeaderActionBar;
import com.norrarel.pontecorvoopendata.json.JsonAutenticazione;
import com.norrarel.pontecorvoopendata.json.json;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.utils.CRegularExpression;
import com.norrarel.pontecorvoopendata.utils.Online;

/**
 * Account settings. With no stored user it asks for email and password and logs in, or opens the
 * registration; with a stored user it shows the name and logs out.
 */
public class PopupImpostazioni extends DialogFragment {

	private static Context ctx;
	private static MUtente mUtente;
	/**
	 * Built in newInstance from the same context and model, so it matches the last newInstance
	 * call.
	 */
	private static JsonAutenticazione jsAutenticazione;

	static EditText emailET, passET;
	static Button confermaBT, logoutBT;
	static TextView registrazioneTV, utenteTV;
	static LinearLayout loginLL, logoutLL;

	public static PopupImpostazioni newInstance(Context context, MUtente mutente) {
		PopupImpostazioni f = new PopupImpostazioni();
		ctx = context;
		mUtente = mutente;
		jsAutenticazione = new JsonAutenticazione(ctx, mUtente);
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
		View v = inflater.inflate(R.layout.custom_popup_impostazioni,
				container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		settaElementi(v);
		// settaUtente reads loginLL, logoutLL and utenteTV, which settaElementi assigns, so it
		// must come second.
		settaUtente();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void settaElementi(View v) {
		loginLL = (LinearLayout) v.findViewById(R.id.ImpostazioniLoginLL);
		logoutLL = (LinearLayout) v.findViewById(R.id.ImpostazioniLogoutLL);
		emailET = (EditText) v.findViewById(R.id.IpostazioniEmailPopupET);
		passET = (EditText) v.findViewById(R.id.IpostazioniPassPopupET);
		confermaBT = (Button) v.findViewById(R.id.ImpostazioniConfermaPopupBT);
		registrazioneTV = (TextView) v.findViewById(R.id.ImpostazioniRegistrazionePopupTV);
		utenteTV = (TextView) v.findViewById(R.id.ImpostazioniUtentePopupTV);
		logoutBT = (Button) v.findViewById(R.id.ImpostazioniLogoutPopupBT);

		confermaBT.setOnClickListener(listener_login);
		registrazioneTV.setOnClickListener(listener_registrazione);
		logoutBT.setOnClickListener(listener_logout);
	}

	/**
	 * Shows the login form or, when a user is stored, the user and the logout.
	 */
	public void settaUtente() {
		EUtente eu = mUtente.recuperaUtente();
		// Exactly one of the two panels is visible: no stored user gives the login form, and a
		// stored one gives the logout panel.
		loginLL.setVisibility(eu == null ? View.VISIBLE : View.GONE);
		logoutLL.setVisibility(eu == null ? View.GONE : View.VISIBLE);
		if (eu != null)
			utenteTV.setText(eu.getUtente() + "\n" + eu.getUser());
	}

	View.OnClickListener listener_login = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			effettuaLogin();
		}
	};

	View.OnClickListener listener_registrazione = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This popup closes before the registration popup opens, so only the registration
			// popup stays open.
			dismiss();
			HeaderActionBar.apriPopupRegistrazione(ctx);
		}
	};

	View.OnClickListener listener_logout = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EUtente eu = mUtente.recuperaUtente();
			// The stored row is deleted by id only when a user exists; json.logout() and the toast
			// run in either case.
			if (eu != null)
				mUtente.deleteContact(eu.getId());
			json.logout();
			Toast.makeText(ctx, R.string.logout_effettuato, Toast.LENGTH_SHORT).show();
			dismiss();
		}
	};

	/**
	 * Checks both fields, then logs in on the server in the background.
	 */
	public void effettuaLogin() {
		boolean errore = false;
		String email = emailET.getText().toString();
		String pass = passET.getText().toString();

		// Any network type counts, including one still connecting; when offline, only a toast
		// shows and the fields are not checked.
		if (Online.isOnline(ctx, false, true)) {
			if (!CRegularExpression.controllaEmail(email)) {
				errore = true;
				emailET.setError(getResources().getString(R.string.errore_user));
			} else
				emailET.setError(null);
			// Only emptiness is checked for the password.
			if (pass.equals("")) {
				errore = true;
				passET.setError(getResources().getString(R.string.errore_password));
			} else
				passET.setError(null);
			if (!errore)
				new AsynkTaskLogin(email, pass).execute();
		} else
			Toast.makeText(ctx, R.string.errore_connessione, Toast.LENGTH_SHORT).show();
	}

	/**
	 * On success JsonAutenticazione stores the user; the popup then closes.
	 */
	class AsynkTaskLogin extends AsyncTask<String, Void, Void> {

		private String email, pass;
		private boolean ret;
		ProgressDialog dialog;
		/**
		 * Created while the task is built in effettuaLogin on the main thread, so the runnables
		 * posted to it run on that thread.
		 */
		private Handler progressBarHandler = new Handler();

		public AsynkTaskLogin(String email, String pass) {
			this.email = email;
			this.pass = pass;
		}

		@Override
		protected void onPreExecute() {
			this.dialog = new ProgressDialog(ctx);
			this.dialog.setMessage(ctx.getResources().getString(R.string.popup_caricamento));
			this.dialog.setIndeterminate(true);
			// Not cancelable, so the user cannot close it while the request runs.
			this.dialog.setCancelable(false);
			this.dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the main thread; ret carries the server outcome to onPostExecute, where
			// true means the login succeeded.
			ret = jsAutenticazione.jsonToServer(ctx.getResources().getString(R.string.url_autenticazione), email, pass);
			json.logout();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			this.progressBarHandler.post(new Runnable() {
				public void run() {
					// If the progress dialog is no longer showing, nothing happens: no toast, and
					// neither dialog is closed.
					if (dialog.isShowing()) {
						if (ret) {
							Toast.makeText(ctx, R.string.login_effettuato, Toast.LENGTH_SHORT).show();
							// Closes the settings popup; the progress dialog is closed just after,
							// in both outcomes.
							dismiss();
						} else
							Toast.makeText(ctx, R.string.errore_login, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
		}
	}
}
