/*
 * Shows CajDocument entries as rows with name, comment and creation time, using m_sName instead of
 * file name plus extension and loading no thumbnail. The constructor's list is kept by reference
 * and shared with ArrayAdapter, so getCount and getView read it directly. After the caller has
 * changed that list, dataChanged asks the attached list view to redraw its rows.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.CajDocument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

public class CajFileAdapter extends ArrayAdapter
{
  private Context context;
  private ArrayList<CajDocument> fileList;
  private Vector<Bitmap> Images = new Vector<Bitmap>();
  
  public CajFileAdapter(Context context, int resource, int textViewResourceId, 
                        ArrayList<CajDocument> fileList)
  {
    super(context, resource, textViewResourceId, fileList);
    this.context = context;
    
    this.fileList = fileList;
  }

  @Override
  public int getCount()
  {
    return fileList.size();
  }

  @Override
  public Object getItem(int position)
  {
    return fileList.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The id is only the position, so it does not stay with an entry when the list is reordered.
    return position;
  }

  public void dataChanged()
  {
    this.notifyDataSetChanged();
  }
  
  
  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) 
  {
    CajDocument file = fileList.get(position);

    if (convertView == null)
    {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.row_facilityreportdetail_images, null);
    }
    
    TextView tv_1 = (TextView)convertView.findViewById(R.id.tv_row_imagelist_1);
    // An empty name or comment hides its text view with GONE; VISIBLE is set again because a
    // reused row may come back hidden from an earlier entry.
    if (file.m_sName.length() > 0)
    {
      tv_1.setText(file.m_sName);
      tv_1.setVisibility(View.VISIBLE);
    }
    else { tv_1.setVisibility(View.GONE); }
    
    TextView tv_2 = (TextView)convertView.findViewById(R.id.tv_row_imagelist_2);
    if (file.m_sComment.length() > 0)
    {
      tv_2.setText(file.m_sComment);
      tv_2.setVisibility(View.VISIBLE);
    }
    else { tv_2.setVisibility(View.GONE); }
    
    // Same day.month.year 24-hour pattern as the archive rows; m_sDateCreate must be a Date or
    // Number for format to accept it.
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    String date = sdf.format(file.m_sDateCreate);
    TextView tv_3 = (TextView)convertView.findViewById(R.id.tv_row_imagelist_3);
    if (date.length() > 0)
    {
      tv_3.setText(date);
      tv_3.setVisibility(View.VISIBLE);
    }
    else { tv_3.setVisibility(View.GONE); }

    return convertView;
  }
}
