/*
 * Exercises the data helpers against the SQLite file GameData.rdb in the app's data directory,
 * with the game activity set up before each test and destroyed after it. Results are read back as
 * JSON strings through fastjson. Where a row count matters, the test opens the file read-only
 * itself. The tests pin down the helpers' rules: defaults, a single player row, an empty string
 * for an empty list, one-time coupon claims, the sync cutoff for transactions and a one-time
 * upgrade of a 1.0 database.
 */
package com.welvania.fastlineagracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The data helpers as Unity calls them while the game activity runs. */
@RunWith(RobolectricTestRunner.class)
public class DataAccessHelpersTest {
    /**
     * Player with an empty email and 10 fastbucks; the coupon test expects 100 more on top of this
     * 10.
     */
    private static final String PLAYER = "{\"playerName\":\"Ann\",\"email\":\"\",\"fastbucks\":10,\"lastInAppTransactionDate\":\"\"}";

    private ActivityController<FastlineAgRacerAppActivity> game;

    @Before
    public void startGame() {
        // setup() creates, starts and resumes the game activity, as it is when Unity calls the
        // helpers.
        game = Robolectric.buildActivity(FastlineAgRacerAppActivity.class).setup();
    }

    @After
    public void endGame() {
        game.destroy();
    }

    private static File databaseFile() {
        // The file the helpers are expected to use; tests delete, create or count rows in it
        // directly.
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "GameData.rdb");
    }

    private static long rows(File database, String table) {
        // Opened read-only and closed in finally, so counting rows never leaves the file open
        // under the helpers.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // queryNumEntries runs SELECT COUNT(*) on the table.
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }

    @Test
    public void playerDataStartsWithDefaultsAndIsSavedAsOneRow() {
        PlayerDataAccessHelper players = new PlayerDataAccessHelper();
        JSONObject player = JSON.parseObject(players.getPlayerData());
        assertEquals(1, player.getIntValue("currentVehicleColor"));
        assertEquals(2, player.getIntValue("ageGroup"));
        assertEquals(1, player.getIntValue("gender"));
        assertEquals(1, player.getIntValue("currentCameraView"));

        // Two saves in a row must update the one row, not add a second: the second save's values
        // win and PlayerData still has exactly 1 row.
        players.savePlayerData(PLAYER);
        players.savePlayerData("{\"playerName\":\"Bea\",\"userName\":\"bea\",\"points\":42,\"gender\":2}");

        player = JSON.parseObject(players.getPlayerData());
        assertEquals("Bea", player.getString("playerName"));
        assertEquals("bea", player.getString("userName"));
        assertEquals(42, player.getIntValue("points"));
        assertEquals(2, player.getIntValue("gender"));
        assertEquals(1, rows(databaseFile(), "PlayerData"));
    }

    @Test
    public void userNeedsToProvideEmailUntilPromptedOrGiven() {
        PlayerDataAccessHelper players = new PlayerDataAccessHelper();
        // With no saved player, nothing needs asking.
        assertFalse(players.isUserNeedsToProvideEmail());

        players.savePlayerData(PLAYER);
        // A saved player with an empty email needs to be asked.
        assertTrue(players.isUserNeedsToProvideEmail());

        // Being prompted once clears the need even though the email is still empty.
        players.setPromptedForEmailInDb(true);
        assertFalse(players.isUserNeedsToProvideEmail());

        players.setPromptedForEmailInDb(false);
        // Resetting the prompt flag would bring the need back, but saving a non-empty email keeps
        // it false.
        players.savePlayerData("{\"playerName\":\"Ann\",\"email\":\"ann@example.org\"}");
        assertFalse(players.isUserNeedsToProvideEmail());
    }

    @Test
    public void gameSettingsAreSavedAndRead() {
        SettingsDataAccessHelper settings = new SettingsDataAccessHelper();
        // 0.25, 0.75 and 0.5 are exact binary fractions, so a zero delta holds after the round
        // trip through the database.
        settings.saveGameSettings("{\"isAutoAccelerationOn\":true,\"sfxVolume\":0.25,\"masterVolume\":0.75,"
                + "\"controlSensitivity\":0.5,\"vfxSetting\":2,\"resetVehicleOnCollision\":true}");

        JSONObject saved = JSON.parseObject(settings.getGameSettings());
        assertTrue(saved.getBooleanValue("isAutoAccelerationOn"));
        assertEquals(0.25f, saved.getFloatValue("sfxVolume"), 0f);
        assertEquals(0.75f, saved.getFloatValue("masterVolume"), 0f);
        assertEquals(0.5f, saved.getFloatValue("controlSensitivity"), 0f);
        assertEquals(2, saved.getIntValue("vfxSetting"));
        assertTrue(saved.getBooleanValue("resetVehicleOnCollision"));
    }

    @Test
    public void advertisementsAreSyncedGivenImagesAndRotated() {
        AdvertisementDataAccessHelper ads = new AdvertisementDataAccessHelper();
        // As the later calls show, the first two arrays take ids to remove, the third takes
        // changed advertisements and the fourth takes new ones. Here that means two new ads with
        // empty imageData.
        ads.syncAdvertisements("[]", "[]", "[]",
                "[{\"advertisementId\":1,\"title\":\"Seeds\",\"gameLevel\":\"farm\",\"location\":\"billboard\",\"imageData\":\"\",\"lastModified\":\"2026-12-01\"},"
                + "{\"advertisementId\":2,\"title\":\"Feed\",\"gameLevel\":\"farm\",\"location\":\"barn\",\"imageData\":\"\",\"lastModified\":\"2026-12-01\"}]");
        assertEquals(2, JSON.parseArray(ads.getAllAdvertisements()).size());
        // Empty imageData counts as no image, so both ids are listed, as a JSON array of numbers.
        assertEquals("[1,2]", ads.getIdsOfAdvertisementsWithoutImage());
        // Without images neither ad is active, and an empty result comes back as "" rather than
        // "[]".
        assertEquals("", ads.getActiveAdvertisements("farm"));

        // Once ad 1 has an image it leaves the no-image list and becomes the one active ad for
        // farm.
        ads.updateImageForAdvertisement(1, "aW1hZ2U=");
        assertEquals("[2]", ads.getIdsOfAdvertisementsWithoutImage());
        JSONArray active = JSON.parseArray(ads.getActiveAdvertisements("farm"));
        assertEquals(1, active.size());
        assertEquals(1, active.getJSONObject(0).getIntValue("advertisementId"));

        // Ad 2 moves to the billboard with an image: one ad per location, the least recently shown.
        ads.syncAdvertisements("[]", "[]",
                "[{\"advertisementId\":2,\"title\":\"Tractors\",\"gameLevel\":\"farm\",\"location\":\"billboard\",\"imageData\":\"aW1n\",\"lastModified\":\"2026-12-02\"}]", "[]");
        // Marking ad 1 as just shown leaves ad 2 as the less recently shown of the two on the
        // billboard, so its new title is the single active one.
        ads.updateAdvertisementDisplayTime("[1]");
        active = JSON.parseArray(ads.getActiveAdvertisements("farm"));
        assertEquals(1, active.size());
        assertEquals("Tractors", active.getJSONObject(0).getString("title"));
        // Both ads now hold images, so the no-image list is empty and comes back as "".
        assertEquals("", ads.getIdsOfAdvertisementsWithoutImage());

        // Ids 1 and 2, split over the two removal arrays, remove both ads and leave nothing to
        // list.
        ads.syncAdvertisements("[1]", "[2]", "[]", "[]");
        assertEquals("", ads.getAllAdvertisements());
    }

    @Test
    public void couponsAreListedAndClaimedOnce() {
        new PlayerDataAccessHelper().savePlayerData(PLAYER);
        CouponDataAccessHelper coupons = new CouponDataAccessHelper();
        // The count comes back as a string; the database starts with two unclaimed coupons.
        assertEquals("2", coupons.getUnclaimedCouponsCount());
        Set<String> codes = new HashSet<String>();
        for (Object coupon : JSON.parseArray(coupons.getUnclaimedCoupons())) {
            codes.add(((JSONObject) coupon).getString("couponCode"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("WELCOME100", "HARVEST250")), codes);

        // A repeated claim and an unknown code must change nothing more: fastbucks go from 10 to
        // 110 once, and one coupon stays unclaimed.
        coupons.claimCouponWithCode("WELCOME100");
        coupons.claimCouponWithCode("WELCOME100");
        coupons.claimCouponWithCode("NO-SUCH-CODE");

        assertEquals(110.0, JSON.parseObject(new PlayerDataAccessHelper().getPlayerData()).getDoubleValue("fastbucks"), 0.0);
        assertEquals("1", coupons.getUnclaimedCouponsCount());
    }

    @Test
    public void fastbucksPaymentStatusIsMarkedPerProduct() {
        FastbucksPaymentStatusDataAccessHelper status = new FastbucksPaymentStatusDataAccessHelper();
        // Only fastbucks_500 is marked; the loop then requires the other two products to stay
        // false.
        status.updateFastbucksPaymentStatusForProduct("{\"productIdentifier\":\"fastbucks_500\",\"paymentInProgress\":true}");

        JSONArray products = JSON.parseArray(status.getFastbucksPaymentStatus());
        assertEquals(3, products.size());
        for (int i = 0; i < products.size(); i++) {
            JSONObject product = products.getJSONObject(i);
            assertEquals(product.getString("productIdentifier").equals("fastbucks_500"), product.getBooleanValue("paymentInProgress"));
        }
    }

    @Test
    public void inAppTransactionsAreLoggedAndLoadedUntilSynched() {
        // A player row exists first, with lastInAppTransactionDate empty.
        new PlayerDataAccessHelper().savePlayerData(PLAYER);
        InAppTransactionDataAccessHelper transactions = new InAppTransactionDataAccessHelper();
        transactions.saveInAppTransaction("{\"orderIdentifier\":\"order-1\",\"productIdentifier\":\"fastbucks_100\","
                + "\"purchaseTime\":\"2026-12-01 10:00:00\",\"purchaseState\":1,\"developerPayload\":\"fastbucks_100\"}");
        assertTrue(transactions.transactionExistsInDb("order-1"));
        assertFalse(transactions.transactionExistsInDb("order-2"));

        // Until a sync is recorded, a saved transaction is loaded back with its fields, including
        // purchaseState 1.
        JSONArray loaded = JSON.parseArray(transactions.loadInAppTransactionsData());
        assertEquals(1, loaded.size());
        assertEquals("order-1", loaded.getJSONObject(0).getString("orderIdentifier"));
        assertEquals(1, loaded.getJSONObject(0).getIntValue("purchaseState"));

        // Recording the sync drops everything saved so far from the load, which then returns "".
        transactions.updateLastSynchedTransaction();
        assertEquals("", transactions.loadInAppTransactionsData());

        // A transaction saved after the sync, here with a later purchaseTime, shows up in the next
        // load.
        transactions.saveInAppTransaction("{\"orderIdentifier\":\"order-2\",\"productIdentifier\":\"fastbucks_500\","
                + "\"purchaseTime\":\"2026-12-02 09:00:00\",\"purchaseState\":1}");
        assertEquals("order-2", JSON.parseArray(transactions.loadInAppTransactionsData()).getJSONObject(0).getString("orderIdentifier"));
    }

    @Test
    public void messagesAreReplacedOrderedAndMarkedRead() {
        MessageDataAccessHelper messages = new MessageDataAccessHelper();
        // Saved out of order, message 7 with serialNumber 2 before message 5 with 1, so the read
        // must sort by serialNumber to pass.
        messages.saveMessages("[{\"messageId\":7,\"title\":\"Second\",\"message\":\"b\",\"serialNumber\":2},"
                + "{\"messageId\":5,\"title\":\"First\",\"message\":\"a\",\"serialNumber\":1}]");
        // Only the given field of message 7 changes; message 5 stays unread.
        messages.updateMessage("{\"messageId\":7,\"isRead\":true}");

        JSONArray saved = JSON.parseArray(messages.getMessages());
        assertEquals("First", saved.getJSONObject(0).getString("title"));
        assertFalse(saved.getJSONObject(0).getBooleanValue("isRead"));
        assertEquals("Second", saved.getJSONObject(1).getString("title"));
        assertTrue(saved.getJSONObject(1).getBooleanValue("isRead"));

        // A second save replaces the whole set, so only the one new message remains.
        messages.saveMessages("[{\"messageId\":9,\"title\":\"Only\",\"message\":\"c\",\"serialNumber\":1}]");
        assertEquals(1, JSON.parseArray(messages.getMessages()).size());
    }

    @Test
    public void versionOneDatabaseIsUpgradedOnce() {
        // A 1.0 database may hold no Version row or a 1.0 row.
        for (boolean withVersionRow : new boolean[] { false, true }) {
            // The file is deleted and rebuilt on each pass, so both cases start from the bare 1.0
            // layout.
            File database = databaseFile();
            database.delete();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(database, null);
            old.execSQL("CREATE TABLE Version (version float)");
            if (withVersionRow) {
                old.execSQL("INSERT INTO Version (version) VALUES (?)", new Object[] { "1.0" });
            }
            // Untyped columns and no userName column; after the upgrade, userName is expected to
            // hold the old email.
            old.execSQL("CREATE TABLE PlayerData (playerId, playerName, nickName, email, allowCommunication, points, fastbucks,"
                    + " speedBoostPowerupCount, stickyWheelsPowerupCount, superStrengthPowerupCount, pointDoublerPowerupCount,"
                    + " unlockedVehicles, purchasedVehicles, currentVehicle, currentVehicleColor, lastSyncedPoints, ageGroup,"
                    + " gender, zipCode, currentCameraView, lastInAppTransactionDate)");
            old.execSQL("INSERT INTO PlayerData (playerName, email, allowCommunication, fastbucks) VALUES (?, ?, ?, ?)",
                    new Object[] { "Old", "old@example.org", "TRUE", 5 });
            old.close();

            // Creating a helper over the old file is what triggers the upgrade in this test.
            PlayerDataAccessHelper players = new PlayerDataAccessHelper();
            JSONObject player = JSON.parseObject(players.getPlayerData());
            assertEquals("old@example.org", player.getString("userName"));
            assertEquals("Old", player.getString("playerName"));

            // What is saved after the upgrade survives the next helper.
            players.savePlayerData("{\"playerName\":\"Old\",\"email\":\"new@example.org\"}");
            // A second helper must not upgrade again or lose the email saved after the first
            // upgrade.
            assertEquals("new@example.org", JSON.parseObject(new PlayerDataAccessHelper().getPlayerData()).getString("email"));
            SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            Cursor version = db.rawQuery("SELECT version FROM Version", null);
            // Exactly one Version row, holding 2.0, in both cases: the upgrade must add the row
            // when it is missing and replace a 1.0 row rather than add a second one.
            assertEquals(1, version.getCount());
            version.moveToFirst();
            assertEquals(2.0f, version.getFloat(0), 0f);
            version.close();
            db.close();
        }
    }

    @Test
    public void databaseIsExportedToExternalStorage() throws Exception {
        // Copies the database to assetbundles/GameData.rdb under external storage; the copy must
        // hold the two seeded coupons and one Version row.
        new CouponDataAccessHelper().copyOrigninalDatabaseToPath();

        File copy = new File(Environment.getExternalStorageDirectory(), "assetbundles/GameData.rdb");
        assertEquals(2, rows(copy, "CouponData"));
        assertEquals(1, rows(copy, "Version"));
    }
}
