/*
 * Shows the on-demand count screen for a pickup or delivery: a header whose title depends on the
 * static isDeliver flag, a count body and a footer. Both isDeliver and routeType are static, and
 * the caller must set them before the screen starts. Back passes routeType to StopDetailScreen
 * through that class's static field and starts it with a "routeType" extra of "S".
 */
package com.zendania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.OnDemandCountBlock;

public class OndemandDeliverOrPicupCountScreen extends SyncProgressScreen {

    HeaderBlock headerBlock = null;
    FooterBlock footerBlock = null;
    private OnDemandCountBlock countBlock = null;

    public static String routeType = "";
    /**
     * Read only in onCreate, so changing it later does not retitle a screen that is already open.
     */
    public static boolean isDeliver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView= (LinearLayout)inflater.inflate(R.layout.screen_layout, null);

        headerBlock = new HeaderBlock(this, true, R.color.block_blue_black_color);
        TextView headerBlockTitle =  (TextView)headerBlock.findViewById(R.id.header_block_title);
        // True selects the pickupScan text; false selects the deliverScan text.
        headerBlockTitle.setText(( isDeliver )? RouteData.resources.pickupScan : RouteData.resources.deliverScan);

        LinearLayout headerBlockStatusLayout =  (LinearLayout)headerBlock.findViewById(R.id.header_block_status_LY);
        // INVISIBLE hides the status area but keeps its space in the header.
        headerBlockStatusLayout.setVisibility(LinearLayout.INVISIBLE);

        countBlock = new OnDemandCountBlock(this);
        LinearLayout.LayoutParams declineBlockParam = new LinearLayout.LayoutParams(-1, -1);
        declineBlockParam.weight = 1;
        declineBlockParam.setMargins(6, 3, 6, 3);

        footerBlock = new FooterBlock(this,R.color.block_blue_black_color);

        contentView.addView(headerBlock);
        contentView.addView(countBlock,declineBlockParam);
        contentView.addView(footerBlock);

        setContentView(contentView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        footerBlock.unregisterMessageReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {

            // Set before startActivity so StopDetailScreen sees the value when it starts; the
            // extra carries "S" whatever routeType holds.
            StopDetailScreen.routeType = routeType;
            Intent intent = new Intent(OndemandDeliverOrPicupCountScreen.this, StopDetailScreen.class);
            intent.putExtra("routeType", "S");
            // CLEAR_TOP reuses a StopDetailScreen already in the task and finishes the activities
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Not consumed, so the default Back handling also finishes this screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        new MessageDialog(this)
                .checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

        footerBlock = new FooterBlock(this);
    }

}
