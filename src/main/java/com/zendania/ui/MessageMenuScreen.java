/*
 * Runs the message inbox menu: a header with message indicators, a menu body listing messages, and
 * a footer. The options menu offers delete-all and four filters. Choosing a filter stores a status
 * code string in the static currentFilter and asks the body to refresh. While the screen is
 * resumed, a Handler re-posts itself every 2 seconds to update the footer's message counts, and
 * onPause removes it. The body's inbox receiver is registered in onCreate and released in
 * onDestroy, together with the footer's receiver.
 */
package com.zendania.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.scan.MessageDialog;
import com.zendania.android.demo.R;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.broadcast.NewMessageReceiver;
import com.zendania.db.TextMessageStore;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.MessageMainBody;

public class MessageMenuScreen extends SyncProgressScreen {

    HeaderBlock headerBlock;
    FooterBlock footerBlock;
    private MessageMainBody menuList = null;
    private final Handler handler = new Handler();

    /**
     * Static filter shared with other classes; it starts as "N#R#V", the same value the show-all
     * option sets.
     */
    public static String currentFilter="N#R#V";
    /**
     * Built once, when the class loads, from whatever RouteData.resources holds at that moment.
     * The menu items and the title comparisons in onOptionsItemSelected both use these strings, so
     * they always match each other.
     */
    private static final String[] menuTitles = new String[]{
            RouteData.resources.showAll,
            RouteData.resources.showNew,
            RouteData.resources.showViewed,
            RouteData.resources.showReplied
    };

    public MessageMenuScreen() {
        new NewMessageReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);

        LinearLayout mainLinearLayout = (LinearLayout) inflater.inflate(R.layout.screen_layout, null);

        headerBlock = new HeaderBlock(this);
        TextView headerBlockTitle = (TextView) headerBlock.findViewById(R.id.header_block_title);
        headerBlockTitle.setText(RouteData.resources.messaging);
        LinearLayout headerBlockStatusLayout = (LinearLayout) headerBlock.findViewById(R.id.header_block_status_LY);
        // The status area is removed from the layout, and the message-specific area is shown in
        // its place.
        headerBlockStatusLayout.setVisibility(LinearLayout.GONE);
        headerBlockStatusLayout = (LinearLayout) headerBlock.findViewById(R.id.header_block_for_messageLY);
        headerBlockStatusLayout.setVisibility(LinearLayout.VISIBLE);

        menuList = new MessageMainBody(this);
        // Paired with unregisterInboxReceiver in onDestroy.
        menuList.registerInboxReceiver();

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        param.weight = 1;
        param.setMargins(6, 3, 6, 3);

        footerBlock = new FooterBlock(this, R.color.block_blue_black_color);

        mainLinearLayout.addView(headerBlock);
        mainLinearLayout.addView(menuList, param);
        mainLinearLayout.addView(footerBlock);

        setContentView(mainLinearLayout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items carry only their titles; onOptionsItemSelected tells them apart by comparing title
        // text.
        menu.add(RouteData.resources.deleteAll);
        menu.add(menuTitles[0]);
        menu.add(menuTitles[1]);
        menu.add(menuTitles[2]);
        menu.add(menuTitles[3]);

        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    protected  void onDestroy() {
        menuList.unregisterInboxReceiver();
        footerBlock.unregisterMessageReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the count-refresh loop so it does not keep running while the screen is hidden.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new MessageDialog(this)
                .checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

        if (menuList != null)
            menuList.refreshMenu();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.UPDATE_MESSAGE);

            // Clearing first keeps a repeated resume from starting a second loop next to the
            // first.
            handler.removeCallbacksAndMessages(null);
            // The first update runs 2000 ms after resume; each run posts itself again for 2000 ms
            // later, until onPause clears the queue.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerBlock.updateMessageCounts();
                    handler.postDelayed(this, 2000);
                }
            }, 2000);
    }
    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        String title = item.getTitle().toString();


        // Titles are checked in order, so if two resource strings were equal, the earlier branch
        // would win.
        if (title.equals(RouteData.resources.deleteAll)) {

            final AlertBuilder builder = new AlertBuilder(this);
            builder.setTitle(RouteData.resources.warning);
            // The count is the size of the visible list when the dialog opens; for example, 5
            // visible messages fill the placeholder with "5".
            builder.setMessage(RouteData.resources.fillPlaceholder(
                    RouteData.resources.confirmDeleteMessages
                    ,String.valueOf(MessageMainBody.visibleMessages.size())));

            builder.setNegativeButton(RouteData.resources.no, new OnClickListener() {
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            builder.setPositiveButton(RouteData.resources.yes, new OnClickListener() {
                public void onClick(View v) {

                    // Deletes each message currently visible under the active filter, not every
                    // stored message, then refreshes the body.
                    for (int i=0;i < MessageMainBody.visibleMessages.size(); i++) {
                        TextMessageStore.deleteRecord((TextMessageRecord) MessageMainBody.visibleMessages.elementAt(i));
                    }
                    menuList.refreshMenu();
                    builder.dismiss();

                }
            });
            builder.show();

        }
        else if (title.equals(menuTitles[0])) {
                currentFilter = "N#R#V";
            String text =   RouteData.resources.noMessages;
            menuList.refreshMenu( );
        }
        else if (title.equals(menuTitles[1])){
            // Show-new keeps only status "N"; show-viewed uses "V#R", show-replied uses "R", and
            // show-all restores "N#R#V".
            currentFilter = "N";
            String text =   RouteData.resources.noNewMessages;
            menuList.refreshMenu( );
        }
        else if (title.equals(menuTitles[2])){
            currentFilter = "V#R";
            String text =   RouteData.resources.noViewedMessages;
            menuList.refreshMenu( );
        }
        else if (title.equals(menuTitles[3])){
            currentFilter = "R";
            String text =   RouteData.resources.noRepliedMessages;
            menuList.refreshMenu( );
        }


        return(super.onOptionsItemSelected(item));
    }

}
