/*
 * Shows a Vector of Communication entries as rows with an icon chosen by the entry type, the type
 * text, the value and a description. The Vector is kept by reference and also passed to
 * ArrayAdapter as its List, so getCount and getView read its current contents. Each row is filled
 * fully on every call because the list view may hand back a row last used for another entry, which
 * is why the icon is cleared and each text view's visibility is set in both cases.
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
import de.brarolor.cajacmobile.kernel.Communication;

import java.util.Vector;

public class CommunicationAdapter extends ArrayAdapter
{
  private Context context;
  private Vector<Communication> Comms;

  public CommunicationAdapter(Context context, int resource, Vector<Communication> Comms)
  {
    super(context, resource, Comms);
    this.context = context;
    this.Comms = Comms;
  }

  @Override
  public int getCount()
  {
    return Comms.size();
  }

  @Override
  public Object getItem(int position)
  {
    return Comms.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup)
  {
    // Position indexes the Vector in the order the caller filled it; no sorting or filtering is
    // applied here.
    Communication communication = Comms.elementAt(position);

    if (convertView == null)
    {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.row_humandetails, null);
    }

    ImageView iv = (ImageView)convertView.findViewById(R.id.iv_row_humandetails);
    // The type is compared in upper case, so "Email" and "EMAIL" give the same icon. PAGER and any
    // unlisted type set no icon, so the ImageView is cleared first and stays empty for them.
    iv.setImageDrawable(null);
    if (communication.m_sType.toUpperCase().equals("TELEFON"))
    {
      iv.setImageResource(R.drawable.phone128x128);
    }
    else if (communication.m_sType.toUpperCase().equals("EMAIL"))
    {
      iv.setImageResource(R.drawable.email128x128);
    }
    else if (communication.m_sType.toUpperCase().equals("FAX"))
    {
      iv.setImageResource(R.drawable.printer128x128);
    }
    else if (communication.m_sType.toUpperCase().equals("WEB"))
    {
      iv.setImageResource(R.drawable.environment_view128x128);
    }
    else if (communication.m_sType.toUpperCase().equals("MOBIL"))
    {
      iv.setImageResource(R.drawable.pda128x128x);
    }
    else if (communication.m_sType.toUpperCase().equals("PAGER"))
    {
    }

    TextView tv_type = (TextView)convertView.findViewById(R.id.tv_row_humandetails_1);
    // Empty fields use INVISIBLE, not GONE, so the text view keeps its space and the columns stay
    // in the same place from row to row; VISIBLE is set again for reused rows.
    if (communication.m_sType.length() > 0)
    {
      tv_type.setText(communication.m_sType);
      tv_type.setVisibility(View.VISIBLE);
    }
    else { tv_type.setVisibility(View.INVISIBLE); }
    TextView tv_value = (TextView)convertView.findViewById(R.id.tv_row_humandetails_2);
    // The value follows the same rule: shown when non-empty, otherwise hidden while keeping its
    // space.
    if (communication.m_sCommunication.length() > 0)
    {
      tv_value.setText(communication.m_sCommunication);
      tv_value.setVisibility(View.VISIBLE);
    }
    else { tv_value.setVisibility(View.INVISIBLE); }
    TextView tv_desc = (TextView)convertView.findViewById(R.id.tv_row_humandetails_3);
    // The description follows the same rule as type and value.
    if (communication.m_sDescription.length() > 0)
    {
      tv_desc.setText(communication.m_sDescription);
      tv_desc.setVisibility(View.VISIBLE);
    }
    else { tv_desc.setVisibility(View.INVISIBLE); }

    return convertView;
  }

}
