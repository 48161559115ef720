/*
 * Reads the game settings from the GameSettingsData table into a SettingsData object and returns
 * them as a JSON string, and saves settings by parsing a JSON string and updating that table. Both
 * methods open the database through the inherited helper and close it in finally, so the database
 * is closed again even when a query or parse throws. Exceptions are only logged: a failed read
 * returns an empty string and a failed save gives the caller no signal.
 */
package com.welvania.fastlineagracer;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class SettingsDataAccessHelper extends DataAccessHelper {

	public String getGameSettings() {
		// Stays empty when the table has no rows or any step throws, so an empty string means no
		// settings were read.
		String jsonData = "";

		try {
			// Open the database for execution
			this.openDatabase();

			// Execute the Query
			Cursor resultCursor = executeQuery("SELECT * FROM GameSettingsData",new String[] {});

			// Did the records return
			if (resultCursor.getCount() > 0) {
				// move to the first row
				resultCursor.moveToFirst();

				// Only the first row is read and any further rows are ignored; boolean columns are
				// stored as strings and turned back into booleans by stringToBool.
				SettingsData settingsData = new SettingsData();
				settingsData.setIsAutoAccelerationOn(stringToBool(resultCursor.getString(resultCursor.getColumnIndex("isAutoAccelerationOn"))));
				settingsData.setSfxVolume(resultCursor.getFloat(resultCursor.getColumnIndex("sfxVolume")));
				settingsData.setMasterVolume(resultCursor.getFloat(resultCursor.getColumnIndex("masterVolume")));
				settingsData.setControlSensitivity(resultCursor.getFloat(resultCursor.getColumnIndex("controlSensitivity")));
				settingsData.setVfxSetting(resultCursor.getInt(resultCursor.getColumnIndex("vfxSetting")));
				settingsData.setResetVehicleOnCollision(stringToBool(resultCursor.getString(resultCursor.getColumnIndex("resetVehicleOnCollision"))));

				// convert to json
				jsonData = JSON.toJSONString(settingsData);
			}
			resultCursor.close();

		} catch (Exception ex) {
			Log.d("FLT", ex.toString());
		} finally {
			// close the database
			this.closeDatabase();
		}

		return jsonData;
	}

	public void saveGameSettings(String jsonData) {
		try {
			// parse from json
			SettingsData settingsData = JSON.parseObject(jsonData,SettingsData.class);

			// open database
			this.openDatabase();

			// With no WHERE clause this rewrites every row, and it inserts nothing, so the
			// settings row must already exist. The placeholders put masterVolume before sfxVolume,
			// unlike the read order, so the arguments below must keep the same order.
			String sqlStr = "UPDATE GameSettingsData SET isAutoAccelerationOn = ?, masterVolume = ?, sfxVolume = ?,controlSensitivity = ?,vfxSetting = ?,resetVehicleOnCollision = ?";

			// Booleans go through boolToString so the stored text matches what stringToBool reads
			// back; vfxSetting becomes a decimal string by concatenation, e.g. 2 becomes "2".
			this.executeCommand(sqlStr, new String[] {
					boolToString(settingsData.getIsAutoAccelerationOn()),
					Float.toString(settingsData.getMasterVolume()),
					Float.toString(settingsData.getSfxVolume()),
					Float.toString(settingsData.getControlSensitivity()),
					settingsData.getVfxSetting()+"",
				    boolToString(settingsData.getResetVehicleOnCollision()),
					});

		} catch (Exception e) {
			Log.d("FLT", e.toString());
		} finally {
			this.closeDatabase();
		}
	}
}
