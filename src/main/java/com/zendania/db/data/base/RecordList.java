/*
 * Wraps a public Vector of records with positional add, get, insert, replace and remove
 * operations, and renders the list by concatenating each record's string form. getRecord returns
 * null instead of throwing on a bad position, while insertRecord and setRecord let the Vector's
 * index exceptions through.
 */
package com.zendania.db.data.base;

import java.io.Serializable;
import java.util.Vector;

public class RecordList implements Serializable {
    public Vector list;

    public RecordList() {
        list = new Vector();       
    }

    public void addRecord(RecordBase record){
        list.addElement(record);
    }
    
    public RecordBase getRecord(int position){
        RecordBase record;

        try {
            record = (RecordBase)list.elementAt(position);
        }
        catch(Exception e) {
            // Also catches a failed cast when a non-RecordBase element was added straight to the
            // public list.
            System.out.println("RecordList >> getRecord() " + e.toString());
            record = null;
        }
            
        return record;
    }

	public void insertRecord(RecordBase record, int position) {
        list.insertElementAt(record, position);		
	}
	  /**
	   * Removes only the first element equal to record; an absent record leaves the list
	   * unchanged.
	   */
	  public void remove(RecordBase record){
	        list.removeElement(record);
	}
	        
	public void removeAll() {
        list.removeAllElements();		
	}
	
	/**
	 * Does nothing on an empty list.
	 */
	public void removeLast() {
        if (list.size() > 0) {
            list.removeElementAt(list.size() - 1);
        }		
	}
	
	public void setRecord(RecordBase record,int position){
        list.setElementAt(record, position);		
	}    
	
	public int size() {
		return list.size();
	}	
	
    /**
     * Concatenates toRecordString of each RecordBase element with nothing added between them and
     * skips other objects; an empty list gives an empty string.
     */
    @Override
    public String toString() {
        StringBuffer recordString = new StringBuffer();
        
        for(int i=0; i < list.size(); i++){
            if(list.elementAt(i) instanceof RecordBase)
                recordString.append(((RecordBase)list.elementAt(i)).toRecordString()); 
        }
        
        return recordString.toString();        
    }
}
