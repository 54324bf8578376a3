/*
 * Tests IntentIntegrator under Robolectric. One test checks the scan intent and request code
 * started from an activity. The other checks that parseActivityResult reads a result only when its
 * request code matches.
 */
package com.norrarel.pontecorvoopendata.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentIntegratorTest {

	@Test
	public void initiateScanStartsScanForResult() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// initiateScan starts the scan for a result, so the activity's shadow records the intent
		// together with its request code.
		new IntentIntegrator(activity).initiateScan();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		assertEquals("QR_CODE_MODE", started.intent.getStringExtra("SCAN_MODE"));
		assertEquals(0xC0DE, started.requestCode);
	}

	@Test
	public void parseActivityResultReadsOnlyItsRequest() {
		Intent data = new Intent();
		data.putExtra("SCAN_RESULT", "http://example.org/punto/7");
		data.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");

		// With the matching request code and RESULT_OK, the SCAN_RESULT and SCAN_RESULT_FORMAT
		// extras become the contents and the format name.
		IntentResult result = IntentIntegrator.parseActivityResult(0xC0DE, Activity.RESULT_OK, data);
		assertEquals("http://example.org/punto/7", result.getContents());
		assertEquals("QR_CODE", result.getFormatName());

		// The same data under request code 1 gives null, because only the integrator's own request
		// code is parsed.
		assertNull(IntentIntegrator.parseActivityResult(1, Activity.RESULT_OK, data));
	}
}
