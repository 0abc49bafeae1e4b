/*
 * Shows a list dialog of the item exceptions enabled for the selected stop's customer. Tapping one
 * records it through UnscannedException under the stop key, closes this dialog and opens an
 * ExceptionDialog2 that lists the stop's barcodes still marked as not scanned. The constructor
 * positions the window. onCreate inflates the layout, fills the list and sets
 * RouteData.sessionActive from isExceptionMessage; cancel and dismiss clear that flag again when
 * exceptionShown is set. Barcode lines are read from RouteData.selectedStop, its joined stops and
 * the on-demand or delivery store, chosen by whether the route type is "S".
 */
package app.exception.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.listener.ActionListener;
import app.scan.StringUtils;
import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.data.UnscannedException;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.StopRecord;
import com.zendania.log.Logger;
import com.zendania.ui.CaptureScreen;
import com.zendania.ui.RouteData;
import com.zendania.ui.WebViewScreen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ItemExceptionDialog extends AlertDialog {
	private Context context;
	/**
	 * Private and never assigned in this class, so isExceptionMessage sees null unless something
	 * here sets it.
	 */
	private String message;
	private String[] exceptionItems;
	/**
	 * Private and never assigned in this class, so getView always takes the null branch and keeps
	 * the description and link rows hidden.
	 */
	private Hashtable<String, String> descriptions = null;
	/**
	 * Set only by isExceptionMessage. While it is true, cancel and dismiss reset
	 * RouteData.sessionActive to false.
	 */
	private boolean exceptionShown = false;
	private Button okButton;
	private ListView itemListView;
	String selectedItem;
	AdapterView.OnItemClickListener itemClickListener;
	/**
	 * The constructor title doubles as the stop key passed to the adapter and to
	 * UnscannedException.saveHashtable.
	 */
	String stopInfo;
	private final ActionListener stopCallback;

	public ItemExceptionDialog(Context context, String title,
			ActionListener callback) {
		super(context);
		this.context = context;
		stopInfo = title;
		stopCallback = callback;
		// Runs in the constructor because getWindow is already usable after super(context), before
		// onCreate.
		setupWindow();
	}

	/*
	 * 获取未扫描条码信息
	 */
	private Vector<String> getNonScannedBarcodes() {
		String barcode;
		Vector<String> nonScannedList = new Vector<String>();
		String value;
		StringBuffer buff = new StringBuffer();
		Hashtable<String, String> itemBarCodes = null;
		int count = 0;
		// "S" branch: lists each barcode whose value starts with TYPE_BARCODE_NONSCAN and is not
		// in getItemDescriptions. Entries are numbered by a counter left-padded to width 2, e.g. "
		// 1 ABC". When selectedStop is null, neither branch runs and an empty vector is returned.
		if (RouteData.selectedRoute.routeHeader.routeType.equals("S")
				&& RouteData.selectedStop != null) {// 按需配送

			itemBarCodes = RouteData.selectedStop.stopDetail.itemBarCodes;

			Vector<String> descriptions = getItemDescriptions();
			Enumeration<String> enu = itemBarCodes.keys();
			while (enu.hasMoreElements()) {
				barcode = (String) enu.nextElement();
				value = (String) itemBarCodes.get(barcode);
				if (value.startsWith(RecordBase.TYPE_BARCODE_NONSCAN)
						&& !descriptions.contains(barcode)) {
					buff.append(StringUtils
							.padLeft(String.valueOf(++count), 2, ' '))
							.append(" ").append(barcode);
					nonScannedList.addElement(buff.toString());
				}
				// Clearing after every key, whether or not a line was added, keeps one barcode's
				// text from leaking into the next line.
				buff.delete(0, buff.length());
			}
		} else if (!RouteData.selectedRoute.routeHeader.routeType.equals("S")
				&& RouteData.selectedStop != null) {// 其他类型的route
			Enumeration<String> enu;
			enu = RouteData.selectedStop.stopDetail.itemBarCodes.keys();
			Vector items;
			while (enu.hasMoreElements()) {
				barcode = (String) enu.nextElement();
				value = (String) (RouteData.selectedStop.stopDetail.itemBarCodes
						.get(barcode));
				Log.e("getNonScannedList---", "-----" + value);
				// The value is split on TYPE_BARCODE_DELIMITER. With 3 or more fields, field 1 is
				// padded to width 3, then the barcode, a newline and field 2, so fields
				// [flag,"2","1"] with barcode X give "  2 X\n1". Shorter values fall back to the
				// running count.
				if (value.startsWith(RecordBase.TYPE_BARCODE_NONSCAN)) {
					items = StringUtils
							.split(value, RecordBase.TYPE_BARCODE_DELIMITER);
					if (items.size() >= 3) {
						String need = (String) items.elementAt(1);
						String scan = (String) items.elementAt(2);
						buff.append(StringUtils.padLeft(need, 3, ' ')).append(
								" ");
						buff.append(barcode).append("\n");
						buff.append(scan);
						nonScannedList.addElement(buff.toString());
					} else {
						buff.append(
								StringUtils
										.padLeft(String.valueOf(++count), 2, ' '))
								.append(" ").append(barcode);
						nonScannedList.addElement(buff.toString());
					}
					buff.delete(0, buff.length());
				}
				buff.delete(0, buff.length());
			}
			// Joined stops use the same format, except a space replaces the newline when barcode
			// length plus raw value length is under 30. For example, 10 + 12 = 22 gives a single
			// line. The count keeps running across stops.
			if (RouteData.selectedStop.joinedStops.size() > 0) {
				for (int k = 0; k < RouteData.selectedStop.joinedStops.size(); k++) {
					StopRecord sr = (StopRecord) RouteData.selectedStop.joinedStops
							.getRecord(k);

					Enumeration<String> en = sr.stopDetail.itemBarCodes.keys();
					while (en.hasMoreElements()) {
						barcode = (String) en.nextElement();
						value = (String) (sr.stopDetail.itemBarCodes
								.get(barcode));
						if (value.startsWith(RecordBase.TYPE_BARCODE_NONSCAN)) {
							items = StringUtils
									.split(value,
											RecordBase.TYPE_BARCODE_DELIMITER);

							if (items.size() >= 3) {
								String need = (String) items.elementAt(1);
								String scan = (String) items.elementAt(2);
								int myStrCalueCount = barcode.length()
										+ value.length();

								buff.append(StringUtils.padLeft(need, 3, ' '))
										.append(" ");
								buff.append(barcode);
								if (myStrCalueCount < 30) {
									buff.append(" ");
								} else {
									buff.append("\n");
								}
								buff.append(scan);
								nonScannedList.addElement(buff.toString());
							} else {
								buff.append(
										StringUtils.padLeft(
												String.valueOf(++count), 2, ' '))
										.append(" ").append(barcode);
								nonScannedList.addElement(buff.toString());
							}
							buff.delete(0, buff.length());
						}
					}
				}
			}
		}
		return nonScannedList;
	}

	/**
	 * Each item record's string is split on RecordBase.DELIMITER, escaped with a backslash so a
	 * single delimiter character is matched literally by the regex. Field 2 is used alone, or as
	 * "field2,field5" when field 5 is non-empty. Records need at least 6 fields, or indexing
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private Vector<String> getItemDescriptions() {
		Vector<String> descriptions = new Vector<String>();
		StopRecord stop;
		StringBuffer buff = new StringBuffer();
		Vector items;
		String value;
		int count = 0;
		if (CaptureScreen.routeType.equals("S")) {
			RecordList rl = null;
			rl = RouteData.onDemandStore
					.itemToRecordList(RouteData.selectedStop.stopDetail.stopID);
			// The on-demand path tolerates a null or empty list; the delivery path below calls
			// rl.size() directly and so needs a non-null list.
			if (rl != null && rl.size() > 0) {
				for (int k = 0; k < rl.size(); k++) {
					System.out.println(rl.getRecord(k).toRecordString());
					String[] barCode = rl.getRecord(k).toRecordString()
							.split("\\" + RecordBase.DELIMITER);
					System.out.println(barCode.toString());
					String str;
					if (barCode[5] == null || barCode[5].length() < 1) {
						str = barCode[2];
					} else {
						str = barCode[2] + "," + barCode[5];
					}
					descriptions.add(str);
				}
			}
		} else if (!CaptureScreen.routeType.equals("S")) {// 其他类型的route
			RecordList rl = null;
			rl = RouteData.deliverStore
					.itemToRecordList(RouteData.selectedStop.stopDetail.stopID);
			for (int k = 0; k < rl.size(); k++) {
				System.out.println(rl.getRecord(k).toRecordString());
				String[] barCode = rl.getRecord(k).toRecordString()
						.split("\\" + RecordBase.DELIMITER);
				System.out.println(barCode.toString());
				String str;
				if (barCode[5] == null || barCode[5].length() < 1) {
					str = barCode[2];
				} else {
					str = barCode[2] + "," + barCode[5];
				}
				descriptions.add(str);
			}
			// Items of every joined stop are appended after the selected stop's own items.
			if (RouteData.selectedStop.joinedStops.size() > 0) {
				for (int k = 0; k < RouteData.selectedStop.joinedStops.size(); k++) {
					StopRecord mStopRecord = (StopRecord) RouteData.selectedStop.joinedStops
							.getRecord(k);
					RecordList rls = null;
					rls = RouteData.deliverStore
							.itemToRecordList(mStopRecord.stopDetail.stopID);
					for (int i = 0; i < rls.size(); i++) {
						System.out.println(rls.getRecord(i).toRecordString());
						String[] barCode = rls.getRecord(i).toRecordString()
								.split("\\" + RecordBase.DELIMITER);
						System.out.println(barCode.toString());
						String str;
						if (barCode[5] == null || barCode[5].length() < 1) {
							str = barCode[2];
						} else {
							str = barCode[2] + "," + barCode[5];
						}
						descriptions.add(str);
					}
				}
			}

			Enumeration<String> enu;
			// Also appends the joined stops' not-scanned lines, formatted the same way as in
			// getNonScannedBarcodes, to the returned vector.
			if (RouteData.selectedStop.joinedStops.size() > 0) {
				for (int k = 0; k < RouteData.selectedStop.joinedStops.size(); k++) {
					stop = (StopRecord) RouteData.selectedStop.joinedStops
							.getRecord(k);
					enu = stop.stopDetail.itemBarCodes.keys();

					while (enu.hasMoreElements()) {
						String barcode = (String) enu.nextElement();
						value = (String) (stop.stopDetail.itemBarCodes
								.get(barcode));
						if (value.startsWith(RecordBase.TYPE_BARCODE_NONSCAN)) {
							items = StringUtils
									.split(value,
											RecordBase.TYPE_BARCODE_DELIMITER);
							if (items.size() >= 3) {
								String need = (String) items.elementAt(1);
								String scan = (String) items.elementAt(2);
								int myStrCalueCount = barcode.length()
										+ value.length();
								if (myStrCalueCount < 30) {
									buff.append(StringUtils.padLeft(need, 3,
											' '));
									buff.append(" ");
									buff.append(barcode);
									buff.append(" ");
								} else {
									buff.append(StringUtils.padLeft(need, 3,
											' '));
									buff.append(" ");
									buff.append(barcode);
									buff.append("\n");
								}
								buff.append(scan);
								descriptions.addElement(buff.toString());
							} else {
								buff.append(
										StringUtils.padLeft(
												String.valueOf(++count), 2, ' '))
										.append(" ").append(barcode);
								descriptions.addElement(buff.toString());
							}
							buff.delete(0, buff.length());
						}
					}
				}
			}
		}
		return descriptions;
	}

	/*
	 * 获取异常信息
	 */
	private String[] getExceptionItems() {
		Vector<String> items = new Vector<String>();
		Vector<String> itemsFlag = new Vector<String>();
		StopRecord stop = RouteData.selectedStop;
		// Any exception while reading the customer config, such as a missing customer, leaves both
		// vectors empty and so yields no exception items.
		try {
			// 获取异常项
			items = RouteData.getCustomerConfig(stop.stopDetail.customerID)
					.getItemExceptions();
			itemsFlag = RouteData.getCustomerConfig(stop.stopDetail.customerID)
					.getItemExceptionsFlag();
		} catch (Exception ex) {
			items = new Vector<String>();
			itemsFlag = new Vector<String>();
		}
		if (items == null) {
			items = new Vector<String>();
			itemsFlag = new Vector<String>();
		}
		Vector<String> list = new Vector<String>();
		// Flags drive the loop, and entry i is kept only when flag i is "Y", so flags [Y,N,Y] with
		// items [A,B,C] give [A,C]. items must be at least as long as itemsFlag.
		for (int i = 0; i < itemsFlag.size(); i++) {
			if (itemsFlag.get(i).equals("Y")) {
				list.add(items.get(i));
			}
		}
		// The result is also kept in the exceptionItems field.
		exceptionItems = new String[list.size()];
		list.copyInto(exceptionItems);
		return exceptionItems;
	}

	/**
	 * Needs itemListView, so it is only called from onCreate after setContentView.
	 * itemClickListener is never assigned here, so taps are handled by each row's title listener.
	 */
	private void populateList() {
		ExceptionAdapter adapter = new ExceptionAdapter(context,
				getExceptionItems(), stopInfo);
		itemListView.setVisibility(LinearLayout.VISIBLE);
		itemListView.setAdapter(adapter);
		itemListView.setOnItemClickListener(this.itemClickListener);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Row adapter over the exception names. Each row's title tap saves the choice for stopKey and
	 * moves on to the barcode list.
	 */
	class ExceptionAdapter extends BaseAdapter {
		private String stopKey;
		private Context context;
		private LayoutInflater inflater;
		private String[] items;

		public ExceptionAdapter(Context context, String[] items, String stopKey) {
			this.context = context;
			this.items = items;
			this.stopKey = stopKey;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the string; the item text is read from items
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// only set for a freshly inflated row
			LinearLayout linearLayout = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.my_dialog_radio_item_exception, parent, false);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.my_dialog_radio_text);
				holder.exceptionButton = (Button) convertView
						.findViewById(R.id.item_exception);
				holder.radioImage = (ImageView) convertView
						.findViewById(R.id.my_dialog_radio_image);
				// A fresh row starts with the exception button hidden, no radio mark and the
				// description block collapsed.
				holder.exceptionButton.setVisibility(Button.GONE);
				holder.radioImage.setBackgroundResource(0);
				linearLayout = (LinearLayout) convertView
						.findViewById(R.id.my_dialog_description_layout);
				linearLayout.setVisibility(LinearLayout.GONE);
				holder.descriptionView = (TextView) convertView
						.findViewById(R.id.my_dialog_desc_text);
				holder.linkView = (TextView) convertView
						.findViewById(R.id.my_dialog_link_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String item = items[position];
			String description = descriptions == null ? null : descriptions
					.get(item);
			// The description is split on TYPE_BARCODE_DELIMITER and needs more than 3 fields:
			// field 2 becomes the shown name and field 3 the link. With fewer fields, both stay
			// null.
			if (description != null && linearLayout != null) {
				String itemName = null;
				String url = null;
				StringUtils stringUtils = null;
				Vector<String> items = stringUtils.split(description,
						RecordBase.TYPE_BARCODE_DELIMITER);
				if (items.size() > 3) {
					itemName = (String) items.get(2).toString();
					url = (String) items.get(3).toString();

				}

				linearLayout.setVisibility(LinearLayout.VISIBLE);
				holder.descriptionView.setText(itemName);
				// The link is shown only when the URL is still non-empty after removing "N/A" and
				// trimming; tapping it opens WebViewScreen with the URL as the "url" extra.
				if (url != null
						&& !TextUtils.isEmpty(url.replace("N/A", "").trim())) {
					holder.linkView.setVisibility(TextView.VISIBLE);
					holder.linkView.setClickable(true);
					holder.linkView.setTag(url);
					holder.linkView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Object tag = v.getTag();
							if (tag != null) {
								try {
									Intent in = new Intent(v.getContext(),
											WebViewScreen.class);
									in.putExtra("url", tag.toString());
									v.getContext().startActivity(in);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
				} else {
					holder.linkView.setVisibility(TextView.GONE);
				}
			}
			// dismiss runs before showBarcodeList, so RouteData.sessionActive is cleared, when
			// needed, before the barcode dialog appears.
			holder.titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UnscannedException.saveHashtable(stopKey, item);
					dismiss();

					showBarcodeList();

				}
			});
			holder.titleView.setText((position + 1) + ") " + item);
			holder.exceptionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExceptionMenuBuilder b = new ExceptionMenuBuilder(
							getContext());
					b.create().show();
				}
			});
			// The mark is set or cleared on every bind, so a recycled row never keeps a mark from
			// its previous position.
			if (selectedItem != null && items[position].equals(selectedItem)) {
				holder.radioImage.setBackgroundResource(R.drawable.radio_mark);
			} else {
				holder.radioImage.setBackgroundResource(0);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView descriptionView;
			Button exceptionButton;
			ImageView radioImage;
			TextView titleView;
			TextView linkView;
		}
	}

	View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Matches by substring against resource strings and fixed English phrases. The result is
	 * stored in exceptionShown so dismiss and cancel know to reset RouteData.sessionActive. A null
	 * message gives false.
	 */
	public boolean isExceptionMessage() {
		if (message != null) {
			if (message.contains(RouteData.resources.invalidBarcodeRejected)
					|| message.contains(RouteData.resources.invalidBarcodeOverage)
					|| message
							.contains("This item is not currently on your route. Would you like to load anyway?")
					|| message.contains("Invalid hold days setting")
					|| message.contains("Scan a property code first")
					|| message.contains("Scan a pallet code first")
					|| message.contains("Invalid manifest or location code")
					|| message.contains(RouteData.resources.unknownBarcodeOverage)
					|| message.contains(RouteData.resources.noPalletCodeMessage)
					|| message.contains("belongs to")) {
				exceptionShown = true;
			} else
				exceptionShown = false;
		} else
			exceptionShown = false;
		return exceptionShown;
	}

	/**
	 * Centers the window with zero offsets and applies the PopupAnimation style for show and hide.
	 */
	public void setupWindow() {
		// 设置Window
		Window window = this.getWindow();
		// 获得窗口属性
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.PopupAnimation);
	}

	/**
	 * A "No Barcode" placeholder is added when nothing is pending, so ExceptionDialog2 always has
	 * at least one row. Row 0 starts selected, and tapping any row just closes the dialog.
	 * stopCallback is passed through unchanged.
	 */
	public void showBarcodeList() {
		final ExceptionDialog2 dialog = new ExceptionDialog2(getContext(),
				stopCallback);
		Vector<String> v = getNonScannedBarcodes();
		if (v.size() == 0) {
			v.add(0, "No Barcode");
		}
		String[] items = new String[v.size()];
		v.copyInto(items);
		dialog.setItems(items, 0, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void cancel() {
		// The flag is reset before super.cancel so RouteData.sessionActive is cleared only for
		// dialogs that showed an exception message.
		if (exceptionShown) {

			RouteData.sessionActive = false;
			exceptionShown = false;
		}
		super.cancel();
	}

	@Override
	public void dismiss() {
		if (exceptionShown) {

			RouteData.sessionActive = false;
			exceptionShown = false;
		}
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_builder_exception_list_dialog);
		ImageView titleImage = (ImageView) findViewById(R.id.my_builder_dialog_title_image);
		TextView titleView = (TextView) findViewById(R.id.my_builder_dialog_title);
		TextView highlightView = (TextView) findViewById(R.id.my_builder_dialog_highlight);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.my_builder_dialog_buttonLayout);
		Button yesButton = (Button) findViewById(R.id.my_builder_dialog_yes);
		okButton = (Button) findViewById(R.id.my_builder_dialog_ok);
		// The OK button is hidden; the dialog closes through row taps, dismiss or cancel.
		okButton.setVisibility(Button.GONE);
		itemListView = (ListView) findViewById(R.id.my_builder_dialog_item_listview);
		populateList();

		// Runs after the list is filled and marks the session active only when the message matches
		// an exception text.
		RouteData.sessionActive = isExceptionMessage();
		Logger.log(mainApp.getInstance().getClass().getName(), "showDialog");
	}

}
