/*
 * An immutable pair returned by IntentIntegrator.parseActivityResult; both values are null when
 * the scan was cancelled or returned no data.
 */
package com.norrarel.pontecorvoopendata.qrcode;

//contenuto e formato di un codice letto
public class IntentResult {

	private final String contents;
	private final String formatName;

	public IntentResult(String contents, String formatName)
	{
		this.contents = contents;
		this.formatName = formatName;
	}

	public String getContents()
	{
		return contents;
	}

	public String getFormatName()
	{
		return formatName;
	}
}
