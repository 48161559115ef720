/*
 * A mutable bean for one advertisement row, with fields named after the AdvertisementData table
 * columns. AdvertisementDataAccessHelper fills it from cursors and builds SQL bindings from it.
 * fastjson serializes it through its getters and parses JSON into it through its setters. Dates
 * are kept as plain strings, so their ordering depends on the text format the helper writes.
 */
package com.welvania.fastlineagracer;

public class AdvertisementData
{
	/**
	 * Row key. The helper binds it into SQL as a decimal string made with Long.toString.
	 */
	private long   _advertisementId;
	
	private String _title;
	private String _customer;
	private String _gameLevel;
	private String _location;
	private String _activeFrom;
	private String _activeTo;
	/**
	 * An empty or null value marks an advertisement whose image is still missing. Such rows are
	 * left out of the active list and reported by getIdsOfAdvertisementsWithoutImage.
	 */
	private String _imageData;
	private String _lastModified;
	/**
	 * ORDER BY compares this as text, so the yyyy-MM-dd HH:mm:ss form written by the helper sorts
	 * oldest first.
	 */
	private String _lastDisplayed;

	public long getAdvertisementId()
	{
		return _advertisementId;
	}

	public void setAdvertisementId( long advertisementId )
	{
		_advertisementId = advertisementId;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle( String title )
	{
		_title = title;
	}

	public String getCustomer()
	{
		return _customer;
	}

	public void setCustomer( String customer )
	{
		_customer = customer;
	}

	public String getGameLevel()
	{
		return _gameLevel;
	}

	public void setGameLevel( String gameLevel )
	{
		_gameLevel = gameLevel;
	}

	public String getLocation()
	{
		return _location;
	}

	public void setLocation( String location )
	{
		_location = location;
	}

	public String getActiveFrom()
	{
		return _activeFrom;
	}

	public void setActiveFrom( String activeFrom )
	{
		_activeFrom = activeFrom;
	}

	public String getActiveTo()
	{
		return _activeTo;
	}

	public void setActiveTo( String activeTo )
	{
		_activeTo = activeTo;
	}

	public String getImageData()
	{
		return _imageData;
	}

	public void setImageData( String imageData )
	{
		_imageData = imageData;
	}
	
	public String getLastModified()
	{
		return _lastModified;
	}

	public void setLastModified( String lastModified )
	{
		_lastModified = lastModified;
	}

	public String getLastDisplayed()
	{
		return _lastDisplayed;
	}

	public void setLastDisplayed( String lastDisplayed )
	{
		_lastDisplayed = lastDisplayed;
	}
}
