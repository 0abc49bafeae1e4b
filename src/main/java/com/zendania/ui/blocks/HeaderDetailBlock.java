/*
 * Fills a header bar of vertically drawn labels with the currently selected stop, read from the
 * static AppData state when the block is built. It shows the stop number, the stop type, an order
 * or stop reference, the first letter of the stop status and a login icon, and tints the bar by
 * completion status. A menu icon opens the options menu of whichever activity the app singleton
 * reports as current. Every value is set once in the constructor, so the header changes only when
 * a new block is created.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.UserConfigStore;
import com.zendania.kit.MyVerticalTextView;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;

public class HeaderDetailBlock extends com.zendania.ui.base.BaseBlock
{
	
	private MyVerticalTextView stopNoText;
	private MyVerticalTextView orderText;
	private MyVerticalTextView statusText;
	private MyVerticalTextView stopTypeText;
	private LinearLayout       titleLayout;
	private ImageView          menuImage;
	private ImageView          loginStatusImage;
	/**
	 * Loads the layout, binds the views and wires the menu icon. The stop fields are filled only
	 * when AppData.selectedStop is set; otherwise the views keep their layout defaults. When a
	 * stop is set, AppData.selectedRoute is read too, so it must also be non-null.
	 */
	public HeaderDetailBlock(Context context)
	{
		super(context);
	    setLayout(R.layout.header_detail_block);
	    titleLayout       = (LinearLayout)findViewById(R.id.headblock_titlelayout_LY);
	    stopNoText        = (MyVerticalTextView)findViewById(R.id.headblock_stop_detail_PIK_NO_TV);
	    stopTypeText      = (MyVerticalTextView)findViewById(R.id.headblock_stop_detail_pik_pic_IV);
	    orderText         = (MyVerticalTextView)findViewById(R.id.headblock_stop_detail_stopname_TV);
	    loginStatusImage  = (ImageView)findViewById(R.id.headblock_stop_detail_loginstatue_IV);
	    statusText        = (MyVerticalTextView)findViewById(R.id.headblock_stop_detail_status_TV);
	    menuImage         = (ImageView)findViewById(R.id.headblock_stop_detail_menu_IV);
	    
	    menuImage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The current activity comes from the app singleton, not from this block's
				// context. With no current activity the click does nothing, and a failure to open
				// the menu is only logged under that activity's class name.
				Activity activity = mainApp.getInstance().getCurrentActivity();
				if(activity != null)
				{
					try{
						activity.openOptionsMenu();
					}catch(Exception e)
					{
						Logger.error(activity.getClass().getName(), "Open Option Menu Error.");
					}
					}
			}
		});
	    
	    
        Animation textviewAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.textview_rotate);
        // Fill-after keeps each view in its animated end state once the rotation finishes. One
        // animation instance is shared by the stop number, stop type and status views.
        textviewAnimation.setFillAfter(true);
	    Animation txtstopnameAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.textview_rotate_txt_stopname);
	    txtstopnameAnimation.setFillAfter(true);
	    Animation imageviewAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.image_rotate);
	    imageviewAnimation.setFillAfter(true);
	    if (AppData.selectedStop != null)
	    {
	    	// Defaults to the stop's sequence number. Route type "S" replaces it with the display
	    	// sequence. "C", "R" and "M" write the sequence number again, and any other route type
	    	// keeps the default.
	    	stopNoText.setText(AppData.selectedStop.stopDetail.sequenceNumber+ "");
	    	if(AppData.selectedRoute.routeHeader.routeType.equals("S"))
	    		stopNoText.setText(AppData.selectedStop.displaySeq+ "");
	    	else if(AppData.selectedRoute.routeHeader.routeType.equals("C") || AppData.selectedRoute.routeHeader.routeType.equals("R") || AppData.selectedRoute.routeHeader.routeType.equals("M"))
	    		stopNoText.setText(AppData.selectedStop.stopDetail.sequenceNumber + "");
	    	stopNoText.setAnimation(textviewAnimation);
	    	
	    	String complet_stop = "CMP#EXC#XCC";
	    	String vwd_stop     = "VWD";
	    	// Substring match against the joined codes, so "EXC" is found at index 4 and counts as
	    	// complete. A complete stop gets the completed title colour; every other status gets
	    	// the normal title colour.
	    	boolean is_complete = (complet_stop.indexOf(AppData.selectedStop.status) >= 0);
	    	boolean is_vwd      = (vwd_stop.indexOf(AppData.selectedStop.status) >=0);
	    	
	    	titleLayout.setBackgroundColor(getResources().getColor(is_complete ? R.color.stop_list_title_comlplet_color : R.color.stop_list_title_color));
	    	
	    	// Only the four known stop types are written. Any other type leaves the label's layout
	    	// text unchanged.
	    	if(AppData.selectedStop.stopDetail.stopType.equals("D"))
	    		stopTypeText.setText("D");
	    	else if(AppData.selectedStop.stopDetail.stopType.equals("P"))
	    		stopTypeText.setText("P");
	    	else if(AppData.selectedStop.stopDetail.stopType.equals("DP"))
	    		stopTypeText.setText("DP");
	    	else if(AppData.selectedStop.stopDetail.stopType.equals("E"))
	    		stopTypeText.setText("E");
	    	stopTypeText.setAnimation(textviewAnimation);
	    	
	    	// Route types "C", "M" or "R" sit at index 1 to 3 of "_CMR" and take the order number
	    	// from the stop detail. A type not found there (-1) or "_" (0) takes the stop's own
	    	// order number.
	    	if(("_CMR").indexOf(AppData.selectedStop.routeType) > 0) 
					orderText.setText(AppData.selectedStop.stopDetail.orderNumber);
	    	else if(("_CMR").indexOf(AppData.selectedStop.routeType) < 1)
					orderText.setText(AppData.selectedStop.orderNumber);
			else
					orderText.setText(AppData.selectedRoute.routeHeader.routeCode);
	    	orderText.setAnimation(txtstopnameAnimation);
	    	loginStatusImage.setBackgroundResource(UserConfigStore.isUserLogin() ? R.drawable.in_unclickable : R.drawable.out_unclickable);
	    	// Shows only the first character of the status, so the status must be non-empty here.
	    	statusText.setText(AppData.selectedStop.status.substring(0, 1));
	    	statusText.setAnimation(textviewAnimation);
	    	loginStatusImage.setAnimation(imageviewAnimation);
	    }
	}
}
