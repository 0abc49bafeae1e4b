package com.zendania.db.data.record;

import app.scan.StringCodec;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

/**
 * Image Record.
 * 
 * Data Order:
 * Encoded Image Data
 */
public class ImageRecord extends RecordBase {
	// Type code for this Record.
	public static final String TYPE_CODE = "IMAGES";
	
	/**
	 * Built from raw bytes with the platform default charset. Data compared against it must be
	 * decoded the same way.
	 */
	public static final String IMAGE_DATA_BEGIN = new String(new byte[] {((byte)0xFF),((byte)0xD8),((byte)0xFF),((byte)0xE0),((byte)0x00)});

	public static final String IMAGE_DATA_END = new String(new byte[] {((byte)0xFF),((byte)0xD9)});
	
	// Used for isImageData comparison
	public static final String IMAGE_RECORD_BEGIN = DELIMITER + TYPE_CODE + DELIMITER;
	
	public static final String IMAGE_RECORD_END = DELIMITER + RECORD_END;
	
	// Required Fields - Public for Convenience
	public byte[] imageData;
	public int size;

	public String stopID = "";
	
	/**
	 * Only imageData is written. size and stopID stay out of the record string.
	 */
	public String toRecordString() {
        return DELIMITER + recordType + DELIMITER + 
        StringCodec.encode(imageData) +
        DELIMITER + RECORD_END;
    }
    
    public ImageRecord() {
        // Set the Type Code
        recordType = TYPE_CODE;
    }

	public void setFields(Vector fields) {}
}
