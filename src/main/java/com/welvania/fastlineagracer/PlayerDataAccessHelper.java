/*
 * Reads and writes the single player profile in the PlayerData table and exchanges it with callers
 * as a JSON string built from PlayerData. getPlayerData returns the first row or a default
 * profile, and savePlayerData updates the existing row or inserts one when the table is empty. The
 * two email methods read and set the isPromptedForEmail flag, which savePlayerData never writes.
 * Each method opens the database through the inherited helpers, closes it in finally, and logs
 * rather than throws any exception.
 */
package com.welvania.fastlineagracer;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class PlayerDataAccessHelper extends DataAccessHelper
{
	
	/**
	 * Returns the profile as JSON, or an empty string only if an exception is thrown; an empty
	 * table still yields a JSON object of defaults.
	 */
	public String getPlayerData()
	{
		String playerDataJSon = "";
		Cursor resultCursor;
		String qry = "";
		
		try
		{
			openDatabase();
			
			qry = "SELECT * FROM PlayerData";
			
			// Every column is fetched and then looked up by name with getColumnIndex, so the
			// column order in the table does not matter.
			resultCursor = executeQuery(qry, new String[] {});  
			resultCursor.moveToFirst();
			
			// Created before the count check so both branches fill the same object; if several
			// rows exist, only the first is read.
			PlayerData gamePlayerData = new PlayerData();
			
			if (resultCursor.getCount() > 0) 
			{
				gamePlayerData.setPlayerId(resultCursor.getString(resultCursor.getColumnIndex("playerId")));
				gamePlayerData.setPlayerName(resultCursor.getString(resultCursor.getColumnIndex("playerName")));
				gamePlayerData.setNickName(resultCursor.getString(resultCursor.getColumnIndex("nickName")));
				gamePlayerData.setEmail(resultCursor.getString(resultCursor.getColumnIndex("email")));
				// A null email in the db is returned as an empty string
				if (gamePlayerData.getEmail() == null) gamePlayerData.setEmail("");
				gamePlayerData.setUserName(resultCursor.getString(resultCursor.getColumnIndex("userName")));
				gamePlayerData.setPassword(resultCursor.getString(resultCursor.getColumnIndex("password")));
				// A null password in the db is returned as an empty string
				if (gamePlayerData.getPassword() == null) gamePlayerData.setPassword("");
				// allowCommunication is stored as text and mapped through the inherited
				// stringToBool.
				gamePlayerData.setAllowCommunication(stringToBool(resultCursor.getString(resultCursor.getColumnIndex("allowCommunication"))));
				gamePlayerData.setPoints(resultCursor.getLong(resultCursor.getColumnIndex("points")));
				gamePlayerData.setFastbucks(resultCursor.getDouble(resultCursor.getColumnIndex("fastbucks")));
				gamePlayerData.setSpeedBoostPowerupCount(resultCursor.getInt(resultCursor.getColumnIndex("speedBoostPowerupCount")));
				gamePlayerData.setStickyWheelsPowerupCount(resultCursor.getInt(resultCursor.getColumnIndex("stickyWheelsPowerupCount")));
				gamePlayerData.setSuperStrengthPowerupCount(resultCursor.getInt(resultCursor.getColumnIndex("superStrengthPowerupCount")));
				gamePlayerData.setPointDoublerPowerupCount(resultCursor.getInt(resultCursor.getColumnIndex("pointDoublerPowerupCount")));
				gamePlayerData.setUnlockedVehicles(resultCursor.getString(resultCursor.getColumnIndex("unlockedVehicles")));
				gamePlayerData.setPurchasedVehicles(resultCursor.getString(resultCursor.getColumnIndex("purchasedVehicles")));
				gamePlayerData.setCurrentVehicle(resultCursor.getInt(resultCursor.getColumnIndex("currentVehicle")));
				gamePlayerData.setCurrentVehicleColor(resultCursor.getInt(resultCursor.getColumnIndex("currentVehicleColor")));
				gamePlayerData.setLastSyncedPoints(resultCursor.getLong(resultCursor.getColumnIndex("lastSyncedPoints")));
				gamePlayerData.setAgeGroup(resultCursor.getInt(resultCursor.getColumnIndex("ageGroup")));
				gamePlayerData.setGender(resultCursor.getInt(resultCursor.getColumnIndex("gender")));
				gamePlayerData.setZipCode(resultCursor.getString(resultCursor.getColumnIndex("zipCode")));
				gamePlayerData.setCurrentCameraView(resultCursor.getInt(resultCursor.getColumnIndex("currentCameraView")));
				gamePlayerData.setLastInAppTransactionDate(resultCursor.getString(resultCursor.getColumnIndex("lastInAppTransactionDate")));
			}
			else
			{
				// No player record yet.
				// Initialize with default values
				gamePlayerData.setPlayerId("");
				gamePlayerData.setPlayerName("");
				gamePlayerData.setNickName("");
				gamePlayerData.setEmail("");
				gamePlayerData.setUserName("");
				gamePlayerData.setPassword("");
				gamePlayerData.setAllowCommunication(false);
				gamePlayerData.setPoints(0);
				gamePlayerData.setFastbucks(0);
				gamePlayerData.setSpeedBoostPowerupCount(0);
				gamePlayerData.setStickyWheelsPowerupCount(0);
				gamePlayerData.setSuperStrengthPowerupCount(0);
				gamePlayerData.setPointDoublerPowerupCount(0);
				gamePlayerData.setUnlockedVehicles("");
				gamePlayerData.setPurchasedVehicles("");
				gamePlayerData.setCurrentVehicle(0);
				// A new player therefore serializes with currentVehicleColor 1, ageGroup 2, gender
				// 1 and currentCameraView 1, every other number 0 and every string empty.
				gamePlayerData.setCurrentVehicleColor(1);
				gamePlayerData.setLastSyncedPoints(0);
				gamePlayerData.setAgeGroup(2);
				gamePlayerData.setGender(1);
				gamePlayerData.setZipCode("");
				gamePlayerData.setCurrentCameraView(1);
				gamePlayerData.setLastInAppTransactionDate("");
			}			
			resultCursor.close();
			
			// Serialization follows the cursor close; if any read above throws, this line is
			// skipped and the method returns an empty string.
			playerDataJSon = JSON.toJSONString(gamePlayerData);
		}
		catch (Exception ex)
		{
			Log.d("FLT", ex.toString());
		}
		finally
		{
			closeDatabase();
		}
		
		return playerDataJSon;
		
	}  // getPlayerData method ends
	
	
	/**
	 * True while the player has been neither prompted for an email nor given one; false with no
	 * player row or on an error.
	 */
	public boolean isUserNeedsToProvideEmail()
	{
		boolean isUserNeedsToProvideEmail = false;
		
		try
		{
			openDatabase();
			
			Cursor resultCursor = executeQuery("SELECT isPromptedForEmail, email FROM PlayerData", new String[] {});
			
			// moveToFirst returns false when there is no player row, so the result stays false.
			if (resultCursor.moveToFirst())
			{
				String email = resultCursor.getString(resultCursor.getColumnIndex("email"));
				// Example: isPromptedForEmail 0 with an empty email gives true; isPromptedForEmail
				// 1, or any non-empty email, gives false.
				isUserNeedsToProvideEmail = resultCursor.getInt(resultCursor.getColumnIndex("isPromptedForEmail")) != 1
						&& (email == null || email.length() == 0);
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
		
		return isUserNeedsToProvideEmail;
	}  // isUserNeedsToProvideEmail ends

	
	/**
	 * Expects a full PlayerData JSON object; any key that is missing leaves its property at the
	 * Java default, and that default is what gets bound.
	 */
	public void savePlayerData(String playerDataJSon)
	{
		String qry = "";
		
		try
		{			
			// Parsing happens before openDatabase, so malformed JSON is logged before any query
			// runs.
			PlayerData gamePlayerData = JSON.parseObject(playerDataJSon, PlayerData.class);
			
			openDatabase();
			
			qry = "SELECT * FROM PlayerData" +" ";
			Cursor resultCursor = executeQuery(qry, new String[] {});  
			resultCursor.moveToFirst();
			
			// The count is taken and the cursor closed before writing, since only whether a row
			// exists decides the branch.
			int rowCount = resultCursor.getCount();
			resultCursor.close();
			
			// If record exists, then update
			if (rowCount > 0)
			{
				// No WHERE clause, so every row is overwritten; because the insert branch runs
				// only on an empty table, this method never adds a second row.
				qry = "UPDATE PlayerData SET " +
						"playerId" + " = ?, " +
						"playerName" + " = ?," +  
						"email" + " = ?," + 
						"userName" + " = ?," + 
						"password" + " = ?," +
						"allowCommunication" + " = ?," + 
						"points" + " = ?," + 
						"fastbucks" + " = ?," + 
						"speedBoostPowerupCount" + " = ?," + 
						"stickyWheelsPowerupCount" + " = ?," + 
						"superStrengthPowerupCount" + " = ?," + 
						"pointDoublerPowerupCount" + " = ?," +
						"unlockedVehicles" + " = ?," + 
						"purchasedVehicles" + " = ?," + 
						"currentVehicle" + " = ?," + 
						"currentVehicleColor" + " = ?," + 
						"lastSyncedPoints" + " = ?," + 
						"ageGroup" + " = ?," + 
						"gender" + " = ?," + 
						"zipCode" + " = ?, " + 
						"currentCameraView" + " = ?, " + 
						"lastInAppTransactionDate" + " = ?";
				
				// Argument order must follow the 22 columns above, with booleans passed through
				// boolToString and numbers through their toString methods; isPromptedForEmail is
				// absent, so an update leaves that flag as it was.
				executeCommand(qry, new String[] {gamePlayerData.getPlayerId(), gamePlayerData.getPlayerName(),
						gamePlayerData.getEmail(), gamePlayerData.getUserName(), gamePlayerData.getPassword(),
						boolToString(gamePlayerData.getAllowCommunication()), Long.toString(gamePlayerData.getPoints()),
						Double.toString(gamePlayerData.getFastbucks()), Integer.toString(gamePlayerData.getSpeedBoostPowerupCount()),
						Integer.toString(gamePlayerData.getStickyWheelsPowerupCount()), Integer.toString(gamePlayerData.getSuperStrengthPowerupCount()),
						Integer.toString(gamePlayerData.getPointDoublerPowerupCount()), gamePlayerData.getUnlockedVehicles(), gamePlayerData.getPurchasedVehicles(),
						Integer.toString(gamePlayerData.getCurrentVehicle()), Integer.toString(gamePlayerData.getCurrentVehicleColor()),
						Long.toString(gamePlayerData.getLastSyncedPoints()), Integer.toString(gamePlayerData.getAgeGroup()), Integer.toString(gamePlayerData.getGender()),
						gamePlayerData.getZipCode(), Integer.toString(gamePlayerData.getCurrentCameraView()), gamePlayerData.getLastInAppTransactionDate()});   
				
			}
			// Else insert a new record.
			else
			{
				// Runs only when the count above found the table empty.
				qry = "INSERT INTO PlayerData" +
						" (" + "playerId" + " , " +
						"playerName" + ", " +
						"email" + ", " +
						"userName" + ", " +
						"password" + ", " +
						"allowCommunication" + ", " +
						"points" + ", " +
						"fastbucks" + ", " +
						"speedBoostPowerupCount" + ", " +
						"stickyWheelsPowerupCount" + ", " +
						"superStrengthPowerupCount" + ", " +
						"pointDoublerPowerupCount" + ", " +
						"unlockedVehicles" + ", " + 
						"purchasedVehicles" + ", " +
						"currentVehicle" + ", " +
						"currentVehicleColor" + ", " +
						"lastSyncedPoints" + ", " + 
						"ageGroup" + ", " +
						"gender" + ", " +
						"zipCode" + "," +
						"currentCameraView" + "," +
						"lastInAppTransactionDate" + ")" +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				
				executeCommand(qry, new String[] {gamePlayerData.getPlayerId(), gamePlayerData.getPlayerName(),
						gamePlayerData.getEmail(), gamePlayerData.getUserName(), gamePlayerData.getPassword(),
						boolToString(gamePlayerData.getAllowCommunication()), Long.toString(gamePlayerData.getPoints()),
						Double.toString(gamePlayerData.getFastbucks()), Integer.toString(gamePlayerData.getSpeedBoostPowerupCount()),
						Integer.toString(gamePlayerData.getStickyWheelsPowerupCount()), Integer.toString(gamePlayerData.getSuperStrengthPowerupCount()),
						Integer.toString(gamePlayerData.getPointDoublerPowerupCount()), gamePlayerData.getUnlockedVehicles(), gamePlayerData.getPurchasedVehicles(),
						Integer.toString(gamePlayerData.getCurrentVehicle()), Integer.toString(gamePlayerData.getCurrentVehicleColor()),
						Long.toString(gamePlayerData.getLastSyncedPoints()), Integer.toString(gamePlayerData.getAgeGroup()), Integer.toString(gamePlayerData.getGender()),
						gamePlayerData.getZipCode(), Integer.toString(gamePlayerData.getCurrentCameraView()), gamePlayerData.getLastInAppTransactionDate()});     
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
		
	}  // savePlayerData method ends
	
	
	
	/**
	 * Writes 1 for true and 0 for false to every row, which matches the != 1 test in
	 * isUserNeedsToProvideEmail; with no player row, nothing changes.
	 */
	public void setPromptedForEmailInDb(boolean isPromptedForEmail)
	{
		String qry = "";
		
		try
		{
			openDatabase();
			
			if (isPromptedForEmail)
			{
				qry = "UPDATE PlayerData SET isPromptedForEmail = ?";
				executeCommand(qry, new String[] {"1"});   
			}
			else
			{
				qry = "UPDATE PlayerData SET isPromptedForEmail = ?";
				executeCommand(qry, new String[] {"0"});   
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
	}  // setPromptedForEmailInDb method ends
	
	

}
