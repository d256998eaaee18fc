/*
 * Shows a list of string maps as rows of row_processchooser, each with the same process icon and
 * one key/value pair of its map as ident and name.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class ProcessChooserAdapter extends ArrayAdapter
{
	private Context context;
	private Vector<HashMap<String,String>> processes;

	public ProcessChooserAdapter(Context context, int resource, int textViewResourceId, Vector<HashMap<String,String>> processes)
	{
		super(context, resource, textViewResourceId, processes);

		this.context = context;
		this.processes = processes;
	}
	
	public int getCount()
	{
		return processes.size();
	}

	public Object getItem(int position)
	{
		return processes.get( position );
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent)
	{
		HashMap<String,String> map = processes.elementAt(position);
		String ident = "";
		String name = "";
		Set<String> keys = map.keySet();
		// The loop keeps the last pair it visits. With one entry that is the only pair, and with
		// an empty map both texts stay empty. With several entries the winner depends on HashMap
		// iteration order, which is unspecified.
		for( String key: keys ) 
		{
			ident = key;
			name = map.get( key );
		}
		
		if( view == null )
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate( R.layout.row_processchooser, null );
		}
 
		// The icon is set on every bind, so every row shows the same image whatever the process.
		ImageView iv_row_processchooser = (ImageView)view.findViewById( R.id.iv_row_processchooser );
		iv_row_processchooser.setImageResource( R.drawable.process128x128 );
		
		TextView tv_row_processchooser_1 = (TextView)view.findViewById( R.id.tv_row_processchooser_1 );
		tv_row_processchooser_1.setText(ident);
		TextView tv_row_processchooser_2 = (TextView)view.findViewById( R.id.tv_row_processchooser_2 );
		tv_row_processchooser_2.setText(name);
		
		return view;
	}
}
