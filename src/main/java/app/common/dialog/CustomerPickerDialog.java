/*
 * Shows the customer names from items as a single-choice list in an AlertBuilder dialog.
 */
package app.common.dialog;

import android.content.Context;
import android.widget.AdapterView;

import app.exception.dialog.AlertBuilder;

import com.zendania.db.data.record.CustomerConfigRecord;

import java.util.List;

public class CustomerPickerDialog extends AlertBuilder {
	public List<CustomerConfigRecord> items;

	public CustomerPickerDialog(Context context) {
		super(context);
	}

	/**
	 * items must be assigned before this call; the position given to the listener matches
	 * items.get(position).
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = items.get(i).customerConfigDetail.customerName;
		}
		setItems(names, 0, listener);
	}
}
