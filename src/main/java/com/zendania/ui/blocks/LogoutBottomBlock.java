/*
 * Shows a login-time label and a logout button at the bottom of a screen. Pressing logout asks for
 * confirmation when OnDemandRouteStore reports open stops; otherwise it hands the logout to the
 * message module along with messageHandler. Result messages posted to that handler open an
 * information or error dialog. Dismissing an information dialog refreshes the shown time through
 * updateLoginTime.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.base.BaseBlock;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogoutBottomBlock extends BaseBlock {
    private TextView loginTimeView = null;
    private Button logoutButton = null;
    private Context context = null;
    /**
     * Created in the constructor with no looper argument, so it is bound to the constructing
     * thread's looper and handleMessage runs on that thread. The what code 0 opens an information
     * dialog and 1 an error dialog; any other code is ignored.
     */
    Handler messageHandler;

    public LogoutBottomBlock(Context context) {
        super(context);


        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                // msg.obj must be non-null, because toString is called on it before the what code
                // is even checked.
                String data = msg.obj.toString();
                switch (msg.what) {
                    case 0:
                        showDialog(0, data);
                        break;

                    case 1:
                        showDialog(1, data);
                        break;

                }

            }

        };

        this.context = context;

        this.setLayout(R.layout.logoutitemblock);

        Logger.debug("LogoutBottomBlock","LogoutBottomBlock Constructor:0");
        loginTimeView = (TextView)findViewById(R.id.txt_logout_box);

        Logger.debug("LogoutBottomBlock","LogoutBottomBlock Constructor:1");

        // Must come after loginTimeView is looked up, since updateLoginTime writes straight into
        // that view.
        updateLoginTime();
        Logger.debug("LogoutBottomBlock","LogoutBottomBlock Constructor:2");
        logoutButton = (Button) findViewById(R.id.logout_ok);

        logoutButton.setOnClickListener(new LogoutClickListener());
        Logger.debug("LogoutBottomBlock","LogoutBottomBlock Constructor:3");
    }

    class LogoutClickListener implements View.OnClickListener {
        public void onClick(View v) {

            int viewId = v.getId();
            if (viewId == R.id.logout_ok) {
                // With open stops the user must confirm first. Yes records a LOGOUT user status
                // with the current timestamp and empty remaining fields rather than calling
                // logout, then refreshes the shown time.
                if (OnDemandRouteStore.numOpenStops > 0) {
                    final AlertBuilder alertBuilder = new AlertBuilder(context);
                    alertBuilder.setMessage(com.zendania.ui.AppData.resources.confirmLogoutIncomplete);
                    alertBuilder.setTitle(com.zendania.ui.AppData.resources.warning);

                    alertBuilder.setPositiveButton(com.zendania.ui.AppData.resources.yes,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    AppData.messageModule.storeUserStatus("LOGOUT", AppData.getCurrentTimestamp(), "", "", "");
                                    updateLoginTime();
                                    alertBuilder.dismiss();
                                }
                            });

                    alertBuilder.setNegativeButton(com.zendania.ui.AppData.resources.no,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    alertBuilder.dismiss();
                                }
                            });

                    alertBuilder.show();

                } else {
                    // No open stops: the message module performs the logout and reports its
                    // outcome back through messageHandler.
                    AppData.messageModule.logout(messageHandler);
                }
            }

        }

    }

    private void showDialog(int eventType, String data) {
        // Built on the application's current activity rather than on this block's context.
        final AlertBuilder alertDialog = new AlertBuilder(mainApp.getInstance().getCurrentActivity());
        switch (eventType) {
            case 0:
                alertDialog.setMessage(data);
                alertDialog.setTitle(com.zendania.ui.AppData.resources.information);
                break;

            case 1:
                alertDialog.setMessage(data);
                alertDialog.setTitle(com.zendania.ui.AppData.resources.error);
                break;

        }
        alertDialog.setPositiveButton("Ok", new View.OnClickListener() {
            public void onClick(View v) {
                // Only an information result refreshes the login time when OK is pressed; an error
                // result just closes the dialog.
                if (eventType == 0) {
                    updateLoginTime();
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the device's current time of day, not a stored login time; at 14:05:09 the label reads
     * " Login: 14:05:09". The HH pattern gives a 24-hour clock.
     */
    private void updateLoginTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date d = new Date();
        String dateString = " Login: "+sdf.format(d);
        loginTimeView.setText(dateString);
    }


}
