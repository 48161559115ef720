/*
 * Browses the local network over multicast DNS for "_agracer._tcp.local." services and keeps the
 * resolved ones in a map keyed by service name. After each resolve or removal it sends the whole
 * list to the Unity object "BonjourHelper" as a JSON array. The class is itself a thread running a
 * Looper, and every public call and every JmDNS callback posts its work to that thread's handler.
 * This means only that one thread touches the map, the JmDNS instance and the lock. run() must
 * have created mHandler before any other method is called. startBrowsingForService sets up the
 * map, lock and listener, stopBrowsingForService releases them, and stopThread ends the loop.
 */
package com.welvania.fastlineagracer.networkservices;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.welvania.fastlineagracer.FastlineAgRacerAppActivity;
import com.alibaba.fastjson.JSON;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class BonjourServiceBrowser extends Thread implements ServiceListener {

	private String bonjourServiceType = "_agracer._tcp.local.";

	/**
	 * Created empty on each start, so servers from an earlier browse are dropped; a service
	 * resolved again replaces its old entry under the same name.
	 */
	private Map<String, ServerData> _discoveredServiceList;

	private Handler mHandler;

	/**
	 * Held while browsing so the Wi-Fi interface passes multicast packets up to JmDNS.
	 */
	private WifiManager.MulticastLock wifiLock;

	private JmDNS jmdnsBrowser = null;

	/**
	 * Keeps the registered listener so that stop removes exactly that one; null means no listener
	 * is registered.
	 */
	private ServiceListener bonjourServiceListener = null;

	private FastlineAgRacerAppActivity agracerActivity;

	public BonjourServiceBrowser(FastlineAgRacerAppActivity activity) {
		this.agracerActivity = activity;
	}

	@Override
	public void run() {
		try {
			Looper.prepare();

			mHandler = new Handler();

			Looper.loop();
		} catch (Throwable t) {
			Log.d("FLT", "Error OnStarting Browser Thread : " + t.getMessage());
		}

	}

	@Override
	public void serviceAdded(final ServiceEvent event) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Asking for the service info with a 1 ms timeout starts the resolve; its result
				// comes back later through serviceResolved, not as a return value.
				jmdnsBrowser.requestServiceInfo(event.getType(),
						event.getName(), 1L);
			}
		});
	}

	@Override
	public void serviceResolved(final ServiceEvent ev) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Confirm we got a last resolved item. A copy, because JmDNS 3.4.1 keeps the TXT
				// properties it first parsed when a TXT update changes the record.
				ServiceInfo serviceInfo = ev.getInfo().clone();

				// confirm the data is present we will
				// be using
				if (TextUtils.isEmpty(serviceInfo.getPropertyString(
						"TrackName"))) {
					// A resolved service without a TrackName is logged and not stored, but the
					// current list is still sent below.
					Log.d("FLT",
							"Service resolved : No Data ");
				} else {
					// All data is available
					// persist it to in
					// memory store

					ServerData service = new ServerData();
					service.setServiceId(serviceInfo
							.getName());
					service.setHostName(serviceInfo
							.getQualifiedName());
					// Only the first host address is kept.
					service.setIpAddress(serviceInfo
							.getHostAddresses()[0]);
					// The port is stored as a decimal string to match ServerData's string fields,
					// e.g. 7777 becomes "7777".
					service.setPortNumber(Integer
							.toString(serviceInfo.getPort()));
					service.setTrackName(serviceInfo
							.getPropertyString("TrackName"));
					service.setMaximumPlayers(serviceInfo
							.getPropertyString("MaximumPlayers"));
					service.setConnectedPlayers(serviceInfo
							.getPropertyString("ConnectedPlayers"));

					// Keyed by name, so resolving "RaceA" twice leaves one entry holding the newer
					// data.
					_discoveredServiceList.put(
							service.getServiceId(),
							service);
				}

				// get all the records returned
				// from service resolver
				notifyBonjourServiceDiscovered(_discoveredServiceList
						.values().toArray(
								new ServerData[_discoveredServiceList
										.values().size()]));
			}
		});
	}

	@Override
	public void serviceRemoved(final ServiceEvent ev) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("FLT", "Service removed: " + ev.getName());
				// Removes by the same name used as the key when storing; removing an unknown name
				// leaves the map unchanged.
				_discoveredServiceList.remove(ev.getInfo().getName());

				notifyBonjourServiceDiscovered(_discoveredServiceList
						.values().toArray(
								new ServerData[_discoveredServiceList
										.values().size()]));
			}
		});
	}

	public void startBrowsingForService() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				_discoveredServiceList = new HashMap<String, ServerData>();

				WifiManager wifi = (WifiManager) agracerActivity
						.getSystemService(Context.WIFI_SERVICE);

				wifiLock = wifi.createMulticastLock("bonjourclientlock");
				wifiLock.setReferenceCounted(true);

				wifiLock.acquire();

				try {
					jmdnsBrowser = JmDNS.create();
					// Remembered so stopBrowsingForService can remove this listener.
					bonjourServiceListener = BonjourServiceBrowser.this;
					jmdnsBrowser.addServiceListener(bonjourServiceType,
							BonjourServiceBrowser.this);
				} catch (IOException ex) {
					Log.d("FLT", "Error : " + ex.toString());
					ex.printStackTrace();
				}
			}

		});

	}

	public void stopBrowsingForService() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {

				if (jmdnsBrowser != null) {
					if (bonjourServiceListener != null) {
						jmdnsBrowser.removeServiceListener(bonjourServiceType,
								bonjourServiceListener);
						bonjourServiceListener = null;
					}

					try {
						jmdnsBrowser.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					jmdnsBrowser = null;
				}

				// Release the wifi lock.
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}
			}
		});

	}

	public synchronized void stopThread() {
		// Stop the runloop we started in our service thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		});

	}

	/**
	 * The array is taken from the map when this method is called, so later map changes do not
	 * alter what gets sent. Posting queues the send after the current handler task.
	 */
	private void notifyBonjourServiceDiscovered(final ServerData[] serverList) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Log.d("FLT", "Service Discovered Send Unity");
				// An empty list is sent as an empty JSON array.
				UnityPlayer.UnitySendMessage("BonjourHelper",
						"OnServiceDiscovered", JSON.toJSONString(serverList));
			}
		});

	}
}
