/*
 * Collects four optional search terms in a vertical form. On OK it passes them trimmed to
 * RouteSummaryScreen.setSearchFilter and then asks the screen to refresh its sequenced stops.
 * Cancel just closes the dialog.
 */
package com.zendania.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.exception.dialog.AlertBuilder;

public class StopSearchDialog extends AlertBuilder {

	public StopSearchDialog(final RouteSummaryScreen screen) {
		super(screen);
		LinearLayout layout = new LinearLayout(screen);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText refEdit = addField(layout, "Reference");
		final EditText orderEdit = addField(layout, "Order");
		final EditText postalEdit = addField(layout, "Postal Code");
		final EditText addressEdit = addField(layout, "Address");
		setView(layout);
		setTitle("Stop Search");
		setPositiveButton(AppData.resources.ok, new View.OnClickListener() {
			public void onClick(View v) {
				// Arguments go in field order: reference, order, postal code, address. Blank
				// fields pass empty strings.
				RouteSummaryScreen.setSearchFilter(refEdit.getText().toString().trim(), orderEdit.getText().toString().trim(),
						postalEdit.getText().toString().trim(), addressEdit.getText().toString().trim());
				dismiss();
				screen.refreshSequencedStops();
			}
		});
		setNegativeButton(AppData.resources.cancel, null);
	}

	private EditText addField(LinearLayout layout, String hint) {
		// Uses the dialog's context; the hint is the only label each field gets.
		EditText edit = new EditText(getContext());
		edit.setHint(hint);
		layout.addView(edit);
		return edit;
	}
}
