/*
 * Exercises the outgoing message queue. Two batch acknowledgements stored through MessageModule
 * become queued messages that come back oldest first. A queued message can be rewritten in place,
 * and deleting both leaves the queue empty. The store is shared, so the test drains it before
 * storing anything.
 */
package com.zendania.db;

import com.zendania.db.data.message.BatchAckMessage;
import com.zendania.db.data.record.EmailAckRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.db.sqlite3.entity.MessageBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    /**
     * Wraps one email ID in a batch acknowledgement and queues it under driver 1234.
     */
    static void storeAck(String emailID) {
        BatchAckMessage ack = new BatchAckMessage();
        EmailAckRecord email = new EmailAckRecord();
        email.emailID = emailID;
        ack.emailsAck.addRecord(email);
        MessageModule.getInstance("1234").storeBatchAck(ack);
    }

    @Test
    public void storedMessagesComeBackInOrderAndGoWhenRemoved() {
        MessageStore store = MessageStore.getInstance();
        // getNextMessage keeps returning the same head until it is deleted, so this loop removes
        // everything left by earlier tests.
        for (MessageBuffer m; (m = store.getNextMessage()) != null; ) store.deleteRecord(m.getMesssageId());
        UserConfigStore.updateUserID("1234");
        storeAck("E1");
        storeAck("E2");
        assertEquals(2, store.getNumberOfRecords());

        MessageBuffer first = store.getNextMessage();
        assertEquals("JOBEMLACK", first.getMseesageType());
        // The full message text is passed as the assertion message, so a failure shows the
        // serialized record.
        assertTrue(first.getMessage(), first.getMessage().contains("|JOBEMLACK|") && first.getMessage().contains("|EMLACK|E1|"));
        store.deleteRecord(first.getMesssageId());

        MessageBuffer second = store.getNextMessage();
        assertTrue(second.getMessage().contains("|EMLACK|E2|"));
        // updateRecord replaces the body under the same ID, so the next read returns this message
        // again with the new text.
        store.updateRecord(second.getMesssageId(), "RETRY");
        assertEquals("RETRY", store.getNextMessage().getMessage());
        store.deleteRecord(second.getMesssageId());
        assertNull(store.getNextMessage());
        assertEquals(0, store.getNumberOfRecords());
    }
}
