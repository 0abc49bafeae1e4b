/*
 * Shows a single message: a header with message indicators, a message body between header and
 * footer, and a footer. Each time the screen resumes, it checks location services and then has the
 * body mark the message as read.
 */
package com.zendania.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.MessageReadBody;

public class MessageReadScreen extends SyncProgressScreen {

    public MessageReadBody messageBlock = null;
    FooterBlock footerBlock;

    public static SyncProgressScreen parentScreen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);

        HeaderBlock headerBlock = new HeaderBlock(this);

        TextView headerBlockTitle = (TextView) headerBlock.findViewById(R.id.header_block_title);
        headerBlockTitle.setText(RouteData.resources.messaging);

        LinearLayout headerBlockStatusLayout = (LinearLayout) headerBlock.findViewById(R.id.header_block_status_LY);
        // GONE removes the status area from the layout, and the message area is made visible in
        // its place.
        headerBlockStatusLayout.setVisibility(LinearLayout.GONE);

        headerBlockStatusLayout = (LinearLayout) headerBlock.findViewById(R.id.header_block_for_messageLY);
        headerBlockStatusLayout.setVisibility(LinearLayout.VISIBLE);

        messageBlock = new MessageReadBody(this);

        // MATCH_PARENT with weight 1 lets the message body take the height left between header and
        // footer.
        LinearLayout.LayoutParams contentBlockParam = new LinearLayout.LayoutParams(-1, -1);
        contentBlockParam.weight = 1;
        contentBlockParam.setMargins(6, 3, 6, 3);

        footerBlock = new FooterBlock(this, R.color.block_blue_black_color);

        contentView.addView(headerBlock);
        contentView.addView(messageBlock, contentBlockParam);
        contentView.addView(footerBlock);

        setContentView(contentView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onDestroy() {
        // Releases the footer's receiver before super.onDestroy tears down the activity.
        footerBlock.unregisterMessageReceiver();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        new MessageDialog(this)
                .checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

        // Runs on every resume, including returns from other screens, after the location check.
        messageBlock.markAsRead();
    }


}
