/*
 * Prompts for a package code and, on OK, stores it trimmed in AppData.lastPackageCode, closes, and
 * asks the owning RouteSummaryScreen to refresh its unsequenced stops.
 */
package com.zendania.ui;

import android.view.View;
import android.widget.EditText;

import app.exception.dialog.AlertBuilder;

public class ManifestSearchDialog extends AlertBuilder {

	public ManifestSearchDialog(final RouteSummaryScreen screen) {
		super(screen);
		final EditText codeEdit = new EditText(screen);
		setView(codeEdit);
		setTitle("Manifest Search");
		setPositiveButton(AppData.resources.ok, new View.OnClickListener() {
			public void onClick(View v) {
				// The code is stored before the refresh so the refresh sees it; an empty field
				// stores an empty string.
				AppData.lastPackageCode = codeEdit.getText().toString().trim();
				dismiss();
				screen.refreshUnsequencedStops();
			}
		});
		setNegativeButton(AppData.resources.cancel, null);
	}
}
