/*
 * Captures quantity, weight and reference for the barcode in AppData.lastScanned. On OK it appends
 * one TransferItemRecord to AppData.transferOrder.transferItems and then asks the owning
 * TransferSelectBody to redraw.
 */
package com.zendania.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.exception.dialog.AlertBuilder;

import com.zendania.db.data.record.TransferItemRecord;
import com.zendania.ui.blocks.TransferSelectBody;

public class TransferItemDialog extends AlertBuilder {

	public TransferItemDialog(Context context, final TransferSelectBody owner) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText quantityEdit = new EditText(context);
		quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Quantity starts at 1 and accepts digits only.
		quantityEdit.setText("1");
		final EditText weightEdit = new EditText(context);
		weightEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		weightEdit.setHint(AppData.resources.weightLabel);
		final EditText referenceEdit = new EditText(context);
		layout.addView(quantityEdit);
		layout.addView(weightEdit);
		layout.addView(referenceEdit);
		setView(layout);
		setTitle(AppData.lastScanned);
		setPositiveButton(AppData.resources.ok, new View.OnClickListener() {
			public void onClick(View v) {
				TransferItemRecord transferItemRecord = new TransferItemRecord();
				transferItemRecord.barcode = AppData.lastScanned;
				try {
					// Empty or out-of-range text such as "99999999999" fails to parse and falls
					// back to 1; "12" gives 12.
					transferItemRecord.quantity = Integer.parseInt(quantityEdit.getText().toString().trim());
				} catch (NumberFormatException e) {
					transferItemRecord.quantity = 1;
				}
				// The exception code is AppData.lastKey as it stands when OK is pressed.
				transferItemRecord.itemException = AppData.lastKey;
				transferItemRecord.timeStamp = AppData.getCurrentTimestamp();
				// Length is checked before trimming, so only a completely empty field becomes "0";
				// "2.5" stays "2.5".
				transferItemRecord.weight = weightEdit.getText().length() > 0 ? weightEdit.getText().toString().trim() : "0";
				transferItemRecord.reference = referenceEdit.getText().toString().trim();
				AppData.transferOrder.transferItems.addRecord(transferItemRecord);
				dismiss();
				owner.refreshView();
			}
		});
		setNegativeButton(AppData.resources.cancel, null);
	}
}
