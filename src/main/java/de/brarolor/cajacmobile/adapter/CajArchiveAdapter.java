/*
 * Shows a list of CajDocument entries as rows with the file name and extension, the comment, the
 * creation time and a 100 by 100 pixel thumbnail read from the file at m_sPath. The list given to
 * the constructor is kept by reference and also handed to ArrayAdapter, so getCount, getItem and
 * getView read it directly. After the caller edits that list, dataChanged makes the attached list
 * view ask for its rows again.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.CajDocument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

public class CajArchiveAdapter extends ArrayAdapter
{
  private Context context;
  private ArrayList<CajDocument> fileList;
  private Vector<Bitmap> Images = new Vector<Bitmap>();
  
  public CajArchiveAdapter(Context context, int resource, int textViewResourceId, 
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
    // The id is only the position, so it does not follow an item when entries are inserted or
    // removed before it.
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
      convertView = inflater.inflate(R.layout.row_picturesarchive, null);
    }
    
    TextView tv_1 = (TextView)convertView.findViewById(R.id.tv_row_picturesarchive_1);
    // An empty name hides the view with GONE, which also frees its space; the VISIBLE branch is
    // needed because a reused row may have been hidden for an earlier entry.
    if (file.m_sFileName.length() > 0)
    {
      tv_1.setText(file.m_sFileName+"."+file.m_sExtension);
      tv_1.setVisibility(View.VISIBLE);
    }
    else { tv_1.setVisibility(View.GONE); }
    
    TextView tv_2 = (TextView)convertView.findViewById(R.id.tv_row_picturesarchive_2);
    if (file.m_sComment.length() > 0)
    {
      tv_2.setText(file.m_sComment);
      tv_2.setVisibility(View.VISIBLE);
    }
    else { tv_2.setVisibility(View.GONE); }
    
    // The pattern gives day.month.year with a 24-hour time and seconds; format accepts
    // m_sDateCreate only as a Date or Number and throws IllegalArgumentException for any other
    // type.
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    String date = sdf.format(file.m_sDateCreate);
    TextView tv_3 = (TextView)convertView.findViewById(R.id.tv_row_picturesarchive_3);
    if (date.length() > 0)
    {
      tv_3.setText(date);
      tv_3.setVisibility(View.VISIBLE);
    }
    else { tv_3.setVisibility(View.GONE); }
    
    ImageView iv_2 = (ImageView)convertView.findViewById(R.id.iv_row_picturesarchive_2);
    // The whole image is decoded and then scaled and centre-cropped to 100 by 100 pixels on every
    // call, reused rows included.
    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
      BitmapFactory.decodeFile(file.m_sPath), 100, 100);
    iv_2.setImageBitmap(ThumbImage);

    return convertView;
  }
}
