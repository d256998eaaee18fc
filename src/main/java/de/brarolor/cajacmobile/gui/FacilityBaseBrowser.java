/*
 * Shows facility objects as a list that the user can search and walk down level by level, using a
 * stack of parent IDs in IDs whose last entry is the level being shown. search runs the lookup in
 * a background task, stores the rows in elements and hands them to fillListView, which builds the
 * adapter and has checkSearchResults switch between the list, a "no hits" message and a back row.
 * The context menu stores the long-pressed entry in tmpBase and its tag in tmpTag, which the menu
 * handlers, startNavigation and deleteFacilityItem read later. Deletion goes to the server over
 * XML-RPC, and the current level is then reloaded.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.FacilityBaseAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.FacilityBase;
import de.brarolor.cajacmobile.kernel.Permissions;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.service.AutomatedTasks;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

public class FacilityBaseBrowser extends Activity 
								 implements AdapterView.OnItemClickListener, 
								 			View.OnClickListener,
											View.OnCreateContextMenuListener
{								   
	/**
	 * Request codes passed to startActivityForResult and checked again in onActivityResult.
	 */
	public static final int REQUEST_CREATE_FACILITYREPORT = 2;
	
	public static final int REQUEST_CALL_FOR_FACILITYREPORT = 3;
	
	public static final int REQUEST_CREATEITEM = 4;
	
	public static final int REQUEST_CHANGEITEM = 5;
	
	/**
	 * Context menu item IDs. onCreateContextMenu adds its items with the same numbers written as
	 * literals (3, 5, 4, 6, 7), so a change here must also be made there.
	 */
	private static final int MENU_DETAILS = 3;
	
	private static final int MENU_FACILITYREPORT = 4;
	
	private static final int MENU_NAVIGATION = 5;
	
	private static final int MENU_CALLFORFACILITYREPORT = 6;
	
	private static final int MENU_DOCUMENTBROWSER = 7;
	
	private static final int MENU_CREATEITEM = 8;
	
	private static final int MENU_CHANGEITEM = 9;
	
	private static final int MENU_DELETEITEM = 10;
	/**
	 * Name of the XML-RPC method that deleteFacilityItem calls on the server.
	 */
	private static final String CALL_DELETEITEM = "brarolor.deleteFacilityItem";
	
	/**
	 * Stack of parent IDs for the drill-down. It is empty until onCreate pushes 0 for the top
	 * level. Each drill-down pushes the opened entry's ID, and back pops it again, so a size above
	 * 1 means the user is below the top level.
	 */
	private Vector<Integer> IDs;
	
	private FacilityBaseAdapter adapter;
	
	/**
	 * Rows of the last search, in list order. A list position indexes into this vector directly in
	 * onItemClick and onCreateContextMenu.
	 */
	Vector<FacilityBase> elements;
	
	private ListView lv;
		
	private AlertDialog cajDialog;
	
	private LinearLayout llBack;
	
	/**
	 * Text of the most recent search, written by the background search task.
	 */
	private String lastSearch;
	
	/**
	 * Label for the back row, built during each search from the level that back will return to.
	 */
	private String backToMsg;
	
	private EditText etSearch;
	
	/**
	 * Entry and tag of the last long-pressed row. They stay set after the menu closes, because
	 * dialogs and activity results opened from the menu still use them.
	 */
	private FacilityBase tmpBase;
	
	private RFIDTag tmpTag;
	
	
	private AutomatedTasks cAutomatedTasks;
	
	
	public FacilityBaseBrowser()
	{
		IDs = new Vector<Integer>();
	}
	
	public void onCreate(Bundle icicle) 
    {
			
		// Customizer.setLayout runs before super.onCreate, and requestWindowFeature must come
		// before setContentView, or Android refuses the custom title feature.
		Customizer.setLayout(this);
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.facilitybasebrowser);
        // The orientation setting is stored as a string and parsed to an int, so a non-numeric
        // value throws here.
        setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
        setHeader();
        // The progress dialog must exist before the first search, since search shows it right
        // away.
        cajDialog = new CajProgressDialog(FacilityBaseBrowser.this, "Lädt", "Bitte warten ...").create();
        
        
        cAutomatedTasks = new AutomatedTasks(); 

        
        Button btnSearch = (Button) findViewById(R.id.btn_facilitybasebrowser_search);
        btnSearch.setOnClickListener(this);
        
        Button btnResetSearch = (Button) findViewById(R.id.btn_facilitybasebrowser_resetsearch);
        btnResetSearch.setOnClickListener(this);
        
        Button btnBack = (Button) findViewById(R.id.btn_facilitybasebrowser_back);
        btnBack.setOnClickListener(this);
        
        llBack = (LinearLayout) findViewById(R.id.ll_facilitybasebrowser_back);
        llBack.setOnClickListener(this);
        
        etSearch = (EditText) findViewById(R.id.et_facilitybasebrowser_search);
        
        
        // Wenn initiale Suche
		IDs.add(0);
		// The first load uses whatever text the layout puts in the search field, with parent 0, so
		// it takes the top-level query branch in search.
		search(etSearch.getText().toString(),IDs.lastElement());  

	}
		
	private void setHeader()
	{
		// Attaches the list_title layout as the custom title bar, which onCreate requested, and
		// fills its text and icon.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.list_title);
		TextView title = (TextView) findViewById(R.id.tv_list_title);
	    ImageView icon = (ImageView) findViewById(R.id.iv_list_title);
		title.setText("Objekte");
		icon.setImageResource(R.drawable.object80x80);
	}
	
	
	public void onResume()
	{
		super.onResume();
		// When returning from another screen, the rows are redrawn with the existing adapter. No
		// new search is made.
		if(adapter != null)
			adapter.notifyDataSetChanged();
		
	}
	
	private void fillListView(Vector<HashMap<FacilityBase,Boolean>> maps)
	{
		lv = (ListView) findViewById(R.id.lv_facilitybasebrowser);
		
		// Detaches the old adapter before its replacement is built. Every search creates a fresh
		// FacilityBaseAdapter over the new maps.
		if(adapter != null)
			lv.setAdapter(null);
		adapter = new FacilityBaseAdapter
							(this, R.layout.row_facilitybasebrowser,
							R.id.tv_facilitybasebrowser_m_sName, maps);
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnCreateContextMenuListener(this);
		// Uses elements.size(), which always equals maps.size(), because search builds exactly one
		// map per element.
		checkSearchResults(elements.size());
	}
	
	private void checkSearchResults(int size)
	{
		ListView lv = (ListView) findViewById(R.id.lv_facilitybasebrowser);
		TextView tvMsgHeader = (TextView) findViewById(R.id.tv_facilitybasebrowser_msgHeader);
		LinearLayout llMsg = (LinearLayout) findViewById(R.id.ll_facilitybasebrowser_msg);
		TextView tvMsg = (TextView) findViewById(R.id.tv_facilitybasebrowser_msg);
		LinearLayout llResult = (LinearLayout) findViewById(R.id.ll_facilitybasebrowser_result);
		
		// With hits, shows the list and a count, for example 12 gives "12 Treffer". With no hits,
		// it hides the list and explains that "*" lists everything.
		if(size > 0)
		{	
			tvMsgHeader.setVisibility(View.GONE);
			llMsg.setVisibility(View.GONE);
			tvMsg.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			TextView tvResult = (TextView) findViewById(R.id.tv_facilitybasebrowser_result);
			tvResult.setText(size + " Treffer");
			llResult.setVisibility(View.VISIBLE);
		}
		else
		{
			lv.setVisibility(View.GONE);
			tvMsgHeader.setVisibility(View.VISIBLE);
			llMsg.setVisibility(View.VISIBLE);
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText("Ihre Suche ergab 0 Treffer.\nSuchen Sie nach \"*\" um alle Objekte anzuzeigen.");
			llResult.setVisibility(View.GONE);
		}
		
		TextView tvBack = (TextView) findViewById(R.id.tv_facilitybasebrowser_back);
		View sep = findViewById(R.id.sep_facilitybasebrowser);
		// The back row appears only below the top level, so the root entry 0 can never be popped
		// by the back controls.
		if(IDs.size() > 1)
		{
			llBack.setVisibility(View.VISIBLE);
			sep.setVisibility(View.VISIBLE);
			tvBack.setText(backToMsg);
		}
		else
		{
			llBack.setVisibility(View.GONE);
			sep.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the wait dialog, then does the query and the hasChildren checks off the UI thread. The
	 * parent ID goes into the task as a string and is parsed back.
	 */
	private void search(String sText, int sParentID)
	{
		cajDialog.show();
		AsyncTask<String, Void, Vector<HashMap<FacilityBase, Boolean>>> search = 
			new AsyncTask<String, Void, Vector<HashMap<FacilityBase,Boolean>>>()
		{
			@Override
			protected Vector<HashMap<FacilityBase, Boolean>> doInBackground(String... params)
			{
				String sText = params[0];
				int sParentID = Integer.parseInt(params[1]);
				
				// backToMsg names the level that back returns to, the second-to-last stack entry.
				// With IDs [0, 12] it reads "Zurück zu: *". With [0, 12, 40], entry 12 is loaded
				// and its m_sName is shown.
				if(IDs.size() <= 2)
					backToMsg = "Zurück zu: *";
				else
				{
					FacilityBase last = new FacilityBase();
					last.retrieveBy_m_nID(IDs.get(IDs.size()-2));
					backToMsg = "Zurück zu: " + last.m_sName;
				}
				lastSearch = sText;
		
				// The top level (stack [0]) uses retrieve_search_facilityObjects. Any deeper level
				// uses retrieve_search with the current parent ID.
				if(IDs.size() > 1)
					elements = new FacilityBase().retrieve_search(sText, sParentID);
				else
					elements = new FacilityBase().retrieve_search_facilityObjects(sText, sParentID);
				
				// Each row becomes its own single-entry map from the object to whether it has
				// children. The adapter receives this Vector of maps.
				Vector<HashMap<FacilityBase,Boolean>> maps = new Vector<HashMap<FacilityBase,Boolean>>();
				for(FacilityBase elm : elements)
				{
					HashMap<FacilityBase, Boolean> map = new HashMap<FacilityBase, Boolean>();
					map.put(elm, elm.hasChildren());
					maps.add(map);
				}
				
				return maps;
			}
			
			@Override
			protected void onPostExecute(Vector<HashMap<FacilityBase, Boolean>> maps)
			{
				// Runs on the UI thread, so the list is rebuilt before the wait dialog closes.
				fillListView(maps);
				cajDialog.dismiss();
			}
		};
		
		search.execute(sText, String.valueOf(sParentID));
	}

	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
	{
		FacilityBase fBase = elements.elementAt(pos);
		// Only entries with children open a level. Tapping a leaf does nothing, and detail actions
		// are reached through the context menu.
		if(fBase.hasChildren())
		{
			IDs.add(fBase.m_nID);
			search("*",IDs.lastElement());
		}
		
	}

	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_facilitybasebrowser_search:
				// Searches the typed text within the level currently shown.
				search(etSearch.getText().toString(), IDs.lastElement());
				break;
			case R.id.btn_facilitybasebrowser_resetsearch:
				// Reset empties the stack back to the root [0] and sets the field to "*", which
				// lists all top-level objects.
				IDs.clear();
				IDs.add(0);
				etSearch.setText("*");
				search("*",IDs.lastElement());
				break;
	
		case R.id.btn_facilitybasebrowser_back:
			// The back button and the back row behave the same way. The lastElement Integer picks
			// Vector.remove(Object), which removes the first entry equal to that value, then the
			// new top level is listed with "*".
			IDs.remove(IDs.lastElement());
			search("*",IDs.lastElement());
			break;
			
		case R.id.ll_facilitybasebrowser_back:
			IDs.remove(IDs.lastElement());
			search("*",IDs.lastElement());
			break;
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,
        							ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu is built for rows of the list view, so menuInfo is an AdapterContextMenuInfo
		// whose position indexes elements.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		tmpBase = elements.elementAt(info.position);
		menu.setHeaderTitle(tmpBase.m_sName);
		tmpTag = new RFIDTag();
		// The RFIDTag created on the line above is replaced at once by the tag that the entry
		// returns.
		tmpTag = tmpBase.getRFIDTag();
		
		menu.add(0,3,2,"Details anzeigen ...");
		
		// Navigation is offered only when the tag's address has more than 2 characters.
		if(tmpTag.m_sAddress.length() > 2)
			menu.add(0,5,3,"Navigieren ...");
		
		if(new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYBASE.CREATEREPORT"))
			menu.add(0,4,4,"Meldung erstellen ...");
	
		// Templated reports need both a FacilityObject entry and the permission. The other
		// optional items each need only their own permission.
		if(tmpBase.m_sClass.equals("FacilityObject") && new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYBASE.CALLFORREPORT"))
	    {
			menu.add(0,6,5,"Meldung aus Vorlage ...");
	    }
		
		if(new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYBASE.DOCUMENTBROWSER"))
			menu.add(0,7,6,"Dokumentenbrowser ...");
	}
	
	/**
	 * Every branch uses tmpBase and tmpTag as set by the last onCreateContextMenu. The method
	 * always returns false.
	 */
	public boolean onContextItemSelected(MenuItem menuItem) 
    {
		 switch( menuItem.getItemId() ) 
	     {
	        case MENU_DETAILS:
	        	Intent i = new Intent(this, FacilityBaseDetail.class);
	        	i.putExtra("tagID", tmpTag.m_nID);
	        	i.putExtra("baseID", tmpBase.m_nID);
	        	startActivity(i);
	        	break;
	        	
	        case MENU_CREATEITEM:
	        	Intent createItem = new Intent(this,FacilityItemDetail.class);
	        	createItem.putExtra("parentItemID",tmpBase.m_nID);
	        	startActivityForResult(createItem,REQUEST_CREATEITEM);
	        	break;
	        	
	        case MENU_CHANGEITEM:
	        	Intent changeItem = new Intent(this,FacilityItemDetail.class);
	        	changeItem.putExtra("itemID",tmpBase.m_nID);
	        	startActivityForResult(changeItem, REQUEST_CHANGEITEM);
	        	break;
	        	
	        // Asks for confirmation first. Only "Ja" starts deleteFacilityItem, and "Nein" just
	        // closes the dialog.
	        case MENU_DELETEITEM:
	        	AlertDialog delete = new AlertDialog.Builder(this).create();
				delete.setTitle(tmpBase.m_sName);
				delete.setMessage("Technik-Objekt wirklich löschen?");
				delete.setButton2("Ja", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						deleteFacilityItem();
					}
				});
				delete.setButton("Nein", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
				delete.show();
	        	break;
	        	
	        case MENU_FACILITYREPORT:
	        	Intent facilityRequestIntent = new Intent(this,CreateFacilityReport.class);
	        	facilityRequestIntent.putExtra("baseID", tmpBase.m_nID);
	        	startActivityForResult(facilityRequestIntent,REQUEST_CREATE_FACILITYREPORT);
	        	break;
	        	
	        case MENU_NAVIGATION:
	        	startNavigation();
	        	break;
	        	
	        case MENU_CALLFORFACILITYREPORT:
	        	Intent callForFacilityReport = new Intent(this,CallForFacilityReport.class);
	        	callForFacilityReport.putExtra("baseID", tmpBase.m_nID);
	        	startActivityForResult(callForFacilityReport,REQUEST_CALL_FOR_FACILITYREPORT);
	        	break;
	        	
	        case MENU_DOCUMENTBROWSER:
	        	cajDialog.show();
	        	AsyncTask<String, Void, List> task = new AsyncTask<String, Void, List>()
	        	{
	        		@Override
	        		protected java.util.List doInBackground(String... params) 
	        		{
	        			// checkAvailability runs in the background. Its list is read here as a
	        			// Boolean at index 0 and a message at index 1.
	        			List status = AutomatedTasks.checkAvailability();
	        			return status;
	        		}
	        		protected void onPostExecute(java.util.List result) 
	        		{
	        			cajDialog.dismiss();
	        			// When available, the document browser opens with this entry's ID as
	        			// rootID, passed as a string. Otherwise the returned message is shown in a
	        			// dialog.
	        			if((Boolean)result.get(0) == true)
		        		{
			        		Intent i = new Intent(FacilityBaseBrowser.this,DocumentBrowser.class);
			        		i.putExtra("rootID", String.valueOf(tmpBase.m_nID));
			        		startActivity(i);
		        		}
		        		else
		        		{
		        			AlertDialog alert = new AlertDialog.Builder(FacilityBaseBrowser.this).create();
		        			alert.setTitle("Hinweis");
		        			alert.setMessage(result.get(1).toString());
		        			alert.setButton("Zurück", new DialogInterface.OnClickListener() 
		        			{
		        				public void onClick(DialogInterface dialog, int which) 
		        				{
		        				}
		        			});
		        			alert.show();
		        		}
	        		};
	        	};
	        	task.execute("");
	        	break;
	     }
		 return false;
		
    }
	
	

	
	protected void onActivityResult(int requestCode, int resultCode, Intent i) 
	{
		 super.onActivityResult(requestCode, resultCode, i);
		 // After a successful templated report this browser closes and the report list opens with
		 // showNew set.
		 if(requestCode == REQUEST_CALL_FOR_FACILITYREPORT)
		 {
			 if (resultCode == RESULT_OK)
			 {
				 finish();
				 Intent y = new Intent(this,FacilityReportList.class);
				 y.putExtra("showNew", true);
				 startActivity(y);
			 }
		 }
		 else if(requestCode == REQUEST_CREATE_FACILITYREPORT)
		 {
			 // After a new report is created, the browser closes. The report's detail page opens
			 // only if the result carries its m_nID.
			 if(resultCode == RESULT_OK)
			 {
				 finish();
				 if(i.hasExtra("m_nID"))
				 {
					 Intent intent = new Intent(this, FacilityReportDetail.class);	
					 intent.putExtra("m_nID", i.getExtras().getInt("m_nID"));
					 startActivity(intent);
				 }
			 }
		 }
		 else if((requestCode == REQUEST_CHANGEITEM) || (requestCode == REQUEST_CREATEITEM))
		 {
			// Creating or changing an item reloads the current level with "*", so the list shows
			// the change.
			if(resultCode == RESULT_OK) 
			{
				search("*",IDs.lastElement());
			}
		 }
	}
	
	/**
	 * The start point is the stored GPS position setting, and the target is the tag address.
	 */
	private void startNavigation()
	{
		String targetAddress = tmpTag.m_sAddress;
		String startAddress;
		if(!(GlobalSettings.instance.m_sSV_GPSPos.m_sValue == null || 
		   GlobalSettings.instance.m_sSV_GPSPos.m_sValue.equals("")))
		{
			startAddress = GlobalSettings.instance.m_sSV_GPSPos.m_sValue;
		}
		else
		{
			startAddress = "";
		}
		// Without a start position the user is asked whether to show just the target. With a start
		// but no target address, an error is shown. With both, Google Maps opens a route using
		// saddr and daddr, each URI-encoded.
		if(startAddress == null || startAddress.equals(""))
			showNavigationError("Ihre aktuelle Position konnte nicht ermittelt werden.\nMöchten Sie dennoch ihr Ziel anzeigen lassen?", targetAddress);
		else
		{
			if(targetAddress == null || targetAddress.equals(""))
				showNavigationError("Es sind keine Adressinformation zu diesem Objekt hinterlegt.", null);
			else
			{
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://maps.google.com/maps?saddr="+Uri.encode(startAddress)+"&daddr="+Uri.encode(targetAddress)));
				startActivity(i);
			}
		}
		
	}
	
	/**
	 * "Ja" opens a Google Maps search for the given address, and "Nein" only closes the dialog.
	 */
	private void showNavigationError(String msg, final String targetAddress)
	{
		final String address = targetAddress;
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Fehler");
		alert.setMessage(msg);
		alert.setButton2("Ja", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://maps.google.com/maps?q="+Uri.encode(address)));
				startActivity(i);								
			}
		});
		alert.setButton("Nein", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});
		alert.show();
	}
	
	
	
	
	/**
	 * Leaving the browser with the back key needs a confirmation, and finish runs only on "Ja".
	 */
	public void onBackPressed()
	{
		
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Hinweis");
		alert.setMessage("Möchten Sie den Objektbrowser wirklich verlassen ?");
		alert.setButton2("Ja", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		});
		alert.setButton("Nein", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});
		alert.show();
		
	}
	
	private void deleteFacilityItem()
	{
		// Replaces the shared cajDialog with a deletion dialog. The field keeps this dialog
		// afterwards, so later searches show and dismiss it.
		cajDialog = new CajProgressDialog(this, "Löschvorgang", "Bitte warten ...").create();
		cajDialog.show();
		AsyncTask<String, Void, Object[]> task = new AsyncTask<String, Void, Object[]>()
		{
			@Override
			protected Object[] doInBackground(String... params)
			{
				Object[] retList = null;
				try
				{
					XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
					// The server call receives user name, password, device GUID and the entry ID,
					// which is passed in as a string through params[0].
					Object[] parameters = { GlobalSettings.instance.m_sSV_UserName.m_sValue,
											GlobalSettings.instance.m_sSV_Password.m_sValue, 
											GlobalSettings.instance.m_sSV_DeviceGUID.m_sValue,
											params[0]};
					retList = (Object[]) client.callEx(CALL_DELETEITEM, parameters);
					
					// Wenn löschen möglich
					if((Boolean)retList[0])
					{
						tmpBase.delete();
					}
				}
				catch(Exception e)
				{
					Log.instance.addLogEntry(e);
				}
				return retList;
			}
			
			protected void onPostExecute(Object[] result)
			{
				if(result != null)
				{
					// result[1] holds the server's message, which is shown for both success and
					// refusal.
					Toast.makeText(FacilityBaseBrowser.this, result[1].toString(), Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(FacilityBaseBrowser.this, "Fehler beim Löschen des Technik-Objektes.", Toast.LENGTH_LONG).show();
				// The current level is always reloaded after the attempt, whether or not the
				// deletion succeeded.
				search("*",IDs.lastElement());
				cajDialog.dismiss();
			}
		};
		task.execute(String.valueOf(tmpBase.m_nID));
	}

}
