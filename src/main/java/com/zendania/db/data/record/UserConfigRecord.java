/*
 * Holds a user's configuration: flags kept as strings, three allow-change settings, and two
 * integers, the pull interval and the default stop display filter. setFields reads them from a
 * split record starting at element 1. toRecordString writes the type code followed by the same
 * eleven values in the same order.
 */
package com.zendania.db.data.record;

import com.zendania.db.data.base.RecordBase;

import java.util.Vector;

public class UserConfigRecord extends RecordBase {
    public static final String TYPE_CODE = "USRCFG";

    public String enforceStopOdometer, beginEndFuelLevel, isDockWorker,
        onDemandEnabled, distributionEnabled, gpsEnabled;

    /**
     * These three are private with no accessor in this class, so they are only filled by setFields
     * and written back by toRecordString.
     */
    private String allowChangeWeight, allowChangePiece, allowChangeReference;
    public int pullInterval,defaultStopDisplayFilter;

    public UserConfigRecord() {
        recordType = TYPE_CODE;
    }

    @Override
    public void setFields(Vector fields) {

        // The nine string values need elements 1 to 9; a shorter vector makes elementAt throw
        // before the integers are reached.
        int index = 1;
        enforceStopOdometer = (String) fields.elementAt(index++);
        beginEndFuelLevel = (String) fields.elementAt(index++);
        isDockWorker = (String) fields.elementAt(index++);
        onDemandEnabled = (String) fields.elementAt(index++);
        distributionEnabled = (String) fields.elementAt(index++);
        allowChangeWeight = (String) fields.elementAt(index++);
        allowChangePiece = (String) fields.elementAt(index++);
        allowChangeReference = (String) fields.elementAt(index++);
        gpsEnabled = (String) fields.elementAt(index++);

        try {
            // index++ runs before elementAt, so index moves on to 11 even when this parse fails. A
            // value of " 30 " gives 30, while a missing, empty or non-numeric value is printed and
            // gives 0.
            pullInterval = Integer.parseInt(((String) fields.elementAt(index++)).trim());
        }
        catch (Exception e) {
            System.out.println(e.toString());
            pullInterval = 0;
        }
        try {
            // Same fallback as the pull interval: any exception, including a missing element 11,
            // leaves defaultStopDisplayFilter at 0.
            this.defaultStopDisplayFilter = Integer.parseInt(((String) fields.elementAt(index++)).trim());
        }
        catch (Exception e) {
            System.out.println(e.toString());
            defaultStopDisplayFilter = 0;
        }

    }

    @Override
    public String toRecordString() {
        StringBuffer b = new StringBuffer();
        b.append(DELIMITER).append(recordType).append(DELIMITER);
        b.append(enforceStopOdometer).append(DELIMITER);
        b.append(beginEndFuelLevel).append(DELIMITER);
        b.append(isDockWorker).append(DELIMITER);
        b.append(onDemandEnabled).append(DELIMITER);
        b.append(distributionEnabled).append(DELIMITER);
        b.append(allowChangeWeight).append(DELIMITER);
        b.append(allowChangePiece).append(DELIMITER);
        b.append(allowChangeReference).append(DELIMITER);
        b.append(gpsEnabled).append(DELIMITER);
        // Both integers are written as decimal text, so a value that failed to parse on reading is
        // written back as 0.
        b.append(pullInterval).append(DELIMITER);
        b.append(defaultStopDisplayFilter).append(DELIMITER);
        b.append(RECORD_END);

        return b.toString();
    }
}
