/*
 * Shows the stocks the current user may draw from and, for each one, the on-hand quantity of one
 * fixed part. onCreate shows a progress dialog and loads the data on a background task. getStocks
 * collects up to two stocks: one tied to the technical equipment of an open action, and one owned
 * by the current user. getQuants then reads each stock's quantity in the same order, and both
 * methods set the fields as they run. onPostExecute then runs init on the UI thread, and the
 * shared index lets onItemSelected look up quants by spinner position.
 */
package de.brarolor.cajacmobile.customize.hmp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.Part;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.CajProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Stocks extends Activity implements AdapterView.OnItemSelectedListener
{
	private Vector<Stock> stocks;
	/**
	 * quants.elementAt(i) is the quantity for stocks.elementAt(i).
	 */
	private Vector<Float> quants;
	private AlertDialog cajDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Customizer.setDialogLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_stocks);
		// The orientation setting is parsed as an integer; a non-numeric value throws
		// NumberFormatException.
		this.setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
		
		cajDialog = new CajProgressDialog(this, "Lädt", "Bitte warten ...").create();
		cajDialog.show();
		
		final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// These calls assign the stocks and quants fields, which init reads after the task
				// ends.
				final Vector<Stock> stocks = getStocks();
				final Vector<Float> quants = getQuants(stocks);
				final HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("stocks", stocks);
				data.put("quants", quants);
				return null;
			}
			
			@Override
			protected void onPostExecute(final Void v)
			{
				init();
				cajDialog.dismiss();
			}
		};
		task.execute((Void[])null);
	}
	
	
	private void init()
	{
		// With no stocks, a dialog is shown whose close button finishes the activity.
		if(stocks.size() > 0)
		{
			final Spinner spin = (Spinner) findViewById(R.id.spin_hmp_stocks);
	        final ArrayList<String> list = new ArrayList<String>();
	        
	        for(Stock s : stocks)
	        	list.add(s.m_sName);
	        
	        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spin.setAdapter(adapter);
	        spin.setOnItemSelectedListener(this);
	        
	        final TextView tv_header = (TextView) findViewById(R.id.tv_hmp_stocks_quantHeader);
	        final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_hmp_stocks_quant);
	        final TextView tv = (TextView) findViewById(R.id.tv_hmp_stocks_quant);
			// Only the first stock's quantity is shown at first; onItemSelected updates it when
			// the selection changes.
			if((stocks.size() > 0) && stocks.elementAt(0).isValidId())
			{
				tv.setText(String.valueOf(quants.elementAt(0)));
				tv_header.setVisibility(View.VISIBLE);
				ll.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Hinweis");
			alert.setMessage("Es wurde kein gültiges Handlager gefunden!");
			alert.setButton("Schließen", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			alert.show();
		}
	}

	private Vector<Float> getQuants(final Vector<Stock> stocks)
	{
		quants = new Vector<Float>();
		Part p = new Part();
		// The quantity is read for the part found by this fixed barcode, using its m_nID.
		p.retrieveBy_m_sBarcode("HMPA10001");
		for(final Stock tmp : stocks)
		{
			quants.add(Float.valueOf(tmp.getQuant(String.valueOf(p.m_nID), true)));
		}
		return quants;
	}

	private Vector<Stock> getStocks()
	{
		// The equipment stock, if found, comes first and the user's own stock second; each lookup
		// adds at most one stock.
		stocks = new Vector<Stock>();
		
		// Offene Aktionen suchen
		final ResourceTime res = new ResourceTime();
		res.retrieveBy_OpenActionClassName(TechnicalEquipment.TableName);
		if(res.isValidId())
		{
			// offene Aktion suchen, um TechnicalEquipment zu bekommen
			final TechnicalEquipment equip = new TechnicalEquipment();
			equip.retrieveBy_m_nID(res.m_nParentID);
			if(equip.isValidId())
			{
				final Stock stock = new Stock();
				stock.retrieveBy_m_cTechnicalEquipment(String.valueOf(equip.m_nID));
				if(stock.isValidId())
					stocks.add(stock);
			}
		}
		
		final Stock stock = new Stock();
		stock.retrieveBy_m_cOwner(String.valueOf(GlobalSettings.instance.m_pCurrentUser.m_nID));
		if(stock.isValidId())
			stocks.add(stock);
		
		return stocks;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		final Spinner spin = (Spinner) findViewById(R.id.spin_hmp_stocks);
		final TextView tv = (TextView) findViewById(R.id.tv_hmp_stocks_quant);
		
		spin.setSelection(position);
		// The spinner position indexes quants directly, which relies on both lists being built in
		// the same order.
		tv.setText(String.valueOf(quants.elementAt(position)));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
