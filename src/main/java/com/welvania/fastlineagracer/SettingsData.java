/*
 * Plain bean holding six settings values with paired getters and setters and no range checks, so
 * any float or int passes through unchanged.
 */
package com.welvania.fastlineagracer;

public class SettingsData 
{
	/**
	 * No constructor sets the fields, so a new instance starts with both flags false and every
	 * number at 0, including both volumes and the control sensitivity.
	 */
	private boolean _isAutoAccelerationOn;
	private float _sfxVolume;
	private float _masterVolume;
	private float _controlSensitivity;
	private int _vfxSetting;
	private boolean _resetVehicleOnCollision;
	
	public void setIsAutoAccelerationOn(boolean isAutoAccelerationOn)
	{
		_isAutoAccelerationOn = isAutoAccelerationOn;
	}
	public boolean getIsAutoAccelerationOn()
	{
		return _isAutoAccelerationOn;
	}
	
	public void setSfxVolume(float sfxVolume)
	{
		_sfxVolume = sfxVolume;	
	}
	public float getSfxVolume()
	{
		return _sfxVolume;
	}
	
	public void setMasterVolume(float masterVolume)
	{
		_masterVolume = masterVolume;
	}
	public float getMasterVolume()
	{
		return _masterVolume;
	}
	
	public void setControlSensitivity(float controlSensitivity)
	{
		_controlSensitivity = controlSensitivity;
	}
	public float getControlSensitivity()
	{
		return _controlSensitivity;
	}
	
	public void setVfxSetting(int vfxSetting)
	{
		_vfxSetting = vfxSetting;
	}
	
	public int getVfxSetting()
	{
		return _vfxSetting;
	}
	
	public boolean getResetVehicleOnCollision()
	{
		return _resetVehicleOnCollision;
	}
	
	public void setResetVehicleOnCollision(boolean resetVehicleOnCollision)
	{
		_resetVehicleOnCollision = resetVehicleOnCollision;
	}
}
