/*
 * Declares three int constants for ordering results: PRECEDES 0, FOLLOWS 1, EQUIVALENT 2.
 */
package com.zendania.db.rms;

public interface RecordComparator {
	
	static final int EQUIVALENT = 2;
	
	static final int FOLLOWS = 1;
	
	static final int PRECEDES = 0;

}
