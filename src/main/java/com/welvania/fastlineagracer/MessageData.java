/*
 * Holds one row of the MessageData table as plain bean properties. fastjson fills it from JSON and
 * writes it back through the getter/setter pairs. Because the boolean pair is getIsRead/setIsRead,
 * its JSON name is isRead.
 */
package com.welvania.fastlineagracer;

/**
 * Bean that fastjson reads and writes through its getter/setter pairs, for the MessageData table.
 */
public class MessageData
{
	private long    _messageId;
	private String  _title;
	private String  _message;
	/**
	 * Starts as false by Java default, so a message saved without isRead reads as unread.
	 */
	private boolean _isRead;
	/**
	 * The helper's test expects messages to come back in order of this number.
	 */
	private int     _serialNumber;

	public long getMessageId()
	{
		return _messageId;
	}

	public void setMessageId( long messageId )
	{
		_messageId = messageId;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle( String title )
	{
		_title = title;
	}

	public String getMessage()
	{
		return _message;
	}

	public void setMessage( String message )
	{
		_message = message;
	}

	public boolean getIsRead()
	{
		return _isRead;
	}

	public void setIsRead( boolean isRead )
	{
		_isRead = isRead;
	}

	public int getSerialNumber()
	{
		return _serialNumber;
	}

	public void setSerialNumber( int serialNumber )
	{
		_serialNumber = serialNumber;
	}
}
