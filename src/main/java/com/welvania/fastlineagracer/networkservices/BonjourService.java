package com.welvania.fastlineagracer.networkservices;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvania.fastlineagracer.FastlineAgRacerAppActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Runs its own Looper, and all JmDNS work is posted to mHandler so it happens on this thread.
 * mHandler is set only inside run(), so the thread must be started before any other method is
 * called.
 */
public class BonjourService extends Thread {
	private String bonjourServiceType = "_agracer._tcp.local.";

	private Handler mHandler;

	private WifiManager.MulticastLock wifiLock;

	private ServiceInfo bonjourServiceInfo;

	private JmDNS jmdnsService = null;

	private FastlineAgRacerAppActivity agracerActivity;

	public BonjourService(FastlineAgRacerAppActivity activity) {
		this.agracerActivity = activity;
	}

	@Override
	public void run() {
		try {
			// prepare must come before new Handler(), which binds to this thread's looper. loop()
			// blocks until stopThread quits it.
			Looper.prepare();

			mHandler = new Handler();

			Looper.loop();
		} catch (Throwable t) {
			Log.d("FLT", "Error OnStarting Service Thread : " + t.getMessage());
		}

	}

	public synchronized void startAdvertisingService(
			final ServerData serverInfo) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {

				WifiManager wifi = (WifiManager) agracerActivity
						.getSystemService(Context.WIFI_SERVICE);
				// Holds multicast reception open for mDNS. Because the lock is reference counted,
				// every acquire needs its own release before the lock drops.
				wifiLock = wifi.createMulticastLock("bonjourserverlock");
				wifiLock.setReferenceCounted(true);
				wifiLock.acquire();

				try {
					// Create the value parts for the TXT record
					// used to identify the server being advertised.
					Map<String, String> serverDetails = new HashMap<String, String>(
							3);

					// These three TXT keys are read back by name in BonjourServiceBrowser.
					serverDetails.put("TrackName", serverInfo.getTrackName());

					serverDetails.put("MaximumPlayers",
							serverInfo.getMaximumPlayers());

					serverDetails.put("ConnectedPlayers",
							serverInfo.getConnectedPlayers());

					// Convert the port number string to an int.
					int portNumber = Integer.parseInt(serverInfo
							.getPortNumber());

					// Create a bonjour service.
					jmdnsService = JmDNS.create();

					// The arguments are type, name, port, weight 1, priority 1, persistent true,
					// then the TXT properties.
					bonjourServiceInfo = ServiceInfo.create(bonjourServiceType,
							serverInfo.getServiceId(), portNumber, 1, 1, true,
							serverDetails);

					// Advertise the service via the bonjour service.
					jmdnsService.registerService(bonjourServiceInfo);
				} catch (Exception ex) {
					// A non-numeric port throws from parseInt and ends up here. Nothing is
					// registered, and the multicast lock stays held.
					Log.d("FLT",
							"Error OnStarting Service Thread : "
									+ ex.getMessage());
				}
			}
		});

	}

	public synchronized void setServiceRecordData(
			final ServerData serverInfo) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				// Does nothing until startAdvertisingService has built bonjourServiceInfo.
				if (bonjourServiceInfo != null) {

					// Create the value parts for the TXT record
					// used to identify the server being advertised.
					Map<String, String> serverDetails = new HashMap<String, String>(
							3);

					serverDetails.put("TrackName", serverInfo.getTrackName());

					serverDetails.put("MaximumPlayers",
							serverInfo.getMaximumPlayers());

					serverDetails.put("ConnectedPlayers",
							serverInfo.getConnectedPlayers());
					
					// setText replaces the whole TXT record, so all three keys are rebuilt each
					// time.
					bonjourServiceInfo.setText(serverDetails);
					
				}
			}
		});

	}

	public synchronized void stopAdvertisingService() {
		// Unregister and close the bonjour service on the service thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				if(jmdnsService != null) {

				   jmdnsService.unregisterAllServices();

					try {
						jmdnsService.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Cleared so a later stop finds nothing to unregister or close.
					jmdnsService = null;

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
				// This runs on the service thread, so myLooper() is this thread's looper. Tasks
				// posted earlier still run before the quit.
				Looper.myLooper().quit();
			}
		});

	}
}
