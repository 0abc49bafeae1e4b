/*
 * Walks a snapshot of a string-keyed map one entry at a time, moving forward only. The constructor
 * copies every entry except the "RecordID" counter into a list and sorts it by key, numerically
 * where possible. The next methods and previousRecordId all advance one shared iterator, so each
 * call consumes an entry. Mixing nextRecord with nextRecordId on one enumeration therefore skips
 * records. nextRecord turns values into bytes via toString, while nextRecordForLoad expects values
 * already held as byte arrays.
 */
package com.zendania.db.rms;

import com.zendania.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class RecordEnumerations implements RecordEnumeration {
	
	/**
	 * Held by reference; numRecords reads its size at call time and destroy drops it.
	 */
	Map<String, ?> map = null;
	Iterator<?> iterator=null;
	
	public RecordEnumerations(Map<String, ?> map){
		this.map=map;
		
	 	   List<Entry<String, ?>> infoIds =new ArrayList<Entry<String, ?>>(); 
	 	   
	 	  // The counter key is skipped so that only record entries are enumerated.
	 	  for (Entry<String, ?> ent : map.entrySet())
	 	  {
	 		  if(ent.getKey().equals("RecordID")){
	 			  continue;
	 		  }
	 	  infoIds.add(ent);
	 	  }
	 	  
	 	  // Both keys parse as integers, so order is numeric: "2" against "10" gives 2-10 = -8 and
	 	  // "2" comes first, where string order would put "10" first.
	 	  Collections.sort(infoIds, new Comparator<Entry<String , ?>>() {
	 	   public int compare(Entry<String , ?> o1 ,Entry<String , ?> o2){
	 		   
	 		  int newid1=-1;
	 		  int newid2=-1;
	 		   
	 		   try{
	 			   newid1= Integer.valueOf( o1.getKey());
	 			   newid2= Integer.valueOf(o2.getKey());
	 		   }
	 		   catch(Exception ee){
	 			  newid1=-1;
	 			   newid2=-1;
	 		   }
	 		   
	 		  // If either key is non-numeric, or is literally "-1", both keys fall back to plain
	 		  // string comparison.
	 		  if(newid1==-1 || newid2==-1)
	 		  {
	            return   o1.getKey().compareTo(o2.getKey());
	 		  }
	 		  else
	 			  return newid1 -newid2; 
	              
	 		}
	 	});
	 	  this.iterator  =  infoIds.iterator();
		
	}
	
	
	
	@Override
	public void destroy() {
		map=null;
	}

	@Override
	public boolean hasNextElement() {
		return iterator.hasNext();
	}

	@Override
	public boolean hasPreviousElement() {
		// Checks the same forward iterator as hasNextElement, so it reports whether any entry is
		// still unconsumed.
		return iterator.hasNext();
	}

	
	
	@Override
	public boolean isKeptUpdated() {
		// keepUpdated is ignored, so this answer never changes.
		return false;
	}


	@Override
	public void keepUpdated(boolean keepUpdated) {
		
	}

	
	@Override
	public byte[] nextRecord() {
		
		// Returns null once the iterator is exhausted or if reading the entry throws; the string
		// is encoded with the platform default charset.
		if(iterator.hasNext()){
			
			Entry<String, ?> entry;
			try {
				entry  =(Entry<String, ?> ) iterator.next();
				return entry.getValue().toString().getBytes();
			} catch (Exception e) {
				return null;
			}
			
			
		}
		
		
		return null;
	}

	
	@Override
	public byte[] nextRecordForLoad() {
		if(iterator.hasNext()){
			
			Entry<String, ?> entry;
			try {
				entry  =(Entry<String, ?> ) iterator.next();
				// A value that is not a byte array makes the cast fail, and null is returned after
				// the entry has already been consumed.
				return (byte[]) entry.getValue();
			} catch (Exception e) {
				return null;
			}
			
			
		}
		
		return null;
	}

	
	
	@Override
	public int nextRecordId() {
		
		// A non-numeric key yields -1 but still advances past that entry.
		if(iterator.hasNext()){
			Entry<String,?> key=null;
			
			try{
			 key=(Entry<String,?>) iterator.next();
			 if(key !=null) 
				 return Integer.parseInt(key.getKey());
			}
			catch(Exception some){
				return -1;
			}
			
		}
		return -1;
	}

	
	
	@Override
	public int numRecords() {
		return map.size();
	}

	
	
	@Override
	public byte[] previousRecord() {
		return null;
	}

	
	
	@Override
	public int previousRecordId() {
		// Moves forward exactly like nextRecordId.
		if(iterator.hasNext()){
			Entry<String,?> key=null;
			
			try{
			 key=(Entry<String,?>) iterator.next();
			 if(key !=null) 
				 return Integer.parseInt(key.getKey());
			}
			catch(Exception some){
				return -1;
			}
			
		}
		return -1;
	}

	
	
	@Override
	public void rebuild() {
         // Logs and nothing more, so an exhausted iterator stays exhausted after rebuild or reset.
         String message ="RecordEnumerations rebuild.";
		
		System.out.print(message);
		Logger.debug("rms", message);
		
		
	}

	
	
	@Override
	public void reset() {
		
          String message ="RecordEnumerations reset.";
		
		System.out.print(message);
		Logger.debug("rms", message);
	

	}


}
