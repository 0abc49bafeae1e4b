/*
 * Shows a single on-demand exception, built on the main_menu_metro layout: a header, an exception
 * body and a footer. The exception type is read from the launch intent's "STRTYPE" extra into a
 * static field. The body is refreshed each time the screen resumes.
 */
package com.zendania.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.OnDemandExceptionBlock;

public class OnDemandItemExceptionScreen extends SyncProgressScreen {

    FooterBlock footerBlock;

    /**
     * Static, so it holds the type from the latest launch; it is null when the intent has no
     * "STRTYPE" extra.
     */
    public static String exceptionType = "";

    private OnDemandExceptionBlock exceptionBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        exceptionType = getIntent().getStringExtra("STRTYPE");
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.main_menu_metro, null);

        HeaderBlock headerBlock = new HeaderBlock(this, true, R.color.block_blue_black_color);

        exceptionBlock = new OnDemandExceptionBlock(this);
        LinearLayout.LayoutParams exceptionBlockParam = new LinearLayout.LayoutParams(-1, -1);
        // Weight 1 on MATCH_PARENT lets the body take the height left between header and footer.
        exceptionBlockParam.weight = 1;


        footerBlock = new FooterBlock(this, R.color.block_blue_black_color);

        contentView.addView(headerBlock);
        contentView.addView(exceptionBlock, exceptionBlockParam);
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
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {


        }

        // Back is not consumed, so the default handling finishes this activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new MessageDialog(this)
                .checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
        // Refreshed after the location check on every resume, so changes made on other screens
        // appear when the user returns.
        exceptionBlock.refreshScreen();
    }

}
