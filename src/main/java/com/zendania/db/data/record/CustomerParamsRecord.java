/*
 * Holds a customer's scan and barcode parameters under the CUSPAR type and converts them between a
 * field vector and a delimited record string. setFields reads indexes 1 to 12 directly and each of
 * 13 to 17 inside its own try, so trailing fields may be absent and then take defaults.
 * toRecordString writes every field back in the same order and ends with RECORD_END.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class CustomerParamsRecord extends RecordBase {
    public static final String TYPE_CODE = "CUSPAR";

    public String customerID;
    public String customerName;
    public int barcodeMin;
    public int barcodeMax;
    public String pickupScanRequired;
    public String deliverScanRequired;
    public String locationScanRequired;
    /**
     * The three allowChange fields are private and used only by setFields and toRecordString, so
     * this class just carries them through from vector to record string.
     */
    private String allowChangeWeight;
    private String allowChangePiece;
    private String allowChangeReference;
    public String auditOnDemandScan;
    public String rejectInvalidBarcode;
    public int propertyScan;
    public int orderEntryType;
    public String locateJobByBarcode;
    public String lateExceptionRequired; //Y or N
    public String productScan; //Y or N

    public CustomerParamsRecord() {
        recordType = TYPE_CODE;
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#setFields(java.util.Vector)
     */
    @Override
    public void setFields(Vector fields) {
        // Index 0 is not read. A vector with fewer than 13 elements makes elementAt throw, and a
        // non-numeric barcode bound throws NumberFormatException.
        customerID = (String) fields.elementAt(1);
        customerName = (String) fields.elementAt(2);
        barcodeMin = Integer.parseInt((String) fields.elementAt(3));
        barcodeMax = Integer.parseInt((String) fields.elementAt(4));
        pickupScanRequired = (String) fields.elementAt(5);
        deliverScanRequired = (String) fields.elementAt(6);
        locationScanRequired = (String) fields.elementAt(7);
        allowChangeWeight = (String) fields.elementAt(8);
        allowChangePiece = (String) fields.elementAt(9);
        allowChangeReference = (String) fields.elementAt(10);
        auditOnDemandScan = (String) fields.elementAt(11);
        rejectInvalidBarcode = (String) fields.elementAt(12);
        // A missing element or non-numeric text gives 0 for both propertyScan and orderEntryType.
        try {
        	propertyScan = Integer.parseInt((String) fields.elementAt(13));
        } catch (Exception ex){
        	propertyScan = 0;
        }
        try {
        	orderEntryType = Integer.parseInt((String) fields.elementAt(14));
        } catch (Exception ex){
        	orderEntryType = 0;
        }    
        // The three trailing string fields each default to N when their index is absent.
        try {
        	locateJobByBarcode = (String) fields.elementAt(15);
        } catch (Exception ex){
        	locateJobByBarcode = "N";
        }        
        
        try {
            lateExceptionRequired = (String) fields.elementAt(16);
        } catch (Exception ex){
            lateExceptionRequired = "N";
        }  
		try {
		    productScan = (String) fields.elementAt(17);
		} catch (Exception ex){
		    productScan = "N";
		}  
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#toRecordString()
     */
    @Override
    public String toRecordString() {
        StringBuffer sb = new StringBuffer();
        // A leading delimiter and the record type come first, then each field followed by a
        // delimiter, in the order of the indexes setFields reads.
        sb.append(DELIMITER).append(recordType).append(DELIMITER);
        sb.append(customerID).append(DELIMITER);
        sb.append(customerName).append(DELIMITER);
        sb.append(barcodeMin).append(DELIMITER);
        sb.append(barcodeMax).append(DELIMITER);
        sb.append(pickupScanRequired).append(DELIMITER);
        sb.append(deliverScanRequired).append(DELIMITER);
        sb.append(locationScanRequired).append(DELIMITER);
        sb.append(allowChangeWeight).append(DELIMITER);
        sb.append(allowChangePiece).append(DELIMITER);
        sb.append(allowChangeReference).append(DELIMITER);
        sb.append(auditOnDemandScan).append(DELIMITER);
        sb.append(rejectInvalidBarcode).append(DELIMITER);
        sb.append(propertyScan).append(DELIMITER);
        sb.append(orderEntryType).append(DELIMITER);
        sb.append(locateJobByBarcode).append(DELIMITER);
        sb.append(lateExceptionRequired).append(DELIMITER);
        sb.append(productScan).append(DELIMITER);
        sb.append(RECORD_END);
        return sb.toString();
    }
}
