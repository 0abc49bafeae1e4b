/*
 * Shows a dialog that lists exception reasons for the currently selected stop and records the one
 * the user confirms, in either distribution or on-demand mode. onCreate binds the views,
 * loadExceptions fills exceptionList from the customer config, the record cache or the scan queue,
 * and setupList binds that array to the list. Picking an item dismisses the dialog and asks for
 * confirmation. Confirming either opens the camera or calls saveStopException. saveStopException
 * stores a standby record and then marks the stop (and any joined stops) as EXC, queues "E" stop
 * updates and navigates, possibly ending the route on a background thread. All route and stop
 * state is shared through static fields of RouteData and StopDetailScreen.
 */
package com.zendania.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.StopStandbyStore;
import com.zendania.db.data.IntValue;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.StopStandbyRecord;
import com.zendania.log.Logger;
import com.zendania.ui.blocks.CameraExceptionScreen;
import app.exception.dialog.AlertBuilder;
import app.scan.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.Vector;

public class StopExceptionDialog extends AlertDialog implements View.OnClickListener{


	/**
	 * Static switch read by applyException, applyOnDemandException and the item click handler.
	 * When set, an exception only sends messages (and records lastException); stop status and
	 * navigation are left unchanged.
	 */
	public static boolean lateEnabled;

	private Spinner reasonSpinner;

	private Button yesButton;
	private Button noButton;

	public enum DialogType {
		DIALOG_DESTRIBUTE, DIALOG_ONDEMAND
	}
	/**
	 * Chooses which loader fills the list, whether displayed and saved text loses its last
	 * character, and which apply method runs on save.
	 */
	DialogType dialogType = DialogType.DIALOG_DESTRIBUTE;

	private TextView addressText;
	private ListView listView;
	private LinearLayout l1;

	String[] exceptionList;
	ExceptionAdapter adapter;
	/**
	 * Set by the spinner listener (trimmed) or the list click (raw array entry). In distribution
	 * mode it still carries its trailing flag character, so most uses take substring(0, length -
	 * 1) and require it to be non-empty.
	 */
	String selectedException = "";
	private Context context;
	public StopExceptionDialog(Context context, DialogType type) {
		super(context);

		this.dialogType = type;
		this.context = context;
	}

	/**
	 * Runs on a new thread, so the UI is driven only through Messages posted to the current
	 * activity's handler; that activity must be a SyncProgressScreen or the cast fails. The steps
	 * are: show progress, flag the route ended, queue the "END" route update, drop and reload load
	 * items, clear the route store and reload routes, then reset the active name and update id.
	 */
	private void endRouteInBackground() {
		Thread t = new Thread() {
			public void run() {
				try {
					Logger.info("Customer Dialog", "Start End odometer.");

					Message msg = new Message();
					msg.setTarget(((SyncProgressScreen) mainApp.getInstance()
							.getCurrentActivity()).getMessageHandler());
					msg.what = IntValue.RouteEnd_alertprogressDialog;
					msg.sendToTarget();

					RouteData.routeEnded = true;
					RouteData.messageModule.storeRouteUpdate(String
									.valueOf(RouteData.routeUpdateId),
							RouteData.selectedRoute.routeHeader.routeID, "END");

					LoadItemsStore.deleteRecordByRouteId(RouteData.selectedRoute.routeHeader.routeID);
					LoadItemsStore.getAllItems(true, true);

					// Switches RouteStore to the selected route's store before deleteAll, so the
					// delete acts on that route's store.
					if (RouteData.selectedRoute != null)
						RouteStore.setInstance(RouteData.selectedRoute
								.getStoreName());
					RouteStore.deleteAll();
					RouteData.routes = RouteStore.getAllRoutes(true);
					RouteData.activeRouteName = "";
					RouteData.routeUpdateId = -1;
				} catch (Exception e) {
					Logger.error("Customer Dialog", "Exception in End Of Route:"
							+ e.toString());
				} finally {
					// Runs even when a step above threw, so the progress dialog is always closed
					// and the main menu is always opened.
					Message msg = new Message();
					msg.setTarget(((SyncProgressScreen) mainApp.getInstance()
							.getCurrentActivity()).getMessageHandler());
					msg.what = IntValue.RouteEnd_cancelprogressDialog;
					msg.sendToTarget();

					msg = new Message();

					msg.setTarget(((SyncProgressScreen) mainApp.getInstance()
							.getCurrentActivity()).getMessageHandler());
					msg.what = IntValue.open_MainMenuScreen;
					msg.sendToTarget();
				}

				System.out.println("EndOdometerScreen->MainMenuScreen");
			}
		};

		t.start();
	}

	/**
	 * When no stop is still open and routeUpdateId is 0 or less, shows a non-cancelable alert
	 * whose OK ends the route. Otherwise it reopens RouteSummaryScreen with CLEAR_TOP so the
	 * existing summary is brought back to the top rather than stacked again.
	 */
	private void confirmEndRoute() {
			if (!RouteData.hasOpenStop() && RouteData.routeUpdateId <= 0) { 
				final AlertBuilder alert = new AlertBuilder(getContext());
				alert.setTitle(RouteData.resources.routeCompletedTitle);
				alert.setMessage("End Route\nRoute has been completed.");
				alert.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
					public void onClick(View v) {
							endRouteInBackground();
					}
				});
				alert.setCancelable(false);
				alert.show();
				this.dismiss();
			} else {
				// refresh RouteSummaryScreen
				RouteSummaryScreen.noIndex = -1;
				Intent intent = new Intent(getContext(), RouteSummaryScreen.class);
				intent.putExtra("routeType", StopDetailScreen.routeType);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(intent);
				 RouteSummaryScreen.getInstance(true);
				
			}
		
	}

	/**
	 * Returns silently when external storage is not mounted, so no photo is taken and the
	 * exception is not saved on that path. The extra key "currrentValue" receives the exception
	 * text without its flag character.
	 */
	final void takePicture() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		Intent voidPhoto = new Intent(context, CameraExceptionScreen.class);
		voidPhoto.putExtra("currrentValue", selectedException.substring(0,selectedException.length() - 1));
		String dateStr = StringUtils.formatDate(new Date(),"yyyyMMddHHmmss");
		String imgPath;

		// On API 30 and up the folder sits under the public Documents directory; below that it
		// sits under the external storage root. In both cases the path is
		// .../com.zendania.dxMobile/pics/<stopID>/<yyyyMMddHHmmss>.png.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			String APP_ROOT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
			String outPath = APP_ROOT + "/com.zendania.dxMobile/pics/" + RouteData.selectedStop.stopDetail.stopID;
			File outDir = new File(outPath);
			if (!outDir.exists()) {
				outDir.mkdirs(); // if path doesn't exist, create it
			}
			imgPath = outPath + "/" + dateStr + ".png";
			 // Remembered statically so StopDetailScreen can locate the file when the activity
			 // result with request code 1 comes back to StopDetailScreen.instance.
			 StopDetailScreen.lastImageFile = new File(imgPath);

			voidPhoto.putExtra("CompressImage", false);
			voidPhoto.putExtra(MediaStore.EXTRA_OUTPUT, imgPath);

			StopDetailScreen.instance.startActivityForResult(voidPhoto, 1);
			Logger.info("Start TAKEPIC", "Start take picture:" + imgPath);
		}else{
			final String APP_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
			String outPath = APP_ROOT + "/com.zendania.dxMobile/pics/" + RouteData.selectedStop.stopDetail.stopID ;
			File outDir = new File(outPath);
			if (!outDir.exists()) {
				outDir.mkdirs(); // if path doesn't exist, create it
			}
			imgPath = outPath + "/" + dateStr + ".png";


			StopDetailScreen.lastImageFile = new File(imgPath);

			voidPhoto.putExtra("CompressImage", false);
			voidPhoto.putExtra(MediaStore.EXTRA_OUTPUT, imgPath);

			StopDetailScreen.instance.startActivityForResult(voidPhoto, 1);
			Logger.info("Start TAKEPIC", "Start take picture:" + imgPath);
		}

	}

	/**
	 * Must run after loadExceptions, because the adapter wraps exceptionList. The body height is
	 * three quarters of RouteData.signatureWidth, for example 400 becomes 300.
	 */
	private void setupList() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = (int) (RouteData.signatureWidth * 0.75);
		l1.setLayoutParams(lp);

		adapter = new ExceptionAdapter(context, exceptionList);
		listView.setAdapter(adapter);
		adapter.setSelection(0);
		listView.setOnItemClickListener(new ExceptionItemClickListener(this));
	}

	/**
	 * Fetches whatever standby record is stored for the stop, overwrites its ids and exception,
	 * and writes it back keyed by stop id, so repeated saves replace the earlier entry. In
	 * distribution mode the last character is dropped, for example "ABCN" is stored as "ABC". The
	 * on-demand text is stored whole. The standby record is written before the apply step, which
	 * may return early.
	 */
	public void saveStopException() {
		StopStandbyRecord r = StopStandbyRecord.getObject(StopStandbyStore
				.findStopStandbyRecordByStopId(RouteData.selectedStop.stopDetail.stopID));
		r.setStopId(RouteData.selectedStop.stopDetail.stopID);
		r.setRouteId(RouteData.selectedRoute.routeHeader.routeID);
		r.setStopException(dialogType.equals(DialogType.DIALOG_DESTRIBUTE) ? selectedException
				.substring(0, selectedException.length() - 1) : selectedException);
		StopStandbyStore.putRecord(r.getStopId(), r.toRecordString());

		switch (dialogType) {
		case DIALOG_DESTRIBUTE:
			applyException(selectedException.substring(0,
					selectedException.length() - 1));
			break;
		case DIALOG_ONDEMAND:
			applyOnDemandException(selectedException);
			break;
		}
	}

	/**
	 * The parameter carries the exception text; it is placed in RouteData.deviceId, which the
	 * queued stop updates read. In both branches the main stop's last argument is "" when it has
	 * no joined stops and its own stop id otherwise, and each joined stop gets the main stop id.
	 */
	public void applyException(String deviceId) {
		int i;
		StopRecord stop;
		RouteData.deviceId = deviceId;
		// The late path only queues messages, and only when the customer config exists, requires
		// late exceptions ("Y") and the text is non-empty. Stop status is not touched and no
		// navigation happens.
		if (lateEnabled) {
			CustomerConfigRecord ccr = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
			if (ccr != null &&
				 ccr.customerConfigDetail.lateExceptionRequired.equals("Y")
					&& !RouteData.deviceId.equals("")) {
				RouteData.messageModule.storeStopUpdate(
						RouteData.selectedRoute.routeHeader.routeID,
						RouteData.selectedStop.stopDetail.stopID,
						"E",
						RouteData.currentLocationCode,
						"",
						"",
						RouteData.deviceId,
													RouteData.selectedStop.joinedStops.size() == 0 ? "" : RouteData.selectedStop.stopDetail.stopID
														);
				if (RouteData.selectedStop.joinedStops.size() > 0) {
					for (i = 0; i < RouteData.selectedStop.joinedStops.size(); i++) {
						StopRecord jsRecord = (StopRecord) RouteData.selectedStop.joinedStops
								.getRecord(i);
						RouteData.messageModule.storeStopUpdate(
								RouteData.selectedRoute.routeHeader.routeID,
								jsRecord.stopDetail.stopID, "E",
								RouteData.currentLocationCode, "", "",
								RouteData.deviceId,
																RouteData.selectedStop.stopDetail.stopID);
					}
				}

				RouteData.selectedStop.lateExceptionMessageSent = true;
			}
		}
		else {
			// The main stop and every joined stop are set to EXC and persisted before their update
			// messages are queued.
			stop = RouteData.selectedStop;
			stop.status = "EXC";
			RouteStore.updateRecord(stop);
			RouteData.messageModule.storeStopUpdate(
					RouteData.selectedRoute.routeHeader.routeID,
					RouteData.selectedStop.stopDetail.stopID,
					"E",
					RouteData.currentLocationCode,
					"",
					"",
					RouteData.deviceId,
											RouteData.selectedStop.joinedStops.size() == 0 ? "" : RouteData.selectedStop.stopDetail.stopID);
			if (RouteData.selectedStop.joinedStops.size() > 0) {
				for (i = 0; i < RouteData.selectedStop.joinedStops.size(); i++) {
					StopRecord jsRecord = (StopRecord) RouteData.selectedStop.joinedStops
							.getRecord(i);
					jsRecord.status = "EXC";
					RouteStore.updateRecord(jsRecord);
					RouteData.messageModule.storeStopUpdate(
							RouteData.selectedRoute.routeHeader.routeID,
							jsRecord.stopDetail.stopID, "E",
							RouteData.currentLocationCode, "", "",
							RouteData.deviceId,
											RouteData.selectedStop.stopDetail.stopID);
				}
			}

			// Cleared only after all updates have been built from it.
			RouteData.deviceId = "";

			// Runs before confirmEndRoute, so the open-stop check sees the updated route.
			RouteData.replaceSelectedRoute();

			this.confirmEndRoute();
		}

	}

	/**
	 * Resets any offset and centers the dialog window on screen.
	 */
	public void centerWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}

	/**
	 * Unlike applyException, this ignores joined stops and the customer config, and its last
	 * update argument is always "".
	 */
	public void applyOnDemandException(String deviceId) {

		RouteData.deviceId = deviceId;
		if (lateEnabled) {
			if (!deviceId.equals("")) {
				RouteData.messageModule.storeStopUpdate(
						RouteData.selectedRoute.routeHeader.routeID,
						RouteData.selectedStop.stopDetail.stopID, "E",
						RouteData.currentLocationCode, "",
						"", RouteData.deviceId, "");
				RouteData.selectedStop.lateExceptionMessageSent = true;
			}
		} else {
			// Stops here with only a toast when stop odometers are enforced; the standby record
			// saved earlier remains, but the stop status is not changed.
			if ("Y".equals(RouteData.userConfig.enforceStopOdometer)){
				Toast.makeText(this.getContext(),"to OnDemandStopOdometerScreen",Toast.LENGTH_SHORT).show();
				return;
			}
			StopRecord stop = RouteData.selectedStop;
			RouteData.setPendingStopArrived(false, false);

			stop.status = "EXC";

			OnDemandRouteStore.updateStop(stop);


			RouteData.messageModule.storeStopUpdate(
					RouteData.selectedRoute.routeHeader.routeID,
					stop.stopDetail.stopID, "E",
					RouteData.currentLocationCode, "", "",
					RouteData.deviceId, "");

			Intent intent = new Intent(getContext(), RouteSummaryScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.v("routeType---------",StopDetailScreen.routeType);
			Log.v("--=========",StopDetailScreen.routeType);
			// Dismisses before launching the summary, which starts with NEW_TASK and CLEAR_TOP so
			// it can be started from the dialog's context.
			this.dismiss();

			intent.putExtra("routeType",StopDetailScreen.routeType);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(intent);
		}
	}


	/**
	 * Both loaders write addressText, so this must run after the views are bound in onCreate.
	 */
	public void loadExceptions() {
		switch (dialogType) {
		case DIALOG_DESTRIBUTE:
			loadDistributeExceptions();
			break;
		case DIALOG_ONDEMAND:
			loadOnDemandExceptions();
			break;
		}
	}

	/**
	 * Handles the spinner only. A null view is ignored, and the row is assumed to be a TextView.
	 */
	private class ExceptionSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (view != null) {
				TextView text = (TextView) view;
				selectedException = text.getText().toString().trim();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}



	/**
	 * The Yes button ignores an empty choice or the placeholder text. On confirmation it calls
	 * saveStopException directly, skipping the photo check that the list path makes.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delay_yes:
				if (selectedException.equals("")
						|| selectedException.equals("No Exception Defined.")) {
				} else {
					final AlertBuilder alert = new AlertBuilder(getContext());
					alert.setTitle(RouteData.resources.confirmation);
					alert.setMessage("Stop has been set to "
						+ selectedException);
					alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
						public void onClick(View v1) {
							alert.dismiss();
							saveStopException();
						}
					});
					alert.setNegativeButton(RouteData.resources.no, null);

					alert.show();

				}
				break;
			case R.id.delay_no:
				this.dismiss();
				break;

		}
	}

	/**
	 * Views are looked up before loadExceptions and setupList, because those write addressText and
	 * use listView and l1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_delay);
		this.addressText = (TextView) this.findViewById(R.id.editText_data1);
		this.listView = (ListView) this.findViewById(R.id.delay_listview);
		this.l1 = (LinearLayout) this.findViewById(R.id.delay_body_layout);
		this.reasonSpinner = (Spinner) this.findViewById(R.id.delay_spinner1);
		this.reasonSpinner
				.setOnItemSelectedListener(new ExceptionSelectedListener());

		this.yesButton = (Button) this.findViewById(R.id.delay_yes);
		this.noButton = (Button) this.findViewById(R.id.delay_no);
		this.yesButton.setOnClickListener(this);
		this.noButton.setOnClickListener(this);
		this.loadExceptions();
		// create list view, populate with items.
		this.setupList();
		this.centerWindow();


	}
	/**
	 * Backs the list with the raw exception strings; getItem returns the position, not the string.
	 */
	class ExceptionAdapter extends BaseAdapter {
		private Context context;
		private String[] items;
		private LayoutInflater inflater;

		public ExceptionAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		public void setSelection(int position) {
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder tag. The radio image background is cleared each
		 * time a row is inflated. Distribution entries are shown without their last character, so
		 * the placeholder appears as "No Exception Defined".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.dialog_r_l_h_r_c_customer_chose_item, parent,
						false);

				holder.text = (TextView) convertView
						.findViewById(R.id.dialog_rlhrc_customer_context);
				holder.radio = (ImageView) convertView
						.findViewById(R.id.dialog_rlhrc_customer_radio);
				holder.radio.setBackgroundResource(0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(dialogType.equals(DialogType.DIALOG_DESTRIBUTE) ? items[position]
					.substring(0, items[position].length() - 1)
					: items[position]);
			return convertView;
		}

		/**
		 * Holder for the list Items.
		 */
		private class ViewHolder {
			TextView text;
			ImageView radio;
		}
	}

	public void onExceptionChosen(String exception) {
	}

	/**
	 * When the stop needs an exception list, the reasons come from recordCache under the customer
	 * id and are cast to Vector<String>. Otherwise they come from the scan queue. Any missing or
	 * empty source yields a single placeholder entry.
	 */
	public void loadOnDemandExceptions() {

		StopRecord stop = RouteData.selectedStop;
		this.addressText.setText(stop.stopDetail.addressName.trim());
		if (RouteData.selectedStop.needExceptionList
				.equals("Y")) {
			if (RouteData.recordCache
					.containsKey(RouteData.selectedStop.stopDetail.customerID)) {

				Vector<String> exceptions = (Vector<String>) RouteData.recordCache
						.get(RouteData.selectedStop.stopDetail.customerID);
				if (exceptions == null || exceptions.size() == 0) {
					this.exceptionList = new String[1];
					this.exceptionList[0] = "No Exception Defined.";
				} else {
					this.exceptionList = new String[exceptions.size()];
					exceptions.copyInto(this.exceptionList);
				}
			} else {
				this.exceptionList = new String[1];
				this.exceptionList[0] = "No Exception Defined.";
			}
		} else {

			if (RouteData.scanQueue != null
					&& RouteData.scanQueue.size() != 0) {
				this.exceptionList = new String[RouteData.scanQueue.size()];
				RouteData.scanQueue.copyInto(this.exceptionList);
			} else {
				this.exceptionList = new String[1];
				this.exceptionList[0] = "No Exception Defined.";
			}
		}
	}

	/**
	 * Copies the customer's configured stop exceptions, each cast to String. A missing config or
	 * an empty list yields the placeholder.
	 */
	public void loadDistributeExceptions() {
		StopRecord stop = RouteData.selectedStop;
		this.addressText.setText(stop.stopDetail.addressName.trim());

		CustomerConfigRecord customerConfig = RouteData
				.getCustomerConfig(stop.stopDetail.customerID);

		Vector<?> customerExceptions = customerConfig == null ? null
				: customerConfig.getStopExceptions();
		if (customerExceptions == null || customerExceptions.size() == 0) {
			this.exceptionList = new String[1];
			this.exceptionList[0] = "No Exception Defined.";
		} else {

			this.exceptionList = new String[customerExceptions.size()];

			for (int i = 0; i < this.exceptionList.length; i++) {
				this.exceptionList[i] = (String) customerExceptions.elementAt(i);
			}

		}
	}

	/**
	 * Keeps the clicked position so the confirm listener can pass it to the adapter later.
	 */
	private class ExceptionItemClickListener implements AdapterView.OnItemClickListener {
		int position;
		final StopExceptionDialog dialog;

		ExceptionItemClickListener(StopExceptionDialog dialog) {
			this.dialog = dialog;
		}

		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {

			// Takes the untrimmed array entry, unlike the spinner path. The dialog is dismissed
			// before the confirmation alert appears, so the alert is built on the dialog's context
			// rather than shown inside it.
			dialog.selectedException = dialog.exceptionList[position];
			dialog.dismiss();
			this.position = position;
			if (dialog.selectedException.equals("")
					|| dialog.selectedException.equals("No Exception Defined.")) {
			} else {
				final AlertBuilder alert = new AlertBuilder(dialog.getContext());
				alert.setTitle(RouteData.resources.confirmation);
				alert.setMessage("Stop has been set to "
						+ (dialog.dialogType
								.equals(DialogType.DIALOG_DESTRIBUTE) ? dialog.selectedException
								.substring(0,
										dialog.selectedException.length() - 1)
								: dialog.selectedException));

				alert.setPositiveButton(RouteData.resources.yes,
						new ExceptionConfirmListener(this, alert));

				alert.setNegativeButton(RouteData.resources.no,
						new View.OnClickListener() {
							public void onClick(View v) {
								StopDetailScreen.navigationLocked = false;
								alert.dismiss();
							}
						});
				alert.show();
			}

			// In late mode lastException is recorded with its flag character, and navigation is
			// unlocked right away, whether or not the alert is confirmed and even for the
			// placeholder.
			if (lateEnabled) {
				RouteData.selectedStop.stopDetail.lastException = dialog.selectedException;
				dialog.dismiss();
				StopDetailScreen.navigationLocked = false;
			}
		}

		class ExceptionConfirmListener implements View.OnClickListener {
			final ExceptionItemClickListener listener;
			final AlertBuilder alert;

			ExceptionConfirmListener(ExceptionItemClickListener listener,
					AlertBuilder alert) {
				this.listener = listener;
				this.alert = alert;
			}

			/**
			 * Unlocks navigation and refreshes the list, then branches. In distribution mode, the
			 * stop is saved only when the text's last character is "N"; any other entry goes to
			 * takePicture, and this listener does not call saveStopException on that path.
			 * On-demand selections are always saved. onExceptionChosen receives the text minus its
			 * last character in both modes.
			 */
			public void onClick(View v) {
				StopDetailScreen.navigationLocked = false;
				this.alert.dismiss();
				listener.dialog.adapter.setSelection(listener.position);
				listener.dialog
						.onExceptionChosen(listener.dialog.selectedException
								.substring(
										0,
										listener.dialog.selectedException
												.length() - 1));
				listener.dialog.adapter.notifyDataSetChanged();
				if (listener.dialog.dialogType
						.equals(DialogType.DIALOG_DESTRIBUTE)) {
					// exceptions not ending in "N" need a photo first
					if (!listener.dialog.selectedException
							.substring(
									listener.dialog.selectedException.length() - 1)
							.equals("N")) {
						listener.dialog.takePicture();
					} else {
						listener.dialog.saveStopException();
					}
				} else if (listener.dialog.dialogType
						.equals(DialogType.DIALOG_ONDEMAND)) {
					listener.dialog.saveStopException();
				}
			}
		}
	}


}
