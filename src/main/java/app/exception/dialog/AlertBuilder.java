/*
 * Extends AlertDialog so that buttons and an optional single-choice list can be set before
 * onCreate and are wired up when the dialog is created. Button listeners are kept per button and
 * attached to the real Button views after super.onCreate. This replaces the default click, so such
 * a listener must call dismiss itself. List labels can gain two extra lines from itemData, and
 * selectedItem is checked in advance.
 */
package app.exception.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class AlertBuilder extends AlertDialog {
	private CharSequence message;
	private String[] items;
	private String selectedItem;
	private Hashtable<String, String> itemData;
	private AdapterView.OnItemClickListener itemClickListener;
	private final SparseArray<View.OnClickListener> buttonListeners = new SparseArray<View.OnClickListener>();

	public AlertBuilder(Context context) {
		super(context);
	}

	@Override
	public void setMessage(CharSequence message) {
		// Remembers the base message so that setHighlightMessage can be called again without
		// earlier highlights piling up.
		this.message = message;
		super.setMessage(message);
	}

	public void setHighlightMessage(String text) {
		// Shows the base message, a blank line, then text; the stored base message is left
		// unchanged.
		super.setMessage(TextUtils.concat(message, "\n\n", text));
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		putButton(BUTTON_POSITIVE, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		putButton(BUTTON_NEGATIVE, text, listener);
	}

	public void setNeutralButton(String text, View.OnClickListener listener) {
		putButton(BUTTON_NEUTRAL, text, listener);
	}

	private void putButton(int which, String text, View.OnClickListener listener) {
		// A null platform listener still creates the button; the real listener is attached in
		// onCreate, and putting the same button again replaces it.
		setButton(which, text, (DialogInterface.OnClickListener) null);
		buttonListeners.put(which, listener);
	}

	public void setItems(String[] items, int resource, AdapterView.OnItemClickListener itemClickListener) {
		this.items = items;
		this.itemClickListener = itemClickListener;
	}

	public void setSelectedItem(String item) {
		selectedItem = item;
	}

	public void setItemData(Hashtable<String, String> itemData) {
		this.itemData = itemData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (items != null) {
			// Labels are a copy, so items keep the plain values used to match selectedItem and
			// look up itemData.
			String[] labels = items.clone();
			for (int i = 0; itemData != null && i < items.length; i++) {
				String description = itemData.get(items[i]);
				if (description != null) {
					// A description adds lines only when it splits into more than three parts;
					// with parts p0 to p3, the label gains p2 and p3 on lines of their own.
					Vector<?> parts = StringUtils.split(description, RecordBase.TYPE_BARCODE_DELIMITER);
					if (parts.size() > 3) {
						labels[i] += "\n" + parts.get(2) + "\n" + parts.get(3);
					}
				}
			}
			ListView listView = new ListView(getContext());
			listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// indexOf returns -1 for a null or absent selectedItem, which leaves nothing checked.
			int selected = Arrays.asList(items).indexOf(selectedItem);
			if (selected >= 0) {
				listView.setItemChecked(selected, true);
			}
			listView.setOnItemClickListener(itemClickListener);
			// The view has to be set before super.onCreate, which builds the dialog layout.
			setView(listView);
		}
		super.onCreate(savedInstanceState);
		// getButton only returns a view once super.onCreate has built the layout, hence this
		// order; buttons with a null listener keep the default click, which dismisses.
		for (int i = 0; i < buttonListeners.size(); i++) {
			if (buttonListeners.valueAt(i) != null) {
				getButton(buttonListeners.keyAt(i)).setOnClickListener(buttonListeners.valueAt(i));
			}
		}
	}
}
