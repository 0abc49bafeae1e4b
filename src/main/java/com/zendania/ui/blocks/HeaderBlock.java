/*
 * Builds the header strip shown at the top of screens. It picks a landscape or portrait layout
 * from the current orientation, then wires up the title, the menu button, the login status image
 * and, in portrait, a Bluetooth scanner icon and a new-message link. The static bluetoothHandler
 * shows or hides the shared bluetoothIcon when scanner connect or disconnect messages arrive, and
 * messageHandler turns a result message into an alert through showStatusDialog. Clicks go through
 * MenuClickListener, which opens the activity's options menu for a menu icon and otherwise builds
 * a popup list of login, logout and exit actions.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.StatusDialog;
import app.ui.labels.LabelStrings;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.MessageStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.IntValue;
import com.zendania.kit.MyVerticalTextView;
import com.zendania.ui.AppData;
import com.zendania.ui.ConsolidationCountScreen;
import com.zendania.ui.HoldReleaseScreen;
import com.zendania.ui.LoadScanStopListScreen;
import com.zendania.ui.MainMenuScreen;
import com.zendania.ui.MessageFreeFormScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HeaderBlock extends BaseBlock{
	private Context context;
	public LinearLayout statusLayout;
	private ListView popupList;
	/**
	 * Static, so any code can post scanner state to it. It only touches bluetoothIcon, which is
	 * also static and so holds the icon of the most recently built portrait header. Messages that
	 * arrive before any portrait header exists are dropped by the null check, and other what codes
	 * are ignored.
	 */
	public static Handler bluetoothHandler = new Handler(){
		public void handleMessage(final Message msg) {
			
			if(bluetoothIcon == null){
				return;
			}
			
			switch(msg.what){
			case IntValue.SCANNER_CONNECTED:
				bluetoothIcon.setVisibility(View.VISIBLE);
				break;
			case IntValue.SCANNER_DIS_CONNECTED:
				bluetoothIcon.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Handed to the message module on logout. msg.what picks the alert kind, matching
	 * showStatusDialog's types 0 and 1, and msg.obj is read as text before the switch, so it has
	 * to be set.
	 */
	public Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			String text = msg.obj.toString();

			switch(msg.what){
			case 0:
				showStatusDialog(0, text);
				break;
			case 1:
				showStatusDialog(1, text);
				break;				
			}
		}
	};
	private HeaderPopupWindow popupWindow;
	private TextView newMessageView;
	public HeaderBlock(Context appContext){
		super(appContext);
		
		this.context = appContext;
		// Orientation is read once here; the landscape flag then decides the layout, which views
		// are looked up, and how setTitle behaves.
		Configuration conf= context.getResources().getConfiguration();
		landscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE;	
		if(landscape){
			setLayout(R.layout.header_block_landscape);	
		}else{
			setLayout(R.layout.header_block_3);					
		}
		
		// The landscape layout has only a vertical title and a menu icon, so the other view fields
		// are left unset in this branch.
		if(landscape){
			titleView = (MyVerticalTextView) findViewById(R.id.header_block_title);
			menuButton = (ImageView) findViewById(R.id.header_block_menuIV);
			menuButton.setOnClickListener(new MenuClickListener());
		}else{
			Vector routeTypes = AppData.routes;
			if(routeTypes != null){
				int routeTypeNumber = routeTypes.size();
			}
			titleText = (TextView) findViewById(R.id.header_block_title);
			statusImage = (ImageView) findViewById(R.id.header_block_statusimage);
			bluetoothIcon = (ImageView) findViewById(R.id.headblock_buletooth_IV);
			menuButton = (ImageView) findViewById(R.id.header_block_menu_IV);
			statusLayout=(LinearLayout) findViewById(R.id.header_block_status_LY);
			menuButton.setOnClickListener(new MenuClickListener());
			// Sets the icon's starting visibility from the scanner's current state, since
			// bluetoothHandler only reports later changes.
			BluetoothScanner.BluetoothEvent event = BluetoothScanner.getInstance().getState();
			if(event == BluetoothScanner.BluetoothEvent.CONNECTED){
				bluetoothIcon.setVisibility(View.VISIBLE);
			}else{
				bluetoothIcon.setVisibility(View.GONE);
			}
			// The status area is clickable only on the main menu screen. There, a tap reaches
			// MenuClickListener, and because the status layout's id is not a menu icon id, it
			// opens the status popup.
			Activity currentActivity = mainApp.getInstance().getCurrentActivity();
			String className = currentActivity.getClass().getName();
			if(className.equals(MainMenuScreen.class.getName())){
				statusLayout.setOnClickListener(new MenuClickListener());
				statusLayout.setClickable(true);
			}else{
				statusLayout.setClickable(false);
			}
			// Clickable and unclickable headers use different drawables. For example, a logged-in
			// user sees status_in on the main menu but in_unclickable on any other screen.
			boolean isClicable = statusLayout.isClickable();
			if(isClicable){
				boolean isUserLogin = UserConfigStore.isUserLogin();
				statusImage.setBackgroundResource(isUserLogin ? R.drawable.status_in : R.drawable.status_out);
			}else{
				boolean isUserLogin = UserConfigStore.isUserLogin();
				statusImage.setBackgroundResource(isUserLogin ? R.drawable.in_unclickable : R.drawable.out_unclickable);
			}
			// Opens the screen for writing a new free-form message
			newMessageView = (TextView) findViewById(R.id.header_block_for_message_new);
			newMessageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getContext(), MessageFreeFormScreen.class);
					i.putExtra("isReply", false);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getCurrentActivity().startActivity(i);
				}
			});
		}	
	}	
	private boolean landscape = false;
	/**
	 * The login flag and type parameters are not read here. This variant sets up no Bluetooth
	 * icon, status layout or new-message link, and in portrait it shows only the unclickable
	 * status drawables.
	 */
	public HeaderBlock(Context appContext, boolean isLoginScreen, int type){
		super(appContext);	
		this.context = appContext;
		Configuration conf= context.getResources().getConfiguration();
		
		landscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE;	
		if(landscape){
			setLayout(R.layout.header_block_landscape);	
		}else{
			setLayout(R.layout.header_block_3);					
		}
		
		if(landscape){
			titleView = (MyVerticalTextView) findViewById(R.id.header_block_title);
			menuButton = (ImageView) findViewById(R.id.header_block_menuIV);
			menuButton.setOnClickListener(new MenuClickListener());
		}else{
			this.titleText = (TextView) findViewById(R.id.header_block_title);
			this.statusImage = (ImageView) findViewById(R.id.header_block_statusimage);
			menuButton = (ImageView) findViewById(R.id.header_block_menu_IV);
			menuButton.setOnClickListener(new MenuClickListener());
			if(UserConfigStore.isUserLogin()){
				statusImage.setBackgroundResource(R.drawable.in_unclickable);				
			}else{
				statusImage.setBackgroundResource(R.drawable.out_unclickable);								
			}
			ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(
					getCurrentActivity(), R.array.updateMenu, R.layout.spinner_item);		
		}
		// Hold-release and consolidation-count screens hide the menu button but keep its space,
		// because INVISIBLE is used rather than GONE.
		if(context instanceof HoldReleaseScreen || context instanceof ConsolidationCountScreen){
			menuButton.setVisibility(View.INVISIBLE);
		}else{
			menuButton.setVisibility(View.VISIBLE);
		}
		// On the load-scan stop list, tapping the title finishes that screen with result code 2.
		// The cast to View picks whichever title view this orientation looked up.
		if(context instanceof LoadScanStopListScreen){
			(landscape ? (View) titleView : titleText).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoadScanStopListScreen la = (LoadScanStopListScreen) context;
					la.setResult(2);
					la.finish();
				}
			});
		}
	}	
	public TextView titleText;
	public ImageView statusImage;
	/**
	 * Type 0 titles the alert as information and type 1 as error, and both refresh statusImage
	 * from the stored login state. Any other type value sets neither the message nor the title.
	 */
	private void showStatusDialog(int type,String text){
		final AlertBuilder alert = new AlertBuilder(mainApp.getInstance().getCurrentActivity());
		LabelStrings r = AppData.resources;
		switch(type){
		case 0:			
			alert.setMessage(text);
			alert.setTitle(r.information);
			statusImage.setBackgroundResource(UserConfigStore.isUserLogin() ? R.drawable.status_in : R.drawable.status_out);
			break;
		case 1:		
			alert.setMessage(text);
			alert.setTitle(r.error);		
			statusImage.setBackgroundResource(UserConfigStore.isUserLogin() ? R.drawable.status_in : R.drawable.status_out);
			break;
		}
		alert.setPositiveButton("Ok", new View.OnClickListener() {			
			public void onClick(final View v) {
				alert.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * In landscape, the vertical title is rotated by the textview_rotate animation, and fill-after
	 * keeps the rotated end state once the animation finishes. In portrait, the text is set only
	 * if the title view was found.
	 */
	public void setTitle(final String title){
		if(landscape){
			Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.textview_rotate);
			ani.setFillAfter(true);
			titleView.setText(title);
			titleView.setAnimation(ani);
		}else{
			if(titleText != null){
				titleText.setText(title);
			}
		}
	}
	/**
	 * currentActivity is captured when the listener is created, so it is the activity that was
	 * current when the header was built, not the one current at click time.
	 */
	class MenuClickListener implements View.OnClickListener {
		Activity currentActivity = mainApp.getInstance().getCurrentActivity();
		@Override
		public void onClick(final View v) {
			// Report an extra-large screen as a large one
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB  && (currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0) {
				Configuration conf = HeaderBlock.this.getContext().getResources().getConfiguration();
				conf.screenLayout = conf.screenLayout & ~Configuration.SCREENLAYOUT_SIZE_XLARGE | Configuration.SCREENLAYOUT_SIZE_LARGE;
			}
			// These two ids are the portrait and landscape menu icons; any other clicked view,
			// such as the status layout, gets the popup instead.
			if(v.getId() == R.id.header_block_menu_IV || v.getId() == R.id.header_block_menuIV){	
				if(currentActivity != null){
					currentActivity.openOptionsMenu();
				}
			}else{
				showPopupMenu(v);
			}
		}
		
		/**
		 * Rebuilds the popup and its list from menuTitles on each call, so the marks reflect the
		 * login state at the moment of the click.
		 */
		private void showPopupMenu(final View v){
			popupWindow = null;
			if(popupWindow == null){
				LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View popupView = mLayoutInflater.inflate(R.layout.headblock_popupwindow, null);
				
				popupList = (ListView)popupView.findViewById(R.id.headblock_popup_listview);
				List<Map<String,Object>> menuList = new ArrayList<Map<String,Object>>();
				for(int i = 0;i<menuTitles.length;i++){
					Map<String,Object> mapObj = new HashMap<String,Object>();
					mapObj.put("title", menuTitles[i]);
					//图标 
					if(menuTitles[i].equals("LOGIN") && UserConfigStore.isUserLogin()){
						mapObj.put("statusImage", R.drawable.status_in_big);
						//是否显示单选按钮
						mapObj.put("image", R.drawable.radio_mark);
					}else if(menuTitles[i].equals("LOGOUT") && !UserConfigStore.isUserLogin()){
						mapObj.put("statusImage", R.drawable.status_out_big);
						//是否显示单选按钮
						mapObj.put("image", R.drawable.radio_mark);
					}
					// This chain sets statusImage again for each title it matches, replacing the
					// value set above; a title that matches nothing keeps whatever was set
					// earlier, if anything.
					if(menuTitles[i].equals("LOGIN")){
						mapObj.put("statusImage", R.drawable.status_in_big);
					}else if(menuTitles[i].equals("LOGOUT")){
						mapObj.put("statusImage", R.drawable.status_out_big);
					}else if(menuTitles[i].equals("STANDBY")){
						mapObj.put("statusImage", R.drawable.status_standly_big);
					}else if(menuTitles[i].equals(AppData.resources.unavailable)){
						mapObj.put("statusImage", R.drawable.status_na_big);
					}else if(menuTitles[i].equals(AppData.resources.returnFromUnavailable)){
						mapObj.put("statusImage", R.drawable.status_return_big);
					}else if(menuTitles[i].equals(AppData.resources.powerOffExit)){
						mapObj.put("statusImage", R.drawable.status_standly_big);
					}
					
					menuList.add(mapObj);
				}
					// The from keys and to ids pair by position: statusImage goes to the status
					// image, title to the text view, and image to the item image.
					SimpleAdapter simpleAdapter = new SimpleAdapter(HeaderBlock.this.getContext(),
							menuList,
							R.layout.headblock_pop_list_item,
							new String[]{"statusImage","title","image"},
							new int[]{
							R.id.headblock_pop_list_status_image,
							R.id.headblock_pop_list_item_textview,
							R.id.headblock_pop_list_item_image});
					ArrayAdapter arrayAdapter= new ArrayAdapter(HeaderBlock.this.getContext(),android.R.layout.simple_list_item_1,menuTitles);
					simpleAdapter.notifyDataSetChanged();
					popupList.setAdapter(simpleAdapter);
					popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(final AdapterView<?> adapterView, final View arg1,
								final int itemIndex, final long id) {
							// The chosen title is compared with entries 0, 1 and 2 of menuTitles
							// (login, logout, exit). If two entries held the same text, the first
							// matching branch would win.
							final String selection = menuTitles[itemIndex];
							if(selection.equals(menuTitles[0])){ //login
								// Login goes through StatusDialog, which is given the current
								// activity, the selected title and this header.
								StatusDialog dlg = new StatusDialog(getCurrentActivity(), selection, HeaderBlock.this );
								dlg.show();
							}else if(selection.equals(menuTitles[1])){ //logout
								// When open stops remain, the user must confirm. On yes, a LOGOUT
								// status is stored with the current timestamp and the status image
								// is refreshed. With no open stops, logout runs directly and
								// messageHandler is passed along for its reply.
								if (OnDemandRouteStore.numOpenStops > 0) {
									
									final AlertBuilder dialog =	new AlertBuilder(HeaderBlock.this.context);
									dialog.setMessage(AppData.resources.confirmLogoutIncomplete);
									dialog.setTitle(AppData.resources.logout);
									dialog.setPositiveButton(AppData.resources.yes,new View.OnClickListener() {
										public void onClick(final View v) {
											AppData.messageModule.storeUserStatus("LOGOUT", AppData.getCurrentTimestamp(), "", "", "");

											dialog.dismiss();
											statusImage.setBackgroundResource(UserConfigStore.isUserLogin() ? R.drawable.status_in : R.drawable.status_out);
										}
									});
									dialog.setNegativeButton(AppData.resources.no, new View.OnClickListener() {
										public void onClick(final View v) {
											dialog.dismiss();
										}
									});
									dialog.show();
								} else {
									AppData.messageModule.logout(messageHandler);
								}								
							}else if(selection.equals(menuTitles[2])){ //Exit
								// The exit warning depends on the stored message count. For
								// example, 3 pending records select the data-loss text, while 0
								// selects the plain confirmation.
								int pendingMessagesCount = MessageStore.getInstance().getNumberOfRecords();
								final String confirmExit =  "Are you sure you want to exit "+AppData.statusText+"?";
								final String confirmExitPendingMessages =  "Exiting "+AppData.statusText
										+" with pending messages may cause loss of data, are you sure you want to exit?";
								final AlertBuilder dialog =	new AlertBuilder(HeaderBlock.this.getCurrentActivity());
								dialog.setTitle("EXIT");
								if(pendingMessagesCount > 0){
										dialog.setMessage(confirmExitPendingMessages);
								}else{
										dialog.setMessage(confirmExit);
								}
								dialog.setPositiveButton(AppData.resources.yes,new View.OnClickListener() {
									public void onClick(final View v) {
										// Yes terminates the app and kills its own process; if
										// either step throws, System.exit(0) is the fallback.
										try {
											mainApp.getInstance().onTerminate();
											android.os.Process.killProcess(android.os.Process.myPid());
										}catch(Exception e){
											System.exit(0);
										}
									}
								});
								dialog.setNegativeButton(AppData.resources.no, new View.OnClickListener() {
									public void onClick(final View v) {
										dialog.dismiss();
									}
								});
								dialog.show();
							}
							// Dismissed after every selection, even when a dialog has just been
							// opened from it.
							if(popupWindow != null){
								popupWindow.dismiss(); 
							}
						}
	
					});

					popupWindow= new HeaderPopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				
				// Focusable and outside-touchable together with a background drawable let a touch
				// outside the popup, or the back key, dismiss it. The popup drops below the anchor
				// view, shifted 50 pixels to the right.
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());//再次点击中掉
				popupWindow.showAsDropDown(v, 50, 0);
		}
	}
	/**
	 * Adds nothing of its own; dismiss only forwards to PopupWindow.
	 */
	class HeaderPopupWindow extends PopupWindow {

		public HeaderPopupWindow(final View view, final int width, final int height) {
			super(view, width, height);
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}

	}
	public ImageView menuButton;
	/**
	 * Order matters, because onItemClick dispatches by index: 0 login, 1 logout, 2 exit. The
	 * labels are read from AppData.resources when each header is constructed, so those resources
	 * must already be loaded.
	 */
	String[] menuTitles = {
			AppData.resources.login,
			AppData.resources.logout,
			AppData.resources.powerOffExit
	};
	public MyVerticalTextView titleView;
	/**
	 * Static so that the static bluetoothHandler can reach it; each portrait header overwrites it
	 * with its own icon.
	 */
	private static ImageView bluetoothIcon;

}
