/*
 * Drives the news, notifications and account screens through Robolectric, then checks both the
 * views and what the model classes and server records hold afterwards. Every test runs between
 * Dispositivo.avvia and Dispositivo.ferma. The news and notification tests also call
 * Dispositivo.scaricaDati first, so each list starts with three entries. The elimina helper
 * carries out the tap-delete-then-answer flow that both list tests share, while popup, titolo and
 * tocca come from AltreSchermateTest. The account test runs in order: a failed login, a successful
 * one, a logout, then a registration that is rejected and then accepted.
 */
package com.norrarel.pontecorvoopendata;

import static com.norrarel.pontecorvoopendata.AltreSchermateTest.popup;
import static com.norrarel.pontecorvoopendata.AltreSchermateTest.titolo;
import static com.norrarel.pontecorvoopendata.AltreSchermateTest.tocca;
import static com.norrarel.pontecorvoopendata.Dispositivo.attendi;
import static com.norrarel.pontecorvoopendata.Dispositivo.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrarel.pontecorvoopendata.entity.EUtente;
import com.norrarel.pontecorvoopendata.model.MNews;
import com.norrarel.pontecorvoopendata.model.MNotifica;
import com.norrarel.pontecorvoopendata.model.MUtente;
import com.norrarel.pontecorvoopendata.popup.PopupImpostazioni;
import com.norrarel.pontecorvoopendata.popup.PopupNews;
import com.norrarel.pontecorvoopendata.popup.PopupNotifica;
import com.norrarel.pontecorvoopendata.popup.PopupRegistrazione;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News and notifications (list, detail, delete after confirmation) and the account popups. */
@RunWith(RobolectricTestRunner.class)
public class NewsNotificheAccountTest {

	/**
	 * Application context, set again before every test and handed to MNews, MNotifica and MUtente
	 * to read back what the screens stored.
	 */
	private Context ctx;

	@Before
	public void avvia() throws Exception {
		// Paired with Dispositivo.ferma in the @After method, which JUnit runs after every test,
		// including failed ones.
		Dispositivo.avvia();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void ferma() {
		Dispositivo.ferma();
	}

	/**
	 * Shown text of the TextView with this id under radice; a view of another type throws
	 * ClassCastException, and a missing id throws NullPointerException.
	 */
	private static String testo(View radice, int id) {
		return ((TextView) radice.findViewById(id)).getText().toString();
	}

	/** Taps the row's delete button, then answers the confirmation (PopupElimina). */
	private static void elimina(FragmentActivity activity, ListView lv, int position, int bottone) {
		// The adapter builds a new row for this position (null convertView) instead of reusing a
		// laid-out child, so the position need not be on screen for its delete button to be
		// clicked.
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.ItemBoxButton).performClick();
		attendi();
		// The confirmation lives in the framework FragmentManager under the tag "Alert_Dialog",
		// not in the support one, which is why the cast is to android.app.DialogFragment.
		DialogFragment conferma = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Alert_Dialog");
		AlertDialog dialog = (AlertDialog) conferma.getDialog();
		// Checking that the positive button reads R.string.si before pressing anything fixes which
		// constant means yes: BUTTON_POSITIVE deletes and BUTTON_NEGATIVE keeps the row, as the
		// callers assert.
		assertEquals(activity.getString(R.string.si), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(bottone).performClick();
		attendi();
	}

	@Test
	public void newsDettaglioEEliminazioneConConferma() {
		// Data is loaded before the activity is built, so the list shows all three news items from
		// its first layout.
		Dispositivo.scaricaDati(ctx);
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		attendi();
		ListView lv = (ListView) activity.findViewById(R.id.PuntiInteresseLV);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Festa patronale", titolo(lv, 0));
		assertEquals("Lavori in via Roma", titolo(lv, 1));

		// Tapping row 1 opens PopupNews, which shows that item's title, date and full text.
		tocca(lv, 1);
		View dettaglio = popup(activity).getView();
		assertTrue(popup(activity) instanceof PopupNews);
		assertEquals("Lavori in via Roma", testo(dettaglio, R.id.ItemBoxTitolo));
		assertEquals("07/01/2025", testo(dettaglio, R.id.ItemBoxData));
		assertEquals("Dal 10 al 20 del mese la strada e' chiusa al traffico.", testo(dettaglio, R.id.ItemBoxTesto));
		// The detail is closed before the delete flow opens its own confirmation dialog.
		popup(activity).dismiss();

		// Answering no leaves three items both in the database, read through MNews, and in the
		// adapter.
		elimina(activity, lv, 0, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, new MNews(ctx).recuperaNews().size());
		assertEquals(3, lv.getAdapter().getCount());

		// Answering yes removes row 0 from both and shows the R.string.elemento_eliminato toast;
		// the former row 1 then moves up to position 0.
		elimina(activity, lv, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.elemento_eliminato), ShadowToast.getTextOfLatestToast());
		assertEquals(2, new MNews(ctx).recuperaNews().size());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Lavori in via Roma", titolo(lv, 0));
	}

	@Test
	public void notificaApertaDiventaLettaEPoiEliminata() {
		Dispositivo.scaricaDati(ctx);
		NotificheActivity activity = Robolectric.buildActivity(NotificheActivity.class).setup().get();
		attendi();
		TextView badge = (TextView) activity.findViewById(R.id.ActionBarNotifiche);
		// The badge starts at 3 with every notification unread. It falls to 2 after one is opened
		// and to 1 after an unread one is deleted.
		assertEquals("3", badge.getText().toString());
		ListView lv = (ListView) activity.findViewById(R.id.PuntiInteresseLV);
		assertEquals(3, lv.getAdapter().getCount());
		// This uses the row the ListView actually laid out, not a new adapter row, so the
		// background change after the click shows up on this very view.
		View riga = lv.getChildAt(1);
		int nonLetta = activity.getResources().getColor(R.color.notifiche_non_lette);
		assertEquals(nonLetta, ((ColorDrawable) riga.findViewById(R.id.Item).getBackground()).getColor());

		// Stands for a tap on position 1; the id argument 0 is never checked.
		lv.performItemClick(riga, 1, 0);
		attendi();

		// Opening the notification changes its row from R.color.notifiche_non_lette to
		// R.color.bianco. It also lowers the badge and makes MNotifica list exactly this one as
		// read, with its detail in PopupNotifica.
		assertEquals(activity.getResources().getColor(R.color.bianco), ((ColorDrawable) riga.findViewById(R.id.Item).getBackground()).getColor());
		assertEquals("2", badge.getText().toString());
		assertEquals(1, new MNotifica(ctx).recuperaNotificheLette(true).size());
		assertEquals("Acqua sospesa", new MNotifica(ctx).recuperaNotificheLette(true).get(0).getTitolo());
		assertTrue(popup(activity) instanceof PopupNotifica);
		assertEquals("Acqua sospesa", testo(popup(activity).getView(), R.id.ItemBoxTitolo));
		assertEquals("Interruzione idrica in centro dalle 9 alle 13.", testo(popup(activity).getView(), R.id.ItemBoxTesto));
		popup(activity).dismiss();

		// Confirming the delete of row 0 leaves two notifications, with the one just read now
		// first. The badge reaching 1 shows that the deleted row was still unread.
		elimina(activity, lv, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, new MNotifica(ctx).recuperaNotifiche().size());
		assertEquals("Acqua sospesa", titolo(lv, 0));
		assertEquals("1", badge.getText().toString());
	}

	/**
	 * Opens the settings popup from the action-bar button; the cast fails if popup(activity)
	 * returns any other fragment.
	 */
	private PopupImpostazioni apriImpostazioni(FragmentActivity activity) {
		activity.findViewById(R.id.ActionBarIpostazioni).performClick();
		return (PopupImpostazioni) popup(activity);
	}

	/**
	 * Fills in the email and password fields of the settings form and confirms; the call to
	 * attendi comes before the caller asserts on toast and stored user.
	 */
	private static void accedi(View form, String email, String password) {
		((EditText) form.findViewById(R.id.IpostazioniEmailPopupET)).setText(email);
		((EditText) form.findViewById(R.id.IpostazioniPassPopupET)).setText(password);
		form.findViewById(R.id.ImpostazioniConfermaPopupBT).performClick();
		attendi();
	}

	@Test
	public void accessoUscitaERegistrazione() throws Exception {
		// No data download is needed here, since the test only goes through the settings popup on
		// InformazioniActivity's action bar.
		InformazioniActivity activity = Robolectric.buildActivity(InformazioniActivity.class).setup().get();
		MUtente mUtente = new MUtente(ctx);

		View form = apriImpostazioni(activity).getView();
		assertEquals(View.VISIBLE, form.findViewById(R.id.ImpostazioniLoginLL).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.ImpostazioniLogoutLL).getVisibility());
		// A wrong password shows R.string.errore_login and stores no user.
		accedi(form, Dispositivo.MARIO.getUser(), "sbagliata");
		assertEquals(activity.getString(R.string.errore_login), ShadowToast.getTextOfLatestToast());
		assertNull(mUtente.recuperaUtente());

		// The right credentials store the user with server id 1, show R.string.login_effettuato
		// and close the popup.
		accedi(form, Dispositivo.MARIO.getUser(), Dispositivo.MARIO.getPassword());
		assertEquals(activity.getString(R.string.login_effettuato), ShadowToast.getTextOfLatestToast());
		EUtente utente = mUtente.recuperaUtente();
		assertEquals(Dispositivo.MARIO.getUser(), utente.getUser());
		assertEquals(1, utente.getId_server());
		assertNull(popup(activity));

		// Reopened while logged in, the popup shows the logout panel with the user's name in place
		// of the login fields. Logging out clears the stored user and closes the popup.
		View logout = apriImpostazioni(activity).getView();
		assertEquals(View.GONE, logout.findViewById(R.id.ImpostazioniLoginLL).getVisibility());
		assertTrue(testo(logout, R.id.ImpostazioniUtentePopupTV).startsWith("MarioRossi"));
		logout.findViewById(R.id.ImpostazioniLogoutPopupBT).performClick();
		assertNull(mUtente.recuperaUtente());
		assertNull(popup(activity));

		// The registration link replaces the settings popup with PopupRegistrazione.
		apriImpostazioni(activity).getView().findViewById(R.id.ImpostazioniRegistrazionePopupTV).performClick();
		assertTrue(popup(activity) instanceof PopupRegistrazione);
		View registrazione = popup(activity).getView();
		EditText email = (EditText) registrazione.findViewById(R.id.IpostazioniEmailPopupET);
		// This first email value is refused: the error R.string.errore_user goes on the email
		// field and nothing is sent.
		email.setText("luigi.verdi");
		((EditText) registrazione.findViewById(R.id.IpostazioniPassPopupET)).setText("segreta");
		((EditText) registrazione.findViewById(R.id.IpostazioniNomePopupET)).setText("Luigi");
		((EditText) registrazione.findViewById(R.id.IpostazioniCognomePopupET)).setText("Verdi");
		((EditText) registrazione.findViewById(R.id.IpostazioniUserPopupET)).setText("luigi verdi");
		registrazione.findViewById(R.id.ImpostazioniConfermaPopupBT).performClick();
		attendi();
		assertEquals(activity.getString(R.string.errore_user), email.getError());
		// The single user record is the one already on the server before registration started.
		assertEquals(1, server.records("utenti").size());

		// Resubmitting the same form with a full address adds the second user record and shows
		// R.string.registrazione_effettuata.
		email.setText("luigi.verdi@example.com");
		registrazione.findViewById(R.id.ImpostazioniConfermaPopupBT).performClick();
		attendi();

		assertEquals(activity.getString(R.string.registrazione_effettuata), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.records("utenti").size());
		JSONObject nuovo = server.records("utenti").get(1);
		assertEquals("luigi.verdi@example.com", nuovo.getString("email"));
		assertEquals("Luigi", nuovo.getString("nome"));
		// The username was typed with a space and is stored with an underscore in its place.
		assertEquals("luigi_verdi", nuovo.getString("username"));
		assertNull(popup(activity));
	}
}
