/*
 * Lists the non-scanned barcodes of the selected item on a receive screen and takes scanner input
 * for them. refreshList rebuilds the rows from AppData.selectedItem.barcodes. When no session is
 * active, onBarcode passes each scan to handleScannedBarcode, which stores it through
 * ItemStore.acceptBarcode at once or only after asking the user. Alert buttons and direct accepts
 * call refreshList so the list shows the stored result.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.exception.dialog.AlertBuilder;
import app.scanner.barcode.BarcodeScanListener;
import app.scan.StringUtils;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.ItemStore;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.base.BaseBlock;

import java.util.Enumeration;
import java.util.Vector;

public class NonScannedReceiveBlock extends BaseBlock implements
    BarcodeScanListener {

  /**
   * This is a shared, mutable action code; refreshList resets it from "EXC#MIS" to this default
   * when it finds no rows.
   */
  public static String pendingActionCode = "OPN#SKP#enr#ARR";

  /**
   * Only barcode values that start with this prefix are listed; each value is split on
   * fieldSeparator, with element 1 read as a quantity and element 2 as an optional description.
   */
  public String barcodePrefix = "NS";
  public String fieldSeparator = "\u001f";
  
  //Components
  String[] listItems = null;
  /**
   * Holds the latest scan with its first two characters removed; alert buttons read this field
   * when clicked, so a newer scan before the click changes what they store.
   */
  private String scannedBarcode = null;
  private ListView listView = null;
  
  // ----------------------------------------------------------------------
  public NonScannedReceiveBlock(Context context) {
    super(context);
    this.setLayout(R.layout.receive_nonscaned_list_screen_body);
    this.listView = (ListView) findViewById(R.id.receive_nonscaned_list);
    refreshList();
	}

  /*
   * Returns <code>true</code> if the list should be refreshed.
   */
  private boolean handleScannedBarcode() {
  	// Outcomes 1 and 2 break out to a plain accept with an empty reason, 3 and 4 warn the user,
  	// and any other value stores nothing and asks for a refresh.
  	int result = AppData.checkScanResult(scannedBarcode, 3);
  	switch(result) {
  		case 1:
  		case 2:
  			break;
  		case 3:
  			HandsetFeedback.playErrorBeep();
  			HandsetFeedback.playErrorBeep();
  			// With enableAudio set, the barcode is stored as an overage at once and OK only
  			// refreshes; returning false avoids refreshing before the alert closes. Without it,
  			// case 3 breaks and the barcode is accepted with an empty reason.
  			if (AppData.enableAudio) {
  				ItemStore.acceptBarcode(scannedBarcode, 1, "Overage");
  				final AlertBuilder ab = new AlertBuilder(mainApp.getInstance().getCurrentActivity());
  				ab.setTitle(AppData.resources.warning);
  				ab.setMessage(AppData.resources.unknownBarcodeOverage);
  				ab.setNeutralButton(" OK ", new View.OnClickListener() {
  					public void onClick(View v) {
  						refreshList();
  						ab.dismiss();
  					}
  				});
  				ab.show();
  				return false;
  			}
  			break;
  		case 4:
        try { 
          // Play alert
          HandsetFeedback.playErrorBeep();
          HandsetFeedback.playErrorBeep();
          HandsetFeedback.playErrorBeep();
          try{
            final AlertBuilder ab = new AlertBuilder(mainApp.getInstance().getCurrentActivity());
            ab.setTitle(AppData.resources.warning);
            ab.setMessage(AppData.resources.invalidBarcodeOverage);
            // Nothing is stored unless Yes is pressed; both buttons refresh the list, so the
            // method returns false.
            ab.setPositiveButton(AppData.resources.yes, new View.OnClickListener() {
              public void onClick(View v) {
                ItemStore.acceptBarcode(scannedBarcode, 1, "Overage");
                ab.dismiss();
                refreshList();
              }
            });
            ab.setNegativeButton(AppData.resources.no, new View.OnClickListener() {
              public void onClick(View v) {
                ab.dismiss();
                refreshList();
              }
            });
            ab.show();        
          } catch (Exception e) {
            System.out.println("Another alert screen pending");
          }
        } catch (Exception e) {
          e.printStackTrace();
          System.out.println("Another alert screen pending");
        }
        return false;
  		default:
  			return true;
  	}
      
    // This is reached from cases 1 and 2, and from case 3 when enableAudio is off.
    ItemStore.acceptBarcode(scannedBarcode, 1, "");
    
		return true;
	}
  
	private void refreshList() {
	  Vector vector = new Vector();
	  StringBuffer stringBff = new StringBuffer(25);
	  
    if (AppData.selectedItem != null) {
      Enumeration keys = AppData.selectedItem.barcodes.keys();
      // Numbers the rows that have no description, counting from 1; rows with a description show
      // their quantity instead and do not advance the counter.
      int bcode = 1;
      while (keys.hasMoreElements()) {
        String barcode = (String) keys.nextElement();
        
        String value = (String) AppData.selectedItem.barcodes.get(barcode);
        if (value.startsWith(barcodePrefix)) {
          Vector bacodeDatavector = StringUtils.split(value, fieldSeparator);
          // Example: fields NS, 5, Box for barcode 123 give padLeft("5", 3) then " 123", a newline
          // and Box; fields NS, 5 give padLeft("1", 2), " 123" and a newline.
          if (bacodeDatavector.size() >= 3) {
            // There is a Description Field
            String qty = (String) bacodeDatavector.elementAt(1);
            String descrip = (String) bacodeDatavector.elementAt(2);
            
            stringBff.append(StringUtils.padLeft(qty, 3, ' '));
            stringBff.append(" ");
            stringBff.append(barcode);
            stringBff.append("\n");
            stringBff.append(descrip);
            vector.addElement(stringBff.toString());
          } else {
            stringBff.append(StringUtils.padLeft(String.valueOf(bcode), 2, ' '));
            stringBff.append(" ");
            stringBff.append(barcode);
            stringBff.append("\n");
            vector.addElement(stringBff.toString());
            bcode++;
          }
          //Clears the Buffer
          stringBff.delete(0, stringBff.length());
        }
        
        stringBff.delete(0, stringBff.length());
      } // while
      
    } // If valid Selected Item

    int size = vector.size();
    boolean reloadList = false;
    if (size > 0) {
      listItems = new String[vector.size()];
    } else {
      // With no rows and the code "EXC#MIS", the code is reset and the method recurses; the second
      // pass no longer matches that code and shows a single "No Barcode" row.
      if (NonScannedReceiveBlock.pendingActionCode.equals("EXC#MIS")) {
        NonScannedReceiveBlock.pendingActionCode = "OPN#SKP#enr#ARR";
        reloadList = true;
      } else {
        listItems = new String[1];
        listItems[0] = "No Barcode";
      }      
    }
   
    if (!reloadList) {
      vector.copyInto(this.listItems);
      ArrayAdapter adaptor = new ArrayAdapter(getContext(),
          R.layout.receive_nonscaned_list_item, this.listItems);
      if (this.listView == null) {
        this.listView = (ListView) findViewById(R.id.receive_nonscaned_list);
      }
      this.listView.setAdapter(adaptor);
    } else {
      refreshList();
    }

  }
   
  // ----------------------------------------------------------------------
  @Override
  public void onScanData(BluetoothScanner.BluetoothEvent e) {
  }

  // ----------------------------------------------------------------------
  @Override
  public void onBarcode(String barcode) {
    scannedBarcode = barcode.substring(2);
		// While a session is active, a scan only gets an error beep and nothing is stored or
		// refreshed.
		if( AppData.sessionActive ) {
			Logger.info("OHandset.vibrate","OHandset.vibrate for:" + "receivenonscanned Data.isBarcodeScanExceptionAlert" );
			HandsetFeedback.playBarcodeErrorBeep();
		} else {
	    if (AppData.selectedItem != null) {
	      // The list refreshes here only when handleScannedBarcode returns true; the alert paths
	      // refresh from their own buttons.
	      if( handleScannedBarcode() == true ) {
	        refreshList();
	      }
	    }
		}

  }
}
