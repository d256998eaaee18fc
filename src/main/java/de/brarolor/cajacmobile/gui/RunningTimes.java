/*
 * Shows every open resource time whose parent is a person, a facility report, a technical
 * equipment item or a data value, and lets a long press pause, stop, finish or send back the entry
 * behind it. onCreate sets up the window and calls fillListView, which rebuilds all_times and a
 * fresh adapter. onItemLongClick maps the pressed entry's parent class to a case number and either
 * shows a dialog, chosen by the user's permissions, or acts at once. The code reads and clears the
 * shared GlobalSettings.instance fields m_cAktiveMeldung, m_cActivePauseOrEtc and m_cWorkday.
 * After each change it calls fillListView again so list positions keep matching all_times.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.RunningTimesAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.Permissions;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.Log;

import java.util.Vector;

public class RunningTimes extends Activity implements OnItemLongClickListener 
{
	
	private ListView lv_runningtimes;
	/**
	 * Replaced by each fillListView call; the old one is cleared first.
	 */
	private RunningTimesAdapter adapter_all;
	
	/**
	 * Backs the adapter; onItemLongClick indexes it by list position, so it must be the same
	 * vector the current adapter shows.
	 */
	private Vector<ResourceTime> all_times;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// set before super.onCreate()
		Customizer.setLayout(this);
		
		super.onCreate(savedInstanceState);
		
		// Android only accepts a window feature request before content is set, so this must
		// precede setContentView; setHeader then fills the custom title this enables.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.runningtimes);
		
		// Screen-Orientation einstellen (auto / portrait / landscape)
		setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
		
		// Needs the custom title feature requested above, or setFeatureInt has no title area to
		// fill.
		setHeader();
		
		lv_runningtimes = (ListView)findViewById(R.id.lv_runningtime);
		// fillListView sets the same listener again, so this line and that one register the same
		// object.
		lv_runningtimes.setOnItemLongClickListener(this);		
		fillListView();

	}
	
	/**
	 * Puts list_title in the custom title bar, then writes the heading text and clock icon into
	 * its views.
	 */
	private void setHeader()
	{
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.list_title); 
		TextView title = (TextView) findViewById(R.id.tv_list_title);
		ImageView icon = (ImageView) findViewById(R.id.iv_list_title);
		title.setText("Laufende Zeiten");
		icon.setImageResource(R.drawable.clock_run80x80);
	}
	
	/**
	 * Rebuilds the whole list from the database, so any dialog action can call it to show the new
	 * state.
	 */
	private void fillListView()
	{
		// ListView mit Daten fuellen
		if (adapter_all != null)
			adapter_all.clear();		
		
		all_times = new Vector<ResourceTime>();
		// Each query takes the class name from a fresh instance, and the addAll order fixes the
		// display order: persons, then reports, equipment and data values.
		all_times.addAll(new ResourceTime().retrieveBy_OpenActionClassName(new Person().getClassName()));
		all_times.addAll(new ResourceTime().retrieveBy_OpenActionClassName(new FacilityReport().getClassName()));
		all_times.addAll(new ResourceTime().retrieveBy_OpenActionClassName(new TechnicalEquipment().getClassName()));
		all_times.addAll(new ResourceTime().retrieveBy_OpenActionClassName(new DataValue().getClassName()));
		
		adapter_all = new RunningTimesAdapter(this, R.layout.runningtimes, all_times);
						
		lv_runningtimes.setAdapter(adapter_all);
		lv_runningtimes.setOnItemLongClickListener(this);
	}	

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
	{
	
		// Stays 0 when the parent class matches none of the four, so the switch matches no case
		// and the long press does nothing.
		int what = 0;
		if (all_times.get(position).m_sParentClass.equals(new FacilityReport().getClassName()))
			what = 1;
		
		else if (all_times.get(position).m_sParentClass.equals(new Person().getClassName()))
			what = 2;
		
		else if (all_times.get(position).m_sParentClass.equals(new TechnicalEquipment().getClassName()))
			what = 3;
		
		else if (all_times.get(position).m_sParentClass.equals(new DataValue().getClassName()))
			what = 4;
		
		
		switch (what) 
		{
			case 1:
				
				// Man kommt aus der Standortmeldung
				
				final FacilityReport rep = new FacilityReport();
				// rep is final so the send-back listeners can read its m_nID after this method
				// returns.
				rep.retrieveBy_m_nID(all_times.elementAt(position).m_nParentID);
					
				// Without an active report nothing opens. Finish and pause act on the global
				// active report, not on rep; only send back uses rep.
				if (GlobalSettings.instance.m_cAktiveMeldung != null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(RunningTimes.this);
				    builder.setTitle("Meldung");
				    
					// Both permissions give three items, MANUAL alone gives finish and pause,
					// SENDBACK alone gives send back, and neither shows no dialog.
					if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.MANUAL") && new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.SENDBACK"))
					{
						final String[] items = new String[] {"Meldung abschließen ...", "Meldung pausieren ...", "Meldung zurücksenden ..."};					
						builder.setItems(items, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// which is the index into items: 0 finishes, 1 pauses, 2 sends
								// back.
								if (which == 0)
								{
									if (GlobalSettings.instance.m_cAktiveMeldung != null)
										Log.instance.addUserLogEntry("Meldung abgeschlossen: " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + "," + GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);
	
									// A report without work elements gets the missing-tasks
									// dialog. If meldung_Deaktivieren("erledigt") returns false,
									// the missing-text dialog follows; success closes this screen.
									if (GlobalSettings.instance.m_cAktiveMeldung.mayBeFinished())
									{			
										if (GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("erledigt"))
										{
											showInfo(GlobalSettings.instance.m_sReportName +  " abgeschlossen.");
											finish();
										}
										else
											showMissingTextDialog();
									}
									else
										showMissingWorkElementsDialog();									
								}
								else if (which == 1)
								{
									if (GlobalSettings.instance.m_cAktiveMeldung != null)
										Log.instance.addUserLogEntry("Meldung pausiert: " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);
	
									GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
									// Cleared after deactivation so later long presses on reports
									// open no dialog until a report is active again.
									GlobalSettings.instance.m_cAktiveMeldung = null;
									showInfo("Meldung pausiert.");
									fillListView();
								}
					            else if (which == 2) 
					            {
					            	Intent i = new Intent(RunningTimes.this, SendBackFacilityReport.class);
					        		// SendBackFacilityReport gets the id as a string under the key
					        		// "m_nID".
					        		i.putExtra("m_nID", rep.m_nID.toString());
					        		startActivity(i);	
					            }
							}
						});
					    AlertDialog alert = builder.create();
					    alert.show();					
					}
					else if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.MANUAL"))
					{
						// Same finish and pause handling as the three-item menu, without the
						// send-back entry.
						final String[] items = new String[] {"Meldung abschließen ...", "Meldung pausieren ..."};					
						builder.setItems(items, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								if (which == 0)
								{
									if (GlobalSettings.instance.m_cAktiveMeldung != null)
										Log.instance.addUserLogEntry("Meldung abgeschlossen: " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + "," + GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);
	
									if (GlobalSettings.instance.m_cAktiveMeldung.mayBeFinished())
									{			
										if (GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("erledigt"))
										{
											showInfo(GlobalSettings.instance.m_sReportName +  " abgeschlossen.");
											finish();
										}
										else
											showMissingTextDialog();
									}
									else
										showMissingWorkElementsDialog();									
								}
								else if (which == 1)
								{
									if (GlobalSettings.instance.m_cAktiveMeldung != null)
										Log.instance.addUserLogEntry("Meldung pausiert: " + GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + ", " + GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);
	
									GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
									GlobalSettings.instance.m_cAktiveMeldung = null;
									showInfo("Meldung pausiert.");
									fillListView();
								}
					        }
						});
					    AlertDialog alert = builder.create();
					    alert.show();										
					}
					else if (new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.SENDBACK"))
					{
						// With a single item, only which 0 can arrive.
						final String[] items = new String[] {"Meldung zurücksenden ..."};					
						builder.setItems(items, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								if (which == 0)
								{
									Intent i = new Intent(RunningTimes.this, SendBackFacilityReport.class);
					        		i.putExtra("m_nID", rep.m_nID.toString());
					        		startActivity(i);	
								}
					        }
						});
					    AlertDialog alert = builder.create();
					    alert.show();	
					}					
				}
				
				break;
				
			case 2:

				// Man kommt aus den laufenden Zeiten
				// Pausen oder "Feierabend"					

				final Person p = new Person();
				p.retrieveBy_m_nID(all_times.elementAt(position).m_nParentID);
				
				// Without this permission a long press on a person does nothing.
				if (new Permissions().hasPermission("CAJMOB.PERMISSION.RESOURCETIME.MANUAL"))
				{
					// With no active pause or other time, a menu offers starting a pause or ending
					// the workday. Otherwise the long press stops that active time at once, with
					// no menu.
					if (GlobalSettings.instance.m_cActivePauseOrEtc == null)
					{
						final String[] items = new String[] {"Pause beginnen ...", "Arbeitstag abschließen ... "};
					    AlertDialog.Builder builder = new AlertDialog.Builder(RunningTimes.this);
					    builder.setTitle(p.m_sFirstName + " " + p.m_sLastName);
					    
						builder.setItems(items, new DialogInterface.OnClickListener() {
					        @Override
							public void onClick(DialogInterface dialog, int which) {
					            switch (which) {
					            case 0:
					            	// Both actions get this activity as context; the list is
					            	// reloaded afterwards to show the changed times.
					            	new ResourceTime().pauseAction(RunningTimes.this, p);
									fillListView();
					                break;
					            case 1:
					            	new ResourceTime().workdayAction(RunningTimes.this, p);
									fillListView();
					                break;
					            }
					        }
					    });				
					    AlertDialog dialog = builder.create();
						dialog.show();
					}
					else
					{						
						// The global active time is stopped first. If it is a pause, every record
						// from retrieveBy_Pausen is stopped too.
						GlobalSettings.instance.m_cActivePauseOrEtc.timeStop();
											
						if (GlobalSettings.instance.m_cActivePauseOrEtc.m_sType.equals("Pause"))
						{
							String message = "Die Pause für " + p.m_sFirstName + " " + p.m_sLastName;
							
							// Ggf. gibt es mehere solcher Pausen-Objekte ...
							
							Vector<ResourceTime> resTimes = new ResourceTime().retrieveBy_Pausen();
							// Example: if retrieveBy_Pausen returns records for persons A and B,
							// the message becomes "Die Pause für P, A, B wurde beendet.", where P
							// is the pressed person.
							for (int i = 0; i < resTimes.size(); i++)
							{
								ResourceTime res = resTimes.elementAt(i);
								
								Person mit = new Person();
								Vector<?> result = mit.retrieveBy_m_nID(res.m_nParentID);							
								
								// A record whose person is not found is still stopped but left out
								// of the message.
								if (result.size() > 0)
									message = message + ", " + ((Person)result.elementAt(0)).m_sFirstName + " " + ((Person)result.elementAt(0)).m_sLastName;
								
								res.timeStop();
							}							
							message = message + " wurde beendet.";
		
							// Looks up the current user's open time of type "Arbeitstag". If none
							// exists, m_cWorkday keeps its old value.
							Vector<?> res = new ResourceTime().retrieveBy_OpenAction(GlobalSettings.instance.m_pCurrentUser.m_nID.toString(), "Arbeitstag", "");
							if (res.size() > 0)
								GlobalSettings.instance.m_cWorkday = (ResourceTime)res.elementAt(0);
							
							showInfo(message);
							Log.instance.addUserLogEntry(message, false);
						}
						else
						{
							// sonst wird die Tätigkeit beendet
							showInfo("Tätigkeit für " + p.m_sFirstName + " " + p.m_sLastName + " beendet.");
							Log.instance.addUserLogEntry("Tätigkeit für " + p.m_sFirstName + " " + p.m_sLastName +  " beendet.", false);
						}
							
						// The list is reloaded before the global active time is cleared on the
						// next line.
						fillListView();
						
						GlobalSettings.instance.m_cActivePauseOrEtc = null;					
					}				
				}				
				
				break;
				
			case 3:
				
				// Man kommt aus dem Gerät-Modul
				if (new Permissions().hasPermission("CAJMOB.PERMISSION.TECHNICALEQUIPMENT.MANUAL"))
					showDialog(all_times.elementAt(position));					

				break;
				
			case 4:
				
				// Man kommt aus den Sonstigen Zeiten
				if (new Permissions().hasPermission("CAJMOB.PERMISSION.RESOURCETIME.MANUAL"))
					showDialog(all_times.elementAt(position));					

				break;		
		}
		// Returning false reports the long press as not consumed.
		return false;
	}

	/**
	 * Sets the title by parent class, but items are built only for equipment and data values, the
	 * only two cases that call this.
	 */
	private void showDialog(ResourceTime resTime)
	{
		String[] items = null;
		final ResourceTime res = resTime;
		AlertDialog.Builder builder = new AlertDialog.Builder(RunningTimes.this);
		
		if (res.m_sParentClass.equals(new Person().getClassName()))
			builder.setTitle("Mitarbeiter");
		
		if (res.m_sParentClass.equals(new FacilityReport().getClassName()))
			builder.setTitle("Meldungen");
		
		if (res.m_sParentClass.equals(new TechnicalEquipment().getClassName()))
		{
			builder.setTitle("Geräte");
			
			TechnicalEquipment equip = new TechnicalEquipment();
			// Loads the equipment so its name can appear in the menu item.
			equip.retrieveBy_m_nID(res.m_nParentID);
			
			items = new String[] {"Zeit für " + equip.m_sName + " abschließen ..."};
		}
		
		if (res.m_sParentClass.equals(new DataValue().getClassName()))
		{
			builder.setTitle("Sonstiges");
			
			items = new String[] {"Zeit für " + resTime.m_sActivity + " abschließen ..."};
		}
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The menu has one item, so only which 0 stops the time.
				if (which == 0)
				{
					res.timeStop();
					// If the stopped time is the globally active pause or other time, the global
					// reference is cleared so the person branch no longer stops it.
					if (GlobalSettings.instance.m_cActivePauseOrEtc != null && res.m_nID.equals(GlobalSettings.instance.m_cActivePauseOrEtc.m_nID))
						GlobalSettings.instance.m_cActivePauseOrEtc = null;
					fillListView();
					showInfo("Zeit für " + res.m_sActivity +  " gestoppt!");
					Log.instance.addUserLogEntry(res.m_sActivity + "abgeschlossen", false);					
				}
	        }
		});
	    AlertDialog alert = builder.create();
	    alert.show();
	}		

	/**
	 * Message only; the close button needs no code because AlertDialog buttons dismiss the dialog.
	 */
	private void showMissingWorkElementsDialog()
	{
	    AlertDialog alert = new AlertDialog.Builder(this).create();
	    alert.setTitle("Keine Aufgaben vorhanden");
	    alert.setMessage("Meldungen ohne Aufgaben können nicht abgeschlossen werden.\n" +
	    				 "Bitte erfassen Sie eine Aufgabe.");
	    alert.setButton("Schließen", new DialogInterface.OnClickListener() {
		      
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) 
		      {
		    	  return;	    	  
		      }
	    });
	    alert.show();
	}
	
	private void showMissingTextDialog()
	{
	    AlertDialog alert = new AlertDialog.Builder(this).create();
	    alert.setTitle("Meldungstext benötigt");
	    alert.setMessage("Meldungen ohne Meldungstext können nicht abgeschlossen werden.\n" +
	    				 "Bitte geben Sie einen Text ein.");
	    alert.setButton("Schließen", new DialogInterface.OnClickListener() {
		      
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) 
		      {
		    	  return;	    	  
		      }
	    });
	    alert.show();
	}

	/**
	 * Long toast, used for every status message on this screen.
	 */
	private void showInfo(String s)
	{
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}
}
