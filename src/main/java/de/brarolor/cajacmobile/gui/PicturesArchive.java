/*
 * Lists the files of the archive directory as CajDocument entries in a ListView and offers a
 * long-press menu to view, upload by FTP or delete one of them. onCreate calls init, which fills
 * imgList through getArchivePictures and binds it to a CajArchiveAdapter. onCreateContextMenu
 * stores the pressed row in clickedPos and its entry in pic, and onContextItemSelected reads both,
 * so a choice can only be handled after its menu was built. Deleting removes the file, then the
 * list entry at clickedPos, and binds a new adapter over the shortened list.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.adapter.CajArchiveAdapter;
import de.brarolor.cajacmobile.kernel.CajDocument;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.FTPHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class PicturesArchive extends Activity {

	/**
	 * onCreateContextMenu adds items with these IDs and onContextItemSelected switches on the same
	 * values, so both must stay in step.
	 */
	private final static int MENU_VIEW = 0;
	private final static int MENU_TRANSFER = 1;
	private final static int MENU_DELETE = 2;

	private ListView lv; // Anzeige der Bildliste
	private CajDocument pic; // gewähltes Objekt (Bildobjekt)
	private CajArchiveAdapter fileAdapter; 
	private ArrayList<CajDocument> imgList; // Liste aller Bildobjekte
	/**
	 * Set in onCreateContextMenu; it indexes imgList directly, which matches the row position
	 * because the adapter is built over this same list.
	 */
	private int clickedPos; // an dieser Position befindet sich das Objekt bezüglich
	// der List

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picturesarchive);
		
		init();
	}

	/**
	 * Initialisiert alle notwenigen Komponenten
	 */
	private void init() {
		
			lv = (ListView) findViewById(R.id.lv_picturesarchive);
			// Any previously bound adapter is detached before the reloaded list gets a new one.
			if(lv.getAdapter() != null) {
				lv.setAdapter(null);
			}
			
			getArchivePictures();
			
			fileAdapter = new CajArchiveAdapter(this,
					R.layout.row_picturesarchive,
					R.id.tv_row_imagelist_1,
					imgList);

			lv.setAdapter(fileAdapter);

			// ContextMenu zuordnen
			lv.setOnCreateContextMenuListener(this);
	}

	/**
	 * Lädt alle Bilder aus dem Archiv des Smartphones
	 */
	private void getArchivePictures() {
		
		// The list is created only once; later calls clear and refill the same object, so an
		// adapter already holding it sees the new contents.
		if(imgList == null) {
			imgList = new ArrayList<CajDocument>();	
		}
		
		imgList.clear();	
			
		File f = new File(GlobalSettings.HOME_ARCHIVE);
				
			if(f.exists() && f.isDirectory()) {
				
				File[] files = f.listFiles();
									
				for(File file : files) {
						
					// Splits at the last dot, so "img.01.jpg" gives name "img.01" and extension
					// "jpg", while a name without a dot keeps its full name and an empty
					// extension.
					int dot = file.getName().lastIndexOf(".");
					String fileName = dot >= 0 ? file.getName().substring(0, dot) : file.getName();
					String fileExtension = dot >= 0 ? file.getName().substring(dot + 1) : "";
					
					CajDocument cajDoc = new CajDocument();
					cajDoc.m_sExtension = fileExtension;
					cajDoc.m_sFileName = fileName;
					// This equals the archive directory plus the file's own name.
					cajDoc.m_sPath = GlobalSettings.HOME_ARCHIVE + File.separator + file.getName();
					
					// java.io.File offers no creation time, so the last-modified time is stored as
					// the creation date.
					cajDoc.m_sDateCreate = new Date(file.lastModified());
					
					imgList.add(cajDoc);
				}
			}
	}

	/**
	 * Regelt die ContextMenu-Auswahl
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		item.getMenuInfo();

		switch (item.getItemId()) {

		case MENU_VIEW:

			Intent viewIntent = new Intent();
			viewIntent.setAction(android.content.Intent.ACTION_VIEW);
			// The system picks an installed app that can show an image of any subtype for this
			// file URI.
			viewIntent.setDataAndType(Uri.fromFile(new File(pic.m_sPath)),
					"image/*");
			startActivity(viewIntent);
			break;

		case MENU_TRANSFER:

			File tmp = new File(imgList.get(clickedPos).m_sPath);

			if (tmp.exists()) {
				// FTP-Übertragung
				Vector<File> files = new Vector<File>();
				files.add(tmp);

				FTPHelper.uploadFiles(this, files, "/",
						true, true);

				Toast.makeText(this, "FTP-Übertragung begonnen!",
						Toast.LENGTH_LONG).show();
			}
			break;
			
		case MENU_DELETE:

			String title = pic.m_sFileName + "." + pic.m_sExtension;

			final AlertDialog alert = new AlertDialog.Builder(this).create();
			// "Nein" only closes the dialog; nothing is deleted or changed.
			alert.setButton("Nein", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			alert.setButton2("Ja", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					File tmp = new File(pic.m_sPath);
					// A file that is already gone counts as deleted and its entry is still
					// removed; only a failed delete of an existing file stops here.
					if (tmp.exists() && !tmp.delete()) {
						Toast.makeText(PicturesArchive.this,
								"Bild konnte nicht gelöscht werden!", Toast.LENGTH_LONG)
								.show();
						return;
					}

					// clickedPos is read when "Ja" is pressed, so it still points at the row whose
					// menu opened the dialog unless another menu was opened meanwhile.
					imgList.remove(clickedPos);
					
					// A new adapter over the shortened list is bound so the list view shows the
					// removal.
					fileAdapter = new CajArchiveAdapter(
							PicturesArchive.this,
							R.layout.row_picturesarchive,
							R.id.tv_row_imagelist_1,
							imgList);
										
					lv.setAdapter(fileAdapter);
					
					Toast.makeText(PicturesArchive.this,
							"Bild erfolgreich gelöscht!", Toast.LENGTH_LONG)
							.show();
				}
			});

			alert.setTitle(title);
			alert.setMessage("Möchten Sie dieses Bild wirklich unwiderruflich löschen?");
			alert.show();

			break;
		}

		// Returning false lets the platform go on with its normal handling of the chosen item.
		return false;
	}

	/**
	 * Füllt alle verfügbaren Optionen in der ContextMenu-Auswahl ein
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// A ListView supplies AdapterContextMenuInfo for its context menus, so this cast holds for
		// the list registered in init.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		clickedPos = info.position;

		pic = imgList.get(clickedPos);

		String title = pic.m_sFileName + "." + pic.m_sExtension;

		menu.setHeaderTitle(title);

		menu.add(0, MENU_VIEW, 0, "Bild anzeigen ...");
		menu.add(0, MENU_TRANSFER, 1, "Bild an Brarolor übertragen ...");
		menu.add(0, MENU_DELETE, 2, "Bild löschen ...");
	}

}
