/*
 * Lets the user place each of five bar elements on the left, centre or right, with one spinner per
 * element. A spinner's position is the index of the place, which is also the index into FILES, so
 * PLACES and FILES must stay in the same order. The choice is read from the files when the screen
 * opens and written back whenever it pauses.
 */
package com.lanbetec.ssb.options4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

/**
 * The mix editor: puts each element of the bar on its left, centre or right. The arrangement is kept
 * in l.ser, c.ser and r.ser, each the list of the elements in that place.
 */
public class OptionsMixMyBar extends SherlockActivity {
	
	private static final String[] ELEMENTS = { "Clock", "Battery", "Notifications", "Coverage", "Carrier" };
	private static final String[] PLACES = { "Left", "Centre", "Right" };
	private static final String[] FILES = { "/l.ser", "/c.ser", "/r.ser" };
	
	/**
	 * spinners[i] belongs to ELEMENTS[i]; load and save both rely on that pairing.
	 */
	private Spinner[] spinners = new Spinner[ELEMENTS.length];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Mix my bar");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < ELEMENTS.length; i++) {
			View row = LayoutInflater.from(this).inflate(R.layout.spinner_list_item2, list, false);
			((TextView) row.findViewById(R.id.textView1)).setText(ELEMENTS[i]);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, PLACES);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinners[i] = (Spinner) row.findViewById(R.id.spinner1);
			spinners[i].setAdapter(adapter);
			list.addView(row);
		}
		setContentView(list);
		load();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		save();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every action bar item, home included, acts as Back; the onPause that follows saves.
		onBackPressed();
		return true;
	}
	
	@SuppressWarnings("unchecked")
	private void load() {
		// Files are read left, centre, right; an element found in more than one ends on the last,
		// so Clock in both l.ser and r.ser selects Right.
		for (int place = 0; place < FILES.length; place++) {
			try {
				ObjectInputStream is = new ObjectInputStream(new FileInputStream(OptionsAdvanced.getWorkingDir() + FILES[place])) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Only the list of names may be read, as in apps.bin
						if (!ArrayList.class.getName().equals(desc.getName())) {
							// The exception lands in the catch below, so a file holding anything
							// else is skipped and its elements keep their earlier selection.
							throw new InvalidClassException(desc.getName(), "Unexpected class in the mix files");
						}
						return super.resolveClass(desc);
					}
				};
				ArrayList<String> elements = (ArrayList<String>) is.readObject();
				is.close();
				for (int i = 0; i < ELEMENTS.length; i++) {
					if (elements.contains(ELEMENTS[i])) {
						spinners[i].setSelection(place);
					}
				}
			} catch (Exception e) {
				// Sin fichero el elemento se queda a la izquierda
			}
		}
	}
	
	private void save() {
		// Creates the working directory first so the streams below can create their files.
		new File(OptionsAdvanced.getWorkingDir()).mkdirs();
		for (int place = 0; place < FILES.length; place++) {
			// Each place is rewritten every time, empty lists included. Example: Clock on Right
			// and the rest on Left writes Battery, Notifications, Coverage and Carrier to l.ser,
			// an empty list to c.ser and Clock to r.ser.
			ArrayList<String> elements = new ArrayList<String>();
			for (int i = 0; i < ELEMENTS.length; i++) {
				if (spinners[i].getSelectedItemPosition() == place) {
					elements.add(ELEMENTS[i]);
				}
			}
			try {
				ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(OptionsAdvanced.getWorkingDir() + FILES[place]));
				os.writeObject(elements);
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
