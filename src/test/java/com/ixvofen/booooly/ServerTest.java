/*
 * Tests the network clients against the shared StandInServer, which records each request by path
 * as a map of its parameters. NextRank leaderboards are filled through seed or through a client's
 * setValue and addValue, read back through board, and login waits for the client's login to
 * finish. wipe removes the app's saved files so that a new NextRank behaves as a fresh install.
 * The server is reset before each test.
 */
package com.ixvofen.booooly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.ixvofen.booooly.app_redeem.AppRedeemSDK;
import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.crypt.NABase64;
import com.ixvofen.booooly.manager.DeviceManager;
import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.xi.WebSourceXML;
import com.ixvofen.network.NANetwork;
import com.ixvofen.nextrank.NextRank;
import com.ixvofen.nextrank.NextRankLB;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	/**
	 * The four leaderboard ids that the game's game-over panel submits to.
	 */
	static final String SCORE = "BA2_LB_SCORE", LEVEL = "BA2_LB_LEVEL", COMBO = "BA2_LB_COMBO", MISSION = "BA2_LB_MISSION";
	StandInServer server;

	@Before
	public void freshServer() throws Exception {
		server = StandInServer.shared();
		server.reset();
	}

	/** Another player's entry, straight to the server: name and value per leaderboard. */
	static void seed(String mid, String name, String lbid, int value) throws Exception {
		// The %s stands for the endpoint name; the app id is Base64-encoded twice, and mid
		// identifies the member.
		String url = StandInServer.shared().base() + "/NextRank/%s.asp?aid="
				+ NABase64.encode(NABase64.encode(Common.APP_ID)) + "&mid=" + mid;
		WebSourceXML web = new WebSourceXML();
		// Login comes first so the member exists before its name and value are set.
		web.getWebSource(String.format(url, "Login"));
		web.getWebSource(String.format(url, "EditName") + "&mname=" + name);
		// This sends a single value to one board, using the board id as the key.
		web.getWebSource(String.format(url, "LBUpdate2") + "&lbsid=default_lbsubid&lbid=" + lbid + "&v=" + value + "&key=" + lbid);
	}

	/** The leaderboard as the game reads it, "name value" comma-separated, then " #" and the player's rank. */
	static String board(NextRank rank, String lbid) throws Exception {
		// Slot 0 receives the list text and slot 1 the rank; both callbacks run asynchronously, so
		// the method waits until both slots are set.
		final Object[] got = new Object[2];
		rank.getLBList(lbid, 10, NextRank.TERM.TERM_ALL, new NextRank.OnListListener() {
			public void OnSuccess(NextRank r, ArrayList<NextRankLB> list) {
				String text = "";
				for (NextRankLB lb : list) {
					text += (text.isEmpty() ? "" : ", ") + lb.getMemberName() + " " + lb.getValue();
				}
				got[0] = text;
			}

			public void OnError(NextRank r) {
				got[0] = "error";
			}
		});
		rank.getLBRank(lbid, NextRank.TERM.TERM_ALL, new NextRank.OnRankListener() {
			public void OnSuccess(NextRank r, int n) {
				got[1] = " #" + n;
			}

			public void OnError(NextRank r) {
				got[1] = " #-";
			}
		});
		GameDriver.await(() -> got[0] != null && got[1] != null);
		// For example "Bob 900, Ann 500 #2"; an error gives "error" in place of the list or " #-"
		// in place of the rank.
		return got[0] + (String) got[1];
	}

	static void login(NextRank rank, boolean autoName) throws Exception {
		rank.login(null, autoName);
		// Waits until the client reports itself logged in, so that later calls find the session
		// ready.
		GameDriver.await(() -> rank.getIsLogin());
	}

	/** A new install: the game's saved files are gone. */
	static void wipe(Activity activity) {
		// Deletes every file the activity can list, which clears the name and values NextRank
		// keeps.
		for (String file : activity.fileList()) {
			activity.deleteFile(file);
		}
	}

	@Test
	public void finishedGameReachesTheFourLeaderboardsAndComesBackInOrderWithRank() throws Exception {
		seed("bob", "Bob", SCORE, 900);
		seed("bob", "Bob", LEVEL, 1);
		seed("bob", "Bob", COMBO, 6);
		seed("bob", "Bob", MISSION, 1);
		GameDriver game = new GameDriver();
		new NextRank(Common.APP_ID, game.activity).setName("Ann");
		game.run(2100);
		// This point closes the purchase popup that an unpaid launch shows.
		game.tap(296, 58); // close the purchase popup
		game.run(1500);
		game.tap(160, 181); // New Game
		game.run(2000);
		Config config = Config.inst();
		// These values are set directly so that the submitted numbers are known; _life 0 lets
		// gameOver end the game.
		config._life = 0;
		config._score = 500;
		config._stage = 2;
		config._maxCombo = 4;
		config._missionComplete = 3;
		java.lang.reflect.Method gameOver = SceneGame.class.getDeclaredMethod("gameOver");
		gameOver.setAccessible(true);
		// The method is private, so it is invoked by reflection.
		gameOver.invoke(game.scene); // shows the game-over panel, which submits

		NextRank reader = new NextRank(Common.APP_ID, Robolectric.setupActivity(Activity.class));
		// The wait is on the mission board only; the other three are read after it.
		GameDriver.await(() -> board(reader, MISSION).contains("Ann"));
		assertEquals("Bob 900, Ann 500 #2", board(reader, SCORE));
		// A _stage of 2 shows on the level board as 3.
		assertEquals("Ann 3, Bob 1 #1", board(reader, LEVEL));
		assertEquals("Bob 6, Ann 4 #2", board(reader, COMBO));
		assertEquals("Ann 3, Bob 1 #1", board(reader, MISSION));
	}

	@Test
	public void serverKeepsTheHigherValueUnlessForcedAndLocalValueFollowsIt() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		NextRank rank = new NextRank(Common.APP_ID, activity);
		rank.setName("Ann");
		rank.setValue(SCORE, 800, 0, 0, false);
		login(rank, false);
		GameDriver.await(() -> board(rank, SCORE).equals("Ann 800 #1"));

		// A fresh install a while later (update keys are made of the time to the second) sends a
		// lower score made before its login: the server keeps 800.
		Thread.sleep(1000);
		wipe(activity);
		NextRank again = new NextRank(Common.APP_ID, activity);
		again.setValue(SCORE, 300, 0, 0, false);
		login(again, false);
		// The client's local value takes the server's 800 after login, not its own 300.
		GameDriver.await(() -> again.getValue(SCORE) == 800);
		assertEquals("Ann 800 #1", board(again, SCORE));

		again.setValue(SCORE, 900, 0, 0, false); // higher replaces
		GameDriver.await(() -> board(again, SCORE).equals("Ann 900 #1"));
		// Passing true replaces the value even though 100 is lower.
		again.setValue(SCORE, 100, 0, 0, true); // forced
		GameDriver.await(() -> board(again, SCORE).equals("Ann 100 #1"));
	}

	@Test
	public void addValueAddsOnTheServerAndANewInstallLoadsTheTotal() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		NextRank rank = new NextRank(Common.APP_ID, activity);
		rank.setName("Ann");
		rank.addValue(COMBO, 5, 0, 0);
		login(rank, false);
		// 5 added before login and 7 after add up to 12, both locally and on the server.
		rank.addValue(COMBO, 7, 0, 0);
		assertEquals(12, rank.getValue(COMBO));
		GameDriver.await(() -> board(rank, COMBO).equals("Ann 12 #1"));

		wipe(activity);
		NextRank again = new NextRank(Common.APP_ID, activity);
		login(again, false);
		// A new install with no saved files loads the total of 12 from the server.
		GameDriver.await(() -> again.getValue(COMBO) == 12);
	}

	@Test
	public void setNameReachesTheServerAndSurvivesANewLogin() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		NextRank rank = new NextRank(Common.APP_ID, activity);
		login(rank, true);
		assertTrue(rank.getName().length() > 0); // the server gave a name
		rank.setName("Zoe");
		// The flag drops once the name has reached the server; wiping files any earlier could lose
		// the change.
		GameDriver.await(() -> !(Boolean) GameDriver.get(rank, "_mustUpdateMemberNameToServer"));
		wipe(activity);
		NextRank again = new NextRank(Common.APP_ID, activity);
		// After the wipe no name is kept locally, so the name must come from the server.
		assertNull(again.getName());
		login(again, true);
		assertEquals("Zoe", again.getName());
	}

	@Test
	public void withoutPhoneIdOrMacEachDeviceKeepsItsOwnEntry() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		// With no MAC address and a different ANDROID_ID each time, the device id can only come
		// from ANDROID_ID.
		shadowOf(noMac).setMacAddress(null);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
		String[][] devices = { { "5a1c0de1", "Ann", "500" }, { "7b2e9f30", "Bob", "300" } };
		for (String[] device : devices) {
			wipe(activity);
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, device[0]);
			NextRank rank = new NextRank(Common.APP_ID, activity);
			rank.setName(device[1]);
			rank.setValue(SCORE, Integer.parseInt(device[2]), 0, 0, false);
			login(rank, false);
		}
		NextRank reader = new NextRank(Common.APP_ID, activity);
		// Two entries show that the two devices were not merged into one member.
		GameDriver.await(() -> board(reader, SCORE).startsWith("Ann 500, Bob 300"));
	}

	@Test
	public void theGamesStartSendsOneStartUpReport() throws Exception {
		GameDriver game = new GameDriver();
		GameDriver.await(() -> !server.recorded("/NextStartup/Startup.asp").isEmpty());
		// The extra frames and sleep leave time for a second report to arrive, if one were sent.
		game.run(1000);
		Thread.sleep(200);
		List<Map<String, String>> reports = server.recorded("/NextStartup/Startup.asp");
		assertEquals(1, reports.size());
		assertEquals(NABase64.encode(DeviceManager.getDeviceId(game.activity)), reports.get(0).get("did"));
		assertEquals(game.activity.getPackageName(), reports.get(0).get("aid"));
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// A positive BigInteger of the digest, printed as lowercase hex padded with zeros to 32
		// characters.
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void appRedeemEngagementReachesTheEndpointWithHashedIds() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AppRedeemSDK.initialize(activity);
		AppRedeemSDK.registerEngagement(7);
		GameDriver.await(() -> !server.recorded("/redeem_android.php").isEmpty());
		Map<String, String> request = server.recorded("/redeem_android.php").get(0);
		// Without a device id the SDK sends "na", and the hashed keys below are built on that
		// value.
		assertEquals("na", request.get("uuid")); // no device id here
		assertEquals(md5(activity.getPackageName()), request.get("appid"));
		// k is the uppercase MD5 of "na0", and actionidk the uppercase MD5 of "na70", which
		// contains the action id 7.
		assertEquals(md5("na0").toUpperCase(), request.get("k"));
		assertEquals("7", request.get("actionid"));
		assertEquals(md5("na70").toUpperCase(), request.get("actionidk"));
	}

	@Test
	public void webSourceReturnsThePageOrNullForAMalformedUrl() throws Exception {
		assertTrue(new WebSourceXML().getWebSource(server.base() + "/").contains("stand-in server"));
		// An input that is not a URL gives null rather than throwing.
		assertNull(new WebSourceXML().getWebSource("no url"));
	}

	@Test
	public void networkAnswersWithTheBodyAndReportsAnErrorWhenTheServerIsDown() throws Exception {
		final String[] got = new String[1];
		NANetwork.OnNetworkListener listener = new NANetwork.OnNetworkListener() {
			public void OnSuccess(NANetwork network) {
				got[0] = network.getHtml();
			}

			public void OnError(NANetwork network) {
				got[0] = "error";
			}
		};
		new NANetwork().htmlFromURL(server.base() + "/", listener);
		GameDriver.await(() -> got[0] != null);
		assertTrue(got[0].contains("stand-in server"));

		server.stop();
		try {
			got[0] = null;
			// The same listener is used again; got is cleared so the wait sees only this call's
			// answer.
			new NANetwork().htmlFromURL(server.base() + "/", listener);
			GameDriver.await(() -> got[0] != null);
			assertEquals("error", got[0]);
		} finally {
			// The server is restarted whatever the outcome, because other tests share it.
			server.start();
		}
	}
}
