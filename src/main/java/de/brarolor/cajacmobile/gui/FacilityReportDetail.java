/*
 * Shows one facility report, loaded by its m_nID intent extra, in a tabbed screen with details,
 * tasks (work elements), material, times and pictures/documents, and lets the user edit it. Most
 * edits start another activity with one of the request codes below, and onActivityResult writes
 * the returned extras back into the report or its work elements, stores them and refreshes the
 * affected list. refreshGUI reloads the report from storage, rebuilds the detail tab and the
 * times, material and pictures lists, and then calls lockGUI, which hides the editing controls
 * when the report is not the active one or already has a shipping-note PDF. Scans come from the
 * camera barcode integrator, the NFC or external scan screens, or the Bluetooth handler, and all
 * of them end in scanAction. Fields such as report, the clicked positions and the handlager/what
 * pair are set by one callback and read by a later result.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.CajFileAdapter;
import de.brarolor.cajacmobile.adapter.DocBarcodesAdapter;
import de.brarolor.cajacmobile.adapter.FacilityReportDetailActionsAdapter;
import de.brarolor.cajacmobile.adapter.FacilityReportDetailAddressesAdapter;
import de.brarolor.cajacmobile.adapter.FacilityReportDetailMaterialAdapter;
import de.brarolor.cajacmobile.adapter.ResourceTimeAdapter;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.customize.criticalcare.ShippingNote_CC;
import de.brarolor.cajacmobile.customize.hmp.CaptureMobilePart;
import de.brarolor.cajacmobile.customize.hmp.NoStock;
import de.brarolor.cajacmobile.customize.hmp.ScanList;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.DataValue;
import de.brarolor.cajacmobile.kernel.FacilityReport;
import de.brarolor.cajacmobile.kernel.GPSCoord;
import de.brarolor.cajacmobile.kernel.Human;
import de.brarolor.cajacmobile.kernel.HumanToFacilityReport;
import de.brarolor.cajacmobile.kernel.HumanView;
import de.brarolor.cajacmobile.kernel.Part;
import de.brarolor.cajacmobile.kernel.PartToFacilityReport;
import de.brarolor.cajacmobile.kernel.Permissions;
import de.brarolor.cajacmobile.kernel.Person;
import de.brarolor.cajacmobile.kernel.RFIDTag;
import de.brarolor.cajacmobile.kernel.ResourceTime;
import de.brarolor.cajacmobile.kernel.Stock;
import de.brarolor.cajacmobile.kernel.StockAccountRecord;
import de.brarolor.cajacmobile.kernel.StockToPart;
import de.brarolor.cajacmobile.kernel.TaskAssignment;
import de.brarolor.cajacmobile.kernel.TechnicalEquipment;
import de.brarolor.cajacmobile.kernel.WorkElement;
import de.brarolor.cajacmobile.kernel.WorkElementView;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.scanner.BarcodeScannerIntegrator;
import de.brarolor.cajacmobile.scanner.BarcodeScannerResult;
import de.brarolor.cajacmobile.scanner.ExternalBarcodeScannerService;
import de.brarolor.cajacmobile.util.CajProgressDialog;
import de.brarolor.cajacmobile.util.DateAndTime;
import de.brarolor.cajacmobile.util.Log;
import de.brarolor.cajacmobile.util.X;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class FacilityReportDetail extends Activity implements AbsListView.OnScrollListener, View.OnKeyListener,
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnCreateContextMenuListener {
	/**
	 * Bundle key that guiHandler checks for. A message whose data contains it triggers refreshGUI;
	 * only the key's presence matters, and its value is never read.
	 */
	private static final String REFRESH_GUI = "REFRESH_GUI";
	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on these twenty
	 * values, so each one must stay distinct from the others.
	 */
	private static final int REQUEST_ADDACTIONFROMLIST = 1;
	private static final int REQUEST_ADDNEWACTION = 2;
	private static final int REQUEST_SIGNATURE = 3;
	private static final int WE_DETAILS = 4;
	private static final int CAMERA_PIC_REQUEST = 5;
	private static final int REQUEST_NFC_SCAN = 6;
	private static final int REQUEST_EXTERNAL_SCAN = 7;
	private static final int REQUEST_SENDBACK = 8;
	private static final int REQUEST_SHIPPINGNOTE = 9;
	private static final int REQUEST_CHANGETEXT = 10;
	private static final int REQUEST_TYPE = 11;
	private static final int REQUEST_SCANLIST = 12;
	private static final int REQUEST_STOCK = 13;
	private static final int REQUEST_TO_HANDLAGER = 14;
	private static final int REQUEST_FROM_HANDLAGER = 15;
	private static final int REQUEST_CHANGEEDITOR = 16;
	private static final int REQUEST_CAPTUREMOBILEPART = 17;
	private static final int REQUEST_CHANGEPROCESS = 18;
	private static final int REQUEST_ADDDOCUMENT = 19;
	private static final int REQUEST_RESOURCETIMETYPE = 20;
	/**
	 * Context menu item ids. onContextItemSelected switches on getItemId, so they only have to be
	 * distinct among themselves.
	 */
	private static final int MENU_TO_HANDLAGER = 0;
	private static final int MENU_MORE = 1;
	private static final int MENU_WE_DETAILS = 2;
	private static final int MENU_WE_COPY = 3;
	private static final int MENU_DOC_DELETE = 4;
	/**
	 * The report being shown. It starts as an empty FacilityReport and is filled by
	 * retrieveBy_m_nID. refreshGUI, checkForShippingnote and checkForSignature reload it from
	 * storage, so any field change must be stored before one of them runs, or it is lost.
	 */
	private FacilityReport report = null;
	/**
	 * Backing list of actionsAdapter, rebuilt by fillExecutedActionsListView. A "delete" result
	 * from the work element details screen indexes this list by row position.
	 */
	private ArrayList<WorkElementView> executedActionsList;
	private ResourceTimeAdapter timesAdapter;
	/**
	 * Equipment found by the last equipment scan in scanAction. The REQUEST_RESOURCETIMETYPE
	 * result starts its time, so it must be set before the type chooser returns.
	 */
	private TechnicalEquipment currentEquip;
	/**
	 * Work element behind the long-pressed action row. onCreateContextMenu sets it, and the
	 * details and copy menu items read it.
	 */
	private WorkElement clickedWorkElement;
	private FacilityReportDetailActionsAdapter actionsAdapter;
	private FacilityReportDetailAddressesAdapter addressesAdapter;
	private DocBarcodesAdapter docAdapter;
	private CajFileAdapter fileAdapter;
	private FacilityReportDetailMaterialAdapter materialAdapter;
	/**
	 * Material rows of the report. onCreateContextMenu indexes this list by the pressed row, so it
	 * must be the same list the adapter shows; fillMaterialListView keeps that true by replacing
	 * both together.
	 */
	private Vector<PartToFacilityReport> materialList;
	private LinearLayout Address;
	private LinearLayout Communication;
	private LinearLayout CommunicationPrivate;
	private LinearLayout CommunicationBusiness;
	private LinearLayout CommunicationEmail;
	private RelativeLayout Signature;
	private Button btnUnterschrift;
	private Button btnNumberBussiness;
	private Button btnNumberPrivate;
	private Button btnEmail;
	private Button btnArt;
	private Button btnComment;
	private Button btnMeldung;
	private Button btnBearbeiter;
	private Button btnKontakt;
	private Button btnProzess;
	private LinearLayout ll_addActionFromList;
	private Button btnAddActionFromList;
	private Button btnAddNewAction;
	private Button btnCamera;
	private Button btnDocBarcodes;
	private RadioGroup rgActionsShow;
	private RadioButton rbActionsAll;
	private RadioButton rbActionsOpen;
	private RadioButton rbActionsClosed;
	private ListView lv_actions;
	private ListView lv_documents;
	private ListView lv_material;
	private ListView lv_pictures;
	private ListView lv_addresses;
	/**
	 * Material row under the last context menu, read when booking it to the handlager.
	 */
	private PartToFacilityReport clickedMaterial;
	private android.widget.ImageView ivUnterschrift;
	private android.widget.ImageView ivTitle;
	private TabHost tabHost;
	private AlertDialog cajDialog;
	private AlertDialog deleteDialog;
	private TextView txtMeldung;
	private TextView txtVorgang;
	private TextView txtComment;
	private TextView txtKontaktPerson;
	private TextView txtKontaktAddress;
	private TextView txtArt;
	private LinearLayout llTitle;
	private TextView tvTitle;
	private TextView txtUnterschrift;
	private TextView txtBearbeiter;
	private TextView txtProzess;
	private TextView txtNumberBussiness;
	private TextView txtNumberPrivate;
	private TextView txtEmail;
	private TextView txtKommunikation;
	/**
	 * "open", "closed" or empty for all. fillExecutedActionsListView derives it from the radio
	 * buttons every time it runs.
	 */
	private String filter;
	/**
	 * Data value picked from a chooser list. addActionFromList and the REQUEST_STOCK result set
	 * it, and one customization derives a new task's type from its m_sIdent.
	 */
	private DataValue dv;
	/**
	 * Stock and part of a pending booking. They are set before the Buchung screen starts and read
	 * when REQUEST_TO_HANDLAGER or REQUEST_FROM_HANDLAGER returns, because that result carries
	 * only the quantity.
	 */
	private Stock handlager;
	private Part what;
	private ArrayList<CajDocument> imgList;
	private ArrayList<ResourceTime> resList;
	/**
	 * Random name of the picture being taken. The camera writes to HOME_IMAGES/<guid>.jpg, and the
	 * CAMERA_PIC_REQUEST result looks for exactly that file.
	 */
	private String pictureGUID;
	/**
	 * Row of the last item click or material/action context menu. deletePicture removes the
	 * imgList entry at this index.
	 */
	private int clickedPosition;
	/**
	 * Row of the last long press; the pictures list passes it to the image viewer.
	 */
	private int longClickedPosition;
	/**
	 * Set when a camera barcode scan is started to attach a document. That scan returns with the
	 * integrator's own request code rather than REQUEST_ADDDOCUMENT, so this flag is what routes
	 * it to the document branch; it is cleared after every document result.
	 */
	private boolean addDocument;
	private String selectedDocBarcode;
	/**
	 * First visible row of the actions list, saved when a detail screen opens and restored with
	 * setSelection after the list is rebuilt.
	 */
	private int lvActionsScrollbarPosition;
	private CajDocument shippingNote;
	/**
	 * Taken from the storageWorker extra. Under the HMP customization it hides action scanning and
	 * starts the add-from-list flow as soon as the screen opens.
	 */
	private boolean hmpStorageWorker = false;
	/**
	 * Passed to meldung_Aktivieren. Any message sent to it with REFRESH_GUI in its data redraws
	 * this screen on the thread that created the handler, which is the UI thread.
	 */
	public Handler guiHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.getData().containsKey(REFRESH_GUI))
				refreshGUI();
		}
	};

	/**
	 * Builds the screen in a fixed order: window features, then the report, then refreshGUI, then
	 * the tabs, then the customizations. The tab init methods rely on views and lists prepared
	 * earlier in this sequence.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this);
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView, and its layout can only be set
		// after it; otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.facilityreportdetail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.facilityreportdetail_title);
		// The stored orientation setting is parsed as an int orientation constant. A non-numeric
		// value throws NumberFormatException here, and the screen does not open.
		setRequestedOrientation(Integer.parseInt(GlobalSettings.instance.m_sSV_ScreenOrientation.m_sValue));
		// These lists are created before refreshGUI and the tab setup because the fill methods
		// clear and reuse them.
		executedActionsList = new ArrayList<WorkElementView>();
		imgList = new ArrayList<CajDocument>();
		resList = new ArrayList<ResourceTime>();
		report = new FacilityReport();
		materialList = new Vector<PartToFacilityReport>();
		// Without an m_nID extra, the report stays a new empty FacilityReport and the screen works
		// on that.
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("m_nID")) {
				final int m_nID = getIntent().getExtras().getInt("m_nID");
				report.retrieveBy_m_nID(m_nID);
				// falls die Meldung nicht mehr vorhanden ist, wird nur noch auf den OK Button gedrückt und
				// die Meldung geschlossen.
				if (report.dbexists())
					report.setReadFlag();
				else {
					// The dialog cannot be cancelled, and its only button finishes the activity.
					// onCreate still continues behind it and builds the tabs from the report that
					// was not found.
					final AlertDialog reportNotExisting = new AlertDialog.Builder(this).setCancelable(false).create();
					reportNotExisting.setMessage("Die gewählte Meldung ist auf dem Mobilgerät nicht mehr vorhanden!");
					reportNotExisting.setTitle("Meldung existiert nicht mehr!");
					reportNotExisting.setButton("Schließen", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					reportNotExisting.show();
				}
			}
			if (getIntent().getExtras().containsKey("storageWorker"))
				hmpStorageWorker = getIntent().getExtras().getBoolean("storageWorker");
		}
		// Cancels any notification posted under this report's id.
		removeNotification();
		// refreshGUI runs before lv_actions is looked up below. It fetches lv_actions itself when
		// the field is still null, so lockGUI has a list to work on.
		refreshGUI();
		lv_actions = (ListView) findViewById(R.id.lvAction);
		lv_actions.setOnScrollListener(this);
		lv_actions.setOnCreateContextMenuListener(this);
		// setup() is required before adding tabs to a TabHost found with findViewById.
		tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();
		/*
		 * Create some TabSpecs
		 */
		TabSpec spec1 = tabHost.newTabSpec("Details");
		spec1.setIndicator("Details", getResources().getDrawable(R.drawable.tab_details));
		spec1.setContent(R.id.tabDetail);
		// Each tab's views are initialised right after its spec is built and before any addTab
		// call.
		initDetailTab();
		TabSpec spec2 = tabHost.newTabSpec("Aufgaben");
		spec2.setIndicator("Aufgaben", getResources().getDrawable(R.drawable.tab_actions));
		spec2.setContent(R.id.tabAction);
		initActionTab();
		TabSpec spec3 = tabHost.newTabSpec("Material");
		spec3.setIndicator("Material", getResources().getDrawable(R.drawable.tab_material));
		spec3.setContent(R.id.tabMaterial);
		initMaterialTab();
		TabSpec spec4 = tabHost.newTabSpec("Zeiten");
		spec4.setIndicator("Zeiten", getResources().getDrawable(R.drawable.tab_times));
		spec4.setContent(R.id.tabTimes);
		initTimesTab();
		TabSpec spec5 = tabHost.newTabSpec("Pictures/Documents");
		spec5.setIndicator("Fotos", getResources().getDrawable(R.drawable.tab_pictures));
		spec5.setContent(R.id.tabPicturesDocuments);
		initPicturesDokumentTab();
		// Details and Aufgaben always appear. Material, times and pictures are built above but
		// only added without the HMP customization, so under HMP their init code still runs.
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		if (!Customizer.isCustomized_HMP()) {
			tabHost.addTab(spec3);
			tabHost.addTab(spec4);
			tabHost.addTab(spec5);
		}
		// May add an Adressen tab and, for HMP storage workers, jump straight into adding actions.
		customize();
	}

	public void onResume() {
		super.onResume();
		// Every return from another screen reloads the report and redraws the lock state, the
		// signature and the lists, so changes made elsewhere show up here.
		checkForShippingnote();
		checkForSignature();
		refreshGUI();
		// Bluetooth scanner messages are delivered to btHandler while this screen is in front,
		// also after a screen started from here took them over.
		ExternalBarcodeScannerService.instance.setHandler(btHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// A document scan is either the external scan screen's REQUEST_ADDDOCUMENT result or a
		// camera scan started while addDocument was set. The camera scan comes back with whatever
		// request code BarcodeScannerIntegrator used.
		final boolean docScan = requestCode == REQUEST_ADDDOCUMENT || addDocument;
		if (docScan) {
			// The result format to parse depends on the scanner type setting at the moment of
			// return, not at the moment the scan started.
			if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")) {
				final BarcodeScannerResult result = BarcodeScannerIntegrator.parseActivityResult(requestCode,
						resultCode, i);
				if (result != null) {
					final String scannedUID = result.getContents();
					// The return value of addDocBarcode is shown as the toast text, and the list
					// is then rebuilt from the report's barcode string.
					Toast.makeText(this, report.addDocBarcode(scannedUID), Toast.LENGTH_LONG).show();
					fillDocumentsListView();
				}
			} else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")) {
				// The external scan screen returns the code in the m_sRFID extra.
				if (resultCode == RESULT_OK) {
					final String scannedUID = i.getExtras().getString("m_sRFID");
					Toast.makeText(this, report.addDocBarcode(scannedUID), Toast.LENGTH_LONG).show();
					fillDocumentsListView();
				}
			}
			// Cleared after every document result, including a cancelled one, so the next camera
			// scan goes to scanAction instead.
			addDocument = false;
		}
		// The checks for process, capture, editor, stock, scan list and resource type are separate
		// ifs rather than one chain. Only the chain starting at REQUEST_SENDBACK is exclusive, and
		// its final else parses a camera-barcode result for every request code not named in it,
		// except for a document scan.
		if (requestCode == REQUEST_CHANGEPROCESS) {
			if (resultCode == RESULT_OK) {
				final String name = i.getExtras().getString("name");
				final String ident = i.getExtras().getString("ident");
				// The process chooser returns both the ident and the name, and both replace the
				// report's current process fields.
				report.m_sProcessIdent = ident;
				report.m_sProcessName = name;
				report.store();
				Toast.makeText(this, "Prozesszuordnung übernommen.", Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, "Keine Änderungen an der Prozesszuordnung vorgenommen.", Toast.LENGTH_LONG)
						.show();
		}
		if (requestCode == REQUEST_CAPTUREMOBILEPART) {
			if (resultCode == RESULT_OK) {
				// A captured mobile part becomes a finished NEUERFASSUNG work element. The serial
				// number goes into the comment, the scanned UID into m_sRFIDTagName and the owner
				// into m_sData1.
				final WorkElement we = new WorkElement();
				we.m_nParentID = report.m_nID;
				we.m_sStatus = "Ok";
				we.m_sComment = i.getExtras().getString("serialnumber");
				we.m_sWorkElementName = i.getExtras().getString("name");
				we.m_sRFIDTagName = i.getExtras().getString("scannedUID");
				we.m_sData1 = i.getExtras().getString("owner");
				we.m_sType = "NEUERFASSUNG";
				we.store();
				fillExecutedActionsListView();
				setModified();
				Toast.makeText(this, "1 Aufgabe(n) erfolgreich hinzugefügt", Toast.LENGTH_LONG).show();
			}
		}
		if (requestCode == REQUEST_CHANGEEDITOR) {
			if (resultCode == RESULT_OK) {
				// All current editor assignments are removed first, and then one TaskAssignment is
				// stored per extra. The keys are ignored and each value is taken as a person id,
				// so a result with no extras leaves the report with no editor.
				report.removeAllAssignments();
				final Set<String> keys = i.getExtras().keySet();
				for (final String key : keys) {
					final TaskAssignment ta = new TaskAssignment();
					ta.m_nDocumentID = report.m_sGUID;
					ta.m_nPersonID = i.getExtras().getString(key);
					ta.store();
				}
				refreshGUI();
				Toast.makeText(this, "Änderungen erfolgreich gespeichert", Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, "Änderungen verworfen", Toast.LENGTH_LONG).show();
		}
		// When the stock chooser returns both a data value and a stock, the scan list is opened
		// for them. Its own result is handled later by the REQUEST_SCANLIST branch.
		if (requestCode == REQUEST_STOCK && resultCode == RESULT_OK && i.hasExtra("dataValue_m_nID")
				&& i.hasExtra("stock_m_nID")) {
			dv = new DataValue();
			dv.retrieveBy_m_nID(i.getExtras().getInt("dataValue_m_nID"));
			final Stock stock = new Stock();
			stock.retrieveBy_m_nID(i.getExtras().getInt("stock_m_nID"));
			final Intent intent = new Intent(this, ScanList.class);
			intent.putExtra("dataValue_m_nID", dv.m_nID);
			intent.putExtra("stock_m_nID", stock.m_nID);
			startActivityForResult(intent, REQUEST_SCANLIST);
		}
		if (requestCode == REQUEST_SCANLIST && resultCode == RESULT_OK) {
			// Kept in cajDialog so that onPostExecute can dismiss it.
			cajDialog = new CajProgressDialog(this, "Lädt", "Bitte warten ...").create();
			cajDialog.show();
			// A separate FacilityReport is loaded for the background thread. The task stores
			// through this copy, and the field report is only reloaded in onPostExecute.
			final FacilityReport scanReport = new FacilityReport();
			scanReport.retrieveBy_m_nID(report.m_nID);
			AsyncTask<Intent, Void, Integer> task = new AsyncTask<Intent, Void, Integer>() {
				protected Integer doInBackground(Intent... params) {
					Intent i = params[0];
					int add = 0;
					String actionName = "";
					if (i.hasExtra("action"))
						actionName = i.getExtras().getString("action");
					// Each key starting with "tag" holds an RFIDTag id, and each key starting with
					// "string" holds a manually entered name; every other key is skipped. Example:
					// extras {action, tag1, string2} create two work elements, both named by the
					// action text.
					for (final String key : i.getExtras().keySet()) {
						String sParentName = "";
						String sName = "";
						if (key.startsWith("tag")) {
							// Aufgabe wurde gescannt
							final RFIDTag tag = new RFIDTag();
							tag.retrieveBy_m_nID(i.getExtras().getInt(key));
							if (tag.isValidId()) {
								sParentName = tag.m_sParentName;
								sName = tag.m_sName;
							}
						} else if (key.startsWith("string")) {
							// Aufgabe wurde manuell hinzugefügt
							sParentName = i.getExtras().getString(key);
							// For a manual entry the same string is used as parent name and name,
							// so "Pump" gives the comment "Pump - Pump".
							sName = i.getExtras().getString(key);
						} else
							continue;
						final WorkElement we = new WorkElement();
						we.m_nParentID = scanReport.m_nID;
						we.m_sStatus = "Ok";
						we.m_sWorkElementName = actionName;
						we.m_sType = "TÄTIGKEIT";
						we.m_sComment = sParentName + " - " + sName;
						we.m_sRFIDTagName = sName;
						// Done and scan times are both set to now, and the status is Ok, so
						// scanned tasks count as finished at once.
						we.m_sDateDone = DateAndTime.instance.dateAndTime();
						we.m_sDateScan = DateAndTime.instance.dateAndTime();
						we.m_bEditable = "1";
						we.m_bModified = "1";
						we.store();
						// The report is marked modified and stored after every element, not once
						// at the end.
						scanReport.m_bModified = "1";
						scanReport.store();
						add++;
						// Under the HMP customization with a stock extra, the stock id is written
						// into the report's m_sCustomData. This is rewritten for every element
						// with the same value.
						if (Customizer.isCustomized_HMP() && i.hasExtra("stock")) {
							final Stock stock = new Stock();
							stock.retrieveBy_m_nID(i.getExtras().getInt("stock"));
							if (stock.isValidId()) {
								scanReport.m_sCustomData = String.valueOf(stock.m_nID);
								scanReport.store();
							}
						}
					}
					return add;
				}

				@Override
				protected void onPostExecute(final Integer add) {
					// Reloaded because the background task stored its changes through its own copy
					// of the report.
					report.retrieveBy_m_nID(report.m_nID);
					fillExecutedActionsListView();
					cajDialog.dismiss();
					// One message for a single task and another for more than one; when nothing
					// was added, no toast appears.
					if (add > 1)
						Toast.makeText(FacilityReportDetail.this, add + " Aufgabe(n) erfolgreich hinzugefügt",
								Toast.LENGTH_LONG).show();
					else if (add == 1)
						Toast.makeText(FacilityReportDetail.this, add + " Aufgabe erfolgreich hinzugefügt", Toast.LENGTH_LONG)
								.show();
				}
			};
			task.execute(i);
		}
		if (requestCode == REQUEST_RESOURCETIMETYPE && resultCode == RESULT_OK) {
			String value = "";
			// The value is either the chosen data value's text or, with useName, the equipment's
			// name. An empty or blank value starts no time.
			if (i.hasExtra("m_nID")) {
				final DataValue dv = new DataValue();
				dv.retrieveBy_m_nID(i.getExtras().getInt("m_nID"));
				value = dv.m_sValue;
			} else if (i.hasExtra("useName"))
				value = currentEquip.m_sName.toString();
			if (value != null && value.trim().toString().length() > 0) {
				ResourceTime.startTime(currentEquip, null, value);
				Toast.makeText(this, "Zeit für Gerät " + currentEquip.m_sIdent + " gestartet!", Toast.LENGTH_LONG)
						.show();
				Log.instance.addUserLogEntry("Zeit für Gerät " + currentEquip.m_sIdent + " gestartet!", false);
			}
		}
		if (requestCode == REQUEST_SENDBACK) {
			// A successful send-back closes this screen.
			if (resultCode == RESULT_OK)
				finish();
		} else if (requestCode == REQUEST_CHANGETEXT) {
			if (resultCode == RESULT_OK) {
				// Only the fields present in the result are changed. ChangeReportComment is opened
				// with one of the two, but both are checked.
				if (i.hasExtra("m_sComment")) {
					report.m_sComment = i.getExtras().getString("m_sComment");
					txtComment.setText(report.m_sComment);
				}
				if (i.hasExtra("m_sName")) {
					report.m_sName = i.getExtras().getString("m_sName");
					txtMeldung.setText(report.m_sName);
				}
				report.store();
				Toast.makeText(this, "Änderungen erfolgreich gespeichert", Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, "Änderungen verworfen", Toast.LENGTH_LONG).show();
		} else if (requestCode == REQUEST_TYPE) {
			if (resultCode == RESULT_OK) {
				// The chosen type name is shown and stored as the report's m_sActType; a result
				// without newAction changes nothing.
				if (i.hasExtra("newAction")) {
					final String name = i.getExtras().getString("newAction");
					txtArt.setText(name);
					report.m_sActType = name;
					report.store();
					Toast.makeText(this, "Änderungen erfolgreich gespeichert", Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == CAMERA_PIC_REQUEST) {
			// The camera may write the file even when cancelled, so the file's existence decides
			// what happens, not the result code alone.
			final File file = new File(GlobalSettings.HOME_IMAGES + File.separator + pictureGUID + ".jpg");
			if (file.exists()) {
				// The default limit is 5 MB, replaced by the setting when it parses; 0 or less
				// turns the check off. Example: the setting "2" rejects files larger than 2 * 1024
				// * 1024 = 2097152 bytes.
				int maxSizeInMB = 5;
				if (GlobalSettings.instance.m_sSV_MaxPictureSize != null
						&& GlobalSettings.instance.m_sSV_MaxPictureSize.m_sValue != null
						&& GlobalSettings.instance.m_sSV_MaxPictureSize.m_sValue.length() > 0)
					try {
						maxSizeInMB = Integer.parseInt(GlobalSettings.instance.m_sSV_MaxPictureSize.m_sValue);
					} catch (Exception e) {
						// A setting that does not parse is logged, and the default stays.
						Log.instance.addLogEntry(e);
					}
				// An oversized picture is deleted and reported, and no document is recorded for
				// it.
				if (maxSizeInMB > 0 && file.length() > maxSizeInMB * 1024 * 1024) {
					file.delete();
					final AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle("Größenlimit überschritten");
					alert.setMessage("Das aufgenommene Bild überschreitet die maximal zulässige Größe (" + maxSizeInMB
							+ "MB).\n" + "Bitte passen Sie die Kameraeinstellungen entsprechend an.");
					alert.setButton("Schließen", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
						}
					});
					alert.show();
				} else if (resultCode == RESULT_OK) {
					// The picture is recorded as a CajDocument under the report, and its file name
					// is added to the comma-separated m_sPictureFiles list.
					final CajDocument cf = new CajDocument();
					cf.m_nParentID = report.m_nID;
					cf.m_sParentGUID = report.m_sGUID;
					cf.m_sExtension = "jpg";
					cf.m_sFileName = pictureGUID;
					cf.m_sPath = GlobalSettings.HOME_IMAGES + File.separator + cf.m_sFileName + "." + cf.m_sExtension;
					cf.store();
					// Example: an empty list becomes "a", and adding "b" then gives "a,b".
					if (report.m_sPictureFiles.equals(""))
						report.m_sPictureFiles = cf.m_sFileName;
					else
						report.m_sPictureFiles += "," + cf.m_sFileName;
					if (GlobalSettings.instance.m_cAktiveMeldung != null
							&& report.m_nID == GlobalSettings.instance.m_cAktiveMeldung.m_nID)
						report.setAktiveMeldung(false);
					report.store();
				} else if (file.exists())
					file.delete();
			}
			// Rebuilt whatever the outcome, so a rejected or cancelled picture simply does not
			// appear.
			fillPicturesListView();
		} else if (requestCode == REQUEST_ADDACTIONFROMLIST) {
			if (resultCode == RESULT_OK)
				addActionFromList(i);
		} else if (requestCode == REQUEST_ADDNEWACTION) {
			if (resultCode == RESULT_OK)
				addActionManual(i);
		} else if (requestCode == REQUEST_SIGNATURE) {
			if (resultCode == RESULT_OK) {
				if (i.hasExtra("m_sSignatory") && i.hasExtra("m_sSignatureFileName")) {
					// Only a result that carries both the signatory and the file name is stored;
					// the success toast appears for any OK result.
					report.m_sSignatory = i.getExtras().getString("m_sSignatory");
					report.m_sSignatureFileName = i.getExtras().getString("m_sSignatureFileName");
					report.m_sSignatureTimeStamp = DateAndTime.instance.dateAndTime();
					report.store();
					txtUnterschrift.setText("Unterschrieben von " + report.m_sSignatory + " am "
							+ report.m_sSignatureTimeStamp);
					txtUnterschrift.setVisibility(View.VISIBLE);
					btnUnterschrift.setVisibility(View.GONE);
					// The signature image is only shown when its file exists.
					if (new File(report.m_sSignatureFileName).exists()) {
						ivUnterschrift.setImageBitmap(X.generateBitmapUnterschift(report.m_sSignatureFileName));
						ivUnterschrift.setVisibility(View.VISIBLE);
					}
				}
				Toast.makeText(this, "Unterschrift erfolgreich gespeichert", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == WE_DETAILS) {
			if (resultCode == RESULT_OK) {
				if (i != null && i.hasExtra("delete")) {
					// "delete" holds the list position of the removed element. The element is
					// deleted from storage, and its row is removed from the adapter at the same
					// index.
					final WorkElementView we = executedActionsList.get(i.getExtras().getInt("delete"));
					executedActionsList.get(i.getExtras().getInt("delete")).delete();
					actionsAdapter.removeItem(i.getExtras().getInt("delete"));
					showInfo("Aufgabe " + we.m_sWorkElementName + " gelöscht.");
					setModified();
				} else if (i != null && i.hasExtra("id")) {
					// "id" and "position" identify the edited element. Its row is replaced, or
					// removed when it no longer matches the open or closed filter. "Offen" and the
					// empty status count as open, and every other status counts as closed.
					final WorkElement elm = new WorkElement();
					elm.retrieveBy_m_nID(i.getExtras().getInt("id"));
					WorkElementView wev = new WorkElementView(elm);
					if (rbActionsAll.isChecked())
						actionsAdapter.setItem(i.getExtras().getInt("position"), wev,
								lv_actions.getChildAt(i.getExtras().getInt("position")));
					else if (rbActionsOpen.isChecked())
						if (elm.m_sStatus.equals("Offen") || elm.m_sStatus.equals(""))
							actionsAdapter.setItem(i.getExtras().getInt("position"), wev,
									lv_actions.getChildAt(i.getExtras().getInt("position")));
						else
							actionsAdapter.removeItem(i.getExtras().getInt("position"));
					else if (rbActionsClosed.isChecked())
						if (!elm.m_sStatus.equals("Offen") && !elm.m_sStatus.equals(""))
							actionsAdapter.setItem(i.getExtras().getInt("position"), wev,
									lv_actions.getChildAt(i.getExtras().getInt("position")));
						else
							actionsAdapter.removeItem(i.getExtras().getInt("position"));
					// After setTopLevelStatus, the row whose id equals the top-level element's id,
					// if it is in the adapter, is replaced with a fresh view built from that
					// element.
					elm.setTopLevelStatus();
					final WorkElement topLevel = elm.getTopLevel();
					for (int j = 0; j < actionsAdapter.getCount(); j++)
						if (String.valueOf(topLevel.m_nID).equals(actionsAdapter.getItemM_nID(j)))
							actionsAdapter.setItem(j, new WorkElementView(topLevel), lv_actions.getChildAt(j));
				}
				// Re-setting the adapter makes every visible row redraw. The list is then sorted,
				// and the scroll position saved in initWorkElementDetail is restored.
				lv_actions.setAdapter(null);
				lv_actions.setAdapter(actionsAdapter);
				actionsAdapter.notifyDataSetChanged();
				actionsAdapter.sortList();
				lv_actions.setSelection(lvActionsScrollbarPosition);
			}
		} else if (requestCode == REQUEST_TO_HANDLAGER) {
			if (resultCode == RESULT_OK) {
				// The booking screen returns an int quantity, which is converted to float for the
				// stock record.
				final float quant = new Float(i.getExtras().getInt("quant"));
				// handlager and what were set when the booking started. The returned message is
				// shown unchanged.
				final String retMsg = new StockAccountRecord().execReportToStock(report, handlager, what, quant);
				Toast.makeText(this, retMsg, Toast.LENGTH_LONG).show();
				fillMaterialListView();
			}
		} else if (requestCode == REQUEST_FROM_HANDLAGER) {
			if (resultCode == RESULT_OK) {
				final float quant = new Float(i.getExtras().getInt("quant"));
				final String retMsg = new StockAccountRecord().execStockToReport(handlager, report, what, quant);
				Toast.makeText(this, retMsg, Toast.LENGTH_LONG).show();
				fillMaterialListView();
			}
		} else if (requestCode == REQUEST_NFC_SCAN) {
			// Both scan screens return the code under m_sRFID, and scanAction handles it; a result
			// without that key is ignored.
			if (resultCode == RESULT_OK)
				if (i.getExtras().containsKey("m_sRFID"))
					scanAction(i.getExtras().getString("m_sRFID"));
		} else if (requestCode == REQUEST_EXTERNAL_SCAN) {
			if (resultCode == RESULT_OK)
				if (i.getExtras().containsKey("m_sRFID"))
					scanAction(i.getExtras().getString("m_sRFID"));
		} else if (requestCode == REQUEST_SHIPPINGNOTE) {
			if (resultCode == RESULT_OK) {
				// The shipping note screen may have stored a PDF and a signature, so lock and
				// signature state are redrawn first.
				checkForShippingnote();
				checkForSignature();
				// If a document GUID comes back, the PDF is opened in a viewer. Any failure, such
				// as no app for PDF being installed, shows showNoAppDialog.
				if (i.getExtras().containsKey("m_sShippingNoteFileName"))
					try {
						final CajDocument cd = new CajDocument();
						cd.retrieveBy_m_sGUID(i.getExtras().getString("m_sShippingNoteFileName"));
						final Intent j = new Intent(Intent.ACTION_VIEW);
						j.setDataAndType(Uri.fromFile(new File(cd.m_sPath)), "application/pdf");
						j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(j);
					} catch (Exception e) {
						showNoAppDialog();
					}
			}
		} else if (resultCode == RESULT_OK && !docScan) {
			// Any other successful result is parsed as a camera barcode for scanAction. Document
			// scans were already handled above and are excluded.
			final BarcodeScannerResult result = BarcodeScannerIntegrator.parseActivityResult(requestCode, resultCode,
					i);
			if (result != null) {
				final String scannedUID = result.getContents();
				scanAction(scannedUID);
			}
		}
	}

	/**
	 * Binds the detail tab's views to the report's fields and hides sections whose data is empty.
	 * refreshGUI calls it before lockGUI, which then sets or clears the edit click listeners
	 * again.
	 */
	private void initDetailTab() {
		LinearLayout layout;
		// The ident row and its label are hidden when the report has no ident.
		if (report.m_sIdent.length() > 0) {
			txtVorgang = (TextView) findViewById(R.id.txtVorgang);
			txtVorgang.setText(report.m_sIdent);
		} else {
			final TextView tvVorgang = (TextView) findViewById(R.id.lblVorgang);
			final LinearLayout llVorgang = (LinearLayout) findViewById(R.id.llVorgang);
			tvVorgang.setVisibility(View.GONE);
			llVorgang.setVisibility(View.GONE);
		}
		final LinearLayout llArt = (LinearLayout) findViewById(R.id.llArt);
		layout = (LinearLayout) findViewById(R.id.llArtHeader);
		llArt.setOnClickListener(this);
		txtArt = (TextView) findViewById(R.id.txtArt);
		if (report.m_sActType.length() > 0)
			txtArt.setText(report.m_sActType);
		btnArt = (Button) findViewById(R.id.btnArt);
		final LinearLayout llComment = (LinearLayout) findViewById(R.id.llComment);
		layout = (LinearLayout) findViewById(R.id.llCommentHeader);
		llComment.setOnClickListener(this);
		txtComment = (TextView) findViewById(R.id.txtComment);
		btnComment = (Button) findViewById(R.id.btnComment);
		if (report.m_sComment.length() > 0)
			txtComment.setText(report.m_sComment);
		btnComment = (Button) findViewById(R.id.btnComment);
		final LinearLayout llMeldung = (LinearLayout) findViewById(R.id.llMeldung);
		layout = (LinearLayout) findViewById(R.id.ll_newaction_typHeader);
		llMeldung.setOnClickListener(this);
		txtMeldung = (TextView) findViewById(R.id.txtMeldung);
		if (report.m_sName.length() > 0)
			txtMeldung.setText(report.m_sName);
		btnMeldung = (Button) findViewById(R.id.btn_newaction_typ);
		btnMeldung.setOnClickListener(this);
		final LinearLayout llBearbeiter = (LinearLayout) findViewById(R.id.llBearbeiter);
		layout = (LinearLayout) findViewById(R.id.llBearbeiterHeader);
		llBearbeiter.setOnClickListener(this);
		txtBearbeiter = (TextView) findViewById(R.id.txtBearbeiter);
		// Editor names are built from the report's task assignments. Ids that do not parse are
		// logged and skipped. A separator follows every name except the one at the last index of
		// assigns, so two people give "Anna Berg, Carl Dorn".
		String names = "";
		final TaskAssignment assign = new TaskAssignment();
		final Vector<TaskAssignment> assigns = assign.retrieveBy_m_nDocumentID(String.valueOf(report.m_nID),
				report.m_sGUID);
		for (int i = 0; i < assigns.size(); i++) {
			final TaskAssignment ta = assigns.elementAt(i);
			int personID = -1;
			try {
				personID = Integer.parseInt(ta.m_nPersonID);
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
			}
			if (personID >= 0) {
				final Person pers = new Person();
				pers.retrieveBy_m_nID(Integer.parseInt(ta.m_nPersonID));
				if (pers.isValidId())
					if (i == assigns.size() - 1)
						names += pers.m_sFirstName + " " + pers.m_sLastName;
					else
						names += pers.m_sFirstName + " " + pers.m_sLastName + ", ";
			}
		}
		if (names.length() > 0)
			txtBearbeiter.setText(names);
		btnBearbeiter = (Button) findViewById(R.id.btnBearbeiter);
		btnBearbeiter.setOnClickListener(this);
		final LinearLayout llProzess = (LinearLayout) findViewById(R.id.llProzess);
		final LinearLayout llProzessHeader = (LinearLayout) findViewById(R.id.llProzessHeader);
		llProzess.setOnClickListener(this);
		txtProzess = (TextView) findViewById(R.id.txtProzess);
		String tmp = "";
		// The process text is "ident - name", or whichever part exists. With neither part, both
		// process rows are hidden.
		if (report.m_sProcessIdent != null && report.m_sProcessIdent.length() > 0)
			tmp += report.m_sProcessIdent;
		if (report.m_sProcessName != null && report.m_sProcessName.length() > 0)
			if (tmp.length() > 0)
				tmp += " - " + report.m_sProcessName;
			else
				tmp += report.m_sProcessName;
		btnProzess = (Button) findViewById(R.id.btnProzess);
		if (tmp.length() > 0)
			txtProzess.setText(tmp);
		else {
			llProzess.setVisibility(View.GONE);
			llProzessHeader.setVisibility(View.GONE);
		}
		// The process row is made read-only here; lockGUI may enable it again when the report is
		// unlocked.
		llProzess.setOnClickListener(null);
		btnProzess.setVisibility(View.GONE);
		Signature = (RelativeLayout) findViewById(R.id.Signature);
		btnUnterschrift = (Button) findViewById(R.id.btnUnterschrift);
		btnUnterschrift.setOnClickListener(this);
		txtUnterschrift = (TextView) findViewById(R.id.txtUnterschrift);
		ivUnterschrift = (android.widget.ImageView) findViewById(R.id.ivUnterschrift);
		// Needs txtUnterschrift, btnUnterschrift and ivUnterschrift, which are looked up just
		// above.
		checkForSignature();
		LinearLayout llKontaktHeader = null;
		llKontaktHeader = (LinearLayout) findViewById(R.id.llAddressHeader);
		final LinearLayout llKontakt = (LinearLayout) findViewById(R.id.Address);
		Address = (LinearLayout) findViewById(R.id.Address);
		// The contact block comes from the contact person and target address, and only then is the
		// route button shown. Otherwise m_sCustomData2 is parsed, and if that is empty too, the
		// block is hidden.
		if (report.m_sTargetAddress.length() > 0 || report.m_sContactPerson.length() > 0) {
			Address.setVisibility(View.VISIBLE);
			llKontaktHeader.setVisibility(View.VISIBLE);
			btnKontakt = (Button) findViewById(R.id.btnKontakt);
			btnKontakt.setVisibility(View.VISIBLE);
			btnKontakt.setOnClickListener(this);
			txtKontaktPerson = (TextView) findViewById(R.id.txtKontaktPerson);
			if (report.m_sContactPerson.length() > 0) {
				txtKontaktPerson.setText(report.m_sContactPerson);
				txtKontaktPerson.setVisibility(View.VISIBLE);
			} else
				txtKontaktPerson.setVisibility(View.GONE);
			txtKontaktAddress = (TextView) findViewById(R.id.txtKontaktAddress);
			if (report.m_sTargetAddress.length() > 0) {
				txtKontaktAddress.setText(report.m_sTargetAddress);
				txtKontaktAddress.setVisibility(View.VISIBLE);
			} else
				txtKontaktAddress.setVisibility(View.GONE);
		} else if (report.m_sCustomData2 != null && report.m_sCustomData2.length() > 0
				&& !report.m_sCustomData2.equals("")) {
			String name = "";
			String address = "";
			// XML data gives the name from fields name1 to name3 on separate lines and the address
			// from strasse, then plz and ort, with XML escapes reversed.
			if (report.m_sCustomData2.contains("?xml")) {
				name = X.escapeSpecialXMLCharsReverse(X.getXMLField(report.m_sCustomData2, "name1") + "\n"
						+ X.getXMLField(report.m_sCustomData2, "name2") + "\n" + X.getXMLField(report.m_sCustomData2, "name3"));
				address = X.escapeSpecialXMLCharsReverse(X.getXMLField(report.m_sCustomData2, "strasse") + "\n"
						+ X.getXMLField(report.m_sCustomData2, "plz") + " " + X.getXMLField(report.m_sCustomData2, "ort"));
			} else if (report.m_sCustomData2.contains("\n")) {
				// Plain text is split on line breaks: the first two lines form the name and the
				// rest form the address. Example: "A\nB\nC\nD" gives the name "A\nB" and the
				// address "C\nD".
				final String[] parts = report.m_sCustomData2.split("\n");
				for (int counter = 0; counter < parts.length; counter++) {
					final String part = parts[counter];
					if (counter <= 1)
						name += part + "\n";
					else
						address += part + "\n";
				}
				if (name.endsWith("\n"))
					name = name.substring(0, name.lastIndexOf("\n"));
				if (address.endsWith("\n"))
					address = address.substring(0, address.lastIndexOf("\n"));
			} else
				address = report.m_sCustomData2.toString();
			txtKontaktPerson = (TextView) findViewById(R.id.txtKontaktPerson);
			if (name.length() > 0) {
				txtKontaktPerson.setText(name);
				txtKontaktPerson.setVisibility(View.VISIBLE);
			} else
				txtKontaktPerson.setVisibility(View.GONE);
			txtKontaktAddress = (TextView) findViewById(R.id.txtKontaktAddress);
			if (address.length() > 0) {
				txtKontaktAddress.setText(address);
				txtKontaktAddress.setVisibility(View.VISIBLE);
			} else
				txtKontaktAddress.setVisibility(View.GONE);
		} else {
			llKontakt.setVisibility(View.GONE);
			llKontaktHeader.setVisibility(View.GONE);
		}
		CommunicationPrivate = (LinearLayout) findViewById(R.id.CommunicationPrivate);
		// A phone row can be tapped to call only on devices with telephony. Without it, the call
		// button is made invisible and no click listener is set.
		if (report.m_sTelPriv.length() > 0) {
			CommunicationPrivate.setVisibility(View.VISIBLE);
			txtNumberPrivate = (TextView) findViewById(R.id.txtNumberPrivate);
			txtNumberPrivate.setText(report.m_sTelPriv);
			if (!checkForPhone()) {
				btnNumberPrivate = (Button) findViewById(R.id.btnNumberPrivate);
				btnNumberPrivate.setVisibility(View.INVISIBLE);
			} else
				CommunicationPrivate.setOnClickListener(this);
		} else
			CommunicationPrivate.setVisibility(View.GONE);
		CommunicationBusiness = (LinearLayout) findViewById(R.id.CommunicationBussiness);
		if (report.m_sTelGesch.length() > 0) {
			CommunicationBusiness.setVisibility(View.VISIBLE);
			txtNumberBussiness = (TextView) findViewById(R.id.txtNumberBussiness);
			txtNumberBussiness.setText(report.m_sTelGesch);
			if (!checkForPhone()) {
				btnNumberBussiness = (Button) findViewById(R.id.btnNumberBussiess);
				btnNumberBussiness.setVisibility(View.INVISIBLE);
			} else
				CommunicationBusiness.setOnClickListener(this);
		} else
			CommunicationBusiness.setVisibility(View.GONE);
		CommunicationEmail = (LinearLayout) findViewById(R.id.CommunicationEmail);
		// The email listener is set even when the row ends up hidden.
		CommunicationEmail.setOnClickListener(this);
		if (report.m_sEmail.length() > 0) {
			CommunicationEmail.setVisibility(View.VISIBLE);
			txtEmail = (TextView) findViewById(R.id.txtEmail);
			txtEmail.setText(report.m_sEmail);
		} else
			CommunicationEmail.setVisibility(View.GONE);
		// If all three communication rows are hidden, the section and its label are hidden as
		// well.
		if (CommunicationPrivate.getVisibility() == View.GONE && CommunicationBusiness.getVisibility() == View.GONE
				&& CommunicationEmail.getVisibility() == View.GONE) {
			Communication = (LinearLayout) findViewById(R.id.Communication);
			Communication.setVisibility(View.GONE);
			txtKommunikation = (TextView) findViewById(R.id.lblKommunikation);
			txtKommunikation.setVisibility(View.GONE);
		}
		final Button btnScan = (Button) findViewById(R.id.btn_lager_scan);
		btnScan.setOnClickListener(this);
		final Button btnActionScan = (Button) findViewById(R.id.btnActionScan);
		btnActionScan.setOnClickListener(this);
		// This comparison ignores case, while startScan compares the scanner type exactly.
		if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.toUpperCase().equals("EXTERNAL_BARCODE")) {
			btnScan.setVisibility(View.GONE);
			btnActionScan.setVisibility(View.GONE);
		}
		// Anweisungen deaktiviert
		final TextView tvAnweisungenHeader = (TextView) findViewById(R.id.lblAnweisungen);
		tvAnweisungenHeader.setVisibility(View.GONE);
		final TextView tvAnweisungen = (TextView) findViewById(R.id.txtAnweisungen);
		tvAnweisungen.setVisibility(View.GONE);
		final LinearLayout llAnweisungen = (LinearLayout) findViewById(R.id.llAnweisungen);
		llAnweisungen.setVisibility(View.GONE);
	}

	/**
	 * Lists every human linked to the report once. The first link creates a HumanView that keeps
	 * that link's id, which onItemClick uses. Later links to the same human only add their
	 * function if it is not already contained, so "A", "B", "A" give "A, B".
	 */
	private void initAddressesTab() {
		lv_addresses = (ListView) findViewById(R.id.lv_facilityreportdetail_addresses);
		// The old adapter is detached before a new one is built from fresh data.
		if (lv_addresses.getAdapter() != null)
			lv_addresses.setAdapter(null);
		final Vector<Integer> humanIDs = new Vector<Integer>();
		final Vector<HumanView> humanList = new Vector<HumanView>();
		HumanToFacilityReport htf = new HumanToFacilityReport();
		Vector<HumanToFacilityReport> tmpList = htf.retrieveBy_m_nParentID(report.m_nID);
		for (final HumanToFacilityReport h : tmpList) {
			final Human hum = new Human();
			hum.retrieveBy_m_nID(h.m_cReference);
			if (hum.isValidId())
				if (!humanIDs.contains(hum.m_nID)) {
					humanIDs.add(hum.m_nID);
					final HumanView hv = new HumanView(h.m_nID);
					hv.m_sFunction = h.m_sFunction;
					hv.m_bReceiver = h.m_bReceiver;
					hv.m_sEmail = hum.m_sEmail;
					hv.m_sSortField = hum.m_sSortField;
					humanList.add(hv);
				} else {
					final int pos = humanIDs.indexOf(hum.m_nID);
					final HumanView hv = humanList.get(pos);
					if (!hv.m_sFunction.contains(h.m_sFunction)) {
						hv.m_sFunction = hv.m_sFunction + ", " + h.m_sFunction;
						humanList.set(pos, hv);
					}
				}
		}
		addressesAdapter = new FacilityReportDetailAddressesAdapter(this, R.layout.row_facilityreportdetail_addresses,
				R.id.tv_row_facilityreportdetail_addresses_1, humanList);
		lv_addresses.setAdapter(addressesAdapter);
		addressesAdapter.sortList();
		lv_addresses.setOnItemClickListener(this);
	}

	private void initActionTab() {
		ll_addActionFromList = (LinearLayout) findViewById(R.id.layoutActionAddActions);
		btnAddActionFromList = (Button) findViewById(R.id.btnAddActionFromList);
		btnAddActionFromList.setOnClickListener(this);
		btnAddNewAction = (Button) findViewById(R.id.btnAddActionManuell);
		btnAddNewAction.setOnClickListener(this);
		rgActionsShow = (RadioGroup) findViewById(R.id.rgActionsShown);
		rgActionsShow.setOnCheckedChangeListener(this);
		rbActionsAll = (RadioButton) findViewById(R.id.rbActionsShown_1);
		rbActionsOpen = (RadioButton) findViewById(R.id.rbActionsShown_2);
		rbActionsClosed = (RadioButton) findViewById(R.id.rbActionsShown_3);
		// Under HMP the filter radios are hidden, so the list always shows all tasks.
		if (Customizer.isCustomized_HMP())
			rgActionsShow.setVisibility(View.GONE);
		// Relies on lv_actions, set in onCreate, and on the radio buttons looked up above.
		fillExecutedActionsListView();
	}

	private void initMaterialTab() {
		final Button btn_barcode = (Button) findViewById(R.id.btnAddMaterialFromBarcode);
		btn_barcode.setOnClickListener(this);
		final Button btn_handlager = (Button) findViewById(R.id.btnAddMaterialFromHandlager);
		btn_handlager.setOnClickListener(this);
		fillMaterialListView();
	}

	private void initTimesTab() {
		fillTimesListView();
	}

	private void initPicturesDokumentTab() {
		btnCamera = (Button) findViewById(R.id.btn_facilityreportdetail_1);
		btnCamera.setOnClickListener(this);
		btnDocBarcodes = (Button) findViewById(R.id.btn_facilityreportdetail_2);
		btnDocBarcodes.setOnClickListener(this);
		fillDocumentsListView();
		fillPicturesListView();
	}

	/**
	 * materialList is cleared and then replaced by a newly retrieved Vector. The adapter is
	 * recreated around the new list, so the context menu's index lookup matches the rows shown.
	 */
	private void fillMaterialListView() {
		lv_material = (ListView) findViewById(R.id.lvMaterial);
		materialList.clear();
		if (lv_material.getAdapter() != null)
			lv_material.setAdapter(null);
		materialList = new PartToFacilityReport().retrieveBy_m_nParentID(String.valueOf(report.m_nID));
		materialAdapter = new FacilityReportDetailMaterialAdapter(this, R.layout.row_lager, materialList);
		lv_material.setAdapter(materialAdapter);
		lv_material.setOnCreateContextMenuListener(this);
	}

	/**
	 * Shows the resource times whose cost unit is the report's id.
	 */
	private void fillTimesListView() {
		final ListView lv = (ListView) findViewById(R.id.lvTimes);
		resList.clear();
		if (lv.getAdapter() != null)
			lv.setAdapter(null);
		final Vector<ResourceTime> resTimes = new ResourceTime().retrieveBy_m_sCostUnit(report.m_nID.toString());
		for (int i = 0; i < resTimes.size(); i++) {
			final ResourceTime res = resTimes.elementAt(i);
			resList.add(res);
		}
		timesAdapter = new ResourceTimeAdapter(this, R.layout.row_resourcetimelist, R.id.tv_row_resourcetimelist_1,
				resList);
		lv.setAdapter(timesAdapter);
	}

	/**
	 * Document barcodes live in the report as one comma-separated string. An empty string gives an
	 * empty list rather than one blank row, and "D1,D2" gives two rows.
	 */
	private void fillDocumentsListView() {
		if (Customizer.isCustomized_HMP()) {
			// Under HMP the documents container is made visible explicitly.
			final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_lvDocuments);
			ll.setVisibility(View.VISIBLE);
		}
		lv_documents = (ListView) findViewById(R.id.lvDocuments);
		String[] docs = new String[0];
		if (report.m_sDocBarcodes.length() > 0)
			docs = report.m_sDocBarcodes.split(",");
		if (lv_documents.getAdapter() != null)
			lv_documents.setAdapter(null);
		docAdapter = new DocBarcodesAdapter(this, R.layout.row_docbarcodeslist, R.id.tv_row_docbarcodeslist, docs);
		lv_documents.setAdapter(docAdapter);
		lv_documents.setOnCreateContextMenuListener(this);
	}

	/**
	 * Shows the jpg documents stored under this report's id; a long press opens the image viewer.
	 */
	private void fillPicturesListView() {
		lv_pictures = (ListView) findViewById(R.id.lvImages);
		imgList.clear();
		if (lv_pictures.getAdapter() != null)
			lv_pictures.setAdapter(null);
		final Vector<CajDocument> pics = new CajDocument().retrieveBy_m_nParentID_AND_m_sExtension(
				String.valueOf(report.m_nID), "jpg");
		for (final CajDocument pic : pics)
			imgList.add(pic);
		fileAdapter = new CajFileAdapter(this, R.layout.row_facilityreportdetail_images, R.id.tv_row_imagelist_1,
				imgList);
		lv_pictures.setAdapter(fileAdapter);
		lv_pictures.setOnItemLongClickListener(this);
	}

	/**
	 * Rebuilds the task list. Non-empty names from getExecutedActions become rows first, each
	 * wrapping a new WorkElement that carries only a name. The stored work elements matching the
	 * filter follow, and the list is then sorted and scrolled back.
	 */
	private void fillExecutedActionsListView() {
		executedActionsList.clear();
		WorkElement elm;
		WorkElementView wev;
		// The filter comes from the radio buttons here, so the value onCheckedChanged assigns is
		// always overwritten before it is read.
		if (rbActionsOpen.isChecked())
			filter = "open";
		else if (rbActionsClosed.isChecked())
			filter = "closed";
		else
			filter = "";
		for (final String action : report.getExecutedActions())
			if (action != null && !action.equals("")) {
				elm = new WorkElement();
				elm.m_sWorkElementName = action;
				wev = new WorkElementView(elm);
				executedActionsList.add(wev);
			}
		if (filter.equals("open")) {
			Vector<WorkElement> actions = new WorkElement().retrieveOpenBy_m_nParentID(report.m_nID.toString());
			for (final WorkElement we : actions) {
				wev = new WorkElementView(we);
				executedActionsList.add(wev);
			}
		} else if (filter.equals("closed")) {
			Vector<WorkElement> actions = new WorkElement().retrieveClosedBy_m_nParentIDWithTopLevel(report.m_nID
					.toString());
			for (final WorkElement we : actions) {
				wev = new WorkElementView(we);
				executedActionsList.add(wev);
			}
		} else {
			Vector<WorkElement> actions = new WorkElement().retrieveBy_m_nParentID(report.m_nID.toString());
			for (final WorkElement we : actions) {
				wev = new WorkElementView(we);
				executedActionsList.add(wev);
			}
		}
		actionsAdapter = new FacilityReportDetailActionsAdapter(this, R.layout.row_facilityreportdetail_actions,
				R.id.tv_row_facilityreportdetail_actions_action_1, executedActionsList);
		lv_actions.setAdapter(actionsAdapter);
		// Reloads the report and sets the lock icon and the add-from-list section before the list
		// is sorted.
		checkForShippingnote();
		actionsAdapter.sortList();
		lv_actions.setSelection(lvActionsScrollbarPosition);
	}

	/**
	 * Looks up a resource time by the equipment table name, then that time's parent equipment,
	 * then the stock tied to that equipment. It returns that single stock, or an empty Vector when
	 * any step finds nothing valid.
	 */
	private Vector<Stock> getStocks() {
		final Vector<Stock> stocks = new Vector<Stock>();
		final ResourceTime res = new ResourceTime();
		res.retrieveBy_OpenActionClassName(TechnicalEquipment.TableName);
		if (res.isValidId()) {
			final TechnicalEquipment equip = new TechnicalEquipment();
			equip.retrieveBy_m_nID(res.m_nParentID);
			if (equip.isValidId()) {
				final Stock stock = new Stock();
				stock.retrieveBy_m_cTechnicalEquipment(String.valueOf(equip.m_nID));
				if (stock.isValidId())
					stocks.add(stock);
			}
		}
		return stocks;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llArt: {
			// Type chooser rooted at the configured activity-type key; the pick returns as
			// REQUEST_TYPE.
			final Intent t = new Intent(this, DataValuesList.class);
			t.putExtra("rootValue", GlobalSettings.instance.m_sSV_ActTypeKey.m_sValue);
			startActivityForResult(t, REQUEST_TYPE);
			break;
		}
		case R.id.llMeldung: {
			// The same text screen edits either the name or the comment. Which one is decided by
			// the single extra passed to it.
			final Intent e = new Intent(this, ChangeReportComment.class);
			e.putExtra("m_sName", report.m_sName);
			startActivityForResult(e, REQUEST_CHANGETEXT);
			break;
		}
		case R.id.llBearbeiter: {
			final Intent f = new Intent(this, EditorChooser.class);
			f.putExtra("reportID", report.m_nID);
			startActivityForResult(f, REQUEST_CHANGEEDITOR);
			break;
		}
		case R.id.llProzess: {
			// Process chooser for the report's object; the choice returns as
			// REQUEST_CHANGEPROCESS.
			final Intent g = new Intent(this, ProcessChooser.class);
			g.putExtra("objectID", report.m_sObjekt);
			startActivityForResult(g, REQUEST_CHANGEPROCESS);
			break;
		}
		case R.id.llComment: {
			final Intent r = new Intent(this, ChangeReportComment.class);
			r.putExtra("m_sComment", report.m_sComment);
			startActivityForResult(r, REQUEST_CHANGETEXT);
			break;
		}
		case R.id.btnUnterschrift:
			final Intent intent = new Intent(this, CaptureSignature.class);
			intent.putExtra("m_sContactPerson", report.m_sContactPerson);
			startActivityForResult(intent, REQUEST_SIGNATURE);
			break;
		case R.id.btnKontakt: {
			// With a known position at most 6 hours old, a route from it to the target address
			// opens directly. An older position first asks whether to show only the target or
			// still a route. With no stored position, only the target address is searched.
			final GPSCoord device = new GPSCoord();
			device.retrieve_Latest();
			final int hours = 6;
			// "latitude, longitude" of the last position, used as the route start.
			String tmpAddress = device.m_sLatitude + ", " + device.m_sLongitude;
			if (device.isValidId() && device.isOld(hours)) {
				final AlertDialog info = new AlertDialog.Builder(this).create();
				info.setTitle("Hinweis");
				info.setMessage("Die letzte bekannte Position ist älter als "
						+ hours
						+ " Stunden.\n"
						+ "Möchten Sie nur das Ziel oder dennoch eine Route anzeigen lassen?");
				info.setButton("Ziel", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						final String sMapsCall = "geo:0,0?q=" + report.m_sTargetAddress.toString();
						startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sMapsCall)));
					}
				});
				info.setButton2("Route", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						final Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"
								+ "saddr=" + tmpAddress + "&" + "daddr=" + report.m_sTargetAddress));
						startActivity(i);
					}
				});
				info.show();
			} else if (device.isValidId()) {
				final Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"
						+ "saddr=" + tmpAddress + "&" + "daddr=" + report.m_sTargetAddress));
				startActivity(i);
			} else {
				final String sMapsCall = "geo:0,0?q=" + report.m_sTargetAddress.toString();
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sMapsCall)));
			}
			break;
		}
		case R.id.CommunicationBussiness:
			// ACTION_CALL dials directly and needs the call-phone permission. This screen finishes
			// right after starting the call.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txtNumberBussiness.getText().toString())));
			finish();
			break;
		case R.id.CommunicationPrivate:
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txtNumberPrivate.getText().toString())));
			finish();
			break;
		case R.id.CommunicationEmail: {
			// Prefilled plain-text mail to the report's address. The subject is the report's
			// m_sUbergeordnet plus the current date and time.
			final Intent email = new Intent(android.content.Intent.ACTION_SEND);
			email.setType("text/plain");
			email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { report.m_sEmail });
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,
					report.m_sUbergeordnet + " - " + DateAndTime.instance.dateAndTime());
			email.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\n\n\n Diese eMail wurde durch BrarolorMobile versendet.");
			startActivity(email);
			break;
		}
		case R.id.btn_lager_scan: {
			startScan(false);
			break;
		}
		case R.id.btnAddActionFromList: {
			// Tasks can only be added to the report stored as active; otherwise
			// reportMustBeActiveDialog offers to activate it first. An empty actions key falls
			// back to HVAKTION.KATEGORIE.
			if (GlobalSettings.instance.m_sSV_ActiveReport.m_sValue
					.equals(String.valueOf(report.m_nID))) {
				final Intent i = new Intent(this, DataValuesList.class);
				String rootValue = GlobalSettings.instance.m_sSV_ActionsKey.m_sValue;
				if (rootValue.length() == 0)
					rootValue = "HVAKTION.KATEGORIE";
				i.putExtra("rootValue", rootValue);
				i.putExtra("checkForScan", true);
				startActivityForResult(i, REQUEST_ADDACTIONFROMLIST);
			} else {
				reportMustBeActiveDialog(true);
			}
			break;
		}
		case R.id.btnActionScan: {
			startScan(false);
			break;
		}
		case R.id.btnAddActionManuell: {
			if (GlobalSettings.instance.m_sSV_ActiveReport.m_sValue
					.equals(String.valueOf(report.m_nID))) {
				final Intent j = new Intent(this, NewAction.class);
				startActivityForResult(j, REQUEST_ADDNEWACTION);
			} else {
				reportMustBeActiveDialog(false);
			}
			break;
		}
		case R.id.btnAddMaterialFromBarcode: {
			// With the camera scanner, the result comes back under the integrator's request code
			// and reaches scanAction through the final else of onActivityResult.
			if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")) {
				final Intent i = new Intent(this, ExternalScanTag.class);
				startActivityForResult(i, REQUEST_EXTERNAL_SCAN);
			} else {
				final BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
				integrator.initiateScan(this);
			}
			break;
		}
		case R.id.btnAddMaterialFromHandlager: {
			// Started without a result, so nothing is refreshed here; onResume redraws the lists
			// on return.
			startActivity(new Intent(this, Handlager.class));
			break;
		}
		case R.id.btn_facilityreportdetail_1:
			// Allows 25 jpg documents per report unless the setting overrides this; 0 or less
			// removes the limit. Example: with the default and 25 stored pictures, quant >= max
			// and the camera is not started.
			int max = 25; // Standardwert
			if (GlobalSettings.instance.m_sSV_MaxPictures != null && GlobalSettings.instance.m_sSV_MaxPictures.m_sValue != null
					&& GlobalSettings.instance.m_sSV_MaxPictures.m_sValue.length() > 0)
				try {
					max = Integer.parseInt(GlobalSettings.instance.m_sSV_MaxPictures.m_sValue);
				} catch (Exception ex) {
					Log.instance.addLogEntry(ex);
				}
			final int quant = new CajDocument().retrieveCountBy_m_nParentID_AND_m_sExtension(
					String.valueOf(report.m_nID), "jpg");
			if (max > 0 && quant >= max) {
				final AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Hinweis");
				alert.setMessage("Sie haben die maximale Anzahl (" + max + ") von Bildern an einer Meldung erreicht.");
				alert.setButton("Schließen", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
					}
				});
				alert.show();
			} else {
				// A fresh name for every shot, kept in pictureGUID for the result.
				pictureGUID = UUID.randomUUID().toString();
				final File img = new File(GlobalSettings.HOME_IMAGES + File.separator + pictureGUID + ".jpg");
				final Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app is asked to write the full-size image to that file, so the result
				// intent carries no image data.
				iCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(img));
				startActivityForResult(iCamera, CAMERA_PIC_REQUEST);
			}
			break;
		case R.id.btn_facilityreportdetail_2:
			// Document scan: the barcode is attached to the report instead of being matched
			// against tasks.
			startScan(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the detail screen for one work element. The position goes out and comes back in the
	 * result, so the WE_DETAILS branch can replace or remove the right row. The current scroll
	 * position is saved for restoring later. "locked" tells the detail screen whether this report
	 * may be edited.
	 */
	public void initWorkElementDetail(final String ElementID, final int position, boolean scanned) {
		lvActionsScrollbarPosition = lv_actions.getFirstVisiblePosition();
		final Intent i = new Intent(this, WorkElementDetails.class);
		i.putExtra("reportID", report.m_nID);
		i.putExtra("m_nID", ElementID);
		i.putExtra("position", position);
		i.putExtra("scanned", scanned);
		i.putExtra("locked", checkIfLocked());
		startActivityForResult(i, WE_DETAILS);
	}

	/**
	 * Only the pictures list reacts; the image viewer gets the pressed index and the report id.
	 * Returning false leaves the long press unconsumed.
	 */
	public boolean onItemLongClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		longClickedPosition = position;
		switch (parent.getId()) {
		case R.id.lvImages:
			final Intent i = new Intent(this, ImageView.class);
			i.putExtra("clicked", longClickedPosition);
			i.putExtra("ID", report.m_nID);
			i.putExtra("locked", checkIfLocked());
			startActivity(i);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Starts the scanner that matches the configured type, but only for a logged-in user. Document
	 * scans offer no NFC path, and a scanner type that matches no branch starts nothing.
	 */
	public void startScan(boolean addDoc) {
		if (GlobalSettings.instance.m_pCurrentUser != null) {
			if (addDoc) {
				if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")) {
					final BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
					integrator.initiateScan(this);
					// Set so that the camera result, which has no REQUEST_ADDDOCUMENT code, is
					// still treated as a document scan.
					addDocument = true;
				} else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")) {
					final Intent i = new Intent(this, ExternalScanTag.class);
					startActivityForResult(i, REQUEST_ADDDOCUMENT);
				}
			} else {
				if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("NFC")) {
					final Intent i = new Intent(this, ScanTag.class);
					startActivityForResult(i, REQUEST_NFC_SCAN);
				} else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("BARCODE")) {
					final BarcodeScannerIntegrator integrator = new BarcodeScannerIntegrator(this, this);
					integrator.initiateScan(this);
				} else if (GlobalSettings.instance.m_sSV_ScannerType.m_sValue.equals("EXTERNAL_BARCODE")) {
					final Intent i = new Intent(this, ExternalScanTag.class);
					startActivityForResult(i, REQUEST_EXTERNAL_SCAN);
				}
			}
		} else {
			final AlertDialog failure = new AlertDialog.Builder(this).create();
			failure.setTitle("Hinweis");
			failure.setMessage("Es ist kein oder ein ein falscher Benutzer angemeldet!\n"
					+ "Diese Funktion steht nur einem angemeldeten Benutzer zur Verfügung.");
			failure.setButton("Schließen", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
				}
			});
			failure.show();
		}
	}

	/**
	 * Removes the picture at clickedPosition from the list and from storage, then rebuilds
	 * m_sPictureFiles from the remaining names. Example: removing b from a, b, c gives "a,c".
	 */
	public void deletePicture() {
		final CajDocument f = imgList.get(clickedPosition);
		imgList.remove(clickedPosition);
		f.delete();
		report.m_sPictureFiles = "";
		for (int i = 0; i < imgList.size(); i++)
			if (report.m_sPictureFiles.equals(""))
				report.m_sPictureFiles = imgList.get(i).m_sFileName;
			else
				report.m_sPictureFiles += "," + imgList.get(i).m_sFileName;
		report.store();
		fillPicturesListView();
	}

	private boolean checkForPhone() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Locked when this report is not the stored active report, or when its shipping-note PDF
	 * record exists and the file is still on disk. Example: the active report without a PDF gives
	 * false, and deleting the PDF file unlocks it again.
	 */
	private boolean checkIfLocked() {
		boolean locked = false;
		// wenn Report nicht aktiv ist, ist das Datenfeld sowieso schon gesperrt
		if (GlobalSettings.instance.m_sSV_ActiveReport == null
				|| !GlobalSettings.instance.m_sSV_ActiveReport.m_sValue.equals(String.valueOf(report.m_nID)))
			locked = true;
		final CajDocument cf = new CajDocument();
		cf.retrieveBy_m_sFileName_AND_m_sExtension(report.m_sShippingNoteFileName, "pdf");
		if (cf.isValidId() && new File(cf.m_sPath).exists())
			locked = true;
		return locked;
	}

	/**
	 * Applies checkIfLocked. When locked, edit buttons are hidden, the detail rows lose their
	 * click listeners, the add sections are hidden, and material context menus and action clicks
	 * are turned off; unlocked restores all of these. It needs lv_material and lv_actions to be
	 * set, which refreshGUI ensures.
	 */
	private void lockGUI() {
		final boolean locked = checkIfLocked();
		final LinearLayout llActions = (LinearLayout) findViewById(R.id.layoutActionAddActions);
		final LinearLayout llMaterial = (LinearLayout) findViewById(R.id.layoutMaterialAddActions);
		final LinearLayout llScan = (LinearLayout) findViewById(R.id.ll_lager_scan);
		final LinearLayout llPictures = (LinearLayout) findViewById(R.id.layoutPicturesAddPictures);
		final LinearLayout llDocuments = (LinearLayout) findViewById(R.id.ll_facilityreportdetail_adddocuments);
		final Button btnActivityType = (Button) findViewById(R.id.btnArt);
		final LinearLayout llActivityType = (LinearLayout) findViewById(R.id.llArt);
		final Button btnName = (Button) findViewById(R.id.btn_newaction_typ);
		final LinearLayout llName = (LinearLayout) findViewById(R.id.llMeldung);
		final Button btnBearbeiter = (Button) findViewById(R.id.btnBearbeiter);
		final LinearLayout llBearbeiter = (LinearLayout) findViewById(R.id.llBearbeiter);
		final Button btnProzess = (Button) findViewById(R.id.btnProzess);
		final LinearLayout llProzess = (LinearLayout) findViewById(R.id.llProzess);
		final Button btnComment = (Button) findViewById(R.id.btnComment);
		final LinearLayout llComment = (LinearLayout) findViewById(R.id.llComment);
		if (locked) {
			btnActivityType.setVisibility(View.GONE);
			llActivityType.setOnClickListener(null);
			btnName.setVisibility(View.GONE);
			llName.setOnClickListener(null);
			btnBearbeiter.setVisibility(View.GONE);
			llBearbeiter.setOnClickListener(null);
			btnProzess.setVisibility(View.GONE);
			llProzess.setOnClickListener(null);
			btnComment.setVisibility(View.GONE);
			llComment.setOnClickListener(null);
			llActions.setVisibility(View.GONE);
			llMaterial.setVisibility(View.GONE);
			llScan.setVisibility(View.GONE);
			llPictures.setVisibility(View.GONE);
			llDocuments.setVisibility(View.GONE);
			lv_material.setOnCreateContextMenuListener(null);
			lv_actions.setOnItemClickListener(null);
		} else {
			btnActivityType.setVisibility(View.VISIBLE);
			llActivityType.setOnClickListener(this);
			btnName.setVisibility(View.VISIBLE);
			llName.setOnClickListener(this);
			btnBearbeiter.setVisibility(View.VISIBLE);
			llBearbeiter.setOnClickListener(this);
			btnProzess.setVisibility(View.VISIBLE);
			llProzess.setOnClickListener(this);
			btnComment.setVisibility(View.VISIBLE);
			llComment.setOnClickListener(this);
			llActions.setVisibility(View.VISIBLE);
			llMaterial.setVisibility(View.VISIBLE);
			llScan.setVisibility(View.VISIBLE);
			llPictures.setVisibility(View.VISIBLE);
			llDocuments.setVisibility(View.VISIBLE);
			lv_material.setOnCreateContextMenuListener(this);
			lv_actions.setOnItemClickListener(this);
		}
		// Under HMP the detail edit controls and the scan row stay hidden even when the report is
		// unlocked.
		if (Customizer.isCustomized_HMP()) {
			llScan.setVisibility(View.GONE);
			btnActivityType.setVisibility(View.GONE);
			llActivityType.setOnClickListener(null);
			btnName.setVisibility(View.GONE);
			llName.setOnClickListener(null);
			btnBearbeiter.setVisibility(View.GONE);
			llBearbeiter.setOnClickListener(null);
			btnProzess.setVisibility(View.GONE);
			llProzess.setOnClickListener(null);
			btnComment.setVisibility(View.GONE);
			llComment.setOnClickListener(null);
		}
	}

	/**
	 * Reloads the report and switches the add-from-list section, the lock icon and the list
	 * background according to hasShippingNote. It needs ll_addActionFromList and lv_actions, so it
	 * can only run once initActionTab has run.
	 */
	private void checkForShippingnote() {
		final android.widget.ImageView iv = (android.widget.ImageView) findViewById(R.id.ivActionInfo);
		report.retrieveBy_m_nID(report.m_nID);
		// Ist bereits ein Lieferschein vorhanden, darf keine neue Aufgabe mehr unter der
		// Meldung hinzugefügt werden
		if (report.hasShippingNote()) {
			ll_addActionFromList.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.lock128x128);
			lv_actions.setBackgroundResource(R.drawable.gray_container_inactive);
		} else {
			ll_addActionFromList.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.lock_open128x128);
			lv_actions.setBackgroundResource(R.drawable.gray_container);
		}
	}

	/**
	 * Reloads the report. Once a signatory is stored, it shows the signer line and the image
	 * instead of the capture button. One customization never shows the image.
	 */
	private void checkForSignature() {
		report.retrieveBy_m_nID(report.m_nID);
		final LinearLayout ll_signature = (LinearLayout) findViewById(R.id.ll_facilityreportdetail_signature);
		final TextView tv_signature = (TextView) findViewById(R.id.lblUnterschrift);
		if (report.m_sSignatory != null && report.m_sSignatory.trim().length() > 0) {
			txtUnterschrift.setText("Unterschrieben von " + report.m_sSignatory + " am " + report.m_sSignatureTimeStamp);
			txtUnterschrift.setVisibility(View.VISIBLE);
			ll_signature.setVisibility(View.VISIBLE);
			tv_signature.setVisibility(View.VISIBLE);
			btnUnterschrift.setVisibility(View.GONE);
			if (!Customizer.isCustomized_KOESTLER())
				if (new File(report.m_sSignatureFileName).exists()) {
					ivUnterschrift.setImageBitmap(X.generateBitmapUnterschift(report.m_sSignatureFileName));
					ivUnterschrift.setVisibility(View.VISIBLE);
				}
		} else {
			tv_signature.setVisibility(View.GONE);
			ll_signature.setVisibility(View.GONE);
			txtUnterschrift.setVisibility(View.GONE);
			btnUnterschrift.setVisibility(View.VISIBLE);
			ivUnterschrift.setVisibility(View.GONE);
		}
	}

	/**
	 * Address rows toggle the receiver flag, and action rows cycle the task status. Both update
	 * the stored record and the row in place.
	 */
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		clickedPosition = position;
		switch (parent.getId()) {
		case R.id.lv_facilityreportdetail_addresses:
			final HumanView hv = addressesAdapter.getItem(position);
			// Only humans with an email can be toggled. Each tap flips m_bReceiver between "1" and
			// "0" in storage and in the shown row.
			if (hv.m_sEmail.length() > 0) {
				final HumanToFacilityReport htf = new HumanToFacilityReport();
				htf.retrieveBy_m_nID(hv.m_nID);
				if (htf.isValidId()) {
					if (htf.isReceiver()) {
						htf.m_bReceiver = "0";
						hv.m_bReceiver = "0";
					} else {
						htf.m_bReceiver = "1";
						hv.m_bReceiver = "1";
					}
					htf.store();
					addressesAdapter.setItem(position, hv, lv_addresses.getChildAt(position));
				}
			}
			break;
		case R.id.lvAction:
			final ListView lv = (ListView) findViewById(R.id.lvAction);
			final WorkElementView elm = actionsAdapter.getItem(position);
			final WorkElement we = elm.getWorkElement();
			// A top-level row with children is not changed by a tap.
			if (elm.isTopLevel && we.hasChildren())
				break;
			// Under HMP only ABHOLUNG tasks toggle between Ok and Offen. Becoming Ok stamps
			// m_sDateDone.
			if (Customizer.isCustomized_HMP()) {
				if (we.m_sType.toUpperCase().equals("ABHOLUNG"))
					if (elm.m_sStatus.equals("Ok")) {
						elm.m_sStatus = "Offen";
						elm.store();
					} else if (elm.m_sStatus.equals("Offen") || elm.m_sStatus.equals("")) {
						elm.m_sStatus = "Ok";
						elm.m_sDateDone = DateAndTime.instance.dateAndTime();
						elm.store();
					}
			} else if (Customizer.isCustomized_KOESTLER() || Customizer.isCustomized_HOFMANN()) {
				// Aufgaben können per Klick erledigt werden.
				if (elm.m_sRFIDTagName.length() == 0)
					if (elm.m_sStatus.equals("Ok")) {
						// Tasks without a tag name cycle Offen → Ok → Maßnahme notwendig → Offen.
						// The empty status counts as Offen.
						elm.m_sStatus = "Maßnahme notwendig";
						elm.store();
					} else if (elm.m_sStatus.equals("Maßnahme notwendig")) {
						elm.m_sStatus = "Offen";
						elm.store();
					} else if (elm.m_sStatus.equals("Offen") || elm.m_sStatus.equals("")) {
						elm.m_sStatus = "Ok";
						elm.m_sDateDone = DateAndTime.instance.dateAndTime();
						elm.store();
					}
			} else if (elm.m_sRFIDTagName.length() == 0)
				if (elm.m_sStatus.equals("Ok")) {
					// By default, tasks without a tag name toggle between Ok and Offen. Tasks with
					// a tag name are left for scanning.
					elm.m_sStatus = "Offen";
					elm.store();
				} else if (elm.m_sStatus.equals("Offen") || elm.m_sStatus.equals("")) {
					elm.m_sStatus = "Ok";
					elm.m_sDateDone = DateAndTime.instance.dateAndTime();
					elm.store();
				}
			we.setTopLevelStatus();
			// wir setzen diese Änderung auch im GUI
			final WorkElement topLevel = we.getTopLevel();
			for (int i = 0; i < actionsAdapter.getCount(); i++)
				if (String.valueOf(topLevel.m_nID).equals(actionsAdapter.getItemM_nID(i)))
					actionsAdapter.setItem(i, new WorkElementView(topLevel), lv.getChildAt(i));
			// With the open or closed filter, the clicked row is taken out of the list once it no
			// longer matches the filter.
			if (rbActionsAll.isChecked())
				actionsAdapter.setItem(position, elm, lv.getChildAt(position));
			else if (rbActionsOpen.isChecked())
				if (elm.m_sStatus.equals("Offen") || elm.m_sStatus.equals(""))
					actionsAdapter.setItem(position, elm, lv.getChildAt(position));
				else
					actionsAdapter.removeItem(position);
			else if (rbActionsClosed.isChecked())
				if (!elm.m_sStatus.equals("Offen") && !elm.m_sStatus.equals(""))
					actionsAdapter.setItem(position, elm, lv.getChildAt(position));
				else
					actionsAdapter.removeItem(position);
			// Sorting happens after the rows are replaced or removed, so the list order stays
			// consistent with the new statuses.
			actionsAdapter.sortList();
			break;
		default:
			break;
		}
	}

	/**
	 * Never consumes a key.
	 */
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs before every menu display: the menu is cleared, inflated again, and then items are
	 * removed by state. Activate and pause exclude each other depending on whether this report is
	 * the globally active one.
	 */
	public boolean onPrepareOptionsMenu(final Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_facilityreportdetail, menu);
		// nun werden die texte patchen, welches die objekte strings enthalten und
		// ausserdem nur anzeigen, was auch wirklich in der situation moeglich ist
		if (GlobalSettings.instance.m_cAktiveMeldung != null
				&& String.valueOf(report.m_nID).equals(
						String.valueOf(GlobalSettings.instance.m_cAktiveMeldung.m_nID))) {
			menu.findItem(R.id.menu_pause_report).setTitleCondensed(
					GlobalSettings.instance.m_sReportName + " pausieren ...");
			menu.removeItem(R.id.menu_activate_report);
		} else {
			menu.findItem(R.id.menu_activate_report).setTitleCondensed(
					GlobalSettings.instance.m_sReportName + " aktivieren ...");
			menu.removeItem(R.id.menu_pause_report);
		}
		menu.findItem(R.id.menu_deactivate_report).setTitleCondensed(
				GlobalSettings.instance.m_sReportName + " abschließen ...");
		menu.findItem(R.id.menu_sendback_report).setTitleCondensed(
				GlobalSettings.instance.m_sReportName + " zurücksenden ...");
		// benutzer hat die berechtigung, nur jene eigene meldung zu aktivieren, welche bereits aktiviert war
		if (!new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.MANUAL"))
			if (GlobalSettings.instance.m_cAktiveMeldung != null ?
					!String.valueOf(report.m_nID).equals(String.valueOf(GlobalSettings.instance.m_cAktiveMeldung.m_nID)) :
					true)
				menu.removeItem(R.id.menu_activate_report);
		// berechtigungen für die menupunkte
		if (!new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.MANUAL"))
			if (GlobalSettings.instance.m_cAktiveMeldung != null
					&& String.valueOf(report.m_nID).equals(
							String.valueOf(GlobalSettings.instance.m_cAktiveMeldung.m_nID))) {
				menu.removeItem(R.id.menu_deactivate_report);
				menu.removeItem(R.id.menu_pause_report);
			} else
				menu.removeItem(R.id.menu_activate_report);
		// Send back needs its own permission.
		if (!new Permissions().hasPermission("CAJMOB.PERMISSION.FACILITYREPORT.SENDBACK"))
			menu.removeItem(R.id.menu_sendback_report);
		// A stored shipping note name removes create; without one, show and delete are removed.
		if (report.m_sShippingNoteFileName.length() > 0)
			menu.removeItem(R.id.menu_create_shippingnote);
		else {
			menu.removeItem(R.id.menu_show_shippingnote);
			menu.removeItem(R.id.menu_delete_shippingnote);
		}
		// abgeschlossene Meldungen dürfen nicht mehr abgeschlossen werden; ist aber ein Lieferschein vorhanden, darf
		// auch der Befehl gelöscht werden
		if (!report.isActive()) {
			if (!report.hasShippingNote())
				menu.removeItem(R.id.menu_deactivate_report);
			menu.removeItem(R.id.menu_create_shippingnote);
			menu.removeItem(R.id.menu_delete_shippingnote);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// An open personal time blocks activation and shows the personal-time dialog instead. If
		// another report is active, the user confirms pausing it first.
		if (item.getItemId() == R.id.menu_activate_report) {
			// wir suchen nach einer persönlichen Zeit
			final Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
			if (personalTimes.size() > 0) {
				MainMenu.showPersonalTimeDialog(this, personalTimes);
				// Returning false skips the default item handling for this case.
				return false;
			} else if (GlobalSettings.instance.m_cAktiveMeldung != null) {
				final AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle(GlobalSettings.instance.m_sReportName + " aktivieren?");
				alert.setMessage("Es ist bereits eine Meldung auf dem Gerät aktiv.\n" + "Soll diese Meldung dennoch aktiviert werden?\n"
						+ "Die aktuell aktive Meldung wird pausiert.");
				alert.setButton2("Ja", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						report.setReadFlag();
						GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
						report.meldung_Aktivieren(FacilityReportDetail.this, true, false, guiHandler);
						refreshGUI();
					}
				});
				alert.setButton("Nein", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
					}
				});
				alert.show();
			} else {
				report.setReadFlag();
				report.meldung_Aktivieren(this, true, false, guiHandler);
				refreshGUI();
			}
		} else if (item.getItemId() == R.id.menu_pause_report) {
			report.meldung_Deaktivieren("pause");
			refreshGUI();
			showInfo(GlobalSettings.instance.m_sReportName + " pausiert.");
		} else if (item.getItemId() == R.id.menu_deactivate_report) {
			// Finishing needs mayBeFinished; otherwise showMissingWorkElementsDialog appears. If
			// meldung_Deaktivieren("erledigt") returns false, showMissingTextDialog appears
			// instead.
			if (report.mayBeFinished())
				if (report.meldung_Deaktivieren("erledigt")) {
					showInfo(GlobalSettings.instance.m_sReportName + " abgeschlossen.");
					finish();
				} else
					showMissingTextDialog();
			else
				showMissingWorkElementsDialog();
		} else if (item.getItemId() == R.id.menu_sendback_report) {
			final Intent i = new Intent(this, SendBackFacilityReport.class);
			i.putExtra("m_nID", report.m_nID.toString());
			startActivityForResult(i, REQUEST_SENDBACK);
		} else if (item.getItemId() == R.id.menu_create_shippingnote) {
			// Reloads the report first. Only rows in the actions list as currently filtered are
			// collected, so with the open filter closed tasks are left out.
			refreshGUI();
			final HashMap<String, Object> dataMap = new HashMap<String, Object>();
			Intent i;
			final ArrayList<String> list = new ArrayList<String>();
			for (int i1 = 0; i1 < lv_actions.getAdapter().getCount(); i1++) {
				final WorkElementView wev = (WorkElementView) lv_actions.getAdapter().getItem(i1);
				if (wev.m_nID != 0)
					list.add(String.valueOf(wev.m_nID));
			}
			// One more entry is added for each non-empty executed-action name, taken from a new
			// WorkElement that only has that name.
			for (final String action : report.getExecutedActions())
				if (action != null && !action.equals("")) {
					final WorkElement we = new WorkElement();
					we.m_sWorkElementName = action;
					list.add(String.valueOf(we.m_nID));
				}
			if (list.size() <= 0 && !Customizer.isCustomized_CRITICALCARE()) {
				final AlertDialog failure = new AlertDialog.Builder(this).create();
				failure.setTitle("Hinweis");
				failure.setMessage("Es liegen keine abgeschlossenen Aufgaben vor.\n"
						+ "Um ein PDF zu erstellen, muss mindestens eine Aufgabe abgeschlossen sein.");
				failure.setButton("Schließen", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
					}
				});
				failure.show();
			} else {
				// Every report field read here except m_sCustomData2 must be non-null, and a user must be logged in,
				// because each value is converted with toString().
				dataMap.put("workElementIDs", list);
				dataMap.put("report.m_nID", report.m_nID.toString());
				dataMap.put("report.m_sIdent", report.m_sIdent.toString());
				dataMap.put("report.m_sAdresse", report.m_sAdresse.toString());
				dataMap.put("report.m_sSignatory", report.m_sSignatory.toString());
				dataMap.put("report.m_sSignatureTimeStamp", report.m_sSignatureTimeStamp.toString());
				dataMap.put("report.m_sSignatureFileName", report.m_sSignatureFileName.toString());
				dataMap.put("report.m_sComment", report.m_sComment.toString());
				dataMap.put("report.m_sActType", report.m_sActType.toString());
				dataMap.put("report.m_sContactPerson", report.m_sContactPerson.toString());
				dataMap.put("report.m_sLogin", GlobalSettings.instance.m_pCurrentUser.m_sLogin.toString());
				dataMap.put("report.m_sCustomData2", report.m_sCustomData2 != null ? report.m_sCustomData2.toString() : "");
				// The note screen depends on the customization, and its result returns as
				// REQUEST_SHIPPINGNOTE.
				if (Customizer.isCustomized_KOESTLER())
					i = new Intent(this, CreateCheckList.class);
				else if (Customizer.isCustomized_CRITICALCARE())
					i = new Intent(this, ShippingNote_CC.class);
				else
					i = new Intent(this, ShippingNote.class);
				i.putExtra("dataMap", dataMap);
				startActivityForResult(i, REQUEST_SHIPPINGNOTE);
			}
		} else if (item.getItemId() == R.id.menu_show_shippingnote) {
			// The PDF path comes from the CajDocument whose GUID is stored as the shipping note
			// name. Any exception, such as no app for PDF being installed, shows showNoAppDialog.
			try {
				final Intent i = new Intent(Intent.ACTION_VIEW);
				final CajDocument doc = new CajDocument();
				doc.retrieveBy_m_sGUID(report.m_sShippingNoteFileName);
				i.setDataAndType(Uri.fromFile(new File(doc.m_sPath)), "application/pdf");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} catch (Exception e) {
				showNoAppDialog();
			}
		} else if (item.getItemId() == R.id.menu_delete_shippingnote) {
			// Deletes the PDF file, both signature files and their report fields, and clears the
			// shipping note name. It then deletes the document record and unlocks the screen.
			final AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
			deleteDialog.setTitle("PDF löschen");
			deleteDialog.setMessage("Möchten Sie das PDF wirklich löschen?");
			deleteDialog.setButton2("Ja", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface arg0, final int arg1) {
					CajDocument doc = new CajDocument();
					doc.retrieveBy_m_sGUID(report.m_sShippingNoteFileName);
					final File pdf = new File(doc.m_sPath);
					if (pdf.exists())
						pdf.delete();
					File signature = new File(report.m_sSignatureFileName);
					if (signature.exists())
						signature.delete();
					final File sig = new File(report.m_sSignatureFileName);
					if (sig.exists())
						sig.delete();
					final File sig1 = new File(report.m_sSignatureFileName2);
					if (sig1.exists())
						sig1.delete();
					report.m_sSignatory = "";
					report.m_sSignatureFileName = "";
					report.m_sSignatureTimeStamp = "";
					report.m_sSignatory2 = "";
					report.m_sSignatureFileName2 = "";
					report.m_sSignatureTimeStamp2 = "";
					report.m_sShippingNoteFileName = "";
					// Stored before the redraw calls, because checkForSignature and
					// checkForShippingnote reload the report from storage.
					report.store();
					doc.delete();
					checkForSignature();
					checkForShippingnote();
					lockGUI();
					Toast.makeText(FacilityReportDetail.this, "PDF erfolgreich gelöscht.", Toast.LENGTH_LONG).show();
				}
			});
			deleteDialog.setButton("Nein", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
				}
			});
			deleteDialog.show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Marks the report for the next upload and stores it at once.
	 */
	public void setModified() {
		report.m_bModified = "1";
		report.store();
	}

	/**
	 * Reloads the report, sets the title and state icon, rebuilds the detail tab, times, material
	 * and pictures, and applies lockGUI. The actions and documents lists are not rebuilt here.
	 */
	private void refreshGUI() {
		report.retrieveBy_m_nID(report.m_nID);
		tvTitle = (TextView) findViewById(R.id.tv_facilityreportdetail_title);
		ivTitle = (android.widget.ImageView) findViewById(R.id.iv_facilityreportdetail_title);
		llTitle = (LinearLayout) findViewById(R.id.main_title);
		String tmp = report.m_sUbergeordnet;
		// Example: a 50-character title shows its first 37 characters plus " ...", so it stays at
		// 41.
		if (tmp.length() > 40)
			tmp = tmp.substring(0, 37) + " ...";
		tvTitle.setText(tmp);
		// Active wins over pause, and pause wins over the read flag. The pause state clears the
		// title background, while the other inactive states keep whatever background was set
		// before.
		if (report.isActive()) {
			if (Customizer.isCustomized_HMP())
				llTitle.setBackgroundResource(R.color.color_hmp_report_active);
			else if (Customizer.isCustomized_GS())
				llTitle.setBackgroundResource(R.color.color_gs_report_active);
			else
				llTitle.setBackgroundResource(R.color.color_report_active);
			ivTitle.setImageResource(R.drawable.report_active64x64);
		} else if (report.m_sWorkState.equals("pause")) {
			llTitle.setBackgroundDrawable(null);
			ivTitle.setImageResource(R.drawable.report_pause64x64);
		} else if (report.m_bRead == 1)
			ivTitle.setImageResource(R.drawable.report_new64x64);
		else
			ivTitle.setImageResource(R.drawable.report64x64);
		initDetailTab();
		fillTimesListView();
		fillMaterialListView();
		fillPicturesListView();
		// lv_actions may still be null during onCreate, and lockGUI needs it.
		if (lv_actions == null)
			lv_actions = (ListView) findViewById(R.id.lvAction);
		lockGUI();
	}

	private void showInfo(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Matches a code in order: the report's own RFID opens a menu of report commands. Otherwise,
	 * outside HMP and only while the report is active, the code is tried as a work element, then a
	 * part barcode, then an equipment RFID. Under HMP any other code does nothing.
	 */
	private void scanAction(String scannedUID) {
		Log.instance.addLogEntry(GlobalSettings.instance.m_sBlob + " gescannt: " + scannedUID);
		Log.instance.addUserLogEntry(GlobalSettings.instance.m_sBlob + " gescannt: " + scannedUID, false);
		if (scannedUID.equals(report.m_sRFID))
			if (report.isActive()) {
				// The item index decides the command: 0 finishes, 1 pauses, 2 sends back.
				final String[] items = { GlobalSettings.instance.m_sReportName + " abschließen ...",
						GlobalSettings.instance.m_sReportName + " pausieren ...",
						GlobalSettings.instance.m_sReportName + " zurücksenden ..." };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(report.m_sUbergeordnet);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The log line reads GlobalSettings.m_cAktiveMeldung, so that field
							// must be non-null when this item is chosen.
							Log.instance.addUserLogEntry("Meldung abgeschlossen: "
									+ GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", "
									+ GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + ","
									+ GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);
							if (report.mayBeFinished())
								if (report.meldung_Deaktivieren("erledigt")) {
									showInfo(GlobalSettings.instance.m_sReportName + " abgeschlossen.");
									finish();
								} else
									showMissingTextDialog();
							else
								showMissingWorkElementsDialog();
						} else if (which == 1) {
							Log.instance.addUserLogEntry("Meldung pausiert: "
									+ GlobalSettings.instance.m_cAktiveMeldung.m_sUbergeordnet + ", "
									+ GlobalSettings.instance.m_cAktiveMeldung.m_sIdent + ", "
									+ GlobalSettings.instance.m_cAktiveMeldung.m_sGUID, false);
							report.meldung_Deaktivieren("pause");
							refreshGUI();
							showInfo(GlobalSettings.instance.m_sReportName + " pausiert.");
						} else if (which == 2) {
							final Intent i = new Intent(FacilityReportDetail.this, SendBackFacilityReport.class);
							i.putExtra("m_nID", report.m_nID.toString());
							startActivityForResult(i, REQUEST_SENDBACK);
						}
					}
				});
				builder.create().show();
			} else {
				// For an inactive report: 0 activates, 1 sends back.
				final String[] items = { GlobalSettings.instance.m_sReportName + " aktivieren ...",
						GlobalSettings.instance.m_sReportName + " zurücksenden ..." };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(report.m_sUbergeordnet);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							final Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
							if (personalTimes.size() > 0)
								MainMenu.showPersonalTimeDialog(FacilityReportDetail.this, personalTimes);
							else if (GlobalSettings.instance.m_cAktiveMeldung != null
									&& GlobalSettings.instance.m_cAktiveMeldung.m_nID != 0) {
								final AlertDialog alert = new AlertDialog.Builder(FacilityReportDetail.this).create();
								alert.setTitle(GlobalSettings.instance.m_sReportName + " aktivieren?");
								alert.setMessage("Es ist bereits eine Meldung auf dem Gerät aktiv.\n"
										+ "Soll diese Meldung dennoch aktiviert werden?\n" + "Die aktuell aktive Meldung wird pausiert.");
								alert.setButton2("Ja", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										report.setReadFlag();
										GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
										report.meldung_Aktivieren(FacilityReportDetail.this, true, false, guiHandler);
										refreshGUI();
										showInfo(GlobalSettings.instance.m_sReportName + " aktiviert.");
									}
								});
								alert.setButton("Nein", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
									}
								});
								alert.show();
							} else {
								report.setReadFlag();
								report.meldung_Aktivieren(FacilityReportDetail.this, true, false, guiHandler);
								refreshGUI();
								showInfo(GlobalSettings.instance.m_sReportName + " aktiviert.");
							}
						} else if (which == 1) {
							final Intent i = new Intent(FacilityReportDetail.this, SendBackFacilityReport.class);
							i.putExtra("m_nID", report.m_nID.toString());
							startActivityForResult(i, REQUEST_SENDBACK);
						}
					}
				});
				builder.create().show();
			}
			else if (!Customizer.isCustomized_HMP())
				if (report.isActive()) {
					// Only the first matching element is used. Its scan time is stored, the
					// Aufgaben tab at index 1 is shown, and its detail screen opens. If several
					// rows share the id the last one wins, and the position stays 0 when the id is
					// not in the adapter.
					final Vector<WorkElement> elements = new WorkElement().retrieveBy_m_sRFID(report.m_nID.toString(),
							scannedUID);
					if (elements.size() > 0) {
						TabHost tabHost = (TabHost) findViewById(R.id.tabHost);

						if (tabHost.getCurrentTab() != 1)
							tabHost.setCurrentTab(1);
						final WorkElement element = elements.elementAt(0);
						element.m_sDateScan = DateAndTime.instance.dateAndTime();
						element.store();

						int position = 0;
						for (int i = 0; i < actionsAdapter.getCount(); i++)
							if (actionsAdapter.getItemM_nID(i).equals(String.valueOf(element.m_nID)))
								position = i;

						initWorkElementDetail(String.valueOf(element.m_nID), position, true);
						// Rebuilt right away, while the detail screen opens on top.
						fillExecutedActionsListView();
						showInfo(element.m_sWorkElementName + " erfolgreich erfasst.");
					} else {
						// A part barcode books from the user's handlager into this report, but
						// only if the handlager holds a positive quantity of that part. That
						// quantity is the booking maximum, and handlager and what are kept for the
						// result.
						final Vector<Part> parts = new Part().retrieveBy_m_sBarcode(scannedUID);
						if (parts.size() > 0) {
							what = parts.elementAt(0);
							handlager = new Stock();
							// Needs a logged-in user, because the owner id is read from
							// m_pCurrentUser.
							handlager.retrieveBy_m_cOwner(GlobalSettings.instance.m_pCurrentUser.m_nID.toString());
							if (handlager.isValidId()) {
								final StockToPart stp = new StockToPart();
								stp.retrieveBy_m_nParentIDAND_m_cReference(
										String.valueOf(what.m_nID),
										String.valueOf(handlager.m_nID));
								if (stp.isValidId() && stp.m_rQuant > 0) {
									final Intent j = new Intent(this, Buchung.class);
									j.putExtra("stockTo", report.m_sName);
									j.putExtra("stockFrom", handlager.m_sName);
									j.putExtra("what", what.m_sName);
									j.putExtra("maxAmount", stp.m_rQuant);
									j.putExtra("unit", what.m_sMe);
									startActivityForResult(j, REQUEST_FROM_HANDLAGER);
								} else
									showDialog("Material ist im Handlager nicht vorhanden.\n" + "Keine Buchung möglich.");
							} else
								showDialog("Kein zugewiesenes Handlager gefunden, auf das gebucht werden könnte.");
						} else {
							// An equipment code toggles its time. An open resource time is
							// stopped; otherwise a new one starts, either directly or, when the
							// resource dialog setting is "true" in any case, after a type is
							// chosen.
							final Vector<TechnicalEquipment> retTech = new TechnicalEquipment().retrieveBy_m_sRFID(scannedUID);
							if (retTech.size() > 0) {
								currentEquip = retTech.elementAt(0);
								String message = "Gerät " + currentEquip.m_sIdent.toString() + ", " + currentEquip.m_sName
										+ " gescannt.";
								Log.instance.addUserLogEntry(message, false);
								final Vector<ResourceTime> res = new ResourceTime().retrieveBy_OpenAction(currentEquip.m_nID.toString());
								if (res.size() > 0) {
									res.elementAt(0).timeStop();
									message = "Zeit für Gerät " + currentEquip.m_sIdent.toString() + ", " + currentEquip.m_sName
											+ " gestoppt.";
									Log.instance.addUserLogEntry(message, false);
									Toast.makeText(this, message, Toast.LENGTH_LONG).show();
								} else {
									if (GlobalSettings.instance.m_sSV_ResourceDLGActive.m_sValue.toLowerCase().equals("true")) {
										final Intent i = new Intent(this, DataValuesList.class);
										// The chooser root is the equipment times key, a dot and
										// the upper-cased equipment type. Example: key K and type
										// pump give "K.PUMP".
										i.putExtra("rootValue", GlobalSettings.instance.m_sSV_EquipmentTimesKey.m_sValue + "."
												+ currentEquip.m_sEquipmentType.toUpperCase());
										startActivityForResult(i, REQUEST_RESOURCETIMETYPE);
									} else {
										ResourceTime.startTime(currentEquip);
										message = "Zeit für: " + currentEquip.m_sName + " gestartet!";
										Log.instance.addUserLogEntry(message, false);
										Toast.makeText(this, message, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				} else {
					// Work elements, parts and equipment can only be captured by scan into the
					// active report.
					final AlertDialog alertbox = new AlertDialog.Builder(this).create();
					alertbox.setTitle("Hinweis");
					alertbox.setMessage("Das Erfassen von Daten per Scan ist nur in der aktiven Meldung möglich.");
					alertbox.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface arg0, final int arg1) {
						}
					});
					alertbox.show();
				}
	}

	private void showMissingTextDialog() {
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Meldungstext benötigt");
		alert.setMessage("Meldungen ohne Meldungstext können nicht abgeschlossen werden.\n" + "Bitte geben Sie einen Text ein.");
		alert.setButton("Schließen", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		alert.show();
	}

	private void showMissingWorkElementsDialog() {
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Keine Aufgaben vorhanden");
		alert.setMessage("Meldungen ohne Aufgaben können nicht abgeschlossen werden.\n" + "Bitte erfassen Sie eine Aufgabe.");
		alert.setButton("Schließen", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		alert.show();
	}

	/**
	 * Any radio change rebuilds the task list. The filter assigned here is derived again from the
	 * buttons inside fillExecutedActionsListView.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (R.id.rbActionsShown_1 == group.getCheckedRadioButtonId()) {
			filter = "";
			fillExecutedActionsListView();
		} else if (R.id.rbActionsShown_2 == group.getCheckedRadioButtonId()) {
			filter = "open";
			fillExecutedActionsListView();
		} else if (R.id.rbActionsShown_3 == group.getCheckedRadioButtonId()) {
			filter = "closed";
			fillExecutedActionsListView();
		}
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes this screen. The main menu is then started with CLEAR_TOP,
		// which removes activities above an existing MainMenu instance.
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), MainMenu.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// When scrolling stops, the actions list takes touch focus; this listener is only
		// registered on lv_actions.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			lv_actions.requestFocusFromTouch();
	}

	/**
	 * Offers to activate this report and then continue to the screen the user asked for. The list
	 * path uses the configured actions key, or "HVAKTION.KATEGORIE" when it is empty.
	 */
	private void reportMustBeActiveDialog(final boolean fromList) {
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Hinweis");
		alert.setMessage(GlobalSettings.instance.m_sReportName + " muss aktiv sein um Aufgaben hinzufügen zu können.\n"
				+ GlobalSettings.instance.m_sReportName + " jetzt aktivieren?");
		alert.setButton("Nein", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		alert.setButton2("Ja", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// A blocking personal time opens its own dialog, and no activation happens.
				// Otherwise any valid active report is paused without a further question, unlike
				// the menu path, which asks first.
				final Vector<ResourceTime> personalTimes = new ResourceTime().getPersonalTime(false);
				if (personalTimes.size() > 0)
					MainMenu.showPersonalTimeDialog(FacilityReportDetail.this, personalTimes);
				else {
					report.setReadFlag();
					if (GlobalSettings.instance.m_cAktiveMeldung != null
							&& GlobalSettings.instance.m_cAktiveMeldung.isValidId())
						GlobalSettings.instance.m_cAktiveMeldung.meldung_Deaktivieren("pause");
					report.meldung_Aktivieren(FacilityReportDetail.this, true, false, guiHandler);
					refreshGUI();
					showInfo(GlobalSettings.instance.m_sReportName + " aktiviert.");
					// After activation the user continues straight to the screen they had asked
					// for.
					if (fromList) {
						final Intent i = new Intent(FacilityReportDetail.this, DataValuesList.class);
						String rootValue = GlobalSettings.instance.m_sSV_ActionsKey.m_sValue;
						if (rootValue.length() == 0)
							rootValue = "HVAKTION.KATEGORIE";
						i.putExtra("rootValue", rootValue);
						i.putExtra("checkForScan", true);
						startActivityForResult(i, REQUEST_ADDACTIONFROMLIST);
					} else {
						final Intent j = new Intent(FacilityReportDetail.this, NewAction.class);
						startActivityForResult(j, REQUEST_ADDNEWACTION);
					}
				}
			}
		});
		alert.show();
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.lvMaterial) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			clickedPosition = info.position;
			// Indexes materialList by the pressed row, which matches the adapter because both are
			// replaced together.
			clickedMaterial = materialList.get(clickedPosition);
			menu.setHeaderTitle(clickedMaterial.m_sName + " - Menge: " + clickedMaterial.m_rQuant);
			menu.add(0, MENU_TO_HANDLAGER, 0, "Nach Handlager buchen ...");
		} else if (v.getId() == R.id.lvAction) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			clickedPosition = info.position;
			final WorkElementView tmp = (WorkElementView) lv_actions.getAdapter().getItem(clickedPosition);
			clickedWorkElement = tmp.getWorkElement();
			menu.setHeaderTitle(clickedWorkElement.m_sWorkElementName);
			menu.add(0, MENU_WE_DETAILS, 0, "Details anzeigen ...");
			// Copying is only offered when the report is not locked; details are always offered.
			if (!checkIfLocked())
				menu.add(0, MENU_WE_COPY, 1, "Kopieren ...");
		} else if (v.getId() == R.id.lvDocuments) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The row's barcode text is kept for the delete confirmation.
			selectedDocBarcode = lv_documents.getAdapter().getItem(info.position).toString();
			menu.setHeaderTitle(selectedDocBarcode);
			menu.add(0, MENU_DOC_DELETE, 0, "Entfernen ...");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		menuItem.getMenuInfo();
		switch (menuItem.getItemId()) {
		// Books material from the report back to the user's handlager. The maximum is the report
		// row's quantity parsed as a float, so a non-numeric quantity throws. The part comes from
		// the row's m_cReference.
		case MENU_TO_HANDLAGER: {
			handlager = new Stock();
			handlager.retrieveBy_m_cOwner(GlobalSettings.instance.m_pCurrentUser.m_nID.toString());
			if (!handlager.isValidId()) {
				showDialog("Kein zugewiesenes Handlager gefunden, auf das gebucht werden könnte.");
				break;
			}
			what = new Part();
			what.retrieveBy_m_nID(clickedMaterial.m_cReference);
			final Intent i = new Intent(this, Buchung.class);
			i.putExtra("stockTo", handlager.m_sName);
			i.putExtra("stockFrom", report.m_sName);
			i.putExtra("what", clickedMaterial.m_sName);
			i.putExtra("maxAmount", Float.parseFloat(clickedMaterial.m_rQuant));
			i.putExtra("unit", what.m_sMe);
			startActivityForResult(i, REQUEST_TO_HANDLAGER);
			break;
		}
		// The opposite direction, from the handlager into the report, limited by the handlager's
		// quantity of the part. Here the part is read from the row's m_nParentID.
		case MENU_MORE: {
			handlager = new Stock();
			handlager.retrieveBy_m_cOwner(GlobalSettings.instance.m_pCurrentUser.m_nID.toString());
			if (!handlager.isValidId()) {
				showDialog("Kein zugewiesenes Handlager gefunden, auf das gebucht werden könnte.");
				break;
			}
			what = new Part();
			what.retrieveBy_m_nID(clickedMaterial.m_nParentID);
			final StockToPart articleHandlager = new StockToPart();
			articleHandlager.retrieveBy_m_nParentIDAND_m_cReference(String.valueOf(what.m_nID),
					String.valueOf(handlager.m_nID));
			final Intent j = new Intent(this, Buchung.class);
			j.putExtra("stockTo", report.m_sName);
			j.putExtra("stockFrom", handlager.m_sName);
			j.putExtra("what", clickedMaterial.m_sName);
			j.putExtra("maxAmount", articleHandlager.m_rQuant);
			j.putExtra("unit", what.m_sMe);
			startActivityForResult(j, REQUEST_FROM_HANDLAGER);
			break;
		}
		case MENU_WE_DETAILS:
			initWorkElementDetail(String.valueOf(clickedWorkElement.m_nID), clickedPosition, false);
			break;
		case MENU_WE_COPY:
			// Ja copies with content and Nein copies without; dismissing the dialog another way
			// copies nothing.
			AlertDialog completeCopyDialog = new AlertDialog.Builder(this).create();
			completeCopyDialog.setTitle(clickedWorkElement.formatSortFieldForView() + " " + clickedWorkElement.m_sWorkElementName);
			completeCopyDialog.setMessage("Möchten Sie diese Aufgabe mitsamt Inhalt kopieren?");
			completeCopyDialog.setButton2("Ja", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					copyWorkElement(clickedWorkElement, true);
				}
			});
			completeCopyDialog.setButton("Nein", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					copyWorkElement(clickedWorkElement, false);
				}
			});
			completeCopyDialog.show();
			break;
		case MENU_DOC_DELETE:
			AlertDialog deletionDialog = new AlertDialog.Builder(this).create();
			deletionDialog.setTitle(selectedDocBarcode);
			deletionDialog.setMessage("Möchten Sie dieses zugeordnete Dokument wirklich entfernen?");
			deletionDialog.setButton2("Ja", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					// removeDocBarcode's return value is the toast text, and the list is rebuilt
					// from the updated report.
					Toast.makeText(FacilityReportDetail.this, report.removeDocBarcode(selectedDocBarcode), Toast.LENGTH_LONG)
							.show();
					fillDocumentsListView();
				}
			});
			deletionDialog.setButton("Nein", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
				}
			});
			deletionDialog.show();
			break;
		}
		return false;
	}

	/**
	 * Copies in an AsyncTask behind a progress dialog. onPostExecute rebuilds the list and, under
	 * one customization, opens the details for the returned object's m_nID.
	 */
	private void copyWorkElement(final WorkElement we, final boolean complete) {
		try {
			cajDialog = new CajProgressDialog(this, "Kopiert", "Bitte warten ...").create();
			cajDialog.show();
			AsyncTask<Object, Void, WorkElement> copyTask = new AsyncTask<Object, Void, WorkElement>() {
				protected WorkElement doInBackground(Object... params) {
					WorkElement we = (WorkElement) params[0];
					boolean complete = (Boolean) params[1];
					we.copy(complete);
					return we;
				}

				@Override
				protected void onPostExecute(WorkElement we) {
					fillExecutedActionsListView();
					cajDialog.dismiss();
					if (Customizer.isCustomized_HOFMANN())
						initWorkElementDetail(String.valueOf(we.m_nID), 0, false);
				}
			};
			copyTask.execute(we, complete);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}

	/**
	 * The notification id is the report's m_nID. Any exception, such as a missing service, is
	 * logged and ignored.
	 */
	private void removeNotification() {
		try {
			String service = Context.NOTIFICATION_SERVICE;
			NotificationManager nm = (NotificationManager) getSystemService(service);
			nm.cancel(report.m_nID);
		} catch (Exception e) {
			Log.instance.addLogEntry(e);
		}
	}

	/**
	 * A one-button info dialog. It overloads the platform's showDialog(int) with a String
	 * parameter rather than overriding it.
	 */
	private void showDialog(final String msg) {
		final AlertDialog info = new AlertDialog.Builder(this).create();
		info.setTitle("Hinweis");
		info.setMessage(msg);
		info.setButton("Schließen", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		info.show();
	}

	/**
	 * A chosen data value decides the path: m_sData3 "1" opens mobile part capture, m_sData5
	 * starting with MULTI opens a scan list, and anything else adds a single new task. A dataMap
	 * extra adds one open task per entry, using the key as tag name and the value as task name.
	 * Both extras are handled in turn if present.
	 */
	@SuppressWarnings("unchecked")
	private void addActionFromList(final Intent i) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		if (i.hasExtra("m_nID")) {
			dv = new DataValue();
			dv.retrieveBy_m_nID(i.getExtras().getInt("m_nID"));
			if (dv.m_sData3.equals("1")) {
				final Intent intent = new Intent(this, CaptureMobilePart.class);
				intent.putExtra("dataValue_m_nID", dv.m_nID);
				startActivityForResult(intent, REQUEST_CAPTUREMOBILEPART);
			} else if (dv.m_sData5.toUpperCase().startsWith("MULTI"))
				if (dv.m_sData4.toUpperCase().contains("TANKFAHRZEUG") && !GlobalSettings.instance.isStorageWorker()) {
					final Vector<Stock> tmp = getStocks();
					if (tmp.size() > 0) {
						final Intent intent = new Intent(this, ScanList.class);
						intent.putExtra("dataValue_m_nID", dv.m_nID);
						intent.putExtra("stock_m_nID", tmp.elementAt(0).m_nID);
						startActivityForResult(intent, REQUEST_SCANLIST);
					} else {
						final Intent intent = new Intent(this, NoStock.class);
						intent.putExtra("dataValue_m_nID", dv.m_nID);
						startActivityForResult(intent, REQUEST_STOCK);
					}
				} else if (dv.m_sData4.toUpperCase().contains("NOCHECK")) {
					// NOCHECK in m_sData4 opens the scan list with check set to false.
					final Intent intent = new Intent(this, ScanList.class);
					intent.putExtra("dataValue_m_nID", dv.m_nID);
					intent.putExtra("check", false);
					startActivityForResult(intent, REQUEST_SCANLIST);
				} else {
					final Intent intent = new Intent(this, ScanList.class);
					intent.putExtra("dataValue_m_nID", dv.m_nID);
					startActivityForResult(intent, REQUEST_SCANLIST);
				}
			else {
				// A single open task with sort field 000000. HMP and one other customization mark
				// it Ok at once.
				final String newAction = i.getStringExtra("newAction");
				final WorkElement we = new WorkElement();
				we.m_nParentID = report.m_nID;
				we.m_sStatus = "Offen";
				we.m_sWorkElementName = newAction;
				we.m_sType = "TÄTIGKEIT";
				we.m_sSortField = "000000";
				we.m_nParentElmID = "";
				we.m_bEditable = "1";
				if (Customizer.isCustomized_HMP()) {
					we.m_sStatus = "Ok";
					we.m_sDateDone = DateAndTime.instance.dateAndTime();
				}
				if (Customizer.isCustomized_CRITICALCARE()) {
					// The type is the last dot-separated segment of the value's ident:
					// "A.B.WARTUNG" gives "WARTUNG", and an ident without a dot is used whole.
					we.m_sType = dv.m_sIdent.substring(dv.m_sIdent.lastIndexOf(".") + 1, dv.m_sIdent.length());
					we.m_sStatus = "Ok";
					we.m_sDateDone = DateAndTime.instance.dateAndTime();
				}
				we.store();
				fillExecutedActionsListView();
				setModified();
				final int add = 1;
				// dataMap is still empty at this point, so the toast reports exactly 1 task.
				Toast.makeText(this, String.valueOf(dataMap.size() + add) + " Aufgabe(n) erfolgreich hinzugefügt",
						Toast.LENGTH_LONG).show();
				if (Customizer.isCustomized_HOFMANN())
					initWorkElementDetail(String.valueOf(we.m_nID), 0, false);
			}
		}
		if (i.hasExtra("dataMap")) {
			// The extra is read as a HashMap of strings; any other content fails at this unchecked
			// cast or when its entries are read.
			dataMap = (HashMap<String, String>) i.getExtras().getSerializable("dataMap");
			for (final String key : dataMap.keySet()) {
				final WorkElement we = new WorkElement();
				we.m_nParentID = report.m_nID;
				we.m_sStatus = "Offen";
				we.m_sWorkElementName = dataMap.get(key);
				we.m_sType = "TÄTIGKEIT";
				we.m_sRFIDTagName = key;
				we.m_sSortField = "000000";
				we.m_nParentElmID = "";
				we.m_bEditable = "1";
				we.store();
			}
			fillExecutedActionsListView();
			setModified();
		}
	}

	/**
	 * Adds one open task with the returned name. The type defaults to TÄTIGKEIT unless
	 * newActionType is returned, and HMP and one other customization mark it Ok at once.
	 */
	private void addActionManual(final Intent i) {
		if (i.hasExtra("newAction")) {
			final String newAction = i.getStringExtra("newAction");
			String newActionType = "TÄTIGKEIT";
			if (i.hasExtra("newActionType"))
				newActionType = i.getExtras().getString("newActionType");
			final WorkElement we = new WorkElement();
			we.m_nParentID = report.m_nID;
			we.m_sStatus = "Offen";
			we.m_sWorkElementName = newAction;
			we.m_sType = newActionType;
			we.m_sSortField = "000000";
			we.m_nParentElmID = "";
			we.m_bEditable = "1";
			if (Customizer.isCustomized_HMP()) {
				we.m_sStatus = "Ok";
				we.m_sDateDone = DateAndTime.instance.dateAndTime();
			}
			if (Customizer.isCustomized_CRITICALCARE()) {
				we.m_sStatus = "Ok";
				we.m_sDateDone = DateAndTime.instance.dateAndTime();
			}
			we.store();
			Toast.makeText(this, "Aufgabe erfolgreich hinzugefügt", Toast.LENGTH_LONG).show();
			fillExecutedActionsListView();
			setModified();
			if (Customizer.isCustomized_HOFMANN())
				initWorkElementDetail(String.valueOf(we.m_nID), 0, false);
		}
	}

	/**
	 * Two customizations get an extra Adressen tab; everywhere else its container is hidden. HMP
	 * hides action scanning.
	 */
	private void customize() {
		final RelativeLayout rl_addresses = (RelativeLayout) findViewById(R.id.tabAddresses);
		if (Customizer.isCustomized_KOESTLER() || Customizer.isCustomized_HOFMANN()) {
			TabSpec spec6 = tabHost.newTabSpec("Adressen");
			spec6.setIndicator("Adressen", getResources().getDrawable(R.drawable.tab_addresses));
			spec6.setContent(R.id.tabAddresses);
			initAddressesTab();
			tabHost.addTab(spec6);
		} else
			rl_addresses.setVisibility(View.GONE);
		if (Customizer.isCustomized_HMP() && hmpStorageWorker) {
			final Button btnActionScan = (Button) findViewById(R.id.btnActionScan);
			btnActionScan.setVisibility(View.GONE);
			tabHost.setCurrentTabByTag("Aufgaben");
			// performClick runs onClick at once, inside onCreate. The chooser, or the activation
			// dialog when the report is not active, appears as the screen opens.
			btnAddActionFromList.performClick();
		} else if (Customizer.isCustomized_HMP()) {
			final Button btnActionScan = (Button) findViewById(R.id.btnActionScan);
			btnActionScan.setVisibility(View.GONE);
		}
	}

	/**
	 * Offers to open a store page for a PDF reader when no app could open the file.
	 */
	private void showNoAppDialog() {
		AlertDialog noApp = new AlertDialog.Builder(this).create();
		noApp.setButton2("Ja", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				final Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
						.parse("market://details?id=com.adobe.reader"));
				startActivity(goToMarket);
			}
		});
		noApp.setButton("Nein", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		noApp.setTitle("Keine Anwendung");
		noApp.setMessage("Es konnte keine Anwendung auf Ihrem Gerät gefunden werden, um diese Datei zu öffnen.\n"
				+ "Möchten Sie den Adobe Reader nun installieren?");
		noApp.show();
	}

	/**
	 * Receives messages from the Bluetooth scanner service. what 0 carries a scanned code under
	 * the key "0" and goes to scanAction. Values 1 to 3 are stored as the Bluetooth status
	 * setting, and any other value is ignored.
	 */
	private final Handler btHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				// Data received from Bluetooth barcode scanner
				String scannedUID = msg.getData().getString(String.valueOf(0));
				scanAction(scannedUID);
				break;
			case 1:
				// Verbindungsstatus des Scanners speichern
				GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(1);
				GlobalSettings.instance.m_sSV_BluetoothStatus.store();
				break;
			case 2:
				GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(2);
				GlobalSettings.instance.m_sSV_BluetoothStatus.store();
				break;
			case 3:
				GlobalSettings.instance.m_sSV_BluetoothStatus.m_sValue = String.valueOf(3);
				GlobalSettings.instance.m_sSV_BluetoothStatus.store();
				break;
			default:
				break;
			}
		}
	};
}
