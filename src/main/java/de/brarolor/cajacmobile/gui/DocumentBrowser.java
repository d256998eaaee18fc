/*
 * Shows a tree of nodes loaded through TreeNode.getData as a drill-down list with a breadcrumb bar
 * of buttons, and opens documents or person details from a long-press menu. onCreate loads the
 * root node on a background task, then fillListView shows its children and setNavigation appends a
 * breadcrumb button. Each item tap repeats this for the tapped node, first loading its children if
 * they are not present yet. Breadcrumb buttons carry their node, so tapping one refills the list
 * and removes every later button and arrow from the bar. One progress dialog is shown before each
 * load and dismissed when it ends, and tmpNode passes the long-pressed node from
 * onCreateContextMenu to onContextItemSelected and the download task.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.DocumentBrowserAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.gui.datacomp.CajButton;
import de.brarolor.cajacmobile.kernel.DataComp.TreeNode;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.CajProgressDialog;

import java.io.File;
import java.util.Date;

public class DocumentBrowser extends Activity implements AdapterView.OnItemClickListener,
		View.OnCreateContextMenuListener, View.OnClickListener {
	/* Private members */
	private ListView lv;
	/**
	 * Rebuilt on every successful fillListView call, so item positions always refer to the
	 * children of the node shown last.
	 */
	private DocumentBrowserAdapter adapter;
	private TreeNode RootNode;
	private LinearLayout ll_buttons;
	/**
	 * Next breadcrumb button id: buttons get 0, 1, 2 in the order they are added, and onClick
	 * relies on this order to find the buttons after the tapped one.
	 */
	private int idCounter;
	private HorizontalScrollView sv;
	private AlertDialog cajDialog;
	/**
	 * Node under the last long-press; set in onCreateContextMenu and read by the menu actions and
	 * the download task.
	 */
	private TreeNode tmpNode;
	private String rootID;

	/* Constants */
	private static final int MENU_SHOW_DOC = 0;
	private static final int MENU_PERSON_DETAILS = 1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentbrowser);

		// Without a rootID extra the root node is built with a null id.
		if (getIntent() != null && getIntent().hasExtra("rootID"))
			this.rootID = getIntent().getExtras().getString("rootID");

		// The root flag makes setNavigation add no arrow before the root's button, and makes
		// onClick skip looking for one.
		this.RootNode = new TreeNode(this.rootID);
		this.RootNode.m_bRoot = true;
		this.idCounter = 0;
		this.sv = (HorizontalScrollView) this
				.findViewById(R.id.sv_documentbrowser_1);

		this.cajDialog = new CajProgressDialog(this, "Lädt", "Bitte warten ...")
				.create();
		this.cajDialog.show();
		// getData runs off the UI thread; the list and bar are only touched in onPostExecute,
		// which runs on the UI thread.
		AsyncTask<String, Void, TreeNode> task = new AsyncTask<String, Void, TreeNode>() {

			@Override
			protected TreeNode doInBackground(String... arg0) {

				DocumentBrowser.this.RootNode.getData();
				return DocumentBrowser.this.RootNode;
			}

			@Override
			protected void onPostExecute(TreeNode result) {

				DocumentBrowser.this.fillListView(result);
				DocumentBrowser.this.setNavigation(result);
				DocumentBrowser.this.cajDialog.dismiss();
			}

		};
		task.execute("");

	}

	/**
	 * Fills the List with the given Items
	 * 
	 * @param node
	 *            must be the parent, the listview is filled by his items
	 */
	private boolean fillListView(TreeNode node) {
		boolean result = false;
		// A node whose children were not loaded leaves the current list and listeners unchanged
		// and returns false, so callers add no breadcrumb.
		if (node.Children == null) {
			result = false;
		} else {
			this.lv = (ListView) this.findViewById(R.id.lv_documentbrowser);
			this.adapter = new DocumentBrowserAdapter(this,
					R.layout.documentbrowser, node.Children);
			this.lv.setAdapter(this.adapter);
			this.lv.setOnItemClickListener(this);
			this.lv.setOnCreateContextMenuListener(this);

			result = true;

		}

		return result;

	}

	/*
	 * Handler for an Item Click in the ListView
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// The position indexes the current adapter, that is, the children of the node shown last.
		final TreeNode n = this.adapter.getItem(position);
		this.cajDialog.show();

		// Three cases: children not loaded but expected, so load them in the background; children
		// not loaded and none expected, so only close the dialog; children already loaded, so show
		// them at once.
		if (n.Children == null) {
			if (n.m_bHasChildren) {
				AsyncTask<String, Void, TreeNode> task = new AsyncTask<String, Void, TreeNode>() {

					@Override
					protected TreeNode doInBackground(String... params) {
						n.getData();
						return n;
					}

					@Override
					protected void onPostExecute(TreeNode result) {

						// A breadcrumb is added only when the list was refilled and the node is
						// flagged as having children.
						if (DocumentBrowser.this.fillListView(result)) { // Children gefüllt
							if (result.m_bHasChildren)
								DocumentBrowser.this.setNavigation(result);
						}
						DocumentBrowser.this.cajDialog.dismiss();
					}
				};
				task.execute("");

			} else {
				this.cajDialog.dismiss();
			}
		} else {
			if (this.fillListView(n)) { // Children gefüllt
				if (n.m_bHasChildren)
					this.setNavigation(n);

			}
			this.cajDialog.dismiss();
		}
	}

	/**
	 * generiert die Navigationsleiste zum Schnellzugriff mit Buttons
	 */

	public void setNavigation(TreeNode n) {

		this.ll_buttons = (LinearLayout) this
				.findViewById(R.id.ll_documentbrowser_2);

		// Fixed 24 by 24 size for the arrow that separates breadcrumb buttons.
		LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(24,
				24);
		iv_params.gravity = Gravity.CENTER_VERTICAL;
		ImageView iv = new ImageView(DocumentBrowser.this);
		iv.setLayoutParams(iv_params);
		iv.setImageResource(R.drawable.arrow_right_dark128x128);
		iv.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		btn_params.gravity = Gravity.CENTER_VERTICAL;
		CajButton btn = new CajButton(DocumentBrowser.this);

		btn.setLayoutParams(btn_params);
		btn.setTextSize(16);
		btn.setBackgroundColor(this.getResources().getColor(
				android.R.color.transparent));
		// The button id is its place in the bar sequence, while the arrow gets the node id;
		// findBarView tells the two apart by type because the numbers can be equal.
		btn.setId(this.idCounter);
		btn.setText(n.m_sName);
		btn.m_cNode = n;
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);

		// m_sID must parse as an int here, or parseInt throws NumberFormatException.
		iv.setId(Integer.parseInt(n.m_sID));
		if (n.m_bRoot != true)
			this.ll_buttons.addView(iv);

		this.ll_buttons.addView(btn);

		// Posted so the scroll runs after the new views are laid out, keeping the newest
		// breadcrumb in sight.
		this.sv.post(new Runnable() {
			@Override
			public void run() {
				DocumentBrowser.this.sv.fullScroll(View.FOCUS_RIGHT);
			}
		});

		this.idCounter++;

	}

	/**
	 * onClick Handler für die Buttons in der Navigationsleiste
	 */
	@Override
	public void onClick(View v) {

		CajButton btn = (CajButton) v;
		final TreeNode n = btn.m_cNode;
		this.fillListView(n);

		// Every button with a higher id comes later in the trail: with idCounter 4, tapping button
		// 1 removes buttons 2 and 3 and their arrows, leaving the root and button 1. Ids already
		// removed are simply not found.
		for (int i = v.getId() + 1; i < this.idCounter; i++) {

			CajButton btn_remove = (CajButton) this.findBarView(i, CajButton.class);
			if (btn_remove != null) {

				this.ll_buttons.removeView(btn_remove);

				// Only non-root buttons have an arrow in front; it is looked up by the node id
				// parsed as an int.
				if (btn_remove.m_cNode.m_bRoot != true) {
					ImageView iv_remove = (ImageView) this
							.findBarView(Integer
									.parseInt(btn_remove.m_cNode.m_sID), ImageView.class);
					this.ll_buttons.removeView(iv_remove);
				}
			}
		}
		this.sv.post(new Runnable() {
			@Override
			public void run() {
				DocumentBrowser.this.sv.fullScroll(View.FOCUS_RIGHT);
			}
		});

	}

	/**
	 * Linear search of the bar where both id and class must match; returns null when no child
	 * fits.
	 */
	private View findBarView(int id, Class<?> type) {
		for (int c = 0; c < this.ll_buttons.getChildCount(); c++) {
			View child = this.ll_buttons.getChildAt(c);
			if (child.getId() == id && type.isInstance(child))
				return child;
		}
		return null;
	}

	/** context menu methods **/
	/**
	 * Aufgerufen wenn Kontext-Menü für Entität erzeugt wird
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes the current adapter; the node is kept for onContextItemSelected.
		this.tmpNode = this.adapter.getItem(info.position);

		// Class names are compared case-insensitively by uppercasing; a WORKUNIT only counts as a
		// document when it has no children. Any other class adds no menu items.
		if (this.tmpNode.m_sClass.toUpperCase().equals("FACILITYREPORT")
				|| this.tmpNode.m_sClass.toUpperCase().equals("BUSINESSDOC")
				|| (this.tmpNode.m_sClass.toUpperCase().equals("WORKUNIT") && !this.tmpNode.m_bHasChildren)
				|| this.tmpNode.m_sClass.toUpperCase().equals("DOCUMENT")
				|| this.tmpNode.m_sClass.toUpperCase().equals("CUSTOMERINVOICE")
				|| this.tmpNode.m_sClass.toUpperCase().equals("EMAILMESSAGE")) {
			menu.setHeaderTitle(this.tmpNode.m_sName);
			menu.add(0, MENU_SHOW_DOC, 0, "Dokument anzeigen ...");
		} else if (this.tmpNode.m_sClass.toUpperCase().equals("HUMAN")) {
			menu.setHeaderTitle(this.tmpNode.m_sName);
			menu.add(0, MENU_PERSON_DETAILS, 0, "Details anzeigen ...");
		}
	}

	/**
	 * Verarbeitet die Menü Auswahl
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		Intent i = null;
		switch (menuItem.getItemId()) {
		/** Dokument anzeigen **/
		case MENU_SHOW_DOC:

			this.cajDialog.show();

			AsyncTask<String, Void, File> task = new AsyncTask<String, Void, File>() {

				@Override
				protected File doInBackground(String... arg0) {

					// Cached copies are looked up as HOME_DOCTMP, a separator, the node id and one
					// of these extensions.
					String[] ext = { ".PDF", ".DOC", ".DOCX", ".JPG", ".JPEG",
							".GIF", ".PNG", ".BMP", ".TXT", ".LOG", ".XLSX",
							".XLS", ".EML", ".NONE", ".DWG", ".DWF", ".DXF" };
					int i = 0;
					File f;
					// i is advanced with each probe and the loop stops once i exceeds 2, so only
					// .PDF, .DOC and .DOCX are tried: i goes 0 to 1, 1 to 2, 2 to 3, then 3 <= 2
					// ends it. f is then the last name tried.
					do {
						f = new File(GlobalSettings.HOME_DOCTMP
								+ File.separator + DocumentBrowser.this.tmpNode.m_sID
								+ ext[i++]);
					} while (!f.exists() && i <= 2);

					if (f.exists()) {
						// Überprüfe Datum für ChangeTime
						Date changeDate = DocumentBrowser.this.tmpNode.callXMLRpc_getDocumentChangeDate();
						// A cached file older than the server's change date is deleted and fetched
						// again; an equal or newer file is reused.
						if ((changeDate.getTime() - f.lastModified()) > 0) {
							// Datei ist ungültig
							f.delete();
							f = DocumentBrowser.this.tmpNode.callXMLRpc_DownloadDocument();
						}
					} else {
						// Datei nicht vorhanden, download
						f = DocumentBrowser.this.tmpNode.callXMLRpc_DownloadDocument();
					}

					return f;
				}

				@Override
				protected void onPostExecute(File doc) {
					DocumentBrowser.this.cajDialog.dismiss();

					if (doc != null) {
						String path = doc.getAbsolutePath();
						// The type is taken from the text after the last dot, uppercased:
						// ".../123.pdf" gives "PDF".
						int dotposition = path.lastIndexOf(".");
						String ext = path.substring(dotposition + 1,
								path.length()).toUpperCase();
						/**
						 * Setup des Intents
						 */
						Intent i = new Intent(Intent.ACTION_VIEW);
						if (ext.equals("PDF")) {
							i.setDataAndType(Uri.fromFile(doc),
									"application/pdf");
						} else if (ext.equals("DOC") || ext.equals("DOCX")) {
							i.setDataAndType(Uri.fromFile(doc),
									"application/msword");
						} else if (ext.equals("XLS") || ext.equals("XLSX")) {
							i.setDataAndType(Uri.fromFile(doc),
									"application/msexcel");
						} else if (ext.equals("JPG") || ext.equals("JPEG")
								|| ext.equals("GIF") || ext.equals("PNG")
								|| ext.equals("BMP") || ext.equals("TIFF")) {
							// ext is still uppercase here, so a .png file yields "image/PNG".
							i.setDataAndType(Uri.fromFile(doc), "image/" + ext);
						} else if (ext.equals("TXT") || ext.equals("LOG")) {
							i.setDataAndType(Uri.fromFile(doc), "text/plain");
						} else if (ext.equals("NONE")) {
							i.setDataAndType(Uri.fromFile(doc),
									"application/pdf");
						} else if (ext.equals("DWG")) {
							i.setDataAndType(Uri.fromFile(doc),
									"application/dwg");
						} else if (ext.equals("DWF")) {
							i.setDataAndType(Uri.fromFile(doc),
									"application/dwf");
						} else if (ext.equals("DXF")) {
							i.setDataAndType(Uri.fromFile(doc),
									"application/dxf");
						} else if (ext.equals("EML")) {
							i.setDataAndType(Uri.fromFile(doc),
									"application/eml");
						} else if (ext.equals("MAILNOTSENDYET")) {
							// For this extension the alert replaces opening the file, and the
							// early return skips starting a viewer.
							AlertDialog alert = new AlertDialog.Builder(
									DocumentBrowser.this).create();
							alert.setMessage("Email wurde noch nicht versandt.\nEs können nur bereits versendete Emails im Dokumentenbrowser betrachtet werde.");
							alert.setButton("Schließen",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											//Nothing to do
										}
									});
							alert.show();
							return;
						}

						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							// When no installed app handles the type, ActivityNotFoundException is
							// caught and shown as a toast.
							startActivity(i);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(DocumentBrowser.this,
									"Keine passende Anwendung zum Anzeigen gefunden.",
									Toast.LENGTH_LONG).show();
						}

					} else
						Toast.makeText(DocumentBrowser.this,
								"Fehler beim Übertragen der Datei!",
								Toast.LENGTH_LONG).show();

				}

			};
			task.execute("");

			// Every branch of this switch returns false, including the handled ones.
			return false;

		/** Eigenschaften anzeigen **/
		case MENU_PERSON_DETAILS:
			i = new Intent(this, HumanDetails.class);
			// The node id is passed as a string under the key "m_nID".
			i.putExtra("m_nID", this.tmpNode.m_sID);
			startActivity(i);
			return false;

		default:
			return false;
		}
	}

	// --------------------------------
	/**
	 * Override back button
	 */
	@Override
	public void onBackPressed() {

		// Leaving needs confirmation: "Ja" finishes the activity, "Nein" only closes the dialog.
		AlertDialog alert = new AlertDialog.Builder(DocumentBrowser.this)
				.create();
		alert.setTitle("Hinweis");
		alert.setMessage("Möchten Sie den Dokumentenbrowser wirklich verlassen ?");

		alert.setButton2("Ja", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				DocumentBrowser.this.finish();
			}
		});

		alert.setButton("Nein", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();

	}

}
