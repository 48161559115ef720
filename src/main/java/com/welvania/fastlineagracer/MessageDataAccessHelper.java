/*
 * Keeps the MessageData table in step with JSON from the caller: getMessages serializes every row
 * ordered by serialNumber, saveMessages replaces the whole table with a parsed array, and
 * updateMessage changes only the read flag of one message. isRead passes through the inherited
 * stringToBool and boolToString helpers in both directions.
 */
package com.welvania.fastlineagracer;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class MessageDataAccessHelper extends DataAccessHelper
{
	/**
	 * Returns an empty string, not an empty array, when the table has no rows or the read throws.
	 */
	public  String getMessages()
	{
		String messagesJSon = "";
		
		Cursor resultCursor;
		String qry = "";
		
		try
		{
			openDatabase();
			
			qry = "SELECT * FROM MessageData ORDER BY serialNumber";
			
			resultCursor = executeQuery(qry, new String[] {});  
			resultCursor.moveToFirst();
			
			if (resultCursor.getCount() > 0) 
			{
				MessageData[] messages = new MessageData[resultCursor.getCount()];
				for (int i = 0; i < messages.length; i++)
				{
					messages[i] = new MessageData();
					
					messages[i].setMessageId(resultCursor.getLong(resultCursor.getColumnIndex("messageId")));
					messages[i].setTitle(resultCursor.getString(resultCursor.getColumnIndex("title")));
					messages[i].setMessage(resultCursor.getString(resultCursor.getColumnIndex("message")));
					messages[i].setIsRead(stringToBool(resultCursor.getString(resultCursor.getColumnIndex("isRead"))));
					messages[i].setSerialNumber(resultCursor.getInt(resultCursor.getColumnIndex("serialNumber")));
					
					resultCursor.moveToNext();					
				}
				
				messagesJSon = JSON.toJSONString(messages);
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
		
		return messagesJSon;
		
	}  // getMessages method ends
	

	public void saveMessages(String messagesJSon)
	{
		String qry = "";
		
		try
		{
			openDatabase();
			
			// First delete all records from the table
			qry = "DELETE FROM MessageData";
			// The delete runs before the JSON is parsed, so input that fails to parse leaves the
			// table empty.
			executeCommand(qry, new String[] {});
			
			// Re-insert the given message data
			qry = "INSERT INTO MessageData (" +
					"messageId, " +
					"title, " +
					"message, " + 
					"isRead, " +
					"serialNumber) " + 
					" VALUES (?,?,?,?,?)";
			
			// Each element becomes one INSERT with the same statement; messageId and serialNumber
			// are bound as decimal strings.
			List<MessageData> arr = JSONArray.parseArray(messagesJSon, MessageData.class);
			
			MessageData message;
			
			int arrSize = arr.size();
			for (int i = 0; i < arrSize; i++)
			{
				message = arr.get(i);
				executeCommand(qry, new String[] {Long.toString(message.getMessageId()), message.getTitle(), message.getMessage(),
						boolToString(message.getIsRead()), Integer.toString(message.getSerialNumber())});   
			}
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
	
	
	public void updateMessage(String messageJSon)
	{
		String qry = "";
		
		try
		{
			// Only isRead and messageId are taken from the parsed object; title, message and
			// serialNumber stay as stored.
			MessageData message = JSON.parseObject(messageJSon, MessageData.class);
			openDatabase();
			
			qry = "UPDATE MessageData SET isRead = ? WHERE messageId = ?";
			executeCommand(qry, new String[] {boolToString(message.getIsRead()), Long.toString(message.getMessageId())});   
						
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
