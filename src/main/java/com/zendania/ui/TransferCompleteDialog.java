/*
 * Asks the user to confirm that the transfer order is complete. Yes finalizes the summary of
 * AppData.transferOrder, stores the order through the message module, and then either opens the
 * route summary or finishes the current activity.
 */
package com.zendania.ui;

import android.content.Context;
import android.view.View;

import app.exception.dialog.AlertBuilder;

import com.zendania.android.app.mainApp;
import com.zendania.db.data.message.TransferOrderMessage;

public class TransferCompleteDialog extends AlertBuilder {

	public TransferCompleteDialog(Context context) {
		super(context);
		setTitle(AppData.resources.warning);
		setMessage(AppData.resources.confirmCompleted);
		setPositiveButton(AppData.resources.yes, new View.OnClickListener() {
			public void onClick(View v) {
				TransferOrderMessage msg = AppData.transferOrder;
				// The piece total comes from the item count; weight, reference and instruction are
				// blanked before storing.
				msg.transferOrderSummary.totalPiece = String.valueOf(msg.getTotalItemsCount());
				msg.transferOrderSummary.totalWeight = "";
				msg.transferOrderSummary.reference = "";
				msg.transferOrderSummary.instruction = "";
				AppData.messageModule.storeTransferOrder(msg);
				dismiss();
				// Status "CMP" leads to the route summary; any other status just closes the
				// current screen.
				if (AppData.selectedStop.status.equals("CMP")) {
					AppData.openRouteSummary();
				} else {
					mainApp.getInstance().getCurrentActivity().finish();
				}
			}
		});
		setNegativeButton(AppData.resources.no, null);
	}
}
