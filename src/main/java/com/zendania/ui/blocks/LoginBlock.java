/*
 * Runs the driver login screen. It reads a login code, checks location services and permission,
 * and treats two fixed codes as maintenance actions. It posts any other code to the login API
 * through Retrofit and saves the returned access token. Then LoginTask runs doLogin off the UI
 * thread: it fills the static RouteData fields from server requests, or from local stores when the
 * network fails, and returns an integer code. onPostExecute maps that code to an error dialog, or
 * starts the background service and the main menu. The loginInProgress flag, the two progress
 * dialogs and a Handler pass state between these steps.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.model.LoginResponse;
import app.exception.dialog.AlertBuilder;
import app.scan.MessageDialog;
import app.scan.PermissionChecker;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.CustomerConfigStore;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.MessageStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.TextMessageStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.db.mm.NakException;
import com.zendania.db.mm.NetworkException;
import com.zendania.db.mm.ParseMessageException;
import com.zendania.db.mm.TimeoutException;
import com.zendania.db.url.NetworkConnection_Manager;
import com.zendania.log.FileLogger;
import com.zendania.log.Logger;
import com.zendania.log.RetrofitFactory;
import com.zendania.service.ApiService;
import com.zendania.service.BGNotificationService;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.LoginScreen;
import com.zendania.ui.MainMenuScreen;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.base.BaseBlock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class LoginBlock extends BaseBlock {

	EditText loginCodeField;
	Button loginButton;
	/**
	 * Set when startLogin launches a task; onPostExecute and onCancelled reset it to null.
	 */
	LoginTask loginTask = null;
	/**
	 * Blocks a second LoginTask while one is running. startLogin clears it on validation failures;
	 * otherwise onPostExecute clears it after the task ends.
	 */
	boolean loginInProgress = false;
	boolean localLogin;
	/**
	 * Written by doLogin when a NakException is caught, and read by onPostExecute for result -6,
	 * so it always holds the latest NAK text.
	 */
	private String nakErrorDesc = null;// error message from server
	private static String TAG = "LoginBlock";
	/**
	 * Covers the HTTP login request and the clear-records thread; each instance has its own.
	 */
	ProgressDialog progressDialog;
	/**
	 * Static, so one sync dialog is shared by every LoginBlock instance while a LoginTask runs.
	 */
	private static ProgressDialog syncDialog;

	private ApiService loginService;
	private Context context;

	/**
	 * Inflates the login page and attaches the button and Enter-key listeners. It also loads the
	 * last stored user ID and server URL into RouteData, so the field starts prefilled with the
	 * previous driver code.
	 */
	public LoginBlock(Context context) {
		super(context);
		this.context = context;
		setLayout(R.layout.page_login);

		setFocusable(true);

		loginCodeField = (EditText) findViewById(R.id.login_screen_loginblock_ET);
		loginButton = (Button) findViewById(R.id.login_screen_loginblock_BT);

		loginButton.setOnClickListener(new LoginClickListener());

		// This stored ID is the "previous user" that LoginTask and doLogin compare with the typed
		// code to decide whether local data may be reused.
		RouteData.onDemandStopId = UserConfigStore.getUserID();
		RouteData.serverUrl = UserConfigStore.getUrl();
		loginCodeField.setText(RouteData.onDemandStopId);
		// Puts the cursor after the prefilled code so typing appends to it.
		loginCodeField.setSelection(loginCodeField.length());

		if (loginCodeField != null) {
			loginCodeField.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Logger.info("LoginBlock", "Login Code Key Press.");
					// Acting only on ACTION_UP makes one Enter press start one login, not two (one
					// for key down, one for key up).
					if (event.getAction() == KeyEvent.ACTION_UP) {

						if (keyCode == KeyEvent.KEYCODE_ENTER) {

							// Shows the location-services check first. Login goes ahead only if
							// location permission is already granted; otherwise the press does
							// nothing more.
							new MessageDialog(getCurrentActivity())
									.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

							if (PermissionChecker.hasLocationPermission()) {
								attemptLogin();
							}
						}
					}
					// Returning false leaves the key event unconsumed, so the EditText still
					// handles it.
					return false;
				}
			});
		}

	}

	/**
	 * Shows the progress dialog, builds a fresh ApiService for each call and enqueues the request.
	 * Retrofit calls the callback on the main thread, which closes the dialog before acting on the
	 * result.
	 */
	private void requestLogin(String username) {
		showProgressDialog();
		loginService = RetrofitFactory.createRetrofit().create(ApiService.class);

		loginService.login(username).enqueue(new Callback<LoginResponse>() {
			@Override
			public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response)
			{
				dismissProgressDialog();
				// Only HTTP 200 counts as success. For example, a 401 shows "Login failed. Server
				// returned 401" and never starts LoginTask.
				if(response.code()  == 200) {

					Log.e("Request",response.raw().request().url().toString());
					try
					{
						// The access token is stored under "token" in the private "Register"
						// preferences; apply() writes it asynchronously. startLogin then validates
						// the field and starts LoginTask. Any exception here shows the server's
						// error text in a toast instead.
						SharedPreferences preferenceuser = context.getSharedPreferences("Register", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferenceuser.edit();
						editor.putString("token", response.body().getAccessToken());
						editor.apply();
						startLogin();
					}
					catch (Exception e)
					{
						Toast.makeText(getContext(), response.body().getError(), Toast.LENGTH_SHORT).show();
					}

				}
				else if (response.code() >0)
				{
					MessageDialogs.showError(RouteData.resources.error, "Login failed. Server returned " + response.code());
				}


			}

			@Override
			public void onFailure(Call<LoginResponse> call, Throwable t) {
				// Called when no HTTP response arrives at all. The dialog is closed before the
				// generic network-error dialog appears.
				dismissProgressDialog();
				Logger.error(TAG, "Login request failed.", t);
				MessageDialogs.showError(RouteData.resources.error, RouteData.resources.networkError);
			}
		});

	}

	/**
	 * Dismisses only a showing dialog and logs any exception from dismissing. It nulls the field
	 * in every case, so the next showProgressDialog builds a new dialog.
	 */
	private void dismissProgressDialog() {

		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			Logger.error(TAG, "close progressDialog Error.", e);
		} finally {
			progressDialog = null;
		}

	}

	/**
	 * Same pattern as dismissProgressDialog, but for the static sync dialog shared by all
	 * instances.
	 */
	private void dismissSyncDialog() {
		try {
			Logger.debug(TAG, "Dismiss Sync dialog.");
			if (syncDialog != null && syncDialog.isShowing())
				syncDialog.dismiss();
		} catch (Exception e) {
			Logger.error(TAG, "close syncDialog Error.", e);
		} finally {
			syncDialog = null;
		}

	}

	/**
	 * Builds a multi-line telephony summary, used only in the login log banner. Without
	 * phone-state permission it returns a single notice line. After a SecurityException it logs
	 * the message and returns whatever text was built so far.
	 */
	private String getPhoneInfo() {

		StringBuilder sInfo = new StringBuilder();
		if (PermissionChecker.hasPhoneStatePermission()) {
			try {
				TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
				// The ANDROID_ID value is printed under the IMEI, SIM serial number and IMSI
				// labels.
				String deviceId = Settings.Secure.getString(getContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
				sInfo.append("\nDeviceId(IMEI) = " + deviceId);
				sInfo.append("\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion());
				sInfo.append("\nLine1Number = " + tm.getLine1Number());
				sInfo.append("\nNetworkCountryIso = " + tm.getNetworkCountryIso());
				sInfo.append("\nNetworkOperator = " + tm.getNetworkOperator());
				sInfo.append("\nNetworkOperatorName = " + tm.getNetworkOperatorName());
				sInfo.append("\nNetworkType = " + tm.getNetworkType());
				sInfo.append("\nPhoneType = " + tm.getPhoneType());
				sInfo.append("\nSimCountryIso = " + tm.getSimCountryIso());
				sInfo.append("\nSimOperator = " + tm.getSimOperator());
				sInfo.append("\nSimOperatorName = " + tm.getSimOperatorName());
				sInfo.append("\nSimSerialNumber = " + deviceId);
				sInfo.append("\nSimState = " + tm.getSimState());
				sInfo.append("\nSubscriberId(IMSI) = " + deviceId);
				sInfo.append("\nVoiceMailNumber = " + tm.getVoiceMailNumber());
				Logger.info("info", sInfo.toString());
			} catch (SecurityException ex) {
				Logger.errorMessage("info", ex.getMessage());
			}
		} else {
			sInfo.append("Read phone state permission is not granted.");
		}
		return sInfo.toString();
	}

	/**
	 * if "5551212" typed in, then show Server list when login button pressed; if
	 * "55555" typed in, then delete all records in local file store
	 */
	private void attemptLogin() {
		// The special codes are matched exactly, so spaces around them make the code fall through
		// to a normal login.
		if (this.loginCodeField.getText().toString().equals("5551212")) {
			showServerSelector();
		} else
			if (this.loginCodeField.getText().toString().equals("55555")) {
			AlertBuilder alert = new AlertBuilder(getContext());

			alert.setTitle(RouteData.resources.warning);
			alert.setMessage(RouteData.resources.confirmClearRecords);
			alert.setPositiveButton(RouteData.resources.yes, new OnClickListener() {
				@Override
				public void onClick(View v) {
					/*
					 * Create an anonymous subclass of Thread and instantiate it.
					 */
					new Thread() {
						public void run() {
							try {
								Message msg = new Message();
								msg.setTarget(handler);
								msg.what = 1;
								msg.sendToTarget();

								RouteData.clearAllStores();
								msg = new Message();
								msg.setTarget(handler);
								msg.what = 200;
								msg.sendToTarget();
							} catch (Exception e) {
								Logger.error("loginBlock.login().click()$Thread.run():", e.toString(), e);
							} finally {
								Message msg = new Message();
								msg.setTarget(handler);
								msg.what = 2;
								msg.sendToTarget();
							}
						}
					}.start();

					// The confirmation alert closes at once; clearing continues on the background
					// thread.
					alert.dismiss();
				}
			});
			alert.setNegativeButton(RouteData.resources.no, null);
			alert.show();
		} else {
			// Reloads the stored URL and user ID, so a server picked in the selector takes effect.
			RouteData.serverUrl = UserConfigStore.getUrl();
			RouteData.onDemandStopId = UserConfigStore.getUserID();
			// When no network connection is reported, the user is asked to confirm. Choosing YES
			// sends the same request anyway; choosing NO only closes the alert.
			if (!NetworkConnection_Manager.isNetworkConnection()) {
				LayoutInflater inflater = LayoutInflater.from(mainApp.getInstance().getCurrentActivity());

				View networkWindow = inflater.inflate(R.layout.network_connection_abnormal, null);
				final AlertBuilder alert = new AlertBuilder(mainApp.getInstance().getCurrentActivity());
				alert.setTitle(RouteData.resources.warning);
				alert.setMessage("Warning:The current network connection is not " + "stable, do you still want to login?");
				alert.setPositiveButton("YES", new OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						String username = loginCodeField.getText().toString();
						requestLogin(username);
					}
				});
				alert.setNegativeButton("NO", new OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.show();
			} else {
				requestLogin(loginCodeField.getText().toString());
			}
		}
	}

	/**
	 * popup server host list
	 */
	private void showServerSelector() {
		// The selector opens only when the block sits inside LoginScreen; in any other context
		// this code does nothing.
		if (context instanceof LoginScreen) {
			final HashMap servers = RouteData.serverUrls;
			// The names come from a HashMap key set, so their order in the list is not fixed.
			final Object[] os = servers.keySet().toArray();
			final String[] names = new String[os.length];
			final AlertBuilder alert = new AlertBuilder(context);
			String current = "";

			for (int i = 0; i < os.length; i++) {
				names[i] = (String) os[i];

				// Marks the entry whose URL equals the active server URL. If none matches, current
				// stays "" and no item is preselected.
				if (RouteData.serverUrl.equals(RouteData.serverUrls.get(names[i]))) {
					current = names[i];
				}
			}

			alert.setTitle("SERVER NAME");
			alert.setSelectedItem(current);
			alert.setItems(names, 0, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a server first clears all local stores, so data from the old server
					// is not kept. The chosen URL is then saved to both RouteData and
					// UserConfigStore.
					RouteData.clearAllStores();
					String s = names[position];
					UserConfigStore.updateUrl(RouteData.serverUrl = (String) servers.get(s));
					Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
					alert.setSelectedItem(s);
					alert.dismiss();
				}
			});
			// On any dismissal the field goes back to the stored user ID, replacing the code typed
			// to open the selector.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					loginCodeField.setText(RouteData.onDemandStopId);
				}
			});
			alert.show();
		}
	}

	/**
	 * Creates an indeterminate dialog on first use and re-shows an existing hidden one.
	 * Exceptions, for example from a window that has already closed, are logged rather than
	 * thrown.
	 */
	private void showProgressDialog() {
		try {
			if (progressDialog == null)
				progressDialog = ProgressDialog.show(context, context.getString(R.string.common_sync_title),
						context.getString(R.string.common_sync_text), true);
			else
				if ((progressDialog != null) && (!progressDialog.isShowing()))
				progressDialog.show();
		} catch (Exception e) {
			Logger.error("Login Task", "Show progressDialog Error.", e);
		}
	}

	/**
	 * Same logic as showProgressDialog, but the static dialog keeps the context of whichever
	 * instance created it.
	 */
	private void showSyncDialog() {
		try {
			Logger.debug(TAG, "Show Sync dialog.");
			if (syncDialog == null)
				syncDialog = ProgressDialog.show(context, context.getString(R.string.common_sync_title),
						context.getString(R.string.common_sync_text), true);
			else
				if ((syncDialog != null) && (!syncDialog.isShowing()))
				syncDialog.show();
		} catch (Exception e) {
			Logger.error("Login Task", "Show progressDialog Error.", e);
		}

	}

	/**
	 * Validates the code before starting LoginTask. An empty code focuses the field and shows
	 * "Please Enter Driver Login."; a 16-character code shows the length error. Both failures
	 * clear loginInProgress and fall through to the error dialog.
	 */
	protected void startLogin() {
		if (loginInProgress)
			return;

		loginInProgress = true;

		Activity activity = mainApp.getInstance().getCurrentActivity();
		String errorMsg = "Please Enter Driver Login.";
		String username = loginCodeField.getText().toString();

		// A code made only of spaces passes this check. LoginTask's hasLoginId then rejects it
		// with -1.
		if (username.equalsIgnoreCase("")) {
			loginCodeField.setFocusable(true);
			loginCodeField.setFocusableInTouchMode(true);
			loginCodeField.requestFocus();

			loginInProgress = false;
		} else
			if (username.length() > 15) {
			errorMsg = "The length of Driver login should be less than or equal to 15";
			loginCodeField.setFocusable(true);
			loginCodeField.setFocusableInTouchMode(true);
			loginCodeField.requestFocus();

			loginInProgress = false;
		} else {
			Logger.info("LoginBlock", "Start Main Menu Activity.");
			showSyncDialog();
			loginTask = new LoginTask();
			loginTask.execute(username);

			// Returning here skips the error dialog and leaves loginInProgress set until
			// onPostExecute.
			return;
		}

		MessageDialogs.showError("Error", errorMsg);
	}

	/**
	 * Button path; it matches the Enter-key handling in the constructor.
	 */
	class LoginClickListener implements OnClickListener {
		public void onClick(View arg0) {

			Logger.debug(TAG, "Login button click.");

			new MessageDialog(getCurrentActivity())
					.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

			if (PermissionChecker.hasLocationPermission()) {
				attemptLogin();
			}

		}
	}

	/**
	 * Created while the block is built, so the handler uses that thread's looper. What 1 and 2
	 * show and hide the progress dialog. What 200 shows a non-cancelable notice whose OK button
	 * ends the process with System.exit(0).
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					Logger.debug(TAG, "Show process dialog in handler.");
					showProgressDialog();
					break;
				}

				case 2: {
					Logger.debug(TAG, "Dismiss process dialog in handler.");
					dismissProgressDialog();
					break;
				}

				case 200: {
					AlertBuilder alert = new AlertBuilder(getContext());
					alert.setTitle(RouteData.resources.information);
					alert.setMessage(RouteData.resources.restartApplication);
					alert.setCancelable(false);
					alert.setPositiveButton(RouteData.resources.ok, new OnClickListener() {
						public void onClick(View v) {
							alert.dismiss();
							Logger.info("menu", "App Exit.");
							System.exit(0);
						}
					});
					alert.show();
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Runs the login off the UI thread. The result is 0 on success or -1 to -6 for the error kinds
	 * handled in onPostExecute.
	 */
	class LoginTask extends AsyncTask<String, String, Integer> {
		private String loginId = null;

		/**
		 * check if the code is the same five characters repeated twice
		 */
		private boolean isRepeatedCode(String devId) {
			// For example, "ab12cab12c" splits into "ab12c" twice and returns true; "abcdeabcdf"
			// returns false, and any length other than 10 returns false.
			if (devId.length() == 10) {
				String part1 = devId.substring(0, 5);
				String part2 = devId.substring(5);

				return part2.equals(part1);
			}
			return false;
		}

		private boolean hasLoginId() {
			// Trims first, so an all-space code counts as missing.
			return loginId.trim().length() > 0;
		}

		@Override
		protected Integer doInBackground(String... params) {
			this.loginId = params[0];
			Logger.info("LoginBlock$LoginTask", "Login Task Start.LoginID:" + this.loginId);

			try {
				// For "55555" both branches are skipped, so the RouteData flags keep their earlier
				// values.
				if (!this.loginId.equals("55555")) {
					// A repeated code selects local mode: customer config is marked not loaded,
					// itemAutoReset becomes true (later passed as UseLocalData), and routeTimeZone
					// becomes "Y".
					if (isRepeatedCode(this.loginId)) {
						RouteData.ccfLoaded = false;
						RouteData.itemAutoReset = true;
						RouteData.routeTimeZone = "Y";
						localLogin = true;
					} else {
						// Offline login with a normal code is allowed only for the same user as
						// the stored ID; a different or missing stored ID gives -3, the
						// network-error result.
						if (!NetworkConnection_Manager.isNetworkConnection() && hasLoginId()) {
							if ((RouteData.onDemandStopId == null) || (!this.loginId.equals(RouteData.onDemandStopId))) {
								return -3;
							}
						}
						RouteData.ccfLoaded = true;
						RouteData.itemAutoReset = false;
						RouteData.routeTimeZone = "N";
					}
				}

				if (!hasLoginId()) {
					return -1;
				}
				try {
					// Prepares the stores, the driver ID, the file log and the MessageModule for
					// this code before doLogin, which depends on RouteData.driverId and
					// RouteData.messageModule.
					RouteData.initBarcodeStores();
					RouteData.driverId = loginId;
					FileLogger.getInstance().reset();

					RouteData.messageModule = MessageModule.getInstance(this.loginId);
					RouteData.pendingSignature = "true";

					int result = doLogin();

					if (result == 0) {
						Logger.info("LoginBlock$LoginTask", " success. return_code=" + result);
						return result;
					} else {
						Logger.errorMessage("LoginBlock$LoginTask", " failed. return_code=" + result);
					}
					// Non-zero codes from doLogin are passed on unchanged after being logged.
					return result;
				} catch (Exception e) {
					Logger.error("LoginBlock$LoginTask", "exception in login task.exp:" + e.getMessage(), e);
				}
			} catch (Exception e) {
				Logger.error("LoginBlock$LoginTask", "Exception when login." + e.getMessage(), e);
			} finally {
				Logger.info("LoginBlock$LoginTask", "Login Task Stop");
			}
			// Reached only when an exception escaped the inner or outer try; it reports an
			// internal error.
			return -4;
		}

		/**
		 * Builds the version line for the log banner from the package versionCode, three RouteData
		 * status strings and the SDK level. If the package lookup fails, only RouteData.lastNotice
		 * is returned.
		 */
		public String getVersionInfo() {

			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
				int versionCode = packageinfo.versionCode;
				String versionName = RouteData.lastNotice + " " + RouteData.lastError + " " + RouteData.lastInfo;
				String version = "versionCode:" + versionCode + "  versionName:" + versionName + "SDK:" + android.os.Build.VERSION.SDK;
				return version;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return RouteData.lastNotice;

		}

		/**
		 * Runs on the UI thread. It closes the sync dialog and selects the field text so a retry
		 * overwrites it, then turns the code into a dialog, or into the start of the main menu for
		 * 0.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			loginTask = null;

			dismissSyncDialog();
			loginCodeField.selectAll();

			String logTag = "LoginBlock$LoginTask.onPostExecute():";
			String msg = null;

			switch (result) {
				// Shows the server's NAK description that doLogin captured in nakErrorDesc.
				case -6: {
					MessageDialogs.showError(RouteData.resources.error, nakErrorDesc);
					msg = "RETURN_NAK_MSG_ERROR - " + nakErrorDesc;
					break;
				}
				case -5: {
					MessageDialogs.showError(RouteData.resources.error, RouteData.resources.internalError);
					msg = "RETURN_INTERNAL_TIMEOUT_ERROR";
					break;
				}
				case -4: {
					MessageDialogs.showError(RouteData.resources.error, RouteData.resources.internalError);
					msg = "RETURN_INTERNAL_ERROR";
					break;
				}
				case -3: {
					MessageDialogs.showError(RouteData.resources.error, RouteData.resources.networkError);
					msg = "RETURN_FAIL_LOGIN";
					break;
				}
				case -2: {
					MessageDialogs.showError(RouteData.resources.error, RouteData.resources.driverNotConfigured);
					msg = "RETURN_CONFIG_ERROR";
					break;
				}
				case -1: {
					// An empty or blank code is reported through showAlert, not through the error
					// dialog used by the other codes.
					MessageDialogs.showAlert("Driver Not Configured", 1);
					msg = "RETURN_INVALID_LOGIN_CODE";
					break;
				}
				case 0: {

					// UseLocalData carries itemAutoReset, which is true after a repeated-code
					// login and false after a normal one. From API 26 a service started in the
					// background must use startForegroundService.
					Logger.debug(TAG, "Start Background Service.");
					Intent intent = new Intent(getContext(), BGNotificationService.class);
					intent.putExtra("UseLocalData", RouteData.itemAutoReset);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						getContext().startForegroundService(intent);
					}
					else {
						getContext().startService(intent);
					}

					mainApp.getInstance().triggerInitialAlerts();
					// Empties the field, so the login screen is blank when the user comes back to
					// it.
					loginCodeField.getEditableText().clear();

					Logger.debug(TAG, "Start main menu screen.");
					Activity activityLogin = mainApp.getInstance().getCurrentActivity();
					Intent mainIntent = new Intent(activityLogin, MainMenuScreen.class);
					activityLogin.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					activityLogin.startActivity(mainIntent);
					break;
				}
				default:
					break;
			}
			if (msg != null)
				Logger.error(logTag, msg, null);
			// Cleared after every result, including unknown codes, so a new login can start.
			loginInProgress = false;
		}

		/**
		 * 登录
		 */
		public Integer doLogin() {
			int step = 0;
			Logger.info(TAG, "\n++++++++++==========login==========++++++++++\n" + getVersionInfo() + "\n" + getPhoneInfo() + "\n");

			try {
				Logger.debug(TAG, String.format("login step:%d.", step++));
				RouteData.getLocalIpAddress();

				// The result of sendRequest is only logged. Success is decided by the checks on
				// RouteData.userConfig and customerConfigs that follow.
				if ((RouteData.customerConfigs == null) || (RouteData.customerConfigs.length == 0)) {
					Logger.debug(TAG, "  init Message store first");
					MessageStore.getInstance(); // init Message store first
					boolean res = false;
					Logger.debug(TAG, String.format("login step:%d.res=%s", step++, res) + " before sendRequest.");
					res = RouteData.messageModule.sendRequest("CFG");
					Logger.debug(TAG, String.format("login step:%d.res=%s", step++, res) + " after sendRequest.");
				}
				// process config
				Logger.debug(TAG, String.format("login step:%d.", step++) + " process config.");

				// Gives -2 when there is no user config, or when distributionEnabled is "Y" but no
				// customer configs exist.
				if ((RouteData.userConfig == null) ||
						("Y".equals(RouteData.userConfig.distributionEnabled) &&
						((RouteData.customerConfigs == null) || (RouteData.customerConfigs.length == 0) || (RouteData.userConfig == null)))) {
					Logger.debug(TAG, String.format("login step:%d.E1", step++));
					return -2;
				}

				// if it's new user/different from previous one, clear the data stores.
				Logger.debug(TAG, String.format("login step:%d.", step++));
				// A driver other than the stored one clears the local stores, marks the user as
				// not logged in and saves the new config. The stored ID is then always updated, so
				// the next login compares against this driver.
				if (!RouteData.driverId.equals(RouteData.onDemandStopId)) {
					RouteData.clearStores(true, true, true, true);
					UserConfigStore.updateUserLogin(false);
					UserConfigStore.updateUserConfig(RouteData.userConfig);
				}
				UserConfigStore.updateUserID(RouteData.driverId);
				Logger.debug(TAG, String.format("login step:%d.load loacl load item", step++));

				// Load local load items
				if (LoadItemsStore.getNumberOfRecords() > 0)
					LoadItemsStore.getAllItems(true, true);

				// Load Existing Route from local store
				Logger.debug(TAG, String.format("login step:%d.load local route", step++));
				// The code below expects this list to hold existing routes, or null when none are
				// stored.
				RouteData.routes = RouteStore.getAllRoutes(true);

				// get the delivery item num
				Logger.debug(TAG, String.format("login step:%d.load delivery scan", step++));
				RouteData.pickupCount = RouteData.deliverStore.getNumberOfRecords();

				// Check whether we need to Download the route
				if (RouteData.routes == null || RouteData.routes.size() == 0) {
					RouteData.routes = new Vector<RouteRecord>();
					Logger.debug(TAG, String.format("login step:%d.download route", step++));
					boolean r = RouteData.messageModule.sendRequest("ROU");
					Logger.info("LoginBlock", "Get Routes:" + r);
				}

				// Load and send OnDemand message
				if ("Y".equals(RouteData.userConfig.onDemandEnabled)) {
					Logger.debug(TAG, String.format("login step:%d. load ondemand", step++));
					RouteData.onDemandRoute = OnDemandRouteStore.getRoute();
					if ((RouteData.onDemandRoute == null) || (RouteData.onDemandRoute.stops.size() == 0)) {
						Logger.debug(TAG, String.format("login step:%d.download ondemand", step++));
						boolean res = RouteData.messageModule.sendRequest("JLT");
						Logger.debug(TAG, String.format("login step:%d.download ondemand，res=%s", step++, res));
					}

					if ((RouteData.onDemandRoute != null) && (RouteData.onDemandRoute.stops.size() > 0)) {
						RouteData.routes.add(0, RouteData.onDemandRoute);
					}
				}

				// no gps info, just Send Last Record.
				if ((RouteData.gpsConfig == null)
						|| ((!RouteData.gpsConfig.gpsAttached) && ((RouteData.gpsConfig.gpsInterval <= 0) || (RouteData.gpsConfig.transmitInterval <= 0)))) {
					Logger.info("Login", "User Config Close GPS.");
					RecordList gpsRecords = new RecordList();
					gpsRecords.addRecord(RouteData.gpsTracker.getLastRecord());
					RouteData.messageModule.storeGPSData(gpsRecords);
					RouteData.gpsTracker.stop();
				}

				// Update the Server URL.
				Logger.debug(TAG, String.format("login step:%d.update url", step++));
				// The server URL is saved only after the whole sequence has run without an
				// exception.
				UserConfigStore.updateUrl(RouteData.serverUrl);

				if (TextMessageStore.countNewMessage()) {
					HandsetFeedback.vibrate2(3000);
					HandsetFeedback.playAlarmBeep();
				}

			} catch (ParseMessageException e) {
				Logger.error("LoginBlock$LoginTask.requestConfig():", e.getMessage(), e);
				return -2;
			} catch (NetworkException e) {
				Logger.error("LoginBlock$LoginTask.requestConfig():", e.getMessage(), e);

				if (!RouteData.driverId.equals(RouteData.onDemandStopId)) {
					return -3;
				}
				try {
					RouteData.customerConfigs = CustomerConfigStore.getAllRecords();
					RouteData.userConfig = UserConfigStore.getUserConfig();
					if ((RouteData.userConfig == null)
							|| (RouteData.userConfig.distributionEnabled.equals("Y")
							&& ((RouteData.customerConfigs == null) || (RouteData.customerConfigs.length == 0)))) {
						return -3;
					}
					
					RouteData.gpsConfig = UserConfigStore.getGPSConfig();

					// More stored configuration lists are loaded from UserConfigStore into
					// RouteData, because no server reply filled them.
					RouteData.pendingRoutes = UserConfigStore.getCannedMessages();
					RouteData.scanQueue = UserConfigStore.getStopExceptions();
					RouteData.loadQueue = UserConfigStore.getItemExceptions();

					if (LoadItemsStore.getNumberOfRecords() > 0)
						LoadItemsStore.getAllItems(true, true);

					RouteData.pickupCount = RouteData.deliverStore.getNumberOfRecords();

					if ("Y".equals(RouteData.userConfig.onDemandEnabled)) {
						RouteData.onDemandRoute = OnDemandRouteStore.getRoute();
					}

					if ((RouteData.gpsConfig == null) || (((!RouteData.gpsConfig.gpsAttached)
							&& ((RouteData.gpsConfig.gpsInterval <= 0) || (RouteData.gpsConfig.transmitInterval <= 0))))) {
						Logger.info("Login", "User Config Close GPS.");
						RecordList gpsRecords = new RecordList();
						gpsRecords.addRecord(RouteData.gpsTracker.getLastRecord());
						RouteData.messageModule.storeGPSData(gpsRecords);
						RouteData.gpsTracker.stop();
					}
					
					// Only the offline path passes the stored GPS config to the MessageModule
					// here.
					RouteData.messageModule.parseGPSConfig(RouteData.gpsConfig);
				} catch (IOException e2) {
					Logger.error("LoginBlock$LoginTask.requestConfig():", e.getMessage(), e);
					e2.printStackTrace();
					System.out.println("e2e2e2e2e2e2e2" + e2.toString());
					return -4;
				}
			} catch (TimeoutException e) {
				Logger.error("LoginBlock$LoginTask.requestConfig():", e.getMessage(), e);
				return -5;
			} catch (NakException e) {
				Logger.error("LoginBlock$LoginTask.requestConfig():", e.getMessage() + " exception=" + e.getErrorDesc(), e);
				nakErrorDesc = e.getErrorDesc();
				return -6;
			} catch (Exception e) {
				Logger.error("LoginBlock$LoginTask.requestConfig():", e.getMessage(), e);
				e.printStackTrace();
				return -4;
			}
			// Reached after the normal sequence or a completed offline fallback.
			return 0;
		}

		@Override
		protected void onCancelled() {
			loginTask = null;
			dismissSyncDialog();
			super.onCancelled();
		}
	}

}
