/*
 * Shows the on-demand exception menu: a header, an exception list body and a footer. The exception
 * type comes from the launch intent's "STRTYPE" extra and is kept in a static field. The list is
 * refreshed on every resume. Depending on OnDemandRouteStore.BARCODE_STORE_TYPE, Back either
 * returns to the capture screen, passing on the same type, or only shows a toast.
 */
package com.zendania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.OnDemandExceptionMenuBlock;

public class OnDemandItemExceptionMenuScreen extends SyncProgressScreen {

    HeaderBlock headerBlock = null;
    FooterBlock footerBlock = null;
    private OnDemandExceptionMenuBlock exceptionList = null;
    /**
     * Static, so it holds the type from the latest launch; it is null if that intent had no
     * "STRTYPE" extra.
     */
    public static String exceptionType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        exceptionType = getIntent().getStringExtra("STRTYPE");
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);

        headerBlock = new HeaderBlock(this, true, R.color.block_blue_black_color);

        exceptionList = new OnDemandExceptionMenuBlock(this);
        LinearLayout.LayoutParams exceptionListParam = new LinearLayout.LayoutParams(-1, -1);
        // Weight 1 on MATCH_PARENT lets the list fill the space between header and footer; no
        // margins are set here.
        exceptionListParam.weight = 1;


        footerBlock = new FooterBlock(this, R.color.block_blue_black_color);

        contentView.addView(headerBlock);
        contentView.addView(exceptionList, exceptionListParam);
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
        // Requiring a repeat count of 0 ignores the auto-repeat events of a held key, so one press
        // acts once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // Store types 1 and 2 block leaving; any other value goes back to the capture screen.
            if ((OnDemandRouteStore.BARCODE_STORE_TYPE != 1)&&(OnDemandRouteStore.BARCODE_STORE_TYPE != 2)) {
                Intent intent = new Intent(OnDemandItemExceptionMenuScreen.this, CaptureScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("STRTYPE", exceptionType);
                startActivity(intent);
            } else {
                Toast.makeText(OnDemandItemExceptionMenuScreen.this, "未完成", 2000).show();
            }
            // Back is consumed in both branches, so the default handling never finishes this
            // activity here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new MessageDialog(this)
                .checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
        exceptionList.refreshMenu();
    }

}
