/*
 * Shows each Person as a row of row_userlist with an icon that depends on whether an RFID value is
 * stored, the login, the full name, and a check mark that appears only on the row of the user
 * currently logged in according to GlobalSettings. Every bind sets the icon, texts and check
 * visibility again, so recycled rows carry nothing over from their previous person.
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
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.util.ArrayList;

public class PersonAdapter extends ArrayAdapter
{
	private Context context;
	/**
	 * The constructor replaces this initial empty list with its argument, so the adapter works on
	 * the caller's list.
	 */
	private ArrayList<Person> persons = new ArrayList<Person>();


	public PersonAdapter(	Context context, int resource,
							int textViewResourceId, ArrayList<Person> persons)
	{
		super(context, resource, textViewResourceId, persons);

		this.context = context;
		this.persons = persons;
	}

	public int getCount()
	{
		return persons.size();
	}

	public Object getItem(int position)
	{
		return persons.get( position ); 
	}

	public long getItemId(int position)
	{

		return position;
	}

	public View getView(int position, View view, ViewGroup parent)
	{   final Person pers = persons.get(position);
		if( view == null )
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate( R.layout.row_userlist, null );
		}
		ImageView iv_row_userlist = (ImageView)view.findViewById( R.id.iv_row_userlist );
		// A missing RFID and an empty one both count as none and give the plain user icon.
		if (pers.m_sRFID == null || pers.m_sRFID.equals("") )
		{
			iv_row_userlist.setImageResource(R.drawable.user48x48);
		}
		else
		{
			iv_row_userlist.setImageResource(R.drawable.userrfid48x48);
		}

		
		TextView tv_row_signaturepad_2 = (TextView)view.findViewById( R.id.tv_userinfo_2 );
		tv_row_signaturepad_2.setText(pers.m_sLogin.toString());
		
		TextView tv_row_signaturepad_3 = (TextView)view.findViewById( R.id.tv_userinfo_3 );
		tv_row_signaturepad_3.setText(pers.m_sFirstName.toString() + " " + pers.m_sLastName.toString());
		
		ImageView iv_row_userlist_active = (ImageView)view.findViewById(R.id.iv_row_userlist_active);
		iv_row_userlist_active.setImageResource(R.drawable.check2_128x128);
		// Logins are compared after trimming surrounding whitespace, so "admin " matches "admin";
		// the case still has to match.
		if (GlobalSettings.instance.m_pCurrentUser.m_sLogin.trim().equals(pers.m_sLogin.trim()))
		{
			iv_row_userlist_active.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_row_userlist_active.setVisibility(View.INVISIBLE);
		}
		
		
		return view;
	}

}
