/*
 * Checks MessageBase's text codec. A route message is split into routes and stops, and an
 * acknowledgement read from text serializes back to identical text. Input with no header, with
 * only a body, or with an unknown type yields null. A message starts with MESSAGE_BEGIN and a
 * HEADER record, records end with CR, and LF ends the message, which is how two messages are read
 * from one string.
 */
package com.zendania.db.data.base;

import com.zendania.db.data.message.ACKMessage;
import com.zendania.db.data.message.RouteMessage;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MessageBaseTest {
    static final String STX = MessageBase.MESSAGE_BEGIN;
    /**
     * Shared header fields; the 1234 here is what route.header.userID is checked against, and each
     * test appends its message type right after them.
     */
    static final String HEADER = "|HEADER|DEV1|1234|20261211080000|1|77|";

    @Test
    public void routeMessageIsParsedIntoRoutesAndStops() {
        String rou = STX + HEADER + "ROU|0|1.0|\r"
                + "|ROUSUM|1|\r"
                + "|ROUHDR|R|R1001|121126_ROUTE 1|2|N|\r"
                + "|STPDTL|S1|D|C100||1|CORNER GROCERY|100 MAIN ST||SPRINGFIELD|OR|97477|PAT|555|||2|12.5||1|PO-1|||20261211080000|20261211120000||111,112|Y|ORD-1|0|0.0|||N|N|N|\r"
                + "|STPDTL|S2|P|C100||2|DEPOT|5 WAY||SPRINGFIELD|OR|97477|DOCK|555|||1|8.0||2|PO-2|||20261211130000|20261211170000||121|N|ORD-2|0|0.0|||N|N|N|\r\n";
        MessageBase[] messages = MessageBase.toMessageObjects(rou);
        assertEquals(1, messages.length);
        RouteMessage route = (RouteMessage) messages[0];
        assertEquals("1234", route.header.userID);
        RouteRecord r = (RouteRecord) route.routes.getRecord(0);
        assertEquals("R1001", r.routeHeader.routeID);
        assertEquals(2, r.stops.size());
        StopRecord pickup = (StopRecord) r.stops.getRecord(1);
        assertEquals("S2", pickup.stopDetail.stopID);
        assertEquals("DEPOT", pickup.stopDetail.addressName);
    }

    @Test
    public void ackIsWrittenBackAsItWasRead() {
        String ack = STX + HEADER + "ACK|0|1.0|+0000|N|N|N|N|null|\r|ACKBDY|55|APP|ACCEPT|\r\n";
        // Two copies back to back check that the LF terminator splits the input into two separate
        // messages.
        MessageBase[] messages = MessageBase.toMessageObjects(ack + ack);
        assertEquals(2, messages.length);
        ACKMessage parsed = (ACKMessage) messages[1];
        assertEquals("55", parsed.acknowledgeBody.originalMessageID);
        // Serializing the parsed copy must reproduce every field, including the empty and null
        // ones.
        assertEquals(ack, MessageBase.toMessageString(parsed));
    }

    @Test
    public void malformedInputGivesNoMessage() {
        // Each case yields null rather than an empty array: text with no start marker, a body
        // record with no header, and an unknown message type.
        assertNull(MessageBase.toMessageObjects("no records here"));
        assertNull(MessageBase.toMessageObjects(STX + "|ACKBDY|55|APP|ACCEPT|\r\n"));
        assertNull(MessageBase.toMessageObjects(STX + HEADER + "XYZ|0|1.0|\r\n"));
    }
}
