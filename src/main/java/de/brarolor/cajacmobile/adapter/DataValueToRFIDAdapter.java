/*
 * Shows the pairs of one HashMap as rows, the map value in the first text view and its key in the
 * second. Only the first map of the list passed to the constructor is used, and an empty list
 * makes the constructor throw IndexOutOfBoundsException. getItem and getView turn the key set into
 * an array on each call and index it by position, so a position names the same key only while the
 * map is unchanged; HashMap gives no order, so rows are not sorted by key.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * interface for accessing the HashMap<String, String> for the ListView
 */

public class DataValueToRFIDAdapter extends ArrayAdapter
{
  private Context context;
  private HashMap<String, String> map;

  public DataValueToRFIDAdapter(Context context, int resource, int textViewResourceId,
                                ArrayList<HashMap<String, String>> entries)
  {
    super(context, resource, textViewResourceId, entries);
    this.context = context;
    // The map is kept by reference, so getCount follows changes to that map and ignores the size
    // of the list.
    this.map = entries.get(0);
  }

  @Override
  public int getCount()
  {
    return map.size();
  }

  @Override
  public Object getItem(int position)
  {
    // Returns the value, not the key: with a key array of k1 and k2, position 0 gives map.get(k1).
    return map.get(map.keySet().toArray()[position]);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup)
  {
    if (convertView == null) //if it's not recycled, initialize
    {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.row_datavaluetorfidlist, null);
    }

    Object[] mapArray = map.keySet().toArray();
    String rfid = mapArray[position].toString();
    String entry = map.get(rfid);

    TextView tv_1 = (TextView)convertView.findViewById(R.id.tv_row_datavaluetorfidlist_1);
    tv_1.setText(entry);

    TextView tv_2 = (TextView)convertView.findViewById(R.id.tv_row_datavaluetorfidlist_2);
    tv_2.setText(rfid);

    return convertView;
  }
}
