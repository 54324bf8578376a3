/*
 * Shows a registration dialog with five text fields (emailET, passET, nomeET, cognomeET, userET)
 * and a confirm button. A click checks every field and marks each invalid one with an error. When
 * all pass, an AsyncTask sends the values to the server through jsAutenticazione and then calls
 * json.logout. Context, model and JsonAutenticazione live in static fields that newInstance fills,
 * so newInstance must run before the dialog is shown. A toast reports the outcome, and the popup
 * closes itself only on success.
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
import android.widget.Toast;

import com.norrarel.pontecorvoopendata.R;
import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.json.JsonAutenticazione;
import com.norrarel.pontecorvoopendata.json.json;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.utils.CRegularExpression;
import com.norrarel.pontecorvoopendata.utils.Online;

public class PopupRegistrazione extends DialogFragment {

	private EUtente eUtente;
	/**
	 * These statics are shared by every instance, and each newInstance call overwrites them, so
	 * the most recent caller's context is the one used.
	 */
	private static Context ctx;
	private static MUtente mUtente;
	private static JsonAutenticazione jsAutenticazione;

	/**
	 * These static view references are reassigned by settaElementi each time the layout is
	 * inflated, so they always point at the latest popup's views.
	 */
	static EditText emailET, passET, nomeET, cognomeET, userET;
	static Button confermaBT;

	public static PopupRegistrazione newInstance(Context context,
			MUtente mutente) {
		PopupRegistrazione f = new PopupRegistrazione();
		ctx = context;
		mUtente = mutente;
		// JsonAutenticazione is built from the same context and model that the popup stores, and
		// the background task uses it later.
		jsAutenticazione = new JsonAutenticazione(ctx, mUtente);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme of 0 lets DialogFragment choose its default theme for STYLE_NORMAL.
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.custom_popup_registrazione,
				container, false);
		// The no-title feature must be requested before the dialog's content is set, which is why
		// it is done here while the view is still being created.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The window background is made transparent so only the inflated layout's own background
		// is visible.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		settaElementi(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs in onResume, when the dialog window is already shown. It stretches the dialog
		// to full width and lets its height follow the content.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void settaElementi(View v) {
		emailET = (EditText) v.findViewById(R.id.IpostazioniEmailPopupET);
		passET = (EditText) v.findViewById(R.id.IpostazioniPassPopupET);
		nomeET = (EditText) v.findViewById(R.id.IpostazioniNomePopupET);
		cognomeET = (EditText) v.findViewById(R.id.IpostazioniCognomePopupET);
		userET = (EditText) v.findViewById(R.id.IpostazioniUserPopupET);

		confermaBT = (Button) v.findViewById(R.id.ImpostazioniConfermaPopupBT);

		confermaBT.setOnClickListener(listener_registrazione);
	}

	View.OnClickListener listener_registrazione = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			effettuaRegistrazione();
		}
	};

	/**
	 * Verifica che i dati inseriti siano corretti
	 */

	public void effettuaRegistrazione() {
		boolean errore = false;
		String email = emailET.getText().toString();
		String pass = passET.getText().toString();
		String nome = nomeET.getText().toString();
		String cognome = cognomeET.getText().toString();
		String user = userET.getText().toString();

			// Validation happens only when Online.isOnline reports true. Otherwise the fields are
			// left untouched and only a connection-error toast appears.
			if (Online.isOnline(ctx, false, true)) {
				
				// Every field is checked without stopping at the first failure, so all invalid
				// fields show an error at once, and a valid field has any old error cleared with
				// null. For example, an empty email and an empty user mark both fields and set
				// errore, so no task starts.
				if (email.equals("") || !CRegularExpression.controllaEmail(email)) {
					errore = true;
					emailET.setError(getResources().getString(R.string.errore_user));
				} else
					emailET.setError(null);
				if (pass.equals("")) {
					errore = true;
					passET.setError(getResources().getString(R.string.errore_password));
				} else
					passET.setError(null);
				if (nome.equals("")) {
					errore = true;
					nomeET.setError(getResources().getString(R.string.errore_nome));
				} else
					nomeET.setError(null);
				if (cognome.equals("")) {
					errore = true;
					cognomeET.setError(getResources().getString(R.string.errore_cognome));
				} else
					cognomeET.setError(null);
				if (user.equals("")) {
					errore = true;
					userET.setError(getResources().getString(R.string.errore_user_1));
				} else
					userET.setError(null);
				// The task starts only when all five checks pass. The values are passed through
				// its constructor, not through execute's params.
				if (!errore)
				    new AsynkTaskAutenticazione(email, pass, nome, cognome, user).execute();
			} else
				Toast.makeText(ctx, R.string.errore_connessione, Toast.LENGTH_SHORT).show();
	}
	
	class AsynkTaskAutenticazione extends AsyncTask<String, Void, Void> {

		private String email, pass, nome, cognome, user;
		/**
		 * ret is written in doInBackground and read in onPostExecute's runnable. AsyncTask runs
		 * those two steps in that order.
		 */
		private boolean ret;
		ProgressDialog dialog;
		/**
		 * The Handler is created with the task on the click's UI thread, so the posted runnable
		 * also runs on the UI thread.
		 */
		private Handler progressBarHandler = new Handler();
		
		public AsynkTaskAutenticazione(String email, String pass, String nome,
				String cognome, String user) {
			this.email = email;
			this.pass = pass;
			this.nome = nome;
			this.cognome = cognome;
			this.user = user;
		}

		@Override
		protected void onPreExecute() {
			this.dialog = new ProgressDialog(ctx);
			this.dialog.setMessage(ctx.getResources().
					getString(R.string.popup_caricamento));
			this.dialog.setIndeterminate(true);
			// The progress dialog cannot be cancelled, which blocks the user until the result is
			// handled.
			this.dialog.setCancelable(false);
			this.dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// The URL comes from resources. The boolean result records whether registration
			// succeeded.
			ret = jsAutenticazione.jsonToServerRegistrazione(ctx.getResources()
					.getString(R.string.url_registrazione), email,
					pass, nome, cognome, user);
			// json.logout runs after the request whether it succeeded or failed.
			json.logout();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			this.progressBarHandler.post(new Runnable() {
				public void run() {
					// The result is handled only while the progress dialog is still showing.
					if (dialog.isShowing()) {
						if (ret) {
							Toast.makeText(ctx,
									R.string.registrazione_effettuata,
									Toast.LENGTH_SHORT).show();
							// This dismiss() closes the registration DialogFragment itself, while
							// dialog.dismiss() below closes the progress dialog in both outcomes.
							dismiss();
						} else
							Toast.makeText(ctx,
									R.string.errore_registrazione,
									Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
		}
	}

}
