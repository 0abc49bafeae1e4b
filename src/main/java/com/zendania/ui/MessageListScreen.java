/*
 * Shows the message list screen: a header, a list body filling the middle, and a footer. While in
 * the foreground it listens for the UPDATE_MESSAGE broadcast. The receiver is registered in
 * onResume and unregistered in onPause, so each registration has a matching release. Back starts
 * the message menu screen and clears any activities above it.
 */
package com.zendania.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.broadcast.NewMessageReceiver;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.MessageListScreenBody;

public class MessageListScreen extends SyncProgressScreen {

    HeaderBlock headerBlock = null;
    FooterBlock footerBlock = null;
    private MessageListScreenBody listBlock = null;

    public static  String menuMode = "N#R#V";


    NewMessageReceiver messageReceiver = new NewMessageReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.main_menu_metro, null);


        headerBlock = new HeaderBlock(this, true, R.color.block_blue_black_color);

        listBlock  = new MessageListScreenBody(this);
        LinearLayout.LayoutParams contentBlockParam = new LinearLayout.LayoutParams(-1, -1);
        contentBlockParam.weight = 1;
        contentBlockParam.setMargins(6, 3, 6, 3);

        footerBlock = new FooterBlock(this, R.color.block_blue_black_color);

        contentView.addView(headerBlock);
        contentView.addView(listBlock, contentBlockParam);
        contentView.addView(footerBlock);

        setContentView(contentView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onDestroy() {
        // Releases the footer block's own receiver before the activity is torn down.
        footerBlock.unregisterMessageReceiver();
        super.onDestroy();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(MessageListScreen.this, MessageMenuScreen.class);
            // CLEAR_TOP reuses a menu screen already in the task and finishes everything above it,
            // including this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // The key is still passed on, so the default Back handling also finishes this activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Prompts the user if location services are off, on every return to the foreground.
        new MessageDialog(this)
                .checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

        listBlock  = new MessageListScreenBody(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.UPDATE_MESSAGE);
        registerReceiver(messageReceiver, intentFilter);
    }



}
