/*
 * Carries an item exception code and flag as an ITMEXP record, parsing them from elements 1 and 2
 * of a field vector and writing them back in that order after the type code.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class ItemExceptionRecord extends RecordBase {

public static final String TYPE_CODE = "ITMEXP";
    
	public String itemExceptionCode;
	public String itemExceptionFlag;
	
    public ItemExceptionRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
    }
    
    public void setFields(Vector fields) {
        itemExceptionCode = (String)fields.elementAt(1);
        itemExceptionFlag = (String)fields.elementAt(2);
    }
    
    public String toRecordString() {
        return DELIMITER + recordType + DELIMITER + 
        itemExceptionCode + DELIMITER + itemExceptionFlag + DELIMITER + RECORD_END;
    }
}
