/*
 * Checks the AppsFlyer and Facebook managers against what their SDKs record under Robolectric:
 * AppsFlyer's counters and last event in its "appsflyer-data" preferences, and Facebook's app
 * events in the SDK's debug log. Each test starts a fresh GameActivity, whose onCreate applies
 * CONFIG to both managers again, so flags one test changes are reset for the next. data builds the
 * event maps and is also used by ShareTest.
 */
package com.zaltevel.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.appsflyer.AppsFlyerProperties;
import com.zaltevel.advertise.platform.appsflyer.HTAppsFlyerManager;
import com.zaltevel.advertise.platform.facebook.HTFacebookManager;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Event tracking, started from the game's Activity: AppsFlyer's recorded events and the events
 * that the Facebook SDK logs in debug mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	private ActivityController<GameActivity> controller;
	/**
	 * Both managers are process-wide singletons, so these fields hold the same instances that
	 * GameActivity configured.
	 */
	private HTAppsFlyerManager appsFlyer = HTAppsFlyerManager.getInstance();
	private HTFacebookManager facebook = HTFacebookManager.getInstance();

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
	}

	private SharedPreferences appsFlyerData() {
		return controller.get().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
	}

	/** AppsFlyer records on a thread of its own: waits up to 5 s for the expected value. */
	private Object appsFlyerRecorded(String key, Object expected) throws InterruptedException {
		// AppsFlyer writes these preferences off the main thread, so they are read again after
		// each wait.
		Object value = appsFlyerData().getAll().get(key);
		// Up to 100 tries, 50 ms apart, about 5 s in all. The main looper is idled each time so
		// that work posted to it runs.
		for (int i = 0; i < 100 && !expected.equals(value); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			value = appsFlyerData().getAll().get(key);
		}
		// The last value read is returned even on timeout, so a failing assertEquals shows what
		// was actually recorded.
		return value;
	}

	/** The app events that the Facebook SDK created, as its debug log shows them. */
	private static String facebookEvents() {
		// All lines under that tag, joined by the list's toString, so one search covers every
		// event logged in the test.
		return ShadowLog.getLogsForTag("FacebookSDK.AppEvents").toString();
	}

	private static boolean facebookLogged(String eventName) {
		// Matches the event name as it appears in the logged JSON, e.g.
		// "_eventName":"fb_mobile_purchase".
		return facebookEvents().contains("\"_eventName\":\"" + eventName + "\"");
	}

	/**
	 * Pairs: even positions are keys and odd ones are values. An odd count throws
	 * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
	 * key keeps its last value.
	 */
	static HashMap<String, Object> data(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void closeFlagOneTurnsAManagerOffAndAnythingElseOn() throws Exception {
		// A close flag of 1 turns a manager off, so neither login is recorded.
		appsFlyer.applicationInit(new JSONObject("{\"appsflyer_event_is_close\": 1}"));
		facebook.applicationInit(new JSONObject("{\"facebook_event_is_close\": 1}"));
		appsFlyer.onLogin(data("userid", "closed"));
		facebook.onLogin(data("userid", "closed"));
		assertFalse("closed".equals(AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID)));
		assertFalse(facebookLogged("fb_event_complete_login"));

		// Both 2 and a missing key, which reads as 0, leave the manager on.
		appsFlyer.applicationInit(new JSONObject("{\"appsflyer_event_is_close\": 2}"));
		facebook.applicationInit(new JSONObject("{}"));
		appsFlyer.onRegister(data("userid", "u1"));
		facebook.onLogin(data("userid", "u1"));
		// A count of 1 shows that the closed login earlier recorded nothing.
		assertEquals(1, appsFlyerRecorded("appsFlyerInAppEventCount", 1));
		assertEquals("af_complete_registration", appsFlyerData().getString("prev_event_name", null));
		assertTrue(facebookLogged("fb_event_complete_login"));
	}

	@Test
	public void appsFlyerStartsWithTheTokenAndRecordsEvents() throws Exception {
		// The token from CONFIG became AppsFlyer's key during GameActivity.onCreate.
		assertEquals("game-af-token", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));

		appsFlyer.onLogin(data("userid", "u7"));
		assertEquals(1, appsFlyerRecorded("appsFlyerInAppEventCount", 1));
		assertEquals("af_login", appsFlyerData().getString("prev_event_name", null));
		assertEquals("u7", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));

		// amount, currency, payType and orderID become af_revenue, af_currency, af_content_type
		// and af_content_id in the recorded value.
		appsFlyer.onPay(data("amount", 6.0f, "currency", "USD", "payType", "card", "orderID", "o1"));
		assertEquals(2, appsFlyerRecorded("appsFlyerInAppEventCount", 2));
		assertEquals("af_purchase", appsFlyerData().getString("prev_event_name", null));
		JSONObject value = new JSONObject(appsFlyerData().getString("prev_event_value", null));
		assertEquals(6.0, value.getDouble("af_revenue"), 0);
		assertEquals("USD", value.getString("af_currency"));
		assertEquals("card", value.getString("af_content_type"));
		assertEquals("o1", value.getString("af_content_id"));
	}

	@Test
	public void appsFlyerSendsTheTutorialLevelAndMilestonesOnly() throws Exception {
		JSONObject config = new JSONObject(GameActivity.CONFIG);
		// Level 5 is neither the configured tutorial level 10 nor a milestone, so only the level
		// 10 call is recorded.
		appsFlyer.onFinishGuird(config, data("newLevel", "5", "userid", "u1"));
		appsFlyer.onFinishGuird(config, data("newLevel", "10", "userid", "u1"));
		assertEquals(1, appsFlyerRecorded("appsFlyerInAppEventCount", 1));
		assertEquals("af_tutorial_completion", appsFlyerData().getString("prev_event_name", null));

		// Without a configured level no level is the tutorial's; a milestone sends two events.
		appsFlyer.onFinishGuird(new JSONObject(), data("newLevel", "10", "userid", "u1"));
		// The empty config records nothing for level 10, and level 60 records two events, which
		// takes the count from 1 to 3.
		appsFlyer.onFinishGuird(config, data("newLevel", "60", "userid", "u1"));
		assertEquals(3, appsFlyerRecorded("appsFlyerInAppEventCount", 3));
		assertTrue(appsFlyerData().getString("prev_event_name", "").startsWith("af_level_achieved"));
	}

	@Test
	public void facebookLogsEachEventWithItsParameters() throws Exception {
		facebook.onCreateRole(data("userid", "u3", "role", "mage"));
		assertTrue(facebookLogged("fb_event_create_role"));
		assertTrue(facebookEvents().contains("\"role\":\"mage\""));

		JSONObject config = new JSONObject(GameActivity.CONFIG);
		facebook.onFinishGuird(config, data("newLevel", "10", "userid", "u3"));
		assertTrue(facebookLogged("fb_event_complete_tutorial"));
		facebook.onFinishGuird(config, data("newLevel", "25", "userid", "u3"));
		// A level past the tutorial is logged under an event name that ends with the level number.
		assertTrue(facebookLogged("fb_event_complete_level_25"));

		facebook.onPay(data("amount", 6.0f, "currency", "USD"));
		assertTrue(facebookLogged("fb_mobile_purchase"));
		// The amount goes into _valueToSum and the currency into fb_currency.
		assertTrue(facebookEvents().contains("\"_valueToSum\":6,\"fb_currency\":\"USD\""));

		// Pausing runs GameActivity.onPause, which calls the manager's onPause. That call's line
		// appears under "HTPlatform", the tag HTPLog writes.
		controller.pause().resume();
		assertTrue(ShadowLog.getLogsForTag("HTPlatform").toString().contains("facebook onPause"));
	}
}
