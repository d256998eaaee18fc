/*
 * Lists font names as rows of row_fontlist, drawing each name in its own typeface where a bundled
 * font exists. It ticks the checkbox of the row whose name equals the active font given to the
 * constructor. The active font is fixed at construction, so moving the tick needs a new adapter.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.util.X;

import java.util.Vector;

public class FontListAdapter extends ArrayAdapter
{
	private Context context;
	private Vector<String> fonts;
	private String activeFont;

	public FontListAdapter(Context context, int resource, int textViewResourceId, Vector<String> fonts, String activeFont)
	{
		super(context, resource, textViewResourceId, fonts);

		this.context = context;
		this.fonts = fonts;
		this.activeFont = activeFont;
	}

	public int getCount()
	{
		return fonts.size();
	}

	public Object getItem(int position)
	{
		return fonts.get( position );
	}

	public long getItemId(int position)
	{

		return position;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		final String name = fonts.get( position );
		if( view == null )
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate( R.layout.row_fontlist, null );
		}

		// Schriftart bekommen
		TextView tv_row_fontlist_1 = (TextView)view.findViewById( R.id.tv_row_fontlist_1 );
		tv_row_fontlist_1.setText( name );
		
		// Only these three exact names load a typeface from raw resources through X.getFont; any
		// other name gets no setTypeface call in this method.
		if(name.equals("Palatino Linotype"))
	    {
			tv_row_fontlist_1.setTypeface(X.getFont(R.raw.palatino, view.getContext()));
		}
		else if(name.equals("Arial"))
	    {
			tv_row_fontlist_1.setTypeface(X.getFont(R.raw.arial, view.getContext()));
		}
		else if(name.equals("Verdana"))
	    {
			tv_row_fontlist_1.setTypeface(X.getFont(R.raw.verdana, view.getContext()));
		} 

		// Checked?
        CheckBox checkBox = (CheckBox)view.findViewById( R.id.cb_row_fontlist_1 );
        // equals is exact and case-sensitive, so "arial" would not tick the "Arial" row, and a
        // null active font ticks nothing.
        if(name.equals(activeFont))
        {
        	checkBox.setChecked( true );
        }
        else
        {
        	checkBox.setChecked( false );
        }
        // The checkbox only displays state and takes neither touches nor focus, leaving row clicks
        // to the list.
        checkBox.setClickable( false );
        checkBox.setFocusable( false );
        
        tv_row_fontlist_1.getText().toString();

		return view;
	}

}
