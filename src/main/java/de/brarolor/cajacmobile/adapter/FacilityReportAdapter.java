/*
 * Shows FacilityReport entries in the row_facilityreportlist layout. Each row carries a date line,
 * an ident/parent line, the name, a status icon with its background colour and, for finished
 * reports, a sync attempt count. The list passed in is shared with the ArrayAdapter superclass and
 * is indexed directly by position. The active report is read from GlobalSettings once, in the
 * constructor, and getView compares it with each row by m_nID. The m_sWorkState strings "erledigt"
 * and "pause" and the m_bRead flag decide the icon and colour, and customize chooses among colour
 * resources using Customizer checks.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.Log;

import java.util.ArrayList;

public class FacilityReportAdapter extends ArrayAdapter
{
	private Context context;
	private ArrayList<FacilityReport> reps;
	/**
	 * Snapshot taken at construction: a report that becomes active later is not highlighted until
	 * a new adapter is built.
	 */
	private FacilityReport repactive;
	
	public FacilityReportAdapter(Context context, int resource, int textViewResourceId, ArrayList<FacilityReport> reps)
	{
		super(context, resource, textViewResourceId, reps);
		
		repactive = GlobalSettings.instance.m_cAktiveMeldung;
		
		this.context = context;
		this.reps = reps;
	}

	@Override
	public int getCount() 
	{
		return reps.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return reps.get(position);
	}
	
	@Override 
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		FacilityReport rep = reps.get(position);
		
		int repid = rep.m_nID;
		// With no active report, actid stays 0, so in the active check below only a report whose
		// m_nID is 0 matches.
		int actid = 0;
		
		if(repactive != null)
			actid = repactive.m_nID;
		
		
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_facilityreportlist,null);
		}
		
		// Workorder Target Date
		TextView targetDateTv = (TextView) convertView.findViewById(R.id.tv_facilityreportlist_m_sTargetDate);
		
		// m_sWorkState is dereferenced without a null check here and below, so each report must
		// carry a non-null state. Reports in state "erledigt" show m_sDateCheck with an
		// "Abgeschlossen: " prefix in place of the target date.
		if(rep.m_sWorkState.equals("erledigt"))
		{
			if(rep.m_sDateCheck != null && rep.m_sDateCheck.length() > 0)
			{
				targetDateTv.setText("Abgeschlossen: " + rep.m_sDateCheck);
				targetDateTv.setVisibility(TextView.VISIBLE);
			}
			else
			{
				targetDateTv.setVisibility(TextView.GONE);
			}
		}
		else
		{
			// Target date
			if(rep.m_sTargetDate != null && rep.m_sTargetDate.length() > 0)
			{
				targetDateTv.setText(rep.m_sTargetDate);
				targetDateTv.setVisibility(TextView.VISIBLE);
			}
			else
			{
				targetDateTv.setVisibility(TextView.GONE);
			}
		}
		
		// Objekt IDENT - UEBERGEORDNETES OBJEKT
		TextView objektTV = (TextView) convertView.findViewById(R.id.tv_facilityreportlist_m_sUbergeordnet);
		String text = "";
		// An ident that is null or only whitespace is replaced by "ADHOC". Example: ident "A1"
		// with parent "B2" gives "A1 - B2", and a blank ident with parent "B2" gives "ADHOC - B2".
		if(rep.m_sIdent != null && rep.m_sIdent.trim().length() > 0)
			text += rep.m_sIdent;
		else
			text += "ADHOC";
			
		if(rep.m_sUbergeordnet != null && rep.m_sUbergeordnet.trim().length() > 0)
		{
			if(text.length() > 0)
				text += " - " + rep.m_sUbergeordnet;
			else
				text += rep.m_sUbergeordnet;
		}
		
		if(text.length() > 0)
		{
			objektTV.setText(text);
			objektTV.setVisibility(TextView.VISIBLE);
		}
		else
		{
			objektTV.setVisibility(TextView.GONE);
		}

		
		// Bezeichnung
		TextView nameTV = (TextView) convertView.findViewById(R.id.tv_facilityreportlist_m_sComment);
		nameTV.setText(rep.m_sName);
		
		// #########
		// ICONS
		// #########
		
		// Icon
		ImageView reportIv = (ImageView) convertView.findViewById(R.id.iv_row_facilityreportlist);
		
		// wird die Hintergrundfarbe veraendert
		LinearLayout lin = (LinearLayout) convertView.findViewById(R.id.ll_row_facilityreportlist);
		
		// PAUSE
		if(rep.m_sWorkState.equals("pause"))
		{
			// Paused reports are checked first, so they get the plain background and the pause
			// icon even when they are the active report.
			lin.setBackgroundResource(R.color.color_background);
			
			// A non-empty m_sSignatory selects the signed variant of the icon; the same check is
			// repeated in the active, done and plain branches below.
			if(rep.m_sSignatory != null && rep.m_sSignatory.length() > 0)
				reportIv.setImageResource(R.drawable.report_signed_pause32x32);
			else
				reportIv.setImageResource(R.drawable.report_pause32x32);
			
			reportIv.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			
			// AKTIVE MELDUNG
			if(repid == actid)
			{
				// An active report that is not paused gets the highlighted background through
				// customize, whether or not it is done or marked new.
				customize(lin, true, false);
				
				if(rep.m_sSignatory != null && rep.m_sSignatory.length() > 0)
					reportIv.setImageResource(R.drawable.report_signed_active32x32);
				else
					reportIv.setImageResource(R.drawable.report_active32x32);
				
				reportIv.setVisibility(ImageView.VISIBLE);
			}
			else
			{
				// WORKORDER MELDUNG ERLEDIGT
				if(rep.m_sWorkState.equals("erledigt"))
				{
					lin.setBackgroundResource(R.color.color_background);
					
					if(rep.m_sSignatory != null && rep.m_sSignatory.length() > 0)
						reportIv.setImageResource(R.drawable.report_signed32x32);
					else
						reportIv.setImageResource(R.drawable.report_done32x32);
					
					reportIv.setVisibility(ImageView.VISIBLE);
				}
				else
				{
					// NEUE MELDUNG
					if(rep.m_bRead == 1)
					{
						// When m_bRead equals 1, the background comes from customize's second
						// flag, and the icon ignores any signature.
						customize(lin, false, true);
						
						reportIv.setImageResource(R.drawable.report_new32x32);
						reportIv.setVisibility(ImageView.VISIBLE);
					}
					else
					{
						// Every branch sets both the background and the icon, because a recycled
						// row may still carry the colour or icon of a different state.
						lin.setBackgroundResource(R.color.color_background);
						
						if(rep.m_sSignatory != null && rep.m_sSignatory.length() > 0)
							reportIv.setImageResource(R.drawable.report_signed32x32);
						else
							reportIv.setImageResource(R.drawable.report32x32);
						
						reportIv.setVisibility(ImageView.VISIBLE);
					}
				}
			}
		}
		

		// TRYCOUNT View
		TextView tryTV = (TextView) convertView.findViewById(R.id.tv_facilityreportlist_m_sTryCount);
		
		// A null, blank or unparsable m_sSyncAttempts leaves attempts at 0. Parse errors are
		// logged rather than thrown, so one bad record does not stop the list from drawing.
		// Example: "3" gives 3, but " 3" passes the trim check and still fails in parseInt, so it
		// shows 0.
		int attempts = 0;
		if(rep.m_sSyncAttempts != null && rep.m_sSyncAttempts.trim().length() > 0)
		{
			try
			{
				attempts = Integer.parseInt(rep.m_sSyncAttempts);
			}
			catch(Exception e)
			{
				Log.instance.addLogEntry(e);
			}
		}
		
		// Only reports in state "erledigt" show the attempt count; all others hide the line with
		// GONE.
		if(rep.m_sWorkState.equals("erledigt"))
		{
			tryTV.setText("ÜBERTRAGUNGSVERSUCHE: " + String.valueOf(attempts));
			tryTV.setVisibility(TextView.VISIBLE);
		}
		else
		{
			tryTV.setVisibility(TextView.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * The two flags are checked independently, so if both were true the second
	 * setBackgroundResource call would win. Each flag takes the first matching Customizer check,
	 * HMP before GS, and otherwise falls back to the standard colour. With both flags false
	 * nothing is set, which is why every caller here passes exactly one true.
	 */
	private void customize(LinearLayout lin, boolean active, boolean read)
	{
		if(active)
		{
			if(Customizer.isCustomized_HMP())
				lin.setBackgroundResource(R.color.color_hmp);
			else if(Customizer.isCustomized_GS())
				lin.setBackgroundResource(R.color.color_gs);
			else
				lin.setBackgroundResource(R.color.color_std);
		}
			
		if(read)
		{
			if(Customizer.isCustomized_HMP())
				lin.setBackgroundResource(R.color.color_hmp_report_new);
			else if(Customizer.isCustomized_GS())
				lin.setBackgroundResource(R.color.color_gs_report_new);
			else
				lin.setBackgroundResource(R.color.color_report_new);
		}
	}
}
