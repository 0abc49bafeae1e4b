/*
 * Records barcode scans in the OndemandScan table and reads them back, using the Sqlite3Manager
 * held on the mainApp singleton. Each statement is built as a SQL string, with values passed
 * through escapeSql first. Adding a barcode first counts its existing rows, deletes them if there
 * are any, and then inserts the new row, so a new scan replaces the earlier stops for that
 * barcode. Reads map pickupStopId to stopId and deliveryStopId to peerStopId on BarcodeItem.
 * Failures are logged and not thrown: a query that fails gives an empty list, or null for the
 * single-row lookup.
 */
package com.zendania.db.sqlite3;

import android.database.Cursor;

import app.scan.StringUtils;

import com.zendania.android.app.mainApp;
import com.zendania.db.BarcodeItem;
import com.zendania.db.data.record.ItemRecord;
import com.zendania.log.Logger;

import java.util.ArrayList;
import java.util.Date;

public class SweepScanHelper
{
	private Sqlite3Manager sqliteManager = null;
	
	public SweepScanHelper()
	{
		// Reuses the app-wide database manager; if none exists yet, one is created and stored on
		// mainApp so later helpers share it instead of opening another.
		sqliteManager = mainApp.getInstance().database;
		
		if ( sqliteManager == null )
		{
			mainApp.getInstance().database = new Sqlite3Manager ( mainApp.getInstance().getApplicationContext() );
			sqliteManager = mainApp.getInstance().database;			
		}	
	}
	
	// Doubles single quotes so a value cannot end the SQL string literal it is placed in
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * True when at least one row has this barcode; because the query returns an empty list on any
	 * error, a failed lookup also reads as false.
	 */
	public boolean checkBarcode(String barcode)
	{
		ArrayList<BarcodeItem> scanItem = getDeliveryStopsByBarcode( barcode );				
		return (scanItem.size() <= 0) ? false : true;
	}
	
	/**
	 * Builds a BarcodeItem where stopID becomes the pickup stop and the item's peerStopId becomes
	 * the delivery stop, then stores it through the overload below.
	 */
	public void addSweepScanBarcode(String stopID, String cusId, ItemRecord obj)
	{
		BarcodeItem reocrd = new BarcodeItem();
		reocrd.stopId = stopID;
		reocrd.barcode = obj.barcode;
		reocrd.peerStopId = obj.peerStopId;
		reocrd.cusId = cusId;
		
		addSweepScanBarcode( reocrd );		
	}
	
	/**
	 * The timestamp is made first; if formatting throws, the method returns before touching the
	 * table.
	 */
	public void addSweepScanBarcode ( BarcodeItem barcodeObj )
	{
		String currentTime = "";
		
		try{
			currentTime = StringUtils.formatDateTime(new Date());
		}
		catch(Exception ex)
		{
			Logger.error ( "Add SweepScanBarcode", ex.toString() );
			return;
		}				

		Cursor cursor = null;
		
		String sqlCommand = "";		
		ArrayList<BarcodeItem> itemRecords = new ArrayList<BarcodeItem>();
		
		sqlCommand = "select count(*) as num from [OndemandScan]  where barcode='"
	            + escapeSql(barcodeObj.barcode)
	            + "'";
		// Stays 0 when the count query fails, so the delete is skipped but the insert below still
		// runs.
		int count = 0;
		try
		{
			cursor = sqliteManager.ExectuteCursor ( sqlCommand );
								
			while ( cursor.moveToNext() )
			{
				try 
				{					
					// count(*) yields a single row whose column 0 is the number of rows with this
					// barcode.
					count = cursor.getInt(0);								
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}						
		}
		catch(Exception ex)
		{
			Logger.error ( "Add SweepScanBarcode", ex.toString() );
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.close();
			}
		}
		
		try 
		{			
			// Deleting every earlier row for the barcode lets the insert replace them; if the
			// delete throws, the shared catch also skips the insert.
			if ( count > 0)
			{
				sqlCommand = "delete from [OndemandScan]  where " +
						" barcode='"+ escapeSql(barcodeObj.barcode) +"'";
				
				sqliteManager.ExecuteNon(sqlCommand);
			}
					
			// Field order maps stopId to pickupStopId and peerStopId to deliveryStopId;
			// currentTime comes from formatDateTime and is the one value not escaped.
			sqlCommand = String.format ( "insert into [OndemandScan] " +
					"(pickupStopId,deliveryStopId,barcode," +
					"customerId,createTime)" +
					" values ('%s','%s','%s','%s','%s')", escapeSql(barcodeObj.stopId),
					escapeSql(barcodeObj.peerStopId),
					escapeSql(barcodeObj.barcode),
					escapeSql(barcodeObj.cusId),
					currentTime );	
			
			Logger.info ( "SweepScanHelper -- add barcode", sqlCommand );
			sqliteManager.ExecuteNon ( sqlCommand );
		} 
		catch (Exception ex)
		{
			Logger.error ( "Add SweepScanBarcode", ex.getMessage() );	
		}		
	}
	
	/**
	 * Returns the first row matching both the delivery stop and the barcode, or null when nothing
	 * matches or the query fails; with no ORDER BY, "first" is whatever order SQLite returns.
	 */
	public BarcodeItem ValidateAuditeScanedBarcodeByStopID( String deliveryStopID, String barcode )
	{
		Cursor cursor = null;
		
		String sqlCommand = "";		
		ArrayList<BarcodeItem> itemRecords = new ArrayList<BarcodeItem>();
		
		sqlCommand = "select * from [OndemandScan]  where deliveryStopId = '"
	            + escapeSql(deliveryStopID)
	            + "' and barcode='" + escapeSql(barcode) + "'";
		try
		{
			cursor = sqliteManager.ExectuteCursor ( sqlCommand );
								
			while ( cursor.moveToNext() )
			{
				try 
				{
					// A row whose columns cannot be read is skipped with a stack trace, and the
					// remaining rows are still collected.
					String pickupStopID = cursor.getString ( cursor.getColumnIndex ( "pickupStopId" ) );
					String deliveryStopId = cursor.getString ( cursor.getColumnIndex ( "deliveryStopId" ) );
					String barcodeTemp = cursor.getString ( cursor.getColumnIndex ( "barcode" ) );
					String customerId = cursor.getString ( cursor.getColumnIndex ( "customerId" ) );
					
					BarcodeItem barcodeObj = new BarcodeItem();
					barcodeObj.barcode = barcodeTemp;
					barcodeObj.stopId = pickupStopID;
					barcodeObj.peerStopId = deliveryStopId;
					barcodeObj.cusId = customerId;
					
					itemRecords.add ( barcodeObj );								
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}						
		}
		catch(Exception ex)
		{
			Logger.error ( "Get SweepScanBarcode", ex.toString() );
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.close();
			}
		}
		
		if ( itemRecords.size() > 0 )
			return itemRecords.get(0);
		else
			return null;			
	}
	
	/**
	 * Lists every row for the barcode, whatever its stops; the list is empty when nothing matches
	 * or the query throws.
	 */
	public ArrayList<BarcodeItem> getDeliveryStopsByBarcode(String barcode)
	{
		Cursor cursor = null;
		
		String sqlCommand = "";		
		ArrayList<BarcodeItem> itemRecords = new ArrayList<BarcodeItem>();
		
		sqlCommand = "select * from [OndemandScan]  where barcode='"
				+ escapeSql(barcode) + "'";
		try
		{
			cursor = sqliteManager.ExectuteCursor ( sqlCommand );
								
			while ( cursor.moveToNext() )
			{
				try 
				{
					String stopId = cursor.getString ( cursor.getColumnIndex ( "pickupStopId" ) );
					String deliveryStopId = cursor.getString ( cursor.getColumnIndex ( "deliveryStopId" ) );
					String barcodeTemp = cursor.getString ( cursor.getColumnIndex ( "barcode" ) );
					String customerId = cursor.getString ( cursor.getColumnIndex ( "customerId" ) );
					
					BarcodeItem barcodeObj = new BarcodeItem();
					barcodeObj.barcode = barcodeTemp;
					barcodeObj.stopId = stopId;
					barcodeObj.peerStopId = deliveryStopId;
					barcodeObj.cusId = customerId;
					
					itemRecords.add ( barcodeObj );								
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}						
		}
		catch(Exception ex)
		{
			Logger.error ( "Get SweepScanBarcode", ex.toString() );
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.close();
			}
		}						
				
		return itemRecords;
	}
	
	/**
	 * Lists every row delivered to the given stop, mapped the same way as the other reads; empty
	 * on no match or on error.
	 */
	public ArrayList<BarcodeItem> getDelAuditeScanedBarcodeByStopID(String deliveryStopID)
	{
		Cursor cursor = null;
		
		String sqlCommand = "";		
		ArrayList<BarcodeItem> itemRecords = new ArrayList<BarcodeItem>();
		
		sqlCommand = "select * from [OndemandScan]  where deliveryStopId = '" + escapeSql(deliveryStopID) + "'";
		try
		{
			cursor = sqliteManager.ExectuteCursor ( sqlCommand);
								
			while ( cursor.moveToNext() )
			{
				try 
				{
					String stopId = cursor.getString ( cursor.getColumnIndex ( "pickupStopId" ) );
					String deliveryStopId = cursor.getString ( cursor.getColumnIndex ( "deliveryStopId" ) );
					String barcode = cursor.getString ( cursor.getColumnIndex ( "barcode" ) );
					String customerId = cursor.getString ( cursor.getColumnIndex ( "customerId" ) );
					
					BarcodeItem barcodeObj = new BarcodeItem();
					barcodeObj.barcode = barcode;
					barcodeObj.stopId = stopId;
					barcodeObj.peerStopId = deliveryStopId;
					barcodeObj.cusId = customerId;
					
					itemRecords.add ( barcodeObj );								
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}						
		}
		catch(Exception ex)
		{
			Logger.error ( "Get SweepScanBarcode", ex.toString() );
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.close();
			}
		}						
		
		return itemRecords;
	}	
		
	/**
	 * Deletes every row in OndemandScan; a failure is only logged.
	 */
	public void cleanSweepscan()
	{
		String sqlCommand = "";		
		ArrayList<BarcodeItem> itemRecords = new ArrayList<BarcodeItem>();
		
		sqlCommand = "delete from [OndemandScan]";
		try
		{
			sqliteManager.ExecuteNon ( sqlCommand );					
		}
		catch(Exception ex)
		{
			Logger.error ( "Clena SweepScanBarcode", ex.toString() );
		}				
	}	
}
