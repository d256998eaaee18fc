/*
 * Shows strings with ArrayAdapter's own row handling: each value goes into the given text view of
 * the given row layout.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ValuesAdapter extends ArrayAdapter<String>
{
	public ValuesAdapter(Context context, int resource, int textViewResourceId, List<String> values)
	{
		super(context, resource, textViewResourceId, values);
	}
}
