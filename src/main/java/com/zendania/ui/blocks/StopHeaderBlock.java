/*
 * Builds the header strip for AppData.selectedStop, filling sequence, stop type, order number,
 * login and status views once in the constructor. Which layout is inflated depends on the activity
 * in front, and the menu icon opens that activity's options menu. Afterwards only the status
 * letter is refreshed, through the ActionHandler execute callback.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scanner.barcode.ActionHandler;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.UserConfigStore;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.StopDepartScreen;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.base.BaseBlock;

public class StopHeaderBlock extends BaseBlock implements ActionHandler {
    private LinearLayout titleLayout;
    private TextView sequenceText;
    private TextView stopTypeText;
    private TextView orderText;
    private ImageView loginStatusIcon;
    private TextView statusText;

    private ImageView menuIcon;

    public StopHeaderBlock(Context context) {
        super(context);

        // The activity is captured once here, so the menu icon keeps opening the menu of the
        // activity that was in front when the header was built.
        final Activity current=mainApp.getInstance().getCurrentActivity();
        // Stop detail and depart screens get the headblock_stop_3 layout; every other screen gets
        // header_detail_block. Both must contain all the view ids looked up below.
        if((current instanceof StopDetailScreen) || (current instanceof StopDepartScreen)){
            this.setLayout(R.layout.headblock_stop_3);
        }else{
            this.setLayout(R.layout.header_detail_block);
        }


        titleLayout = (LinearLayout) this.findViewById(R.id.headblock_titlelayout_LY);
        sequenceText =  (TextView) this.findViewById(R.id.headblock_stop_detail_PIK_NO_TV);
        stopTypeText = (TextView) this.findViewById(R.id.headblock_stop_detail_pik_pic_IV);
        orderText = (TextView) this.findViewById(R.id.headblock_stop_detail_stopname_TV);
        loginStatusIcon =(ImageView) findViewById(R.id.headblock_stop_detail_loginstatue_IV);
        statusText = (TextView) this.findViewById(R.id.headblock_stop_detail_status_TV);
        menuIcon = (ImageView) findViewById(R.id.headblock_stop_detail_menu_IV);

        menuIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(current != null){
                    try{
                        current.openOptionsMenu();
                    }catch(Exception e){
                        // A failure to open the menu is logged under the activity's class name and
                        // otherwise ignored.
                        Logger.log(current.getClass().getName(),"Open Option Menu Error.");
                    }
                }
            }
        });

        if (AppData.selectedStop != null) {

            // The stop detail sequence is the default; "S" routes show displaySeq instead, and C,
            // R and M routes keep the detail sequence.
            sequenceText.setText(""+AppData.selectedStop.stopDetail.sequenceNumber);
            if(AppData.selectedRoute.routeHeader.routeType.equals("S")){
                sequenceText.setText(""+AppData.selectedStop.displaySeq);
            }else if(AppData.selectedRoute.routeHeader.routeType.equals("C")
                    ||AppData.selectedRoute.routeHeader.routeType.equals("R")||
                    AppData.selectedRoute.routeHeader.routeType.equals("M")){
                sequenceText.setText(""+AppData.selectedStop.stopDetail.sequenceNumber);
            }

            // A status counts as complete when it appears in the joined code string, for example
            // "EXC" found at index 4. Complete stops get the completed title colour.
            boolean isComplete = "CMP#EXC#XCC".indexOf(AppData.selectedStop.status) >= 0;

            titleLayout.setBackgroundColor(getResources().getColor(isComplete ? R.color.stop_list_title_comlplet_color : R.color.stop_list_title_color));

            // Only D, P, DP and E change the label; any other stop type leaves the text from the
            // layout.
            if (AppData.selectedStop.stopDetail.stopType.equals("D")) {
                stopTypeText.setText("D");
            } else if (AppData.selectedStop.stopDetail.stopType.equals("P")) {
                stopTypeText.setText("P");
            } else if (AppData.selectedStop.stopDetail.stopType.equals("DP")) {
                stopTypeText.setText("DP");
            } else if (AppData.selectedStop.stopDetail.stopType.equals("E")) {
                stopTypeText.setText("E");
            }
            // An index above 0 means the route type is found after the underscore, for example "M"
            // at index 2, and the stop detail's order number is shown. A type that is not found
            // (index -1, for example "S") shows the stop's own order number.
            if("_CMR".indexOf(AppData.selectedStop.routeType)>0) {
                this.orderText.setText(AppData.selectedStop.stopDetail.orderNumber);
            }else if("_CMR".indexOf(AppData.selectedStop.routeType)<1){

                this.orderText.setText(AppData.selectedStop.orderNumber);
            }else{
                this.orderText.setText(AppData.selectedRoute.routeHeader.routeCode);
            }
            loginStatusIcon.setBackgroundResource(UserConfigStore.isUserLogin() ?R.drawable.in_unclickable:R.drawable.out_unclickable);
            // Only the first character of the status code is shown, for example "C" for "CMP".
            statusText.setText(AppData.selectedStop.status.substring(0,1));
        }
    }


    @Override
    public void execute() {
        if(statusText!=null){
            statusText.setText(AppData.selectedStop.status.substring(0,1));
        }
    }
}
