/*
 * Holds a transfer order as one summary record plus a list of item records, and rebuilds its text
 * form by joining the inherited header, the summary and the item list in that order. Item
 * quantities can also be totalled across the whole list.
 */
package com.zendania.db.data.message;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.HeaderRecord;
import com.zendania.db.data.record.TransferItemRecord;
import com.zendania.db.data.record.TransferOrderSummaryRecord;

import java.util.Vector;

public class TransferOrderMessage extends MessageBase
{
	public static final String TYPE_CODE = "TRS";
	
    public TransferOrderSummaryRecord transferOrderSummary = new TransferOrderSummaryRecord();
    public RecordList transferItems = new RecordList();

    public TransferOrderMessage() {}
    
    /**
     * Adds up each item's quantity field rather than counting records, so two items with
     * quantities 3 and 5 give 8, not 2. An empty list gives 0. Every entry must be a
     * TransferItemRecord, or the cast throws ClassCastException.
     */
    public int getTotalItemsCount() 
    {
        int totalCount = 0;
        for (int i=0;i< transferItems.size(); i++)
        {
            TransferItemRecord record = (TransferItemRecord)transferItems.getRecord(i);
            totalCount = totalCount + record.quantity;
        }
        return totalCount;
    }

	public void setRecords(HeaderRecord rec, Vector recs)
	{	
	}
	
    /**
     * The header comes from MessageBase and must be set before this is called. The output order is
     * header, then summary, then items.
     */
    public String toMessageString()
    {
    	StringBuffer str = new StringBuffer();
    	str.append(header.toRecordString());
    	str.append(transferOrderSummary.toRecordString());
    	str.append(transferItems.toString());
        return str.toString();
    }
}
