/*
 * Bean that carries one player's profile, currency, power-up counts, vehicle choices and sync
 * marks between the PlayerData table and JSON. PlayerDataAccessHelper fills it from a cursor row
 * or with defaults and serializes it with fastjson, and it parses JSON back into this type before
 * writing. fastjson maps properties through the getters and setters, so JSON keys follow those
 * names: getFastbucks gives fastbucks, not the field's fastBucks.
 */
package com.welvania.fastlineagracer;

public class PlayerData 
{
	private String _playerId;
	private String _playerName;
	private String _nickName;
	/**
	 * Never null after getPlayerData, because a null column is replaced by an empty string; the
	 * same holds for the password.
	 */
	private String _email;
	private String _userName;
	private String _password;
	/**
	 * Written through boolToString and read back through stringToBool.
	 */
	private boolean _allowCommunication;
	private long _points;
	/**
	 * Written to the database with Double.toString and read back with getDouble.
	 */
	private double _fastBucks;
	private int _speedBoostPowerupCount;
	private int _stickyWheelsPowerupCount;
	private int _superStrengthPowerupCount;
	private int _pointDoublerPowerupCount;
	/**
	 * Kept as a single text column, like purchasedVehicles; both are empty when no player row
	 * exists.
	 */
	private String _unlockedVehicles;
	private String _purchasedVehicles;
	private int _currentVehicle;
	/**
	 * Defaults to 1 when no player row exists; in that case ageGroup defaults to 2, gender to 1
	 * and currentCameraView to 1.
	 */
	private int _currentVehicleColor;
	/**
	 * A long like points; both start at 0 for a new player.
	 */
	private long _lastSyncedPoints;
	private int _ageGroup;
	private int _gender;
	private String _zipCode;
	private int _currentCameraView;
	/**
	 * The mark that loadInAppTransactionsData compares purchaseTime against;
	 * updateLastSynchedTransaction sets it to the largest stored purchaseTime.
	 */
	private String _lastInAppTransactionDate;
	
	
	/**
	 * Leaves every field at its Java default (null strings, zero numbers, false) until
	 * getPlayerData or JSON parsing fills them.
	 */
	public PlayerData()
	{		
	}


	// Property setters and getters
	public String getPlayerName() { return _playerName; }
	public void setPlayerName(String PlayerName) { _playerName = PlayerName; }

	public String getNickName() { return _nickName; }
	public void setNickName(String NickName) { _nickName = NickName; }

	public String getEmail() { return _email; }
	public void setEmail(String Email) { _email = Email; }

	public String getUserName() { return _userName; }
	public void setUserName(String UserName) { _userName = UserName; }

	public String getPassword() { return _password; }
	public void setPassword(String Password) { _password = Password; }

	/**
	 * Named with get rather than is; fastjson still exposes it as allowCommunication.
	 */
	public boolean getAllowCommunication() { return _allowCommunication; }
	public void setAllowCommunication(boolean AllowCommunication) { _allowCommunication = AllowCommunication; }

	public long getPoints() { return _points; }
	public void setPoints(long Points) { _points = Points; }

	public double getFastbucks() { return _fastBucks; }
	public void setFastbucks(double Fastbucks) { _fastBucks = Fastbucks; }

	public int getSpeedBoostPowerupCount() { return _speedBoostPowerupCount; }
	public void setSpeedBoostPowerupCount(int SpeedBoostPowerupCount) { _speedBoostPowerupCount = SpeedBoostPowerupCount; }

	public int getStickyWheelsPowerupCount() { return _stickyWheelsPowerupCount; }
	public void setStickyWheelsPowerupCount(int StickyWheelsPowerupCount) { _stickyWheelsPowerupCount = StickyWheelsPowerupCount; }

	public int getSuperStrengthPowerupCount() { return _superStrengthPowerupCount; }
	public void setSuperStrengthPowerupCount(int SuperStrengthPowerupCount) { _superStrengthPowerupCount = SuperStrengthPowerupCount; }

	public int getPointDoublerPowerupCount() { return _pointDoublerPowerupCount; }
	public void setPointDoublerPowerupCount(int PointDoublerPowerupCount) { _pointDoublerPowerupCount = PointDoublerPowerupCount; }

	public String getUnlockedVehicles() { return _unlockedVehicles; }
	public void setUnlockedVehicles(String UnlockedVehicles) { _unlockedVehicles = UnlockedVehicles; }

	public String getPurchasedVehicles() { return _purchasedVehicles; }
	public void setPurchasedVehicles(String PurchasedVehicles) { _purchasedVehicles = PurchasedVehicles; }

	public int getCurrentVehicle() { return _currentVehicle; }
	public void setCurrentVehicle(int CurrentVehicle) { _currentVehicle = CurrentVehicle; }

	public int getCurrentVehicleColor() { return _currentVehicleColor; }
	public void setCurrentVehicleColor(int CurrentVehicleColor) { _currentVehicleColor = CurrentVehicleColor; }

	public long getLastSyncedPoints() { return _lastSyncedPoints; }
	public void setLastSyncedPoints(long LastSyncedPoints) { _lastSyncedPoints = LastSyncedPoints; }

	public int getAgeGroup() { return _ageGroup; }
	public void setAgeGroup(int AgeGroup) { _ageGroup = AgeGroup; }

	public int getGender() { return _gender; }
	public void setGender(int Gender) { _gender = Gender; }

	public String getZipCode() { return _zipCode; }
	public void setZipCode(String ZipCode) { _zipCode = ZipCode; }

	public String getPlayerId() { return _playerId; }
	public void setPlayerId(String PlayerId) { _playerId = PlayerId; }

	public int getCurrentCameraView() { return _currentCameraView; }
	public void setCurrentCameraView(int CurrentCameraView) { _currentCameraView = CurrentCameraView; }
	
	public String getLastInAppTransactionDate() { return _lastInAppTransactionDate; }
	public void setLastInAppTransactionDate(String LastInAppTransactionDate) { _lastInAppTransactionDate = LastInAppTransactionDate; }
}
