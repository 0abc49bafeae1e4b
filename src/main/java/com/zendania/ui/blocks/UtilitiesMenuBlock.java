/*
 * Shows the utilities menu of reset, flush and navigation actions, and carries out the chosen row.
 * buildMenu builds numbered labels from the user configuration, and the click listener finds the
 * chosen action by the label's suffix. The three reset actions share one guard chain (network up,
 * no queued outgoing messages, no unread dispatch messages), then ask for confirmation; on yes,
 * the work runs on a new thread while an indeterminate progress dialog is shown. The constructor
 * registers a ProgressDismissReceiver, built with this block, for UPDATE_ROUTE_JOB broadcasts, and
 * the failure paths send that action themselves; unregisterSyncReceiver is the matching teardown.
 */
package com.zendania.ui.blocks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.core.config.ConfigLoader;
import app.exception.dialog.AlertBuilder;
import app.process.ProcessWorker;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BTSerialPortActivity;
import com.zendania.android.demo.R;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.broadcast.ProgressDismissReceiver;
import com.zendania.db.MessageStore;
import com.zendania.db.TextMessageStore;
import com.zendania.db.mm.MessageModule;
import com.zendania.db.url.NetworkConnection_Manager;
import com.zendania.log.LogScreen;
import com.zendania.log.Logger;
import com.zendania.service.ProcessWorkerThread;
import com.zendania.ui.AboutScreen;
import com.zendania.ui.AppData;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.SyncProgressScreen;
import com.zendania.ui.UserSettingsScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

/**
 * Utilities Menu Block
 */

public class UtilitiesMenuBlock extends BaseBlock {
    private ListView menuList;
    
    /**
     * Public and replaced by each showSyncDialog call; the receiver is built with a reference to
     * this block.
     */
    public ProgressDialog syncDialog;
    ProgressDismissReceiver syncReceiver;   
    
    String[] menuItems = null;
    
    /**
     * Action used to register syncReceiver; the reset failure paths broadcast this same action.
     */
    IntentFilter receiverFilter = new IntentFilter(BroadcastActions.UPDATE_ROUTE_JOB);

    private Context appContext;  
    
    /**
     * buildMenu runs before the click listener is attached, and each construction registers a new
     * receiver.
     */
    public UtilitiesMenuBlock(Context context) {
        super(context);
        appContext = context;
        this.setLayout(R.layout.utilities_screen_body);

        // Get menu
        menuList = (ListView) findViewById(R.id.utities_screen_bodu_menulist);

        // - Fill the list
        buildMenu();

        // - Set call back click affair
        menuList.setOnItemClickListener(new MenuItemClickListener());

        registerSyncReceiver();
        
    }

    private void prepareMenu() {
    }
    
    /**
     * Each call replaces syncReceiver with a new instance, registered on the block's context.
     */
    public void registerSyncReceiver() {
        
        syncReceiver = new ProgressDismissReceiver(this.getContext(), this);        
        getContext().registerReceiver(syncReceiver, receiverFilter);
    }
    
    /**
     * Does nothing if no receiver was ever created; the field is not cleared afterwards.
     */
    public void unregisterSyncReceiver() {
        
        if (syncReceiver != null) {
            getContext().unregisterReceiver(syncReceiver);
        }
    }
    
    // Show sync dialog
    void showSyncDialog() {
        // The final true makes the progress dialog indeterminate; it is shown on appContext.
        syncDialog = ProgressDialog.show(appContext, appContext.getString(R.string.common_sync_title), appContext.getString(R.string.common_sync_text), true);
    }
    
    /**
     * The optional reset entries come first, then the fixed entries, and numbering follows final
     * position. Example: distribution "Y" and on-demand not "Y" give seven rows, from "1." plus
     * the distribution reset label to "7.USER SETTINGS".
     */
    public void buildMenu() {
        // - Fill the list
      prepareMenu();
      Vector menuItemsVector = new Vector();
      // "Y".equals is false for null, so an unset flag leaves the entry out.
      if ("Y".equals(AppData.userConfig.distributionEnabled)) {
          menuItemsVector.addElement(AppData.resources.resetDistributionLabel);
      }
      
      if ("Y".equals(AppData.userConfig.onDemandEnabled)) {
          menuItemsVector.addElement(AppData.resources.resetOnDemandLabel);
      }
      
      menuItemsVector.addElement(AppData.resources.resetConfigurationLabel);
      menuItemsVector.addElement(AppData.resources.flushMessagesLabel);
      menuItemsVector.addElement("BLUETOOTH");
      menuItemsVector.addElement("ABOUT");
      menuItemsVector.addElement(AppData.resources.logLabel);
      menuItemsVector.addElement("USER SETTINGS");

      menuItems = null;
      menuItems = new String[menuItemsVector.size()];

      for (int i = 0; i < menuItems.length; i++) {
          // The number prefix is why the click handler matches rows by endsWith or indexOf instead
          // of equals.
          menuItems[i] = (i + 1) + "." + (String) menuItemsVector.elementAt(i);
      }

      ArrayAdapter<String> menuItemsAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.utilities_screen_body_list_item, menuItems);
      menuList.setAdapter(menuItemsAdapter);
    }
  
    /**
     * Menu Item Click handler class
     */
    class MenuItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Process Menu Item Click event
         * @param parent
         * @param view
         * @param position
         * @param id
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes menuItems, the same array handed to the adapter, so the row and its
            // label line up after each buildMenu.
            String selected = menuItems[position];
            
            // Rows ending with any of these message labels are ignored.
            if ( selected.endsWith(AppData.resources.messageListLabel) || selected.endsWith(AppData.resources.dispatchMessagesLabel) || selected.endsWith(AppData.resources.textMessagesLabel) ) {
                return;
            }
            
            // Branches are tried in order and matched by suffix, so a label that ends with an
            // earlier branch's label is taken by that earlier branch.
            if ( selected.endsWith(AppData.resources.resetDistributionLabel) ) {
                // Each failed guard shows a toast and stops; the confirmation appears only with a
                // network connection, an empty MessageStore and no new text messages.
                if (!NetworkConnection_Manager.isNetworkConnection()) {
                    Toast toast = Toast.makeText(context, "No Network Connection!", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (MessageStore.getInstance().getNumberOfRecords() != 0) {                  
                    Toast toast = Toast.makeText(context, context.getString(R.string.please_wait_for_msg_sync), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (TextMessageStore.getNewMessageCount() != 0) {
                    Toast toast = Toast.makeText(context, context.getString(R.string.please_read_dispatch_msg), Toast.LENGTH_SHORT);
                    toast.show();
                } else {                   
                    
                    AlertBuilder dialog = new AlertBuilder(UtilitiesMenuBlock.this.getContext());
                
                    dialog.setTitle(AppData.resources.confirmation);
                    dialog.setMessage(AppData.resources.resetDistributionPrompt);
                   
                    dialog.setPositiveButton(AppData.resources.yes, new View.OnClickListener()
                      {
                          public void onClick(View v)
                          {
                              
                              dialog.dismiss();                               
                              // Clearing and the route request run off the UI thread;
                              // showSyncDialog follows on the UI thread, so the progress dialog is
                              // up while the work runs.
                              new Thread(new Runnable() {
                                  public void run() {
                                      try {                                      
                                          
                                          // The clearStores flags differ per reset: (false, true,
                                          // false, false) here, (true, false, false, false) for
                                          // on-demand and (true, true, false, false) for
                                          // configuration.
                                          AppData.clearStores(false, true, false, false);
                                          // Route request code 22 here; the on-demand reset uses
                                          // 32.
                                          MessageModule.requestRoute((byte) 22, null);
                                          
                                      } catch (Exception e) {
                                          
                                          e.printStackTrace();
                                          // On failure an error is shown and UPDATE_ROUTE_JOB is
                                          // broadcast, so the registered receiver is notified even
                                          // though no route arrived.
                                          MessageDialogs.showError(AppData.resources.errorTitle, "\nFailed to clear data. Try again.");
                                          
                                          getContext().sendBroadcast(new Intent(BroadcastActions.UPDATE_ROUTE_JOB));                  
                                      }
                                  }
                              }).start();
    
                              showSyncDialog();
                          }
                      });
                     
                      dialog.setNegativeButton(AppData.resources.cancel, new View.OnClickListener()
                      {
                          public void onClick(View v)
                          {
                              dialog.dismiss();   
                              
                              // Cancel rebuilds the menu, which rereads the configuration flags.
                              buildMenu();
                          }
                      });
                      
                      dialog.show();          
                
                }               
               
            } else if ( selected.endsWith(AppData.resources.resetOnDemandLabel) ) {
                // Same guard chain and dialog flow as the distribution reset, with different clear
                // flags and request code.
                if (!NetworkConnection_Manager.isNetworkConnection()) {
                    Toast toast = Toast.makeText(context, "No Network Connection!", Toast.LENGTH_SHORT);
                    toast.show();                   
                } else if (MessageStore.getInstance().getNumberOfRecords() != 0) {                 
                    Toast toast = Toast.makeText(context, context.getString(R.string.please_wait_for_msg_sync), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (TextMessageStore.getNewMessageCount() != 0) {
                    Toast toast = Toast.makeText(context, context.getString(R.string.please_read_dispatch_msg), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                
                    AlertBuilder dialog = new AlertBuilder(UtilitiesMenuBlock.this.getContext());
                    
                    dialog.setTitle(AppData.resources.confirmation);
                    dialog.setMessage(AppData.resources.resetOnDemandPrompt);
                   
                    dialog.setPositiveButton(AppData.resources.yes, new View.OnClickListener()
                      {
                          public void onClick(View v)
                          {
                              dialog.dismiss();   
                              new Thread(new Runnable() {
                                  public void run() {
                                      try {                                      
                                          
                                          // Flag pattern for the on-demand reset; compare the
                                          // distribution and configuration branches.
                                          AppData.clearStores(true, false, false, false);
                                          MessageModule.requestRoute((byte) 32, null);
                                          
                                      } catch (Exception e) {
                                          
                                          e.printStackTrace();
                                          MessageDialogs.showError(AppData.resources.errorTitle, "\nFailed to clear data. Try again.");
                                          
                                          getContext().sendBroadcast(new Intent(BroadcastActions.UPDATE_ROUTE_JOB));                  
                                      }
                                  }
                              }).start();
    
                              showSyncDialog();
                          }
                      });
                     
                      dialog.setNegativeButton(AppData.resources.cancel, new View.OnClickListener()
                      {
                          public void onClick(View v)
                          {
                              dialog.dismiss(); 
                              
                              buildMenu();
                          }
                      });
                      
                      dialog.show();       
                }
            } else if ( selected.endsWith(AppData.resources.resetConfigurationLabel) ) {
                // Same guards as the other resets; the work done after yes is different.
                if (!NetworkConnection_Manager.isNetworkConnection()) {
                    Toast toast = Toast.makeText(context, "No Network Connection!", Toast.LENGTH_SHORT);
                    toast.show();                   
                } else if (MessageStore.getInstance().getNumberOfRecords() != 0) {                 
                    Toast toast = Toast.makeText(context, context.getString(R.string.please_wait_for_msg_sync), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (TextMessageStore.getNewMessageCount() != 0) {
                    Toast toast = Toast.makeText(context, context.getString(R.string.please_read_dispatch_msg), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                
                    AlertBuilder dialog = new AlertBuilder(UtilitiesMenuBlock.this.getContext());
                    
                    dialog.setTitle(AppData.resources.confirmation);
                    dialog.setMessage(AppData.resources.resetConfigurationPrompt);
                   
                    dialog.setPositiveButton(AppData.resources.yes, new View.OnClickListener()
                      {
                          public void onClick(View v)
                          {
                              
                              dialog.dismiss();   
                              new Thread(new Runnable() {
                                  public void run() {
                                      try {
                                          // Order after yes: send queued messages through the
                                          // worker scope, reload configuration through
                                          // ConfigLoader, clear stores, then request
                                          // configuration. The cast throws ClassCastException if
                                          // the current activity is not a SyncProgressScreen, and
                                          // the catch below handles it.
                                          ProcessWorkerThread.startWithScope(ProcessWorker.ProcessScope.SEND_MESSAGES); 
                                          
                                          ConfigLoader loader = new ConfigLoader(appContext);
                                          loader.load();
                               
                                          AppData.clearStores(true, true, false, false);
                                          MessageModule.requestConfiguration((SyncProgressScreen) mainApp.getInstance().getCurrentActivity());
                                        
                                      } catch (Exception e) {
                                          // Unlike the other resets, this failure is logged with
                                          // no error dialog, but the broadcast is still sent.
                                          Logger.error("UtilitiesScreenBody$MyItemOnclick.$OnClickListener.onClick()$Runnable.run():", e.getMessage(), e);
                                          
                                          e.printStackTrace();
                                          
                                          getContext().sendBroadcast(new Intent(BroadcastActions.UPDATE_ROUTE_JOB));                  
                                      }
                                  }
                              }).start();
    
                              showSyncDialog();
                          }
                      });
                     
                      dialog.setNegativeButton(AppData.resources.cancel, new View.OnClickListener()
                      {
                          public void onClick(View v)
                          {
                              // Cancel here only dismisses; the menu is not rebuilt.
                              dialog.dismiss();   
                          }
                      });
                      
                      dialog.show();             
                }
            } else if ( selected.endsWith(AppData.resources.flushMessagesLabel) ) {
                
                // Runs at once, with none of the reset guards and no confirmation.
                AppData.messageModule.flushMessageStore(AppData.resources.flushMessagesLabel);
                
            } else if ( selected.endsWith(AppData.resources.deviceSettingsLabel) ) {

            } else if ( selected.endsWith(AppData.resources.bluetoothSettingsLabel) ) {

            } else if ( selected.endsWith(AppData.resources.connectionSettingsLabel) ) {

            } else if ( selected.endsWith("ABOUT") ) {

                // Go to the AboutScreen
                Intent myIntent = new Intent(UtilitiesMenuBlock.this.getContext(), AboutScreen.class);
                // CLEAR_TOP brings an existing AboutScreen forward instead of stacking a new one.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UtilitiesMenuBlock.this.getCurrentActivity().startActivity(myIntent);       
                
            }else if ( selected.endsWith(AppData.resources.logLabel) ) {

                // Go to the LogScreen
                Intent myIntent = new Intent(UtilitiesMenuBlock.this.getContext(), LogScreen.class);
                // The log screen opens the same way, with CLEAR_TOP.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UtilitiesMenuBlock.this.getCurrentActivity().startActivity(myIntent);       
                
            } else if ( selected.indexOf("USER SETTINGS") > -1) {

                // Go to the UserSettingsScreen
                Intent myIntent = new Intent(UtilitiesMenuBlock.this.getContext(), UserSettingsScreen.class);
                // This row is matched with indexOf, so any label containing "USER SETTINGS" opens
                // this screen.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UtilitiesMenuBlock.this.getCurrentActivity().startActivity(myIntent);       
                
            } else if ( selected.endsWith("BLUETOOTH") ) {

                // Go to the Bluetooth serial port screen
                Intent myIntent = new Intent(UtilitiesMenuBlock.this.getContext(), BTSerialPortActivity.class);
                // BLUETOOTH is checked last, so a row matched by an earlier branch never reaches
                // it.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UtilitiesMenuBlock.this.getCurrentActivity().startActivity(myIntent);       
                
            }

        }
    }
}
