/*
 * Declares a cursor contract over stored records: stepping forward or back by data or id,
 * counting, rebuilding, resetting, and switching live updates.
 */
package com.zendania.db.rms;

public interface RecordEnumeration { 
	
	void destroy();

	
	boolean hasNextElement();

	
	boolean hasPreviousElement();

	
	boolean isKeptUpdated();

	
	void keepUpdated(boolean keepUpdated);

	
	byte[] nextRecord();
	
	
	byte[] nextRecordForLoad();	
	

	int nextRecordId();

	
	int numRecords();

	
	byte[] previousRecord();

	
	int previousRecordId();

	
	void rebuild();

	
	void reset();
}
