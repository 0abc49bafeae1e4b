/*
 * Offers the exception reasons from the current load customer config whose flag is "Y". Picking
 * one writes it into target, sets button's text to cancel and closes the dialog.
 */
package app.exception.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.ui.AppData;

import java.util.Vector;

public class ExceptionDialog extends AlertBuilder {

	public ExceptionDialog(Context context, int type, final TextView target, final Button button) {
		super(context);
		CustomerConfigRecord config = AppData.currentLoadCustomerConfig;
		Vector<String> reasons = new Vector<String>();
		// Reasons and flags are parallel lists read at the same index; with no current config the
		// list is empty.
		for (int i = 0; config != null && i < config.getItemExceptions().size(); i++) {
			if (config.getItemExceptionsFlag().get(i).equals("Y")) {
				reasons.add((String) config.getItemExceptions().get(i));
			}
		}
		final String[] items = new String[reasons.size()];
		reasons.copyInto(items);
		setTitle(AppData.resources.exceptions);
		setItems(items, 0, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				target.setText(items[position]);
				button.setText(AppData.resources.cancel);
				// Closing is explicit because clicks on list items do not dismiss the dialog.
				dismiss();
			}
		});
		setNegativeButton(AppData.resources.cancel, null);
	}
}
