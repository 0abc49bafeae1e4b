/*
 * Lets the user view and change the flags kept in RouteData. onCreate copies
 * RouteData.userSettingOne to Six into fields and checkboxes, and onResume hides every checkbox
 * except the scanner toggle. Save reads all six checkboxes back, passes them to
 * RouteData.saveUserSettings and opens MainMenuScreen. Cancel opens UtilitiesScreen without saving
 * anything.
 */
package com.zendania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.zendania.android.demo.R;

import java.util.Vector;

/**
 * @brief User settings screen.
 */
public class UserSettingsScreen extends SyncProgressScreen
{
	private Button saveButton = null;
	private Button cancelButton = null;
	private CheckBox receiveCheck = null;
	private CheckBox holdCheck = null;
	private CheckBox releaseCheck = null;
	private CheckBox consolidationCheck = null;
	private CheckBox scanditCheck = null;
	private CheckBox beepCheck = null;

	//user settings
	private boolean receiveSetting = false;
	/**
	 * These fields hold the last loaded or saved values; they change only in onCreate and on Save.
	 */
	private boolean holdSetting = false;
	private boolean releaseSetting = false;
	private boolean consolidationSetting = false;
	private boolean scanditSetting = false;
	private boolean beepSetting = false;

	/**
	 * @brief Set the screen title
	 */
	private void setScreenTitle()
	{
		setTitle(RouteData.resources.userSettingsTitle);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_setting_screen);
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//get user settings
		receiveSetting = RouteData.userSettingOne;
		holdSetting = RouteData.userSettingTwo;
		releaseSetting = RouteData.userSettingThree;
		consolidationSetting = RouteData.userSettingFour;
		// The scanner flag is read from userSettingSix and the beep flag from userSettingFive.
		// saveUserSettings receives beep before scandit in the same order, so the two slots stay
		// matched.
		scanditSetting = RouteData.userSettingSix;
		beepSetting = RouteData.userSettingFive;
		
		receiveCheck = (CheckBox)findViewById(R.id.user_setting_RECEIVE);
		holdCheck = (CheckBox)findViewById(R.id.user_setting_HOLD);
		releaseCheck = (CheckBox)findViewById(R.id.user_setting_RELEASE);
		consolidationCheck = (CheckBox)findViewById(R.id.user_setting_CONSOLIDATION);
		scanditCheck = (CheckBox)findViewById(R.id.user_setting_SCANDIT_ON);
		beepCheck = (CheckBox)findViewById(R.id.user_setting_BEEP_ON);
		receiveCheck.setChecked(receiveSetting);
		holdCheck.setChecked(holdSetting);
		releaseCheck.setChecked(releaseSetting);
		consolidationCheck.setChecked(consolidationSetting);
		// The scanner checkbox is not set here; onResume sets it from scanditSetting.
		beepCheck.setChecked(beepSetting);
		
		UserSettingsScreen.ClickListener clickListener = new UserSettingsScreen.ClickListener();

		saveButton = (Button)findViewById(R.id.user_setting_SAVE);
		saveButton.setText("SAVE");
		saveButton.setOnClickListener(clickListener);

		cancelButton = (Button)findViewById(R.id.user_setting_CANCEL);
		cancelButton.setText("CANCEL");
		cancelButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy()
	{	
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		app.scan.MessageDialog msgDialog = new app.scan.MessageDialog(this);
		msgDialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
		setScreenTitle();

		new Vector<>();

		//Receive
		boolean boDeliverycompleted =  RouteData.deliveryCompleted;
		// Hidden checkboxes keep the state set in onCreate, so Save writes the receive, hold,
		// release, consolidation and beep values back as they were loaded.
		receiveCheck.setVisibility(View.GONE);

		//HOLD
		boolean boHoldcompleted =  RouteData.holdCompleted;
		holdCheck.setVisibility(View.GONE);

		// RELEASE
		boolean boReleasecompleted =  RouteData.releaseCompleted;
		releaseCheck.setVisibility(View.GONE);

		//CONSOLIDATION
		boolean boConsolidated = RouteData.consolidated;
		consolidationCheck.setVisibility(View.GONE);

		beepCheck.setVisibility(View.GONE);
		
		//Scandit
		scanditCheck.setText("SCANDIT ON");
		// Reset from the field on every resume, so a toggle the user has not saved is lost after
		// the screen pauses and resumes.
		scanditCheck.setChecked(this.scanditSetting);
		scanditCheck.setVisibility(View.VISIBLE);
	}

	/**
	 * ClickListener class is used for handling click events of buttons in settings screen.
	 */
	class ClickListener implements View.OnClickListener
	{
		/**
		 * Picks the next screen from the clicked view's id, Cancel to UtilitiesScreen or Save to
		 * MainMenuScreen after storing the settings, then starts it with CLEAR_TOP.
		 */
		public void onClick(View v)
		{
			Intent intent = null;
			switch (v.getId())
			{
				case R.id.user_setting_CANCEL:
					intent = new Intent(UserSettingsScreen.this, UtilitiesScreen.class);
					break;
				case R.id.user_setting_SAVE:	
					//save user setting
					receiveSetting = receiveCheck.isChecked();
					holdSetting = holdCheck.isChecked();
					releaseSetting = releaseCheck.isChecked();
					consolidationSetting = consolidationCheck.isChecked();
					scanditSetting = scanditCheck.isChecked();
					beepSetting = beepCheck.isChecked();

					RouteData.saveUserSettings(receiveSetting, holdSetting, releaseSetting, consolidationSetting, beepSetting, scanditSetting);
					intent = new Intent(UserSettingsScreen.this, MainMenuScreen.class);
					break;
				default:
					// Any other id leaves intent null, so the method returns here before the
					// intent is used below.
					return;
			}

			// If the target activity is already in the task, CLEAR_TOP finishes the activities
			// above it rather than stacking a new copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

}
