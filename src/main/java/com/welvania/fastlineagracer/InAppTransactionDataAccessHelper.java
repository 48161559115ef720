/*
 * Moves in-app purchase records between JSON strings and the InAppTransactionsData table through
 * the open, query, command and close methods inherited from DataAccessHelper. saveInAppTransaction
 * inserts one parsed record per call, and transactionExistsInDb looks up an order identifier.
 * updateLastSynchedTransaction copies the newest purchaseTime into PlayerData, and
 * loadInAppTransactionsData then returns only rows newer than that mark. Each method opens the
 * database itself and closes it in finally, and logs any exception under the FLT tag instead of
 * throwing it.
 */
package com.welvania.fastlineagracer;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class InAppTransactionDataAccessHelper extends DataAccessHelper
{
	/**
	 * Returns a JSON array of the unsynced transactions, or an empty string when no row matches or
	 * any step throws.
	 */
	public String loadInAppTransactionsData()
	{
		String inAppTransactionsDataJSon = "";
		Cursor resultCursor;
		Cursor lastInAppTransactionDateCursor;
		String qry = "";
		
		try
		{
			openDatabase();
			
			// Find the last date of the in-app transactions synchronization 
			qry = "SELECT lastInAppTransactionDate FROM PlayerData";
			lastInAppTransactionDateCursor = executeQuery(qry, new String[] {});  
			lastInAppTransactionDateCursor.moveToFirst();
			
			// With a PlayerData row, only purchases whose purchaseTime compares greater than the
			// stored mark are read; with no row, every transaction is returned.
			if (lastInAppTransactionDateCursor.getCount() > 0) 
			{
				qry = "SELECT * FROM InAppTransactionsData WHERE purchaseTime > ?";
				resultCursor = executeQuery(qry, new String[] {lastInAppTransactionDateCursor.getString(0)});   
			}
			else
			{
				qry = "SELECT * FROM InAppTransactionsData";
				resultCursor = executeQuery(qry, new String[] {});   
			}
							
			if (resultCursor.getCount() > 0)
			{
				// The array is sized from the cursor count and the loop advances one row per
				// element, so each row fills exactly one entry.
				InAppTransactionData[] inAppTransactionsData = new InAppTransactionData[resultCursor.getCount()];
				
				resultCursor.moveToFirst();
				for (int i = 0; i < inAppTransactionsData.length; i++)
				{
					inAppTransactionsData[i] = new InAppTransactionData();
					
					inAppTransactionsData[i].setOrderIdentifier(resultCursor.getString(resultCursor.getColumnIndex("orderIdentifier")));
					inAppTransactionsData[i].setProductIdentifier(resultCursor.getString(resultCursor.getColumnIndex("productIdentifier")));
					inAppTransactionsData[i].setPurchaseTime(resultCursor.getString(resultCursor.getColumnIndex("purchaseTime")));
					inAppTransactionsData[i].setPurchaseState(resultCursor.getInt(resultCursor.getColumnIndex("purchaseState")));
					inAppTransactionsData[i].setDeveloperPayload(resultCursor.getString(resultCursor.getColumnIndex("developerPayload")));
					
					resultCursor.moveToNext();
				}
				
				inAppTransactionsDataJSon = JSON.toJSONString(inAppTransactionsData);
			}			
			resultCursor.close();
			lastInAppTransactionDateCursor.close();
		}
		catch (Exception ex)
		{
			Log.d("FLT", ex.toString());
		}
		finally
		{
			closeDatabase();
		}
		
		return inAppTransactionsDataJSon;
	}

	
	/**
	 * True when at least one row has this order identifier; false when none does or when the
	 * lookup throws.
	 */
	public boolean transactionExistsInDb(String orderIdentifier)
	{
		boolean transactionExistsInDb = false; 
		Cursor resultCursor;
		String qry = "";
		
		try
		{			
			openDatabase();
			
			qry = "SELECT * FROM InAppTransactionsData WHERE orderIdentifier = ?";
			resultCursor = executeQuery(qry, new String[] {orderIdentifier});  
			resultCursor.moveToFirst();
			
			if (resultCursor.getCount() > 0)
			{
				transactionExistsInDb = true;
				
				Log.d("MSG", "Transaction exists in DB");
			}
			resultCursor.close();
		}
		catch (Exception ex)
		{
			Log.d("FLT", ex.toString());
		}
		finally
		{
			closeDatabase();
		}
		
		return transactionExistsInDb;
	}   // transactionExistsInDb method ends
	
			
	public void saveInAppTransaction(String inAppTransactionsDataJSon)
	{
		String qry = "";
		
		try
		{			
			openDatabase();
			
			// The argument holds one transaction object, not an array; purchaseState is an int and
			// is bound as its decimal string.
			InAppTransactionData inAppTransactionData = JSON.parseObject(inAppTransactionsDataJSon, InAppTransactionData.class);
			
			
			// A plain INSERT with no duplicate check, so the same order is stored twice unless
			// transactionExistsInDb is consulted first.
			qry = "INSERT INTO InAppTransactionsData" +
					" (" + "orderIdentifier" + ", " +
					"productIdentifier" + ", " +
					"purchaseTime" + ", " +
					"purchaseState" + ", " +
					"developerPayload" + ")" +
					"VALUES (?,?,?,?,?)";
			
			executeCommand(qry, new String[] {inAppTransactionData.getOrderIdentifier(), inAppTransactionData.getProductIdentifier(), inAppTransactionData.getPurchaseTime(),
					Integer.toString(inAppTransactionData.getPurchaseState()), inAppTransactionData.getDeveloperPayload()});
		}
		catch (Exception ex)
		{
			Log.d("FLT", ex.toString());
		}
		finally
		{
			closeDatabase();
		}		
	}   // saveInAppTransaction method ends

	public void updateLastSynchedTransaction()
	{
		String qry = "";
		
		try
		{
			openDatabase();
			
			// No WHERE clause, so every PlayerData row gets the same value; with an empty
			// InAppTransactionsData, MAX yields NULL.
			qry = "UPDATE PLAYERDATA SET lastInAppTransactionDate = (SELECT MAX(purchaseTime) FROM InAppTransactionsData)";
			executeCommand(qry, new String[] {});   
						
		}
		catch (Exception ex)
		{
			Log.d("FLT", ex.toString());
		}
		finally
		{
			closeDatabase();
		}
	}  
	
}
