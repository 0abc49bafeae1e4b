/*
 * Shows the free-form messaging screen: a header titled with the messaging text, a message body
 * that fills the space between header and footer, and a footer. onCreate builds the views,
 * registers a receiver for the "NAK" broadcast and creates the two schedulers that receiver
 * cancels. onDestroy releases the footer's receiver and the NAK receiver. On a NAK while the
 * static isActive flag is false and the message store reports no new messages, the receiver stops
 * the background notification service, cancels scheduled work and sends the user to the login
 * screen through a dialog that cannot be dismissed.
 */
package com.zendania.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.broadcast.AppEventReceiver;
import com.zendania.db.TextMessageStore;
import com.zendania.service.AlertScheduler;
import com.zendania.service.BGNotificationService;
import com.zendania.service.ProcessScheduler;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.MessageFreeFormBody;

public class MessageFreeFormScreen extends SyncProgressScreen {

    private MessageFreeFormBody contentBlock = null;
    FooterBlock footerBlock;

    /**
     * Static and shared by every instance; the NAK receiver acts only when other code has set it
     * to false.
     */
    public static boolean isActive = true;
    private AlertScheduler locationTracker = null;
    private ProcessScheduler dataSyncService = null;
    /**
     * Static, so it holds the "isReply" extra from the most recent launch intent, or false when
     * that extra is absent.
     */
    public static boolean isReply = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before content is set; requesting a window feature after setContentView throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);


        isReply = getIntent().getBooleanExtra("isReply",false);

        HeaderBlock headerBlock = new HeaderBlock(this, true, R.color.block_blue_black_color);
        TextView headerBlockTitle = (TextView) headerBlock.findViewById(R.id.header_block_title);
        headerBlockTitle.setText(RouteData.resources.messaging);
        LinearLayout headerBlockStatusLayout = (LinearLayout) headerBlock.findViewById(R.id.header_block_status_LY);
        // INVISIBLE hides the status area but keeps its space, so the title stays in place.
        headerBlockStatusLayout.setVisibility(LinearLayout.INVISIBLE);

        contentBlock = new MessageFreeFormBody(this);
        // -1 is MATCH_PARENT; weight 1 lets the body take the height that header and footer leave
        // over.
        LinearLayout.LayoutParams contentBlockParam = new LinearLayout.LayoutParams(-1, -1);
        contentBlockParam.weight = 1;
        contentBlockParam.setMargins(6, 3, 6, 3);

        footerBlock = new FooterBlock(this, R.color.block_blue_black_color);
        // Registered here and released in onDestroy, so NAKs are heard for the whole life of the
        // activity, even while it is in the background.
        registerReceiver(nakReceiver, new IntentFilter("NAK"));

        contentView.addView(headerBlock);
        contentView.addView(contentBlock, contentBlockParam);
        contentView.addView(footerBlock);

        setContentView(contentView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The NAK receiver uses both schedulers; broadcasts arrive on the main thread only after
        // onCreate returns, so these are set before it can run.
        locationTracker = new AlertScheduler();
        dataSyncService = new ProcessScheduler();
    }

    @Override
    protected void onDestroy() {
        footerBlock.unregisterMessageReceiver();
        super.onDestroy();
        unregisterReceiver(nakReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Refreshes the body's title each time the screen returns to the foreground, before the
        // location check may prompt the user.
        contentBlock.refreshTitle();
        super.onResume();
        new MessageDialog(this)
                .checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
    }

    // On a NAK while inactive with no unread messages: stop background work and return to login
    AppEventReceiver nakReceiver = new AppEventReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("NAK".equals(intent.getAction())) {
                if ((TextMessageStore.numNewMsgs == 0 && !isActive)) {

                    Intent intent1 = new Intent(getBaseContext(), BGNotificationService.class);
                    stopService(intent1);

                    locationTracker.cancelAlerts();
                    dataSyncService.cancelAll();

                    AlertBuilder builder = new AlertBuilder(context);
                    builder.setTitle(RouteData.resources.errorTitle);
                    builder.setMessage(RouteData.resources.tokenExpired);
                    // Not cancelable, so OK, which leads to login, is the only way to close it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(RouteData.resources.ok, new OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(MessageFreeFormScreen.this, LoginScreen.class);
                            // NEW_TASK with CLEAR_TASK empties the task, so Back from the login
                            // screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.show();

                }

            }
        }
    };


}
