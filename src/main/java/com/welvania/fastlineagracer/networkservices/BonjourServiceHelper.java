/*
 * Entry points that receive server details as JSON, parse them into ServerData with fastjson, and
 * hand them to the main activity found through UnityPlayer.currentActivity. The browse and stop
 * calls take no data and only delegate. The helper keeps no state, and each call looks up the
 * activity again.
 */
package com.welvania.fastlineagracer.networkservices;

import com.welvania.fastlineagracer.FastlineAgRacerAppActivity;
import com.alibaba.fastjson.JSON;
import com.unity3d.player.UnityPlayer;

public class BonjourServiceHelper{
	
	public BonjourServiceHelper(){
		
	}
	
	public void startAdvertisingService(String serverInfoJSon) {
		// fastjson matches JSON keys to ServerData's bean properties such as trackName and
		// portNumber; keys that do not match leave those fields null.
		ServerData serverInfo = JSON.parseObject(serverInfoJSon,ServerData.class);
		FastlineAgRacerAppActivity activity = (FastlineAgRacerAppActivity)UnityPlayer.currentActivity;
		activity.startAdvertisingService(serverInfo);
	}
	
	public void setServiceRecordData(String serverInfoJSon) {
		ServerData serverInfo = JSON.parseObject(serverInfoJSon,ServerData.class);
		FastlineAgRacerAppActivity activity = (FastlineAgRacerAppActivity)UnityPlayer.currentActivity;
		activity.setServiceRecordData(serverInfo);
	}
	
	public void startBrowsingForService() {
		FastlineAgRacerAppActivity activity = (FastlineAgRacerAppActivity)UnityPlayer.currentActivity;
		activity.startBrowsingForService();
	}
	
	public void stopAdvertisingService() {
		FastlineAgRacerAppActivity activity = (FastlineAgRacerAppActivity)UnityPlayer.currentActivity;
		activity.stopAdvertisingService();
	}
	
	public void stopBrowsingForService() {
		FastlineAgRacerAppActivity activity = (FastlineAgRacerAppActivity)UnityPlayer.currentActivity;
		activity.stopBrowsingForService();
	}

}
