/*
 * Collects the records of a user configuration message and writes them back out as text.
 * setRecords takes the header and the message's records in the order they were received. It sorts
 * each record by its runtime type into single-record fields or RecordList collections, printing a
 * tag to standard output for most types. Exception and delivery code records go either to
 * top-level lists or to per-customer groups, depending on where they fall in the sequence.
 * getItemExceptions and getStopExceptions expose only the code strings, and toMessageString writes
 * header, user config, the lists and the customer data in a fixed order.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CannedMessageRecord;
import com.zendania.db.data.record.CustomerConfigDetailRecord;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.CustomerConfigSummaryRecord;
import com.zendania.db.data.record.DeliveryCodeRecord;
import com.zendania.db.data.record.DisplayFormRecord;
import com.zendania.db.data.record.GPSConfigRecord;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.ItemExceptionRecord;
import com.zendania.db.data.record.StopExceptionRecord;
import com.zendania.db.data.record.UserConfigRecord;

import java.util.Vector;

public class UserConfigMessage extends MessageBase
{  
	public static final String TYPE_CODE = "CFG";
	
	/**
	 * setRecords keeps only the last UserConfigRecord it sees. The same holds for gpsConfig and
	 * customerConfigSummary.
	 */
	public UserConfigRecord userConfig;
    public GPSConfigRecord gpsConfig;
    public RecordList displayForms = new RecordList();
    public RecordList cannedMessages = new RecordList();
    public RecordList itemExceptions = new RecordList();
    public RecordList stopExceptions = new RecordList();
    public RecordList deliveryCodes  = new RecordList();
    public CustomerConfigSummaryRecord customerConfigSummary;
    /**
     * Each entry is a CustomerConfigRecord built by setRecords. It holds one detail record and the
     * exception and delivery code records that came after it.
     */
    public RecordList customerConfigs = new RecordList();
    
    public UserConfigMessage() 
    {
    	messageType = TYPE_CODE;
    }

    /**
     * Returns null, not an empty Vector, when there are no top-level item exceptions, so callers
     * must check for null. Otherwise the result holds only each record's itemExceptionCode, in
     * list order. Codes held inside customer groups are not included.
     */
    public Vector getItemExceptions() 
    {
        if (itemExceptions.size() == 0) return null;
        Vector exceptions = new Vector();
        for (int i=0; i<itemExceptions.size(); i++) 
        {
            exceptions.addElement(((ItemExceptionRecord)itemExceptions.getRecord(i)).itemExceptionCode);
        }
        return exceptions;
    }

    /**
     * Works like getItemExceptions, but for the top-level stop exception codes: null when there
     * are none, otherwise the codes in list order.
     */
    public Vector getStopExceptions()
    {
        if (stopExceptions.size() == 0) return null;
        Vector exceptions = new Vector();
        for (int i=0; i<stopExceptions.size(); i++) 
        {
            exceptions.addElement(((StopExceptionRecord)stopExceptions.getRecord(i)).stopExceptionCode);
        }
        return exceptions;
    }
    
	/**
	 * Records of types not tested below are skipped without any output. The lists are appended to
	 * and never cleared, so calling this twice on one instance adds the entries again.
	 */
	public void setRecords(HeaderRecord rec, Vector recs) 
	{
		header = rec;
		// exception and delivery code records after a customer config header belong to that customer
        CustomerConfigRecord ccf = null;
        
        for (int i=0; i<recs.size(); i++) 
        {
        	RecordBase record = (RecordBase)recs.elementAt(i);
            if (record instanceof UserConfigRecord) 
            {
                System.out.println("USRCFG");
                userConfig = (UserConfigRecord)record;
            }
            else if (record instanceof GPSConfigRecord) 
            {
                System.out.println("GPSCFG");
                gpsConfig = (GPSConfigRecord)record;
            }
            else if (record instanceof DisplayFormRecord) 
            {
                System.out.println("DSPFRM");
                displayForms.addRecord(record);
            }
            else if (record instanceof CannedMessageRecord) 
            {
                System.out.println("CANMSG");
                cannedMessages.addRecord(record);
            }
            else if (record instanceof CustomerConfigSummaryRecord) 
            {
                System.out.println("CCFSUM");
                customerConfigSummary = (CustomerConfigSummaryRecord)record;
            }
            else if (record instanceof CustomerConfigDetailRecord)
            {
                System.out.println("CCFHDR");
                // Each detail record opens a new customer group and makes it the current one.
                // Every later exception or delivery code record goes to that group until the next
                // detail record arrives, and nothing routes back to the top-level lists. For
                // example, the sequence item exception, detail A, item exception, stop exception
                // puts the first item exception at top level and the other two under A.
                ccf = new CustomerConfigRecord();
                customerConfigs.addRecord(ccf);
                CustomerConfigDetailRecord det = (CustomerConfigDetailRecord)record;
                ccf.customerConfigDetail = det;
            }
            else if (record instanceof ItemExceptionRecord) 
            {
                System.out.println("ITMEXP");
                // ccf stays null until the first detail record arrives, and that alone decides
                // top-level versus per-customer placement.
                if (ccf == null) 
                    itemExceptions.addRecord(record);
                else 
                	ccf.itemExceptions.addRecord(record);
            }
            else if (record instanceof StopExceptionRecord) 
            {
                System.out.println("STPEXP");
                if (ccf == null) 
                    stopExceptions.addRecord(record);
                else 
                	ccf.stopExceptions.addRecord(record);
            }
            else if (record instanceof DeliveryCodeRecord) 
            {
                System.out.println("DELCOD");
                if (ccf == null) 
                    deliveryCodes.addRecord(record);
                else 
                	ccf.deliveryCodes.addRecord(record);
            }
		}
	}
    
    /**
     * header, userConfig and customerConfigSummary are appended without null checks, so all three
     * must be set first. The list fields are created at construction, so their null checks only
     * matter if a caller replaces a list with null.
     */
    public String toMessageString() 
    {
    	StringBuffer msg = new StringBuffer();
    	msg.append(header.toRecordString());
    	msg.append(userConfig.toRecordString());
    	if (displayForms != null) msg.append(displayForms.toString());
    	if (cannedMessages != null) msg.append(cannedMessages.toString());
    	if (itemExceptions != null) msg.append(itemExceptions.toString());
    	if (stopExceptions != null) msg.append(stopExceptions.toString());
    	msg.append(customerConfigSummary.toString());
    	if (customerConfigs != null) msg.append(customerConfigs.toString());
    	return msg.toString();
    }
}
