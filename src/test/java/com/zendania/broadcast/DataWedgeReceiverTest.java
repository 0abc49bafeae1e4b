/*
 * Checks that a barcode broadcast reaches the order-entry screen only while it is resumed. A scan
 * on the resumed screen adds one transfer item with that barcode. An empty scan, and a scan sent
 * after the screen is paused, both add nothing.
 */
package com.zendania.broadcast;

import android.content.Intent;
import android.widget.EditText;

import com.zendania.android.demo.R;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.record.TransferItemRecord;
import com.zendania.db.data.record.TransferOrderSummaryRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.OrderEntryCountScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataWedgeReceiverTest {

    /**
     * Puts the barcode in the extra the receiver reads and sends the broadcast from the screen.
     * The main looper is then drained so that delivery, which Robolectric posts, runs before the
     * assertions.
     */
    private static void scan(ActivityController<?> screen, String barcode) {
        Intent i = new Intent("com.zendania.android.datawedge.RECVR");
        i.putExtra("com.motorolasolutions.emdk.datawedge.data_string", barcode);
        screen.get().sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dataWedgeScanReachesTheScreensBlockOnlyWhileResumed() {
        AppData.transferOrder = new TransferOrderMessage();
        AppData.transferOrder.transferOrderSummary = new TransferOrderSummaryRecord();
        ActivityController<OrderEntryCountScreen> screen = Robolectric.buildActivity(OrderEntryCountScreen.class).setup();
        ((EditText) screen.get().findViewById(R.id.order_entry_count_currwt)).setText("2.5");
        scan(screen, "00300000000000000011");
        assertEquals(1, AppData.transferOrder.transferItems.size());
        assertEquals("00300000000000000011", ((TransferItemRecord) AppData.transferOrder.transferItems.getRecord(0)).barcode);

        // Both the empty barcode and the barcode sent while paused must leave the count at one.
        scan(screen, "");
        screen.pause();
        scan(screen, "00300000000000000012");
        assertEquals(1, AppData.transferOrder.transferItems.size());
    }
}
