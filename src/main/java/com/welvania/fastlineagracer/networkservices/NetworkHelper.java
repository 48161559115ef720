/*
 * Checks whether Wi-Fi has an IP address and builds a host name from the device's model and
 * serial.
 */
package com.welvania.fastlineagracer.networkservices;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class NetworkHelper {
	public NetworkHelper(){
		
	}
	
	/**
	 * Is the WiFi Available
	 */
	 public boolean isWiFiNetworkAvailable()
	 {
			 WifiManager wifi=(WifiManager)UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);

		     WifiInfo wifiinfo= wifi.getConnectionInfo();
		     int intaddr = wifiinfo.getIpAddress();

		     // getIpAddress returns 0 when no address is assigned, so 0 is treated as Wi-Fi being
		     // unavailable.
		     return intaddr != 0 ;
	 
	 }
	 
	 public String getLocalHostName(){
		 
		 // Joins model and serial with an underscore, e.g. model "X1" and serial "AB12" give
		 // "X1_AB12".
		 return Build.MODEL + "_" + Build.SERIAL;
	 }

}
