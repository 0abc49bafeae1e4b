/*
 * Holds one customer's scan, audit and display configuration and converts it between a positional
 * field vector and a delimited record string. setFields reads fields by fixed index. Indexes 1 to
 * 21 are required, while each index from 22 on falls back to a default when it is absent or
 * unparsable, so shorter vectors still load. toRecordString writes the fields back in that same
 * index order after the record type. buildCustomerGroup re-encodes the customer group list with
 * the same control-character separators that setFields splits on, and setFields also derives
 * showTransferItemScreen from the three package edit flags.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.ArrayList;
import java.util.Vector;

public class CustomerConfigDetailRecord extends RecordBase {
    public static final String TYPE_CODE = "CCFHDR";
    public String customerID;
    public String customerName;
    public String orderScanFlag;
    public String orderScanFormat;
    public String productScanFlag;
    public String productScanFormat;
    public String itemScanFlag;
    public String itemScanFormat;
    public String ASNBreakdownByTrailer;
    public int barcodeMin;
    public int barcodeMax;
    public String auditReceive;
    public String auditLoad;
    public String auditDelivery;
    public String locationScan;
    public String deliveryScan;
    public String signatureRequired;
    public String receiveDisplay;
    public String loadDisplay;
    public String deliverDisplay;
    public String holdDisplay;
    public String releaseDisplay;
    /**
     * Initialised to N, but setFields always overwrites this from index 19 and transferEnabled
     * from index 20, so these defaults only show on a record that never went through setFields.
     */
    public String consolidationDisplay = "N";
    public String transferEnabled = "N";
    public String rejectInvalidBarcode;
    public int propertyScan;
    public String createRouteFrom2DEnabled;//Y,N
    public int orderEntryType;
    public String fieldDelimiter;
    public int packageCodeFieldNumber;
    public int packageCodeBeginPosition;
    public int packageCodeLength;
    public String editPackagePieces;// Y,N
    public String editPackageDate; // Y, N
    public String editPackageDescription;//Y, N
    /**
     * Not read from the vector: setFields sets it true when any of editPackagePieces,
     * editPackageDate or editPackageDescription equals Y, and never sets it back to false.
     */
    public boolean showTransferItemScreen = false;
    public String locateStopByBarcode;//Y,N
    public String lateExceptionRequired; //Y or N
    /**
     * Each entry is an array of at least two strings, key first and value second; setFields leaves
     * this non-null on every path, possibly empty.
     */
    public ArrayList<String[]> customerGroup;
    public String locationCodeRequired;
    public String inductionScanDisplay;
    public String auditInductionScan;
    public String customerNameFlag;

    /**
     * Sets the record type so toRecordString writes CCFHDR ahead of the fields.
     */
    public CustomerConfigDetailRecord() {
        recordType = TYPE_CODE;
    }

    // Converts customerGroup to a string of key/value pairs.
    private String buildCustomerGroup(){
        // Character 30 joins a key to its value and character 29 separates entries, the same pair
        // setFields splits on; [[A,1],[B,2]] becomes A, char 30, 1, char 29, B, char 30, 2.
        final String GROUP_SEPARATOR = Character.toString((char)29);
        final String KEY_VALUE_SEPARTOR = Character.toString((char)30);
        // An empty result parses back in setFields into an empty list, because the single empty
        // piece has fewer than two parts.
        if ((customerGroup == null) || (customerGroup.size() == 0)){
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < customerGroup.size(); i++){
            String[] cur = customerGroup.get(i);
            // Only the first two elements of each entry are written, so extra parts kept by
            // setFields are dropped here.
            stringBuilder.append(cur[0]).append(KEY_VALUE_SEPARTOR).append(cur[1]).append(GROUP_SEPARATOR);
        }
        if (stringBuilder.length() > 0){ // remove the last separator.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#setFields(java.util.Vector)
     */
    @Override
    public void setFields(Vector fields) {
        // Index 0 is not read. Indexes 1 through 21 are read without guards, so a vector with
        // fewer than 22 elements makes elementAt throw out of this method.
        customerID = (String) fields.elementAt(1);
        customerName = (String) fields.elementAt(2);

        // Each scan setting is packed as a one-character flag, one separator character and a
        // format, the flag, comma, format layout toRecordString writes; Y,ABC gives flag Y and
        // format ABC. An empty string leaves both fields unchanged.
        String s = (String) fields.elementAt(3);
        if (s.length() > 0) {
            orderScanFlag = s.charAt(0) + "";
            orderScanFormat = s.substring(2);
        }

        s = (String) fields.elementAt(4);
        if (s.length() > 0) {
            productScanFlag = s.charAt(0) + "";
            productScanFormat = s.substring(2);
        }

        s = (String) fields.elementAt(5);
        if (s.length() > 0) {
            itemScanFlag = s.charAt(0) + "";
            itemScanFormat = s.substring(2);
        }
        // A non-numeric barcode bound throws NumberFormatException out of setFields, since neither
        // bound is wrapped in a try.
        barcodeMin = Integer.parseInt((String) fields.elementAt(6));
        barcodeMax = Integer.parseInt((String) fields.elementAt(7));
        auditReceive = (String) fields.elementAt(8);
        auditLoad = (String) fields.elementAt(9);
        auditDelivery = (String) fields.elementAt(10);
        // Index 11 is locationScan and index 12 is signatureRequired; deliveryScan comes much
        // later, from index 32, and toRecordString keeps that same order.
        locationScan = (String) fields.elementAt(11);
        signatureRequired = (String) fields.elementAt(12);
        receiveDisplay = (String) fields.elementAt(13);
        loadDisplay = (String) fields.elementAt(14);
        deliverDisplay = (String) fields.elementAt(15);
        holdDisplay = (String) fields.elementAt(16);
        releaseDisplay = (String) fields.elementAt(17);
        ASNBreakdownByTrailer = (String) fields.elementAt(18);
        consolidationDisplay = (String) fields.elementAt(19);

        transferEnabled = (String) fields.elementAt(20);
        rejectInvalidBarcode = (String) fields.elementAt(21);
        // From index 22 on, each read has its own try, so a missing element or unparsable number
        // falls back to a default instead of failing the whole record; these two numeric defaults
        // are 0.
        try {
            propertyScan = Integer.parseInt((String) fields.elementAt(22));
        } catch (Exception ex) {
            propertyScan = 0;
        }
        try {
            orderEntryType = Integer.parseInt((String) fields.elementAt(23));
        } catch (Exception ex) {
            orderEntryType = 0;
        }

        try {
            createRouteFrom2DEnabled = (String) fields.elementAt(24);
        } catch (Exception ex) {
            createRouteFrom2DEnabled = "N";
        }
        try {
            fieldDelimiter = (String) fields.elementAt(25);
        } catch (Exception ex) {
            fieldDelimiter = "";
        }
        try {
            // The three package code numbers default to -1 rather than 0 when absent or
            // non-numeric.
            packageCodeFieldNumber = Integer.parseInt((String) fields.elementAt(26));
        } catch (Exception ex) {
            packageCodeFieldNumber = -1;
        }
        try {
            packageCodeBeginPosition = Integer.parseInt((String) fields.elementAt(27));
        } catch (Exception ex) {
            packageCodeBeginPosition = -1;
        }
        try {
            packageCodeLength = Integer.parseInt((String) fields.elementAt(28));
        } catch (Exception ex) {
            packageCodeLength = -1;
        }
        try {
            editPackagePieces = (String) fields.elementAt(29);
        } catch (Exception ex) {
            editPackagePieces = "N";
        }
        try {
            editPackageDate = (String) fields.elementAt(30);
        } catch (Exception ex) {
            editPackageDate = "N";
        }
        try {
            editPackageDescription = (String) fields.elementAt(31);
        } catch (Exception ex) {
            editPackageDescription = "N";
        }
        try {
            // deliveryScan defaults to Y, unlike the neighbouring flags, which default to N.
            deliveryScan = (String) fields.elementAt(32);
        } catch (Exception ex) {
            deliveryScan = "Y";
        }
        try {
            locateStopByBarcode = (String) fields.elementAt(33);
        } catch (Exception ex) {
            locateStopByBarcode = "N";
        }
        try {
            lateExceptionRequired = (String) fields.elementAt(34);
        } catch (Exception ex) {
            lateExceptionRequired = "N";
        }
        try{
            // Created before the read, so customerGroup is non-null on every path; a missing or
            // null element at index 35 lands in the catch, which leaves an empty list.
            customerGroup = new ArrayList<String[]>();
            String customerGroupStr = (String) fields.elementAt(35);
            final String GROUP_SEPARATOR = Character.toString((char)29);
            final String KEY_VALUE_SEPARTOR = Character.toString((char)30);
            // Characters 29 and 30 are not regex metacharacters, so split treats them literally;
            // A, char 30, 1, char 29, B, char 30, 2 yields [A,1] and [B,2].
            String[] groupStrArray = customerGroupStr.split(GROUP_SEPARATOR);
            if (groupStrArray != null){
                for (int i = 0; i < groupStrArray.length; i++) {
                    String curstr = groupStrArray[i];
                    // String.split drops trailing empty strings, so a key followed by char 30 with
                    // no value splits to one element and is skipped, while an entry with extra
                    // char 30 parts is kept whole.
                    String[] cur = curstr.split(KEY_VALUE_SEPARTOR);
                    if ((cur != null) && (cur.length >= 2)) { // skip entries without both key and value
                        customerGroup.add(cur);
                    }
                }
            }

        } catch (Exception ex) {
            customerGroup = new ArrayList<String[]>();
        }

        // Indexes 36 to 39 are read in order inside one try, so the first missing index ends the
        // block and keeps the assignments made before it; a vector of 38 elements sets
        // locationCodeRequired and inductionScanDisplay and leaves the other two unchanged.
        if(fields.size() >35) {
            try{
                locationCodeRequired = (String) fields.elementAt(36);
                inductionScanDisplay = (String)fields.elementAt(37);
                auditInductionScan = (String)fields.elementAt(38);
                customerNameFlag = (String)fields.elementAt(39);
            }
            catch(Exception ex){}
        }

        // Runs last because it needs the three edit flags read above.
        if (editPackagePieces.equals("Y") || editPackageDate.equals("Y") || editPackageDescription.equals("Y")) {
            showTransferItemScreen = true;
        }
    }

    /* (non-Javadoc)
     * @see com.zendania.db.data.base.RecordBase#toRecordString()
     */
    @Override
    public String toRecordString() {
        // Writes a leading delimiter, the record type, then each field followed by a delimiter,
        // and ends with RECORD_END; int fields are written as decimal text.
        StringBuffer sb = new StringBuffer();
        sb.append(DELIMITER).append(recordType).append(DELIMITER);
        sb.append(customerID).append(DELIMITER);
        sb.append(customerName).append(DELIMITER);
        // Rebuilds the flag, comma, format form that setFields splits back apart.
        sb.append(orderScanFlag).append(',').append(orderScanFormat).append(
                DELIMITER);
        sb.append(productScanFlag).append(',').append(productScanFormat)
                .append(DELIMITER);
        sb.append(itemScanFlag).append(',').append(itemScanFormat).append(
                DELIMITER);
        sb.append(barcodeMin).append(DELIMITER);
        sb.append(barcodeMax).append(DELIMITER);
        sb.append(auditReceive).append(DELIMITER);
        sb.append(auditLoad).append(DELIMITER);
        sb.append(auditDelivery).append(DELIMITER);
        sb.append(locationScan).append(DELIMITER);
        sb.append(signatureRequired).append(DELIMITER);
        sb.append(receiveDisplay).append(DELIMITER);
        sb.append(loadDisplay).append(DELIMITER);
        sb.append(deliverDisplay).append(DELIMITER);
        sb.append(holdDisplay).append(DELIMITER);
        sb.append(releaseDisplay).append(DELIMITER);
        sb.append(ASNBreakdownByTrailer).append(DELIMITER);
        sb.append(consolidationDisplay).append(DELIMITER);
        sb.append(transferEnabled).append(DELIMITER);
        sb.append(rejectInvalidBarcode).append(DELIMITER);
        sb.append(propertyScan).append(DELIMITER);
        sb.append(orderEntryType).append(DELIMITER);
        sb.append(createRouteFrom2DEnabled).append(DELIMITER);
        sb.append(fieldDelimiter).append(DELIMITER);
        sb.append(packageCodeFieldNumber).append(DELIMITER);
        sb.append(packageCodeBeginPosition).append(DELIMITER);
        sb.append(packageCodeLength).append(DELIMITER);
        sb.append(editPackagePieces).append(DELIMITER);
        sb.append(editPackageDate).append(DELIMITER);
        sb.append(editPackageDescription).append(DELIMITER);
        sb.append(deliveryScan).append(DELIMITER);
        sb.append(locateStopByBarcode).append(DELIMITER);
        sb.append(lateExceptionRequired).append(DELIMITER);
        // customerGroup sits at position 35, between lateExceptionRequired and
        // locationCodeRequired, matching the index setFields reads it from.
        sb.append(buildCustomerGroup()).append(DELIMITER);
        sb.append(locationCodeRequired).append(DELIMITER);
        sb.append(inductionScanDisplay).append(DELIMITER);
        sb.append(auditInductionScan).append(DELIMITER);
        sb.append(customerNameFlag).append(DELIMITER);
        sb.append(RECORD_END);
        return sb.toString();
    }
}
