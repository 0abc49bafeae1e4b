/*
 * Shows a one-choice list of customers or routes built from the shared RouteData tables. When a
 * row is picked, it writes the choice into RouteData and into static fields of other screens, then
 * starts the matching screen. The static mode is set by the constructor and chooses both the title
 * and the loader that builds the rows. Receive mode also splits on the type string set through
 * setType. Each loader rebuilds records (routeIds in mode 1, and keys as well in mode 7) in the
 * same order as the rows, so a row position indexes straight into them. In mode 7 no screen is
 * started; the caller reads getSelectedKey and getSelectedRecord after the dialog closes.
 */
package app.exception.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import app.scan.StringUtils;

import com.zendania.android.demo.R;
import com.zendania.db.ItemStore;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.RoutePlanRecord;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.ui.ConsolidationCountScreen;
import com.zendania.ui.CreateRouteCountScreen;
import com.zendania.ui.CreateRouteMultiPlansScreen;
import com.zendania.ui.HoldReleaseScreen;
import com.zendania.ui.LoadCountScreen;
import com.zendania.ui.MainMenuScreen;
import com.zendania.ui.ReceiveCountScreen;
import com.zendania.ui.RouteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Listens to its own yes and back buttons, which onCreate registers with this class as their click
 * listener.
 */
public class CustomerChooseDialog extends AlertDialog implements View.OnClickListener {

	private TextView titleView;
	/**
	 * 消息框.
	 */
	private TextView messageView;
	/**
	 * 列表框.
	 */
	private ListView listView;
	/**
	 * 确定.
	 */
	private Button yesButton;
	/**
	 * 取消.
	 */
	private Button backButton;
	/** 显示类型. */
	public static int mode = -1;

	/**
	 * Display rows for the current mode. Every loader replaces this array, and a list with no
	 * matches becomes a zero-length array rather than null.
	 */
	String[] items = null;

	/**
	 * Row position last tapped, or -1 until a row is tapped. The yes button falls back to row 0
	 * when the list has rows.
	 */
	int selectedIndex = -1;

	/**
	 * Route IDs for mode 1, one per displayed row in the same order. Only loadRouteItems fills
	 * this.
	 */
	Vector routeIds = new Vector();

	ChoiceAdapter adapter;
	private Context context;
	private String selectedName;

	/**
	 * Customer configs in the same order as items. Every loader except loadRouteItems clears and
	 * refills this list.
	 */
	private List<CustomerConfigRecord> records = new ArrayList<CustomerConfigRecord>();
	/**
	 * Customer IDs in the same order as items. Only loadGroupItems fills this.
	 */
	private List<String> keys = new ArrayList<String>();
	/**
	 * Result of a mode 7 pick, set together with selectedKey. Both are reset to null each time the
	 * group list is loaded.
	 */
	private CustomerConfigRecord selectedRecord;
	private String selectedKey;
	private String type;

	/**
	 * Stores mode in a static field, so the dialog constructed last decides the mode for every
	 * instance.
	 */
	public CustomerChooseDialog(Context context, int mode) {
		super(context);
		this.context = context;
		CustomerChooseDialog.mode = mode;
	}

	/**
	 * Chooses the title by mode. Mode 2 shows the induction title only when type equals it. Mode
	 * 7, or any other value not listed, gets the default text.
	 */
	private void updateTitle() {
		String title = "";
		switch (mode) {
		case 1:// LOAD COUNT.
			title = RouteData.resources.load;
			break;

		case 2:// RECEIVE COUNT.
			if (RouteData.resources.inductionTitle.equals(type)) {
				title = RouteData.resources.inductionTitle;
			} else {
				title = RouteData.resources.receive;
			}
			break;

		case 3:// HOLD RELEASE.
			title = RouteData.resources.hold;
			break;

		case 4:// CUSTOMER.
			title = RouteData.resources.release;
			break;

		case 5:// EXPRESS CUSTOMER
			title = RouteData.resources.consolidation;
			break;
		case 6:
			title = RouteData.resources.createRoute;
			break;
		default: // ALL CUSTOMER.
			title = "Choose the customer";
			break;
		}
		titleView.setText(title);
	}

	/**
	 * Lists customers whose config enables route creation from 2D. Each row is a counter padded to
	 * width 3, then ") ", then the customer name. The counter only advances on a match, so the
	 * second matching customer is numbered 2 wherever it sits in the array.
	 */
	private String[] loadCreateRouteItems() {
		records.clear();
		Vector vector = new Vector();
		StringBuffer display = new StringBuffer();
		int J = 1;
		for (int i = 0; i < RouteData.customerConfigs.length; i++) {
			// Only the exact value Y includes a customer; any other value skips it without using
			// up a number.
			if (RouteData.customerConfigs[i].customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
				display.append(StringUtils.padLeft(String.valueOf(J), 3, ' '));
				display.append(") ");
				display.append(RouteData.customerConfigs[i].customerConfigDetail.customerName);

				vector.addElement(display.toString());
				// Emptying the buffer after each row lets one StringBuffer build every row.
				display.delete(0, display.length());
				records.add(RouteData.customerConfigs[i]);
				J++;
			}
		}
		items = null;
		// With no matches the list gets a zero-length array, so the adapter reports a count of 0.
		if (vector.size() > 0) {
			items = new String[vector.size()];
			vector.copyInto(items);
		} else {
			items = new String[0];
		}
		return items;
	}

	/**
	 * Fills items through the loader chosen by mode, binds a new ChoiceAdapter, and installs the
	 * row-tap handler. A tap acts on its row at once, without the yes button.
	 */
	private void setupList() {
		switch (mode) {
		case 1:// LOAD COUNT.
			items = loadRouteItems();
			break;

		case 2:// RECEIVE COUNT.
			if (RouteData.resources.inductionTitle.equals(type)) {
				items = loadInductionItems();
			} else {
				items = loadReceiveItems();
			}
			break;

		case 3:// HOLD RELEASE.
			items = loadHoldItems();
			break;

		case 4:// CUSTOMER.
			items = loadReleaseItems();
			break;

		case 5:// EXPRESS CUSTOMER
			items = loadAllItems();
			break;
		case 6:
			items = loadCreateRouteItems();
			break;
		case 7:
			items = loadGroupItems();
			break;
		default: // ALL CUSTOMER.
			items = loadAllItems();
			break;
		}

		adapter = new ChoiceAdapter(context, items);
		listView.setAdapter(adapter);
		adapter.setSelectedIndex(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				adapter.setSelectedIndex(arg2);
				adapter.notifyDataSetChanged();
				// The tapped position indexes records, routeIds and keys, because each loader
				// built them in row order.
				selectedIndex = arg2;
				if (selectedIndex == -1 && items.length > 0) {
					selectedIndex = 0;
				}
				switch (mode) {
				case 1:// LOAD COUNT.
					MainMenuScreen.menuBusy = false;
					if (selectedIndex != -1) {
						// Mode 1 maps the row to a route through routeIds. The first load item of
						// that route then supplies the route ID for the count, the customer config
						// and the selected route.
						RouteData.loadItems = RouteData.getLoadItemsByRoute(routeIds.elementAt(selectedIndex).toString());
						RouteData.loadCount = RouteData.loadStore.getNumberOfRecordsByRouteId(RouteData.loadItems[0].routeID);
						RouteData.currentLoadCustomerConfig = RouteData.getRouteCustomerConfig(RouteData.loadItems[0].routeID);
						RouteData.selectedRoute = RouteData.findRouteById(RouteData.loadItems[0].routeID);
						Intent intent = new Intent(getContext(), LoadCountScreen.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getContext().startActivity(intent);
					}

					break;

				case 2:// RECEIVE COUNT.
					MainMenuScreen.menuBusy = false;
					// Both branches take the customer config from records and load an item list
					// into RouteData, the induction list or the full list. When items exist, the
					// first one becomes selectedItem, the count comes from the receive store by
					// customer ID, and ReceiveCountScreen opens.
					if (getType().equals(RouteData.resources.inductionTitle)) {// induction
						RouteData.currentLoadCustomerConfig = records.get(selectedIndex);
						RouteData.releaseItems = ItemStore.getAllIndItems();
						if (RouteData.releaseItems == null || RouteData.releaseItems.length == 0) {
							RouteData.loadCount = 0;
							// With no local items, a customer with trailer breakdown Y still opens
							// ReceiveCountScreen, with a zero count and its customer ID stored as
							// the last scan result. The break leaves the switch, so the server
							// request below is skipped.
							if (RouteData.currentLoadCustomerConfig.customerConfigDetail.ASNBreakdownByTrailer.equals("Y")) {
								RouteData.lastScanResult = RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID;
								ReceiveCountScreen.currentIndex = selectedIndex;
								Intent intent = new Intent(getContext(), ReceiveCountScreen.class);
								intent.putExtra("TYPE", type);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getContext().startActivity(intent);
								break;
							}
						} else {
							RouteData.selectedItem = RouteData.releaseItems[0];
							// The second argument is true only when type is the induction title.
							RouteData.loadCount = RouteData.receiveStore.getCounterByCusId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID, RouteData.resources.inductionTitle.equals(type));
							ReceiveCountScreen.currentIndex = selectedIndex;
							Intent intent = new Intent(getContext(), ReceiveCountScreen.class);
							intent.putExtra("TYPE", type);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getContext().startActivity(intent);
							break;
						}
					} else {
						RouteData.currentLoadCustomerConfig = records.get(selectedIndex);
						RouteData.holdItems = ItemStore.getAllItems();
						if (RouteData.holdItems == null || RouteData.holdItems.length == 0) {
							RouteData.loadCount = 0;
							if (RouteData.currentLoadCustomerConfig.customerConfigDetail.ASNBreakdownByTrailer.equals("Y")) {
								RouteData.lastScanResult = RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID;
								ReceiveCountScreen.currentIndex = selectedIndex;
								Intent intent = new Intent(getContext(), ReceiveCountScreen.class);
								intent.putExtra("TYPE", type);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getContext().startActivity(intent);
								break;
							}
						} else {
							RouteData.selectedItem = RouteData.holdItems[0];
							RouteData.loadCount = RouteData.receiveStore.getCounterByCusId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID, RouteData.resources.inductionTitle.equals(type));
							ReceiveCountScreen.currentIndex = selectedIndex;
							Intent intent = new Intent(getContext(), ReceiveCountScreen.class);
							intent.putExtra("TYPE", type);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getContext().startActivity(intent);
							break;
						}
					}
					// No local items and no trailer breakdown: ask the server for the item list.
					ReceiveCountScreen.currentIndex = selectedIndex;
					// shortageFound is set true only for the induction type, before the item list
					// is requested for this customer ID.
					RouteData.shortageFound = RouteData.resources.inductionTitle.equals(type);
					MessageModule.requestItemList(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID, "");
					break;

				case 3:// HOLD RELEASE.
					MainMenuScreen.menuBusy = false;
					// Modes 3 and 4 open the same HoldReleaseScreen and differ only in the title
					// passed through its static field.
					RouteData.currentLoadCustomerConfig = records.get(selectedIndex);
					HoldReleaseScreen.selectedIndex = selectedIndex;
					HoldReleaseScreen.title = RouteData.resources.hold;
					getContext().startActivity(new Intent(getContext(), HoldReleaseScreen.class));
					break;

				case 4:// CUSTOMER.
					MainMenuScreen.menuBusy = false;
					RouteData.currentLoadCustomerConfig = records.get(selectedIndex);
					HoldReleaseScreen.selectedIndex = selectedIndex;
					HoldReleaseScreen.title = RouteData.resources.release;
					getContext().startActivity(new Intent(getContext(), HoldReleaseScreen.class));
					break;

				case 5:// EXPRESS CUSTOMER
					MainMenuScreen.menuBusy = false;
					// Only the row position is passed on. In mode 5 the rows come from
					// loadAllItems, so the position equals the index in RouteData.customerConfigs.
					ConsolidationCountScreen.selectedIndex = selectedIndex;
					Intent intent = new Intent(getContext(), ConsolidationCountScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(intent);
					break;
				case 6:
					RouteData.currentLoadCustomerConfig = records.get(selectedIndex);
					// With exactly one route plan, its pickup counter is read by route code and
					// the count screen opens on it directly. With zero or several plans, the
					// multi-plan screen opens instead.
					if (RouteData.routePlanList.routePlans.size() == 1) {
						RouteData.routePlan = (RoutePlanRecord) RouteData.routePlanList.routePlans.getRecord(0);
						RouteData.textCount = RouteData.createRoutePickupStore.getCounterByRouteId(RouteData.routePlan.routeCode);
						intent = new Intent(getContext(), CreateRouteCountScreen.class);
					} else {
						intent = new Intent(getContext(), CreateRouteMultiPlansScreen.class);
					}
					// setFlags replaces any flags already on the intent, leaving only
					// FLAG_ACTIVITY_CLEAR_TOP.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(intent);
					break;
				case 7:// GroupChoose
					MainMenuScreen.menuBusy = false;
					// Mode 7 only records the pick; nothing is started.
					selectedRecord = records.get(selectedIndex);
					selectedKey = keys.get(selectedIndex);
					break;
				default:// ALL CUSTOMER.
					break;
				}
				// Every mode ends here by dismissing the dialog and clearing the menu busy flag,
				// even modes that already cleared it.
				dismiss();
				MainMenuScreen.menuBusy = false;
			}
		});
	}

	/**
	 * Includes a customer when holdDisplay is Y or its customer group is non-null and non-empty.
	 * The counter is padded to width 2.
	 */
	private String[] loadHoldItems() {
		records.clear();
		Vector vector = new Vector();
		StringBuffer display = new StringBuffer();
		int J = 1;
		for (int i = 0; i < RouteData.customerConfigs.length; i++) {
			if ("Y".equals(RouteData.customerConfigs[i].customerConfigDetail.holdDisplay) || (RouteData.customerConfigs[i].customerConfigDetail.customerGroup != null && RouteData.customerConfigs[i].customerConfigDetail.customerGroup.size() != 0)) {
				display.append(StringUtils.padLeft(String.valueOf(J), 2, ' '));
				display.append(") ");
				display.append(RouteData.customerConfigs[i].customerConfigDetail.customerName);

				vector.addElement(display.toString());
				display.delete(0, display.length());
				records.add(RouteData.customerConfigs[i]);
				J++;
			}
		}
		items = null;
		if (vector.size() > 0) {
			items = new String[vector.size()];
			vector.copyInto(items);
		} else {
			items = new String[0];
		}
		return items;
	}

	/**
	 * Lists the customer group of RouteData.currentLoadCustomerConfig, so that config must be set
	 * before a mode 7 dialog is created. Each group entry holds a name at index 0 and a customer
	 * ID at index 1.
	 */
	private String[] loadGroupItems() {
		records.clear();
		keys.clear();
		// Clearing the previous pick makes both getters return null unless a row is chosen after
		// this list is built.
		this.selectedKey = null;
		this.selectedRecord = null;
		Vector vector = new Vector();
		StringBuffer display = new StringBuffer();
		ArrayList<String[]> customerGroup = RouteData.currentLoadCustomerConfig.customerConfigDetail.customerGroup;
		int J = 1;
		for (int i = 0; i < customerGroup.size(); i++) {
			String[] group = customerGroup.get(i);
			String name = group[0];
			String id = group[1];
			display.append(StringUtils.padLeft(String.valueOf(J), 2, ' '));
			display.append(") ");
			display.append(group[0]);
			vector.addElement(display.toString());
			display.delete(0, display.length());
			// records gets the config looked up by the entry's ID, and keys gets the ID itself, at
			// the same position.
			records.add(RouteData.getCustomerConfig(id));
			keys.add(id);
			J++;
		}
		items = null;
		if (vector.size() > 0) {
			items = new String[vector.size()];
			vector.copyInto(items);
		} else {
			items = new String[0];
		}
		return items;
	}

	/**
	 * Builds one row per group in RouteData.loadItemsByRoute, taking the route ID from the group's
	 * first item. Groups whose customer config is missing or has loadDisplay N are skipped. A row
	 * shows the padded number, the route code, the route date and the stop count in brackets; a
	 * route with 4 stops ends in "    (4)".
	 */
	private String[] loadRouteItems() {
		Vector vector = new Vector();
		StringBuffer display = new StringBuffer();
		routeIds.removeAllElements();
		int j = 1;

		for (int i = 0; i < RouteData.loadItemsByRoute.length; i++) {
			CustomerConfigRecord routeCustomerConfig = RouteData.getRouteCustomerConfig(RouteData.loadItemsByRoute[i][0].routeID);
			if (routeCustomerConfig != null && !routeCustomerConfig.customerConfigDetail.loadDisplay.equals("N")) {
				RouteRecord routeRecord = RouteData.findRouteById(RouteData.loadItemsByRoute[i][0].routeID);

				display.append(StringUtils.padLeft(String.valueOf(j), 2, ' '));
				display.append(") ");
				display.append(routeRecord.routeHeader.routeCode);
				display.append(" ");
				display.append(routeRecord.routeHeader.routeDate);
				display.append("    (");
				display.append(routeRecord.stops.size());
				display.append(")");

				vector.addElement(display.toString());
				display.delete(0, display.length());
				// One route ID is added per displayed row, so row 0 maps to element 0 even when
				// earlier groups were skipped.
				routeIds.addElement(routeRecord.routeHeader.routeID);
				j++;
			}
		}
		items = null;
		if (vector.size() > 0) {
			items = new String[vector.size()];
			vector.copyInto(items);
		} else {
			items = new String[0];
		}
		return items;
	}

	/**
	 * Lists every customer config with no filter. J starts at 0 but is incremented before use, so
	 * numbering still starts at 1.
	 */
	private String[] loadAllItems() {
		records.clear();
		Vector vector = new Vector();
		StringBuffer display = new StringBuffer();
		int J = 0;
		for (int i = 0; i < RouteData.customerConfigs.length; i++) {
			String key = RouteData.customerConfigs[i].customerConfigDetail.customerID;
			J++;
			display.append(StringUtils.padLeft(String.valueOf(J), 2, ' '));
			display.append(") ");
			display.append(RouteData.customerConfigs[i].customerConfigDetail.customerName);

			vector.addElement(display.toString());
			display.delete(0, display.length());
			records.add(RouteData.customerConfigs[i]);
		}
		items = null;
		if (vector.size() > 0) {
			items = new String[vector.size()];
			vector.copyInto(items);
		} else {
			items = new String[0];
		}
		return items;
	}

	/**
	 * Uses the same filter and format as loadHoldItems, so modes 3 and 4 list the same customers.
	 */
	private String[] loadReleaseItems() {
		records.clear();
		Vector vector = new Vector();
		StringBuffer display = new StringBuffer();
		int J = 1;
		for (int i = 0; i < RouteData.customerConfigs.length; i++) {
			if ("Y".equals(RouteData.customerConfigs[i].customerConfigDetail.holdDisplay) || (RouteData.customerConfigs[i].customerConfigDetail.customerGroup != null && RouteData.customerConfigs[i].customerConfigDetail.customerGroup.size() != 0)) {
				display.append(StringUtils.padLeft(String.valueOf(J), 2, ' '));
				display.append(") ");
				display.append(RouteData.customerConfigs[i].customerConfigDetail.customerName);

				vector.addElement(display.toString());
				display.delete(0, display.length());
				records.add(RouteData.customerConfigs[i]);
				J++;
			}
		}
		items = null;
		if (vector.size() > 0) {
			items = new String[vector.size()];
			vector.copyInto(items);
		} else {
			items = new String[0];
		}
		return items;
	}

	/**
	 * Adapter over the display strings. getItem and getItemId both return the position itself, not
	 * the string.
	 */
	class ChoiceAdapter extends BaseAdapter {
		private Context context;
		private String[] items;
		private LayoutInflater inflater;

		private class ViewHolder {
			TextView label;
			ImageView radio;
		}

		public ChoiceAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		public void setSelectedIndex(int index) {

		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			View tempView = null;
			// Rows are recycled. A view is inflated only when convertView is null, and its label
			// and radio are kept in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				tempView = inflater.inflate(R.layout.dialog_r_l_h_r_c_customer_chose_item, arg2, false);

				holder.label = (TextView) tempView.findViewById(R.id.dialog_rlhrc_customer_context);
				holder.radio = (ImageView) tempView.findViewById(R.id.dialog_rlhrc_customer_radio);
				holder.radio.setBackgroundResource(0);

				tempView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				tempView = convertView;
			}

			holder.label.setText(items[position]);

			// The radio mark is shown only when the row text equals selectedName. Otherwise it is
			// cleared, so a recycled view does not keep a mark from the row it showed before.
			if (selectedName != null && items[position].equals(selectedName)) {
				holder.radio.setBackgroundResource(R.drawable.radio_mark);
			} else {
				holder.radio.setBackgroundResource(0);
			}
			return tempView;
		}

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns null until a mode 7 row is chosen through a tap or the yes button.
	 */
	public String getSelectedKey() {
		return selectedKey;
	}

	public CustomerConfigRecord getSelectedRecord() {
		return selectedRecord;
	}

	/**
	 * Centers the dialog and applies the popup animation.
	 */
	public void configureWindow() {
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.PopupAnimation);
	}

	/**
	 * Skips customers whose group is null or empty. It then keeps those with inductionScanDisplay
	 * Y whose customer ID starts with a minus sign.
	 */
	public String[] loadInductionItems() {
		records.clear();
		Vector vector = new Vector();
		StringBuffer display = new StringBuffer();
		int J = 1;
		for (int i = 0; i < RouteData.customerConfigs.length; i++) {
			if (RouteData.customerConfigs[i].customerConfigDetail.customerGroup == null || RouteData.customerConfigs[i].customerConfigDetail.customerGroup.size() == 0) {
				continue;
			}
			if ("Y".equals(RouteData.customerConfigs[i].customerConfigDetail.inductionScanDisplay) && RouteData.customerConfigs[i].customerConfigDetail.customerID.startsWith("-")) {
				display.append(StringUtils.padLeft(String.valueOf(J), 2, ' '));
				display.append(") ");
				display.append(RouteData.customerConfigs[i].customerConfigDetail.customerName);

				vector.addElement(display.toString());
				display.delete(0, display.length());
				records.add(RouteData.customerConfigs[i]);
				J++;
			}
		}
		items = null;
		if (vector.size() > 0) {
			items = new String[vector.size()];
			vector.copyInto(items);
		} else {
			items = new String[0];
		}
		return items;
	}

	/**
	 * Skips customers whose group is null or empty, then keeps those with receiveDisplay Y.
	 */
	public String[] loadReceiveItems() {
		records.clear();
		Vector vector = new Vector();
		StringBuffer display = new StringBuffer();
		int J = 1;
		for (int i = 0; i < RouteData.customerConfigs.length; i++) {
			if (RouteData.customerConfigs[i].customerConfigDetail.customerGroup == null || RouteData.customerConfigs[i].customerConfigDetail.customerGroup.size() == 0) {
				continue;
			}
			if ("Y".equals(RouteData.customerConfigs[i].customerConfigDetail.receiveDisplay)) {
				display.append(StringUtils.padLeft(String.valueOf(J), 2, ' '));
				display.append(") ");
				display.append(RouteData.customerConfigs[i].customerConfigDetail.customerName);

				vector.addElement(display.toString());
				display.delete(0, display.length());
				records.add(RouteData.customerConfigs[i]);
				J++;
			}
		}
		if (vector.size() > 0) {
			items = new String[vector.size()];
			vector.copyInto(items);
		} else {
			items = new String[0];
		}
		return items;
	}

	/**
	 * Yes acts on selectedIndex, which only a row tap sets. With no tap it falls back to row 0
	 * when rows exist, and stays -1 when the list is empty.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.dialog_rlhrc_customer_yes:
			if (selectedIndex == -1 && items.length > 0) {
				selectedIndex = 0;
			}
			switch (mode) {
			case 1:// LOAD COUNT.
				MainMenuScreen.menuBusy = false;
				if (selectedIndex != -1) {
					RouteData.loadItems = RouteData.getLoadItemsByRoute(routeIds.elementAt(selectedIndex).toString());
					RouteData.loadCount = RouteData.loadStore.getNumberOfRecordsByRouteId(RouteData.loadItems[0].routeID);
					RouteData.currentLoadCustomerConfig = RouteData.getRouteCustomerConfig(RouteData.loadItems[0].routeID);
					Intent intent = new Intent(getContext(), LoadCountScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(intent);
				}

				break;

			case 2:// RECEIVE COUNT.
				MainMenuScreen.menuBusy = false;
				// Mode 2 here passes only the row position to ReceiveCountScreen; it loads no
				// items and sets no customer config.
				ReceiveCountScreen.currentIndex = selectedIndex;
				Intent intent = new Intent(getContext(), ReceiveCountScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(intent);
				break;

			case 3:// HOLD RELEASE.
				MainMenuScreen.menuBusy = false;
				HoldReleaseScreen.selectedIndex = selectedIndex;
				HoldReleaseScreen.title = RouteData.resources.hold;
				getContext().startActivity(new Intent(getContext(), HoldReleaseScreen.class));
				break;

			case 4:// CUSTOMER.
				MainMenuScreen.menuBusy = false;
				HoldReleaseScreen.selectedIndex = selectedIndex;
				HoldReleaseScreen.title = RouteData.resources.release;
				getContext().startActivity(new Intent(getContext(), HoldReleaseScreen.class));
				break;

			case 5:// EXPRESS CUSTOMER
				MainMenuScreen.menuBusy = false;
				ConsolidationCountScreen.selectedIndex = selectedIndex;
				Intent intent1 = new Intent(getContext(), ConsolidationCountScreen.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(intent1);
				break;
			case 6:
				MainMenuScreen.menuBusy = false;
				// Mode 6 leaves the switch when there is no row to resolve.
				if (selectedIndex == -1) {
					break;
				}
				// Finds the config by customer name in RouteData.customerConfigs and takes the
				// first match with that name.
				String name = records.get(selectedIndex).customerConfigDetail.customerName;
				for (int i = 0; i < RouteData.customerConfigs.length; i++) {
					if (RouteData.customerConfigs[i].customerConfigDetail.customerName.equals(name)) {
						RouteData.currentLoadCustomerConfig = RouteData.customerConfigs[i];
						break;
					}
				}
				if (RouteData.routePlanList.routePlans.size() == 1) {
					RouteData.routePlan = (RoutePlanRecord) RouteData.routePlanList.routePlans.getRecord(0);
					RouteData.textCount = RouteData.createRoutePickupStore.getCounterByRouteId(RouteData.routePlan.routeCode);
					// Here the target screen is reached through its getInstance(true) rather than
					// an intent, after the same single-plan check as the row tap.
					CreateRouteCountScreen.getInstance(true);
				} else {
					CreateRouteMultiPlansScreen.getInstance(true);
				}

				break;
			case 7:
				selectedRecord = records.get(selectedIndex);
				selectedKey = keys.get(selectedIndex);
				break;
			default:// ALL CUSTOMER.
				break;
			}
			dismiss();
			MainMenuScreen.menuBusy = false;
			break;
		// Back, or any other view id, only dismisses and clears the busy flag, leaving
		// selectedIndex and any mode 7 result as they were.
		case R.id.dialog_rlhrc_customer_back:
			MainMenuScreen.menuBusy = false;
			dismiss();
			break;
		default:
			dismiss();
			MainMenuScreen.menuBusy = false;
			break;
		}
	}

	/**
	 * Runs when the dialog is first shown. It binds the views, connects both buttons to onClick,
	 * builds the list, sets the texts and places the window.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_r_l_h_r_c_customer_chose);
		// 标题框.
		titleView = (TextView) findViewById(R.id.dialog_rlhrc_customer_title);
		// 消息框.
		messageView = (TextView) findViewById(R.id.dialog_rlhrc_customer_text);
		// 列表框.
		listView = (ListView) findViewById(R.id.dialog_rlhrc_customer_list);
		// 主体框.
		LinearLayout body = (LinearLayout) findViewById(R.id.dialog_rlhrc_customer_body_layout);
		// 确定.
		yesButton = (Button) findViewById(R.id.dialog_rlhrc_customer_yes);
		// 取消.
		backButton = (Button) findViewById(R.id.dialog_rlhrc_customer_back);
		yesButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// setupList must follow the lookup of listView because it sets the adapter on it. It also
		// reads type, so setType has to be called before the dialog is shown.
		setupList();

		messageView.setText("Choose the customer");
		// updateTitle runs after setupList and, like it, reads mode and type as they stand at this
		// point.
		updateTitle();

		configureWindow();
	}
}
