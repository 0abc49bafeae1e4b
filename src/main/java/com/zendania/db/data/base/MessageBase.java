/*
 * Parses framed text into typed message objects and frames messages for sending. toMessageObjects
 * cuts the input into pieces that run from a start character to a newline. toMessageObject then
 * splits each piece into records through RecordBase.toRecordObject, sets the header record apart,
 * and picks the concrete subclass from the header's message type. It passes the header and the
 * remaining records to that subclass through setRecords. Subclasses supply setRecords and
 * toMessageString, and the static toMessageString wraps that output in the same start and end
 * markers.
 */
package com.zendania.db.data.base;

import app.scan.StringUtils;

import com.zendania.db.data.message.ACKMessage;
import com.zendania.db.data.message.AlertMessage;
import com.zendania.db.data.message.BatchMessage;
import com.zendania.db.data.message.CancelRouteMessage;
import com.zendania.db.data.message.ChangeJobMessage;
import com.zendania.db.data.message.CustomerConfigMessage;
import com.zendania.db.data.message.DeliveryCodeListMessage;
import com.zendania.db.data.message.ExceptionListMessage;
import com.zendania.db.data.message.GPSCommandMessage;
import com.zendania.db.data.message.InductionItemListMessage;
import com.zendania.db.data.message.ItemListMessage;
import com.zendania.db.data.message.JobListMessage;
import com.zendania.db.data.message.JobMessage;
import com.zendania.db.data.message.NAKMessage;
import com.zendania.db.data.message.NewRouteScanMessage;
import com.zendania.db.data.message.RouteMessage;
import com.zendania.db.data.message.RoutePlanListMessage;
import com.zendania.db.data.message.ScannerInfoMessage;
import com.zendania.db.data.message.StopJoinMessage;
import com.zendania.db.data.message.TextMessage;
import com.zendania.db.data.message.UserConfigMessage;
import com.zendania.db.data.message.UserStatusMessage;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.ui.RouteData;

import java.util.Vector;

public abstract class MessageBase {
    public String messageType;

    /**
     * One-character string holding the character with code 2; msgTokenize looks for it to find
     * where each message begins.
     */
    public static String MESSAGE_BEGIN = String.valueOf((char)(byte) 2) ;
    /**
     * A newline closes a message, unlike RecordBase.RECORD_END, the carriage return that closes
     * each record inside a message.
     */
    public static String MESSAGE_END   = "\n";

    public HeaderRecord header;


    public abstract String        toMessageString();

    public abstract void setRecords(HeaderRecord header,Vector record);

    /**
     * Returns each substring from an occurrence of comma1 through the next comma2, end marker
     * included; with S as comma1 and N as comma2, "xSaNSbN" gives "SaN" and "SbN". Text before a
     * start marker is dropped, and a start with no later end stops the scan, keeping only the
     * pieces already found.
     */
    public static Vector msgTokenize(String str, String comma1, String comma2)
    {
        int pos1 = 0;
        int pos2 = 0;
        String targetStr = str;
        Vector tmpMsgs = new Vector();

        while ( (pos1 = targetStr.indexOf(comma1, pos2)) != -1)
        {
            pos2 = targetStr.indexOf(comma2,pos1);
            if (pos2 == -1)
            {
                System.out.println("MessageBase :: missed MESSAGE_END separator");
                break;
            }
            tmpMsgs.addElement(targetStr.substring(pos1, pos2 + comma2.length()));
            // The next search begins just past this end marker, so pieces never overlap.
            pos2+= comma2.length();
        }

        return tmpMsgs;
    }


    /**
     * Builds a message object from its header record's message type.
     */
    public static  MessageBase toMessageObject(String message)
    {
        MessageBase messageObject = null;

        if (message == null) return null;

        // The record span runs from the first field delimiter to the last record end; anything
        // outside that span is not parsed.
        int begin = message.indexOf(RecordBase.DELIMITER);
        int end   = StringUtils.lastIndexOf(message, RecordBase.RECORD_END);

        // When the last record end is not the final character, or there is none, a record end is
        // appended and end is recomputed, so a trailing record with no terminator, such as one
        // ending in "|b", is still included.
        if (end < message.length() - 1){
            message += RecordBase.RECORD_END;
            end   = StringUtils.lastIndexOf(message, RecordBase.RECORD_END);
        }

        // Returns null when there is no delimiter, no record end, or the delimiter comes after the
        // last record end.
        if (begin == -1 || end == -1 || begin >= end) {
            System.out.println("Can not find any message.");
            return null;
        }

        Vector records   = StringUtils.split(message.substring(begin, end), RecordBase.RECORD_END);
        RecordBase record = null;
        HeaderRecord header = null;
        Vector recordVector = new Vector();

        if (records.size() > 0) {
            for (int i=0; i<records.size(); i++) {
            	// Unknown record types come back null and are dropped; if several header records
            	// appear, the last one wins.
            	record = RecordBase.toRecordObject((String)records.elementAt(i));
                
                if (record != null) {                    
                    if (record instanceof HeaderRecord) {
                        header = (HeaderRecord)record;                    	
                    }
                    else {
                        recordVector.addElement(record);
                    }
                }
            }
        }

        // Without a header record there is no message type, so no object is built.
        if (header == null) {
            return null;
        }
        
        String messageType = header.messageType;
        // Each type code is three letters except JOBEML; an unknown code is logged and leaves
        // messageObject null, so the method returns null.
        if (messageType.equals("CCF")) {
            messageObject = new CustomerConfigMessage();
        } else if (messageType.equals("ROU")) {
            messageObject = new RouteMessage();
        }else if (messageType.equals("CFG")) {
		    messageObject = new UserConfigMessage();
		}
        else if (messageType.equals("JOB")) {
            messageObject = new JobMessage();
        }
        else if (messageType.equals("ACK")) {
            messageObject = new ACKMessage();
        }
        else if (messageType.equals("NAK")) {
            messageObject = new NAKMessage();
        }
        else if(messageType.equals("JLT")) {
            messageObject = new JobListMessage();
        }
        else if (messageType.equals("CHJ")) {
        	messageObject = new ChangeJobMessage();
        }
        else if (messageType.equals("TXT")) {
        	messageObject = new TextMessage();            
        }
        else if (messageType.equals("ITL")) {
            // The ITL type maps to one of two classes depending on the static
            // RouteData.shortageFound flag, so the result depends on that flag's value when
            // parsing happens.
            if (RouteData.shortageFound){
              messageObject = new InductionItemListMessage();
            } else {
              messageObject = new ItemListMessage();
            }
        }
        else if (messageType.equals("UST")) {
        	messageObject = new UserStatusMessage();        	
        }
        else if (messageType.equals("ALT")) {
        	messageObject = new AlertMessage();
        }
        else if (messageType.equals("CNR")) {
        	messageObject = new CancelRouteMessage();
        }
        else if(messageType.equals("JOBEML")){
            messageObject = new BatchMessage();
        }
        else if (messageType.equals("GPC")) {
            messageObject = new GPSCommandMessage();
        }
        else if (messageType.equals("EXL")) {
         	messageObject = new ExceptionListMessage();           
        }
        else if(messageType.equals("RLT"))
        {
            messageObject = new RoutePlanListMessage();
        }
        else if (messageType.equals("NRS")) {
            messageObject = new NewRouteScanMessage();
        }
        else if (messageType.equals("STJ")) {
         	messageObject = new StopJoinMessage();
        }
        else if (messageType.equals("DCL")) {
         	messageObject = new DeliveryCodeListMessage();
        }
        else if (messageType.equals("SCI")) {
            messageObject = new ScannerInfoMessage();
        }
        else {
            System.out.println("MessageBase :: Unknown Message Type " + messageType);
        }

        if (messageObject != null) {
            messageObject.setRecords(header,recordVector);
        }

        return messageObject;
    }

    /**
     * Returns null, not an empty array, when no message could be built.
     */
    public static MessageBase[] toMessageObjects(String messages)
    {
        Vector tempMessage=msgTokenize(messages, MESSAGE_BEGIN, MESSAGE_END);
        Vector msgObjects = new Vector();

        int messageBegin = 0,messageEnd = 0;

        // no message separators found: fall back to treating the record span as a single message
        if (tempMessage.size() == 0){
            System.out.println("Can not find message by message seperator.");
            // This fallback uses the same span rule as toMessageObject but keeps the final record
            // end by adding its length to the end index.
            messageBegin = messages.indexOf(RecordBase.DELIMITER);
            messageEnd   = StringUtils.lastIndexOf(messages, RecordBase.RECORD_END);

            if (messageBegin == -1 || messageEnd == -1 || messageBegin >= messageEnd) {
                System.out.println("Can not find message by record seperator.");
                return null;
            }
            System.out.println("Find only one message by record seperator.");
            tempMessage.addElement(messages.substring(messageBegin, messageEnd+ RecordBase.RECORD_END.length()));
        }

        for (int i=0; i<tempMessage.size(); i++) {
        	// Pieces that fail to parse are skipped, so the array can be shorter than the number
        	// of framed pieces.
        	MessageBase spe = toMessageObject((String)tempMessage.elementAt(i));
            if (spe != null) {
                msgObjects.addElement(spe);
            }
        }

        MessageBase[] messageArray = null;

        if (msgObjects.size() > 0) {
        	messageArray = new MessageBase[msgObjects.size()];
            msgObjects.copyInto(messageArray);
        }

        return messageArray;
    }

    /**
     * Frames a message for sending as the start character, the subclass's toMessageString output
     * and a newline, which is the shape msgTokenize expects.
     */
    public static String toMessageString(MessageBase message) {
        return ((new StringBuffer()).append(MESSAGE_BEGIN).append(message.toMessageString()).append(MESSAGE_END)).toString();
    }
}
