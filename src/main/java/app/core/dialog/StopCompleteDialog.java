/*
 * Builds a yes/no confirmation dialog from the app's resource strings. No only closes it, while
 * Yes runs the listener given to setConfirmListener and then closes.
 */
package app.core.dialog;

import android.content.Context;
import android.view.View;

import app.exception.dialog.AlertBuilder;

import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.CustomerParamsRecord;
import com.zendania.ui.AppData;

public class StopCompleteDialog extends AlertBuilder {

	public StopCompleteDialog(Context context) {
		this(context, false);
	}

	public StopCompleteDialog(Context context, boolean stopComplete) {
		super(context);
		setTitle(AppData.resources.warning);
		setMessage(AppData.resources.confirmStopComplete);
		setNegativeButton(AppData.resources.no, null);
	}

	public void setConfirmListener(final View.OnClickListener listener) {
		// There is no Yes button until this is called; the listener runs before dismiss, so the
		// dialog is still open while it runs.
		setPositiveButton(AppData.resources.yes, new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dismiss();
			}
		});
	}

	public void setRecord(CustomerConfigRecord record) {
	}

	public void setParamsRecord(CustomerParamsRecord record) {
	}
}
