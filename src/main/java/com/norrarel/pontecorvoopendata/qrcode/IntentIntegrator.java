package com.norrarel.pontecorvoopendata.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Avvia la scansione di un QR code con l'app scanner installata e legge il risultato che
 * torna in onActivityResult.
 */
public class IntentIntegrator {

	public static final int REQUEST_CODE = 0xC0DE;

	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

	private Activity activity;

	public IntentIntegrator(Activity activity)
	{
		this.activity = activity;
	}

	//apre lo scanner, il risultato arriva con REQUEST_CODE
	public void initiateScan()
	{
		Intent intent = new Intent(ACTION_SCAN);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try
		{
			activity.startActivityForResult(intent, REQUEST_CODE);
		}
		catch (ActivityNotFoundException e)
		{
			//nessuna app scanner installata: non si fa nulla
			e.printStackTrace();
		}
	}

	//risultato della scansione, null se la richiesta non e' la nostra
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode != REQUEST_CODE)
		{
			return null;
		}
		if (resultCode == Activity.RESULT_OK && intent != null)
		{
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
		}
		//scansione annullata
		return new IntentResult(null, null);
	}
}
