/*
 * Reads and writes the AdvertisementData table through the inherited openDatabase, executeQuery,
 * executeCommand and closeDatabase calls, and exchanges data as fastjson strings. Each public
 * method opens the database, does its work and closes it in finally; any exception is logged under
 * tag FLT and gives an empty string or a no-op. syncAdvertisements applies reported deletions,
 * expiries, updates and inserts, and getIdsOfAdvertisementsWithoutImage lists rows that
 * updateImageForAdvertisement later fills in. getActiveAdvertisements picks the least recently
 * shown advertisement per location, and updateAdvertisementDisplayTime stamps what was shown so
 * the next pick rotates.
 */
package com.welvania.fastlineagracer;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdvertisementDataAccessHelper extends DataAccessHelper
{
	/**
	 * Returns a JSON array of stubs that carry only advertisementId and lastModified, with every
	 * other text field set to "". An empty table or an exception returns an empty string rather
	 * than an empty JSON array.
	 */
	public String getAllAdvertisements()
	{
		String advertisementsJSon = "";
		
		try
		{
			// Open database
			openDatabase();
			
			Cursor resultCursor = executeQuery( "SELECT advertisementId, lastModified FROM AdvertisementData", new String[] { } );
			
			int count = resultCursor.getCount();
			AdvertisementData[] advertisements = null;
			
			if (count > 0)
			{
				advertisements = new AdvertisementData[count];
				
				// The cursor starts before the first row, so it must be positioned before the
				// first getLong.
				resultCursor.moveToFirst();
				
				for (int i = 0; i < count; i++)
				{
					advertisements[i] = new AdvertisementData();
					advertisements[i].setAdvertisementId(resultCursor.getLong(resultCursor.getColumnIndex( "advertisementId" ) ));
					advertisements[i].setTitle("");
					advertisements[i].setCustomer("");
					advertisements[i].setGameLevel("");
					advertisements[i].setLocation("");
					advertisements[i].setActiveFrom("");
					advertisements[i].setActiveTo("");
					advertisements[i].setImageData("");
					advertisements[i].setLastModified(resultCursor.getString(resultCursor.getColumnIndex( "lastModified" ) ));
					advertisements[i].setLastDisplayed("");
					
					resultCursor.moveToNext();
				}
				
				resultCursor.close();
			
				// fastjson takes the property names from the getters, so each element carries
				// every field, mostly as empty strings.
				advertisementsJSon = JSON.toJSONString(advertisements);
					
				return advertisementsJSon;
			}
			
			resultCursor.close();
		}
		catch( Exception ex )
		{
			Log.d( "FLT", ex.toString() );
		}
		finally
		{
			closeDatabase();
		}
		
		return advertisementsJSon;
	}
	
	/**
	 * Returns a JSON array with one slot per distinct location at the given gameLevel, counting
	 * only rows that have image data. For each location, the row with the earliest lastDisplayed
	 * wins. Example: ads X and Y at location A were last shown at 10:00 and 09:00, so Y is
	 * returned; once Y is stamped with a later time, the next call returns X.
	 */
	public String getActiveAdvertisements(String gameLevel)
	{
		String advertisementsJSon = "";
		
		try
		{
			// Open database
			openDatabase();
			
			// The number of locations fixes the array length. The inner query below fills each
			// slot in the same order.
			Cursor cursor = executeQuery( "SELECT DISTINCT location FROM AdvertisementData WHERE gameLevel = ? AND (imageData != '' AND imageData IS NOT NULL)", new String[] { gameLevel } );
			
			int locationCount = cursor.getCount();
			
			if (locationCount > 0)
			{
				AdvertisementData[] advertisements = new AdvertisementData[locationCount];
				
				cursor.moveToFirst();
				
				for (int z = 0; z < locationCount; z++)
				{
					String location = cursor.getString( cursor.getColumnIndex( "location" ) );
					// Ascending ORDER BY puts NULL first in SQLite, so a never-displayed
					// advertisement is chosen before any displayed one.
					Cursor resultCursor = executeQuery( "SELECT * FROM AdvertisementData WHERE gameLevel = ? AND location = ? AND (imageData != '' AND imageData IS NOT NULL) ORDER BY lastDisplayed LIMIT 1", new String[] { gameLevel, location } );
				
					resultCursor.moveToFirst();
					int count = resultCursor.getCount();
					// If no row matches, the slot for this location stays null in the serialized
					// array.
					if (count > 0)
					{
						advertisements[z] = new AdvertisementData();
						advertisements[z].setAdvertisementId(resultCursor.getLong(resultCursor.getColumnIndex( "advertisementId" ) ));
						advertisements[z].setTitle(resultCursor.getString(resultCursor.getColumnIndex( "title" ) ));
						advertisements[z].setCustomer(resultCursor.getString(resultCursor.getColumnIndex( "customer" ) ));
						advertisements[z].setGameLevel(resultCursor.getString(resultCursor.getColumnIndex( "gameLevel" ) ));
						advertisements[z].setLocation(resultCursor.getString(resultCursor.getColumnIndex( "location" ) ));
						advertisements[z].setActiveFrom(resultCursor.getString(resultCursor.getColumnIndex( "activeFrom" ) ));
						advertisements[z].setActiveTo(resultCursor.getString(resultCursor.getColumnIndex( "activeTo" ) ));
						advertisements[z].setImageData(resultCursor.getString(resultCursor.getColumnIndex( "imageData" ) ));
						advertisements[z].setLastModified(resultCursor.getString(resultCursor.getColumnIndex( "lastModified" ) ));
						advertisements[z].setLastDisplayed(resultCursor.getString(resultCursor.getColumnIndex( "lastDisplayed" ) ));
					}
					
					resultCursor.close();
					cursor.moveToNext();
				}
				
				cursor.close();
			
				advertisementsJSon = JSON.toJSONString(advertisements);
					
				return advertisementsJSon;
			}
			
			cursor.close();
		}
		catch( Exception ex )
		{
			Log.d( "FLT", ex.toString() );
		}
		finally
		{
			closeDatabase();
		}
		
		return advertisementsJSon;
	}
	
	/**
	 * Takes four JSON strings and applies them in this order: deleted ids, expired ids (both
	 * removed by id), modified advertisements (full-row UPDATE by id) and added advertisements
	 * (INSERT). A parse or SQL failure skips the remaining steps, but statements already run stay
	 * applied.
	 */
	public void syncAdvertisements(String deletedAdvertisementIdsString, String expiredAdvertisementIdsString, String modifiedAdvertisementsString, String addedAdvertisementsString)
	{
		try
		{
			// Open database
			openDatabase();
			
			// Delete reported deleted advertisements
			JSONArray deletedAdvIds = JSONArray.parseArray(deletedAdvertisementIdsString);
			int deletedAdvIdCount = deletedAdvIds.size();
			int i;
			
			for (i = 0; i < deletedAdvIdCount; i++)
			{
				long advId = deletedAdvIds.getLongValue(i);
				
				// executeCommand takes String bindings, so the parsed long is turned back into
				// text.
				executeCommand( "DELETE FROM AdvertisementData WHERE advertisementId = ?", new String[] { Long.toString(advId) } );
			}
			
			// Delete reported expired advertisements
			JSONArray expiredAdvIds = JSONArray.parseArray(expiredAdvertisementIdsString);
			int expiredAdvIdCount = expiredAdvIds.size();
			
			for (i = 0; i < expiredAdvIdCount; i++)
			{
				long advId = expiredAdvIds.getLongValue(i);
				
				executeCommand( "DELETE FROM AdvertisementData WHERE advertisementId = ?", new String[] { Long.toString(advId) } );
			}
			
			// Update reported modified advertisements
			List<AdvertisementData> modifiedAdvArray = JSONArray.parseArray(modifiedAdvertisementsString, AdvertisementData.class);
			int modifiedAdvCount = modifiedAdvArray.size();
			
			if (modifiedAdvCount > 0)
			{
				// All nine columns are overwritten, including imageData and lastDisplayed, with
				// whatever the JSON carried. A field absent from the JSON stays null in the parsed
				// object.
				String commandString = "UPDATE AdvertisementData SET title = ?, customer = ?, gameLevel = ?, location = ?, activeFrom = ?, activeTo = ?, imageData = ?, lastModified = ?, lastDisplayed = ? WHERE advertisementId = ?";  
				for (i = 0; i < modifiedAdvCount; i++)
				{
					AdvertisementData advertisement = modifiedAdvArray.get(i);
					
					executeCommand ( commandString, new String[] { advertisement.getTitle(), advertisement.getCustomer(), advertisement.getGameLevel(), advertisement.getLocation(), advertisement.getActiveFrom(), advertisement.getActiveTo(), advertisement.getImageData(), advertisement.getLastModified(), advertisement.getLastDisplayed(), Long.toString(advertisement.getAdvertisementId()) } );
				}
			}
			
			// Add reported added advertisements
			List<AdvertisementData> addedAdvArray = JSONArray.parseArray(addedAdvertisementsString, AdvertisementData.class);
			int addedAdvCount = addedAdvArray.size();
			if (addedAdvCount > 0)
			{
				String commandString = "INSERT INTO AdvertisementData(advertisementId, title, customer, gameLevel, location, activeFrom, activeTo, imageData, lastModified, lastDisplayed) VALUES(?,?,?,?,?,?,?,?,?,?)";
				for (i = 0; i < addedAdvCount; i++)
				{
					AdvertisementData advertisement = addedAdvArray.get(i);
					
					executeCommand ( commandString, new String[] { Long.toString(advertisement.getAdvertisementId()), advertisement.getTitle(), advertisement.getCustomer(), advertisement.getGameLevel(), advertisement.getLocation(), advertisement.getActiveFrom(), advertisement.getActiveTo(), advertisement.getImageData(), advertisement.getLastModified(), advertisement.getLastDisplayed() } );
				}
			}
		}
		catch( Exception ex )
		{
			Log.d( "FLT", ex.toString() );
		}
		finally
		{
			closeDatabase();
		}
	}
	
	/**
	 * Sets lastDisplayed for every id in the JSON array to the current local time, which advances
	 * the per-location rotation in getActiveAdvertisements.
	 */
	public void updateAdvertisementDisplayTime(String advertisementIds)
	{
		try
		{
			openDatabase();

			JSONArray advIdArray = JSONArray.parseArray(advertisementIds);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The timestamp is taken once, so every id in one call gets the same value. The
			// zero-padded pattern makes text order match time order.
			String lastDisplayed = sdf.format(new Date());

			int advCount = advIdArray.size();
			for (int i = 0; i < advCount; i++)
			{
				long advertisementId = advIdArray.getLongValue(i);

				executeCommand( "UPDATE AdvertisementData SET lastDisplayed = ? WHERE advertisementId = ?", new String[] { lastDisplayed, Long.toString(advertisementId) } );
			}
		}
		catch( Exception ex )
		{
			Log.d( "FLT", ex.toString() );
		}
		finally
		{
			closeDatabase();
		}
	}
	
	/**
	 * Returns a JSON array of ids for rows with empty or null imageData. It returns an empty
	 * string when there are none or on error.
	 */
	public String getIdsOfAdvertisementsWithoutImage()
	{
		String advertisementIdsJSon = "";
		
		try
		{
			// Open database
			openDatabase();
			
			Cursor resultCursor = executeQuery( "SELECT advertisementId FROM AdvertisementData WHERE (imageData = '' OR imageData IS NULL)", new String[] { } );
			
			int count = resultCursor.getCount();
			Long[] advertisementIds = null;
			
			if (count > 0)
			{
				advertisementIds = new Long[count];
				resultCursor.moveToFirst();
			
				for (int i = 0; i < count; i++)
				{
					advertisementIds[i] = resultCursor.getLong(resultCursor.getColumnIndex( "advertisementId" ) );
					resultCursor.moveToNext();
				}
				
				advertisementIdsJSon = JSON.toJSONString(advertisementIds);
			}
			
			resultCursor.close();
		}
		catch( Exception ex )
		{
			Log.d( "FLT", ex.toString() );
		}
		finally
		{
			closeDatabase();
		}
		
		return advertisementIdsJSon;
	}
	
	/**
	 * Stores the image string for one id. Once it is non-empty, the row becomes eligible for
	 * getActiveAdvertisements and drops out of getIdsOfAdvertisementsWithoutImage.
	 */
	public void updateImageForAdvertisement(long advertisementId, String img64Data)
	{
		try
		{
			openDatabase();
			
			executeCommand( "UPDATE AdvertisementData SET imageData = ? WHERE advertisementId = ?", new String[] { img64Data, Long.toString(advertisementId) } );
		}
		catch( Exception ex )
		{
			Log.d( "FLT", ex.toString() );
		}
		finally
		{
			closeDatabase();
		}
	}
}
