/*
 * Shows device strings as two-line rows by splitting each one on a newline: the part before the
 * first newline goes to the first text view and the next part to the second. The list from the
 * constructor replaces the initial empty list and is shared by reference with ArrayAdapter.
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

public class DeviceAdapter extends ArrayAdapter
{
  private Context context;
  private ArrayList<String> devices = new ArrayList<String>();

  public DeviceAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> entries)
  {
    super(context, resource, textViewResourceId, entries);
    this.context = context;

    this.devices = entries;
  }

  @Override
  public int getCount()
  {
    return devices.size();
  }

  @Override
  public Object getItem(int position)
  {
    return devices.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup)
  {
    // Example: "A\nB" splits into A and B; an entry with no newline gives one part, and reading
    // entry[1] then throws ArrayIndexOutOfBoundsException, while parts after a second newline are
    // not shown.
    String[] entry = devices.get(position).split("\n");

    if (convertView == null) //if it's not recycled, initialize
    {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.row_devicelist, null);
    }

    TextView tv_1 = (TextView)convertView.findViewById(R.id.tv_row_devicelist_1);
    tv_1.setText(entry[0]);

    TextView tv_2 = (TextView)convertView.findViewById(R.id.tv_row_devicelist_2);
    tv_2.setText(entry[1]);

    return convertView;
  }
}
