/*
 * Shows a list of CajAttribute entries as rows, with the title in the first text view and the
 * value in the second. The list from the constructor is kept by reference and also given to
 * ArrayAdapter, so changes to it appear once the list view asks for its rows again.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.CajAttribute;

import java.util.ArrayList;

public class CajAttributeAdapter extends ArrayAdapter
{
  private Context context;
  private ArrayList<CajAttribute> Items;
  
  public CajAttributeAdapter(Context context, int resource, ArrayList<CajAttribute> items)
  {
    super(context, resource, items);
    this.context = context;
    this.Items = items;
  }

  @Override
  public int getCount()
  {
    return Items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return Items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) 
  {
    CajAttribute Item = Items.get(position);

    // Without a view to reuse, the row layout is inflated; a reused row already holds both text
    // views, and both texts are overwritten so no values of the earlier entry remain.
    if (convertView == null)
    {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.row_cajattributelist, null);
    }
    
    TextView tv_1 = (TextView)convertView.findViewById(R.id.tv_row_cajattribute_1);
    tv_1.setText(Item.m_sTitle);
        
    TextView tv_2 = (TextView)convertView.findViewById(R.id.tv_row_cajattribute_2);
    tv_2.setText(Item.m_sValue);
    
    return convertView;
  }
}
