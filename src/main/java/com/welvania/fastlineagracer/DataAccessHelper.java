/*
 * Keeps the game's SQLite file GameData.rdb in the app's data directory and seeds it from the
 * bundled asset the first time it is opened. Each construction opens the file, reads the Version
 * table and, when the stored version is below 2.0, rebuilds PlayerData inside one transaction
 * before closing again. Subclasses share the single _database handle: they call openDatabase, run
 * SQL through executeQuery and executeCommand, and call closeDatabase in a finally block. Booleans
 * are stored as the text TRUE or FALSE through stringToBool and boolToString.
 */
package com.welvania.fastlineagracer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataAccessHelper {

    /**
     * One name serves three locations: the asset under db/, the working copy in the data
     * directory, and the export under external storage.
     */
    private final static String DB_NAME = "GameData.rdb";
    /**
     * Compared against the first row of the Version table; a lower stored value triggers
     * updateDatabase, which then writes this value back.
     */
    private final static float LATEST_DB_VERSION = 2.0f; 
    
    /**
     * Ends with a slash, so DB_NAME is appended directly to form the full file path.
     */
    private String _dbPath = null;
    private Context _context = null;
    /**
     * Null until openDatabase succeeds; executeQuery and executeCommand dereference it without a
     * check, so they need an open database.
     */
    private SQLiteDatabase _database = null;
    
    /**
     * Runs the version check on every construction, so each subclass instance may migrate the
     * file; failures are only logged and the object is still returned.
     */
    public DataAccessHelper()
    {
    	// UnityPlayer.currentActivity must already be set; if it is null, the next line throws
    	// NullPointerException before any database work.
    	_context = UnityPlayer.currentActivity;
        _dbPath = _context.getApplicationInfo().dataDir  + "/";
        
        try
        {
        	updateDatabaseIfNeeded();
        }
        catch (Exception e)
        {
        	Log.v("FLT", e.getMessage());
        }
    }
    
    // Copies the app database to external storage
    public void copyOrigninalDatabaseToPath() throws IOException
    {
    	//open source database
    	InputStream myInput = new FileInputStream(_dbPath + DB_NAME);
    	// Declared outside the try so the finally block can tell whether the output stream was
    	// ever created.
    	OutputStream myOutput = null;
    	try
    	{
			//create the folder to store db
			String newFolder = "/assetbundles";
			// The export goes to external storage/assetbundles/GameData.rdb and replaces any
			// existing file there.
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File exportFolder = new File(extStorageDirectory + newFolder);
			if(!exportFolder.exists())
			{
				Log.v("LOG", "Dir created");
				// mkdir creates only the last folder, so this relies on the external storage root
				// already existing.
				exportFolder.mkdir();
			}
			else
			{
				Log.v("LOG", "Dir exists");
			}
			Log.v("LOG dir path",exportFolder.getAbsolutePath());
		
			//Open the output file
		    String outFileName = extStorageDirectory + newFolder + "/" + DB_NAME;
		    myOutput = new FileOutputStream(outFileName);
	    
		    //transfer bytes from the input file to the output file
		    byte[] buffer = new byte[1024];
		    int length;
		    // Copies in 1024-byte chunks until read returns -1 at end of file, or 0.
		    while ((length = myInput.read(buffer)) > 0){
		        myOutput.write(buffer, 0, length);
		    }
		    myOutput.flush();
    	}
    	finally
    	{
		    //Close streams, also when creating or copying fails
		    if (myOutput != null) myOutput.close();
		    myInput.close();
    	}
    }
    
    /**
     * Seeds the working database from the packaged asset, overwriting whatever is at the target
     * path; openDatabase calls it only when no file exists there.
     */
    private void copyDataBase() throws IOException
    {
         InputStream myInput = _context.getAssets().open("db/" + DB_NAME);
         String outFileName = _dbPath + DB_NAME;
         OutputStream myOutput = null;
         try
         {
	         myOutput = new FileOutputStream(outFileName);
		     byte[] buffer = new byte[1024];
		     int length;
		     while ((length = myInput.read(buffer)) > 0){
		         myOutput.write(buffer, 0, length);
		     }
	         myOutput.flush();
         }
         finally
         {
             if (myOutput != null) myOutput.close();
             myInput.close();
         }
    }
    
    /**
     * Copies the asset only if the file is missing, then opens it; both kinds of failure are
     * rethrown as a plain Exception carrying the original message.
     */
    protected void openDatabase() throws Exception
    {
    	File dbFile = new File(_dbPath + DB_NAME);    	
    	if (!dbFile.exists())
    	{
    		try 
    		{
    			copyDataBase();
    		} catch (IOException e) {
    			// A partial copy would pass for a seeded database next time.
    			dbFile.delete();
    			throw new Exception("Error copying database: " + e.getMessage());
    		}
    	}
    	
    	try {
    	    // Read-write mode is required because the migration and the payment-status updates
    	    // write through this handle.
    	    _database = SQLiteDatabase.openDatabase(_dbPath + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    	}
    	catch(SQLiteException e)
    	{
    		throw new Exception("Error opening database: " + e.getMessage());
    	}
    }
    
    protected void closeDatabase()
    {
    	// _database is set only by a successful openDatabase.
    	if (_database != null) _database.close();
    }
    
    /**
     * The caller owns the returned cursor and must close it before closeDatabase.
     */
    public Cursor executeQuery(String sqlQuery, String[] arguments)
    {
        return _database.rawQuery(sqlQuery, arguments);
    }
    
    /**
     * Unlike executeQuery this returns nothing; SQL errors surface as exceptions to the caller.
     */
    public void executeCommand(String sqlCommand, String[] arguments)
    {
        _database.execSQL(sqlCommand, arguments);
    }
    
    /**
     * Trims and upper-cases before comparing, so " true " and "True" give true while "1", "yes" or
     * an empty string give false; a null argument throws NullPointerException at trim.
     */
    protected boolean stringToBool(String boolString)
    {
        boolean boolValue;
        String caseShiftedBoolString = boolString.trim().toUpperCase(); 
        if (caseShiftedBoolString.compareTo("TRUE") == 0)
        {
            boolValue = true;
        }
        else
        {
            boolValue = false;
        }
        return boolValue;   
    }
    
    /**
     * Produces exactly the two spellings that stringToBool recognises, so values round-trip
     * through the database.
     */
    protected String boolToString(boolean boolValue)
    {
        String boolString;
        if (boolValue)
        {
            boolString = "TRUE";
        }
        else
        {
            boolString = "FALSE";
        }
        return boolString;   
    }
    
    /**
     * Any failure, such as a missing Version table or a failed migration, is logged and swallowed
     * here, so callers never see the exception declared in the signature.
     */
    public void updateDatabaseIfNeeded() throws Exception
    {
    	try
    	{
    		openDatabase();
    		String versionCheckQuery = "SELECT version FROM Version";
    		Cursor result = executeQuery(versionCheckQuery, new String[0]);
    		float dbVersion;
    		if (result.getCount() > 0)
    		{
    			result.moveToFirst();
    			dbVersion = result.getFloat(result.getColumnIndex("version"));
    		}
    		else
    		{
    			// An empty Version table is treated as version 1.0, so it always triggers the
    			// migration.
    			dbVersion = 1.0f;
    		}
    		result.close();
    		
    		// if the last version stored in database is not the latest version, 
    		// then we update the database by apply necessary SQL scripts 
    		if(dbVersion < LATEST_DB_VERSION)
    		{
        		Log.v("FLT", "Updating database");
    			// Example: a stored 1.0 is below 2.0, so the update runs and writes 2.0; on the
    			// next launch 2.0 is not below 2.0, so it is skipped.
    			updateDatabase();
    		}
    	}
    	catch (Exception e)
    	{
    		Log.v("FLT", "Error upgrading database");
    	}
    	finally
    	{
    	    // Runs on success and failure alike, so the handle is released after every check.
    	    closeDatabase();
    	}
    }
    
    private void updateDatabase() throws Exception
    {
    	// All steps share one transaction: if any step throws, setTransactionSuccessful is never
    	// reached and endTransaction rolls back the rename, create and copy together.
    	_database.beginTransaction();
    	try
    	{
    		// The table is renamed to a temp table, created again with the new columns,
    		// filled from the temp table, then the temp table is dropped
    		
    		// First, rename table
    		String renamePlayerDataSql = "ALTER TABLE PlayerData RENAME TO PlayerDataTemp";
    		executeCommand(renamePlayerDataSql, new String[0]);
    		
    		// Second, create new table
    		String createPlayerDataSql = 
                    "CREATE TABLE PlayerData ( " +
                    "serial integer  PRIMARY KEY AUTOINCREMENT DEFAULT NULL," +
                    "playerId Varchar(50) DEFAULT NULL," +
                    "playerName Varchar(50) DEFAULT NULL," +
                    "nickName Varchar(50) DEFAULT NULL," +
                    "email Varchar(25) DEFAULT NULL," +
                    "userName Varchar(50) DEFAULT NULL," +
                    "password Varchar(50) DEFAULT NULL," +
                    "allowCommunication Boolean DEFAULT FALSE," +
                    "isPromptedForEmail Boolean DEFAULT FALSE," +
                    "points integer DEFAULT NULL," +
                    "fastbucks Double DEFAULT NULL," +
                    "speedBoostPowerupCount integer DEFAULT NULL," +
                    "stickyWheelsPowerupCount integer DEFAULT NULL," +
                    "superStrengthPowerupCount integer DEFAULT NULL," +
                    "pointDoublerPowerupCount integer DEFAULT NULL," +
                    "unlockedVehicles Varchar(100) DEFAULT NULL," +
                    "purchasedVehicles Varchar(100) DEFAULT NULL," +
                    "currentVehicle integer DEFAULT NULL," +
                    "currentVehicleColor integer DEFAULT NULL," +
                    "lastSyncedPoints integer DEFAULT NULL," +
                    "ageGroup integer DEFAULT NULL," +
                    "gender integer DEFAULT NULL," +
                    "zipCode Varchar(10) DEFAULT NULL," +
                    "currentCameraView integer DEFAULT NULL," +
                    "lastInAppTransactionDate Varchar(10) DEFAULT NULL" +
                    ")";
    		executeCommand(createPlayerDataSql, new String[0]);
    		
    		// Copy data from temp to new table.
    		String copyPlayerDataSql = 
    				"INSERT INTO PlayerData(playerId,playerName,nickName,userName,allowCommunication,points,fastbucks,speedBoostPowerupCount,stickyWheelsPowerupCount,superStrengthPowerupCount,pointDoublerPowerupCount,unlockedVehicles,purchasedVehicles,currentVehicle,currentVehicleColor,lastSyncedPoints,ageGroup,gender,zipCode,currentCameraView,lastInAppTransactionDate) "
    				+ "SELECT playerId,playerName,nickName,email,allowCommunication,points,fastbucks,speedBoostPowerupCount,stickyWheelsPowerupCount,superStrengthPowerupCount,pointDoublerPowerupCount,unlockedVehicles,purchasedVehicles,currentVehicle,currentVehicleColor,lastSyncedPoints,ageGroup,gender,zipCode,currentCameraView,lastInAppTransactionDate FROM PlayerDataTemp";
    		// Columns missing from the insert list, including serial, password and
    		// isPromptedForEmail, take their defaults, so serial values are assigned afresh by
    		// AUTOINCREMENT.
    		executeCommand(copyPlayerDataSql, new String[0]);
    		
    		// Drop temp table
    		String deleteTempPlayerData = "DROP TABLE PlayerDataTemp";
    		executeCommand(deleteTempPlayerData, new String[0]);
    		
			// Last, update version in database. The old row goes first, as the version check
			// reads the first row.
			executeCommand("DELETE FROM Version", new String[0]);
			String insertVersionSql = "INSERT INTO Version(version) VALUES(?)";
			// Float.toString(2.0f) yields "2.0", which getFloat later reads back as 2.0.
			executeCommand(insertVersionSql, new String[] {Float.toString(LATEST_DB_VERSION)});    		
    		
			_database.setTransactionSuccessful();
    	}
		catch (Exception e)
		{
			// The cause's message is not carried over; by the time endTransaction runs in finally,
			// all changes have been rolled back.
			throw new Exception("Error upgrading database to version 2.0");
		}
    	finally
    	{
    		_database.endTransaction();
    	}
    	
    }
     

}
