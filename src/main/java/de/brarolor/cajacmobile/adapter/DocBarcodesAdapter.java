/*
 * Lists barcode strings. The array is wrapped by Arrays.asList, which has a fixed size, so adding
 * or removing entries throws.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;

import java.util.Arrays;

public class DocBarcodesAdapter extends ValuesAdapter
{
	public DocBarcodesAdapter(Context context, int resource, int textViewResourceId, String[] barcodes)
	{
		super(context, resource, textViewResourceId, Arrays.asList(barcodes));
	}
}
