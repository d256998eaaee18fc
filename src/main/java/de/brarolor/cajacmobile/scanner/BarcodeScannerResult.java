package de.brarolor.cajacmobile.scanner;

/**
 * Der von der Barcode-App gelesene Code.
 */
public class BarcodeScannerResult
{
	private String contents;

	public BarcodeScannerResult(String contents)
	{
		this.contents=contents;
	}

	public String getContents()
	{
		return contents;
	}
}
