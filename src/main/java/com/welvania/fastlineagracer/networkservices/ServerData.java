/*
 * Holds the details of one race server: its mDNS name, host, address and port, plus the TXT values
 * for track name, maximum players and connected players. Every field is a string, filled from a
 * resolved mDNS record or by fastjson through the getters and setters.
 */
package com.welvania.fastlineagracer.networkservices;

public class ServerData {
	/**
	 * Used as the key of the browser's discovered-server map.
	 */
	private String _serviceId;
	
	/**
	 * Set from the resolved service's qualified name.
	 */
	private String _hostName;
	
	private String _ipAddress;
	
	/**
	 * Kept as a string, so it must be parsed to an int before creating a service record.
	 */
	private String _portNumber;
	
	/*
	 * NetService PropertyList Data
	 */
	private String _trackName;
	
	/**
	 * Kept as a string because mDNS TXT values are strings.
	 */
	private String _maximumPlayers;
	
	private String _connectedPlayers;
	
	/*
	 * Default Construtor
	 */
	
	public ServerData() {
		
	}
	
	/*
	 * Property Get and Set
	 */

	public String getServiceId() {
		return _serviceId;
	}

	public void setServiceId(String serviceId) {
		this._serviceId = serviceId;
	}

	public String getHostName() {
		return _hostName;
	}

	public void setHostName(String hostName) {
		this._hostName = hostName;
	}

	public String getIpAddress() {
		return _ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this._ipAddress = ipAddress;
	}

	public String getPortNumber() {
		return _portNumber;
	}

	public void setPortNumber(String portNumber) {
		this._portNumber = portNumber;
	}

	public String getTrackName() {
		return _trackName;
	}

	public void setTrackName(String trackName) {
		this._trackName = trackName;
	}

	public String getMaximumPlayers() {
		return _maximumPlayers;
	}

	public void setMaximumPlayers(String maximumPlayers) {
		this._maximumPlayers = maximumPlayers;
	}

	public String getConnectedPlayers() {
		return _connectedPlayers;
	}

	public void setConnectedPlayers(String connectedPlayers) {
		this._connectedPlayers = connectedPlayers;
	}

}
