/*
 * Checks Bonjour browsing and advertising, and the network helper, inside a Robolectric game
 * activity, with real JmDNS. Setup keeps the BonjourService and BonjourServiceBrowser threads that
 * appear during activity setup and waits until both block. Teardown destroys the activity unless
 * the test already did, then waits until the JmDNS threads and both of those threads are gone.
 * Discovery is judged only from the last server list sent to Unity, polled by waitFor.
 */
package com.welvania.fastlineagracer.networkservices;

import static com.welvania.fastlineagracer.AndroidHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvania.fastlineagracer.FastlineAgRacerAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Bonjour and the network helper from the game activity, as Unity calls them. The test JVM runs in
 * a network namespace with loopback only (tools/netns/bin/java), so mDNS stays on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkServicesTest {
    private static final String DISCOVERED = "BonjourHelper.OnServiceDiscovered";

    private ActivityController<FastlineAgRacerAppActivity> game;
    /**
     * The two game threads found in setup. Their order is not fixed, so code reads both and never
     * one by role.
     */
    private final List<Thread> threads = new ArrayList<Thread>();
    private final BonjourServiceHelper bonjour = new BonjourServiceHelper();

    @Before
    public void startGame() throws Exception {
        // A snapshot taken before setup removes threads that are still alive from earlier work, so
        // only those of this activity remain.
        List<Thread> before = bonjourThreads();
        game = Robolectric.buildActivity(FastlineAgRacerAppActivity.class).setup();
        threads.addAll(bonjourThreads());
        threads.removeAll(before);
        assertEquals(2, threads.size());
        // Both threads are ready once they wait in their loopers.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Thread thread : threads) {
                    // A thread blocked in a looper without a timeout reports WAITING; RUNNABLE or
                    // TIMED_WAITING keeps the poll going.
                    if (thread.getState() != Thread.State.WAITING) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @After
    public void endGame() throws Exception {
        // The destroy test destroys the activity itself, so it is destroyed here only if still
        // alive.
        if (!game.get().isDestroyed()) {
            game.destroy();
        }
        waitForStop();
    }

    /** Waits until JmDNS and both threads of the game have ended. */
    private void waitForStop() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Indexing 0 and 1 depends on the size of two asserted in setup.
                return !jmdnsRunning() && !threads.get(0).isAlive() && !threads.get(1).isAlive();
            }
        });
    }

    private static List<Thread> bonjourThreads() {
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && (thread instanceof BonjourService || thread instanceof BonjourServiceBrowser)) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private static boolean jmdnsRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // JmDNS threads are found by name prefix, since the test holds no reference to the
            // instance the game creates.
            if (thread.isAlive() && thread.getName().startsWith("JmDNS")) {
                return true;
            }
        }
        return false;
    }

    /** Polls for up to a minute: closing JmDNS alone can take 15 seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Sixty seconds from now; polling every 50 ms gives up to about 1200 checks.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            // Checked only while the condition is false, so a condition met late still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Waits until the last list sent to Unity holds exactly these servers, as "id:connectedPlayers". */
    private static JSONArray waitForServers(final String... servers) throws Exception {
        // A one-element array lets the anonymous Callable hand its last parse back out.
        final JSONArray[] last = new JSONArray[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> messages = unityMessages(DISCOVERED);
                if (messages.isEmpty()) {
                    return false;
                }
                // Each message holds the whole list, so only the latest one counts.
                last[0] = JSON.parseArray(messages.get(messages.size() - 1));
                List<String> found = new ArrayList<String>();
                for (int i = 0; i < last[0].size(); i++) {
                    // A record without connectedPlayers gives null, which concatenates as "null",
                    // as for "Other Game:null".
                    found.add(last[0].getJSONObject(i).getString("serviceId") + ":" + last[0].getJSONObject(i).getString("connectedPlayers"));
                }
                // Sorted before comparing, so callers must pass servers in sorted order: "Farm
                // Race:1" before "Other Game:null".
                Collections.sort(found);
                // With no arguments this matches an empty list, which is how removal of the last
                // server is checked.
                return found.equals(java.util.Arrays.asList(servers));
            }
        });
        return last[0];
    }

    private static String server(String serviceId, String port, String connectedPlayers) {
        // Every field is a string, with trackName fixed to Meadow and maximumPlayers fixed to 4.
        return "{\"serviceId\":\"" + serviceId + "\",\"portNumber\":\"" + port + "\",\"trackName\":\"Meadow\","
                + "\"maximumPlayers\":\"4\",\"connectedPlayers\":\"" + connectedPlayers + "\"}";
    }

    @Test
    public void advertisedServersAreBrowsedUpdatedAndRemoved() throws Exception {
        bonjour.startBrowsingForService();
        bonjour.startAdvertisingService(server("Farm Race", "7777", "1"));

        JSONObject found = waitForServers("Farm Race:1").getJSONObject(0);
        assertEquals("127.0.0.1", found.getString("ipAddress"));
        assertEquals("7777", found.getString("portNumber"));
        assertEquals("Meadow", found.getString("trackName"));
        assertEquals("4", found.getString("maximumPlayers"));

        // Another game on this machine advertises the same service type.
        JmDNS otherGame = JmDNS.create(InetAddress.getLoopbackAddress());
        // The properties hold only TrackName, so this server has no connectedPlayers and shows as
        // "null".
        otherGame.registerService(ServiceInfo.create("_agracer._tcp.local.", "Other Game", 8888, 1, 1, true,
                Collections.singletonMap("TrackName", "Orchard")));
        waitForServers("Farm Race:1", "Other Game:null");

        // A port that is not a number registers nothing, and the thread goes on with the next call.
        bonjour.startAdvertisingService(server("Bad Port", "port", "0"));
        // Updating the record changes only connectedPlayers, from 1 to 2, which the next wait
        // sees.
        bonjour.setServiceRecordData(server("Farm Race", "7777", "2"));
        waitForServers("Farm Race:2", "Other Game:null");

        otherGame.close();
        // Closing the other instance removes its service, leaving the game's own.
        waitForServers("Farm Race:2");
        bonjour.stopAdvertisingService();
        // After advertising stops, an empty list is still sent, and its size is 0.
        assertEquals(0, waitForServers().size());
    }

    @Test
    public void stoppingBrowsingAndDestroyingTheGameEndJmdnsAndBothThreads() throws Exception {
        bonjour.startBrowsingForService();
        // JmDNS runs only while browsing or advertising; each wait shows it starting or ending
        // with that call.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return jmdnsRunning();
            }
        });
        bonjour.stopBrowsingForService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !jmdnsRunning();
            }
        });

        bonjour.startAdvertisingService(server("Farm Race", "7777", "1"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return jmdnsRunning();
            }
        });
        // Destroying the activity here makes endGame skip its own destroy and only wait.
        game.destroy();
        waitForStop();
    }

    @Test
    public void wifiIsAvailableOnlyWithAnAddress() {
        WifiManager wifi = (WifiManager) game.get().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setConnectionInfo(connection);
        // A connection with no address counts as no Wi-Fi.
        assertFalse(new NetworkHelper().isWiFiNetworkAvailable());

        shadowOf(connection).setInetAddress(InetAddress.getLoopbackAddress());
        // Setting any address, here loopback, makes Wi-Fi available.
        assertTrue(new NetworkHelper().isWiFiNetworkAvailable());
    }

    @Test
    public void localHostNameIsModelAndSerial() {
        ShadowBuild.setModel("Tab");
        // Build.SERIAL is a static final field, so it is set by reflection.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "X1");

        // Model and serial are joined by an underscore: "Tab" and "X1" give "Tab_X1".
        assertEquals("Tab_X1", new NetworkHelper().getLocalHostName());
    }
}
