/*
 * Loads every Person and shows their full names in a multiple-choice list, each row with a
 * checkbox, in the order retrieve_All returns them.
 */
package de.brarolor.cajacmobile.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.Person;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Android Activity for selecting persons.
 *
 */
public class PersonsSelect extends Activity {
	private ListView lv;
	private Vector<Person> pers = new Vector<Person>();

	/** Methode onCreate @see android.app.Activity#onCreate(android.os.Bundle) */
	public void onCreate(Bundle savedInstanceState) {
		Customizer.setLayout(this); // general layout
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personsselect);
		
		// pers keeps that same order, so a checked list position indexes the matching Person.
		pers = new Person().retrieve_All();
		
		ArrayList<String> fields = new ArrayList<String>();
		for (int i=0; i < pers.size(); i++)
			fields.add(pers.elementAt(i).getFullName());
		
		lv = (ListView) findViewById(R.id.lv_PersonsSelect);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// CHOICE_MODE_MULTIPLE lets any number of rows be checked at once, and the list itself
		// tracks the checked positions.
		lv.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_multiple_choice,fields));
		
	}
}
