/*
 * Plays a game's main Activity for the tests. onCreate parses CONFIG and hands it to the AppsFlyer
 * and Facebook managers, starts both, then registers itself as the share listener and sets up
 * WeChat, QQ and Weibo sharing. Later Activity callbacks are passed on: results and new intents go
 * to the share plug-in, and pause and resume go to the Facebook manager. Each share outcome is
 * written as one log line under the tag "Game", which ShareTest reads back.
 */
package com.zaltevel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.zaltevel.advertise.platform.appsflyer.HTAppsFlyerManager;
import com.zaltevel.advertise.platform.facebook.HTFacebookManager;
import com.zaltevel.plugin.share.HTSharePlugin;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's part: sets up the trackers and the share plug-in, forwards the Activity's callbacks
 * to them and logs each share outcome under the tag "Game".
 */
public class GameActivity extends Activity implements HTSharePlugin.HTShareListener {

	/**
	 * Package-private so TrackingTest can pass the same config to the managers. Its
	 * finish_guide_level of 10 is the level whose completion TrackingTest expects to count as the
	 * tutorial.
	 */
	static final String CONFIG = "{\"appsflyer_event_is_close\": 0, \"appsflyer_token\": \"game-af-token\","
			+ " \"facebook_event_is_close\": 0, \"facebook_event_is_debug\": 1, \"finish_guide_level\": 10}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			JSONObject json = new JSONObject(CONFIG);
			HTAppsFlyerManager.getInstance().applicationInit(json);
			HTFacebookManager.getInstance().applicationInit(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		HTAppsFlyerManager.getInstance().onCreate(this);
		// The Facebook SDK reads the application id during sdkInitialize, so the id is set first.
		// The manager's onCreate runs only after the SDK is initialized.
		FacebookSdk.setApplicationId("1234567890");
		FacebookSdk.sdkInitialize(getApplicationContext());
		HTFacebookManager.getInstance().onCreate(this);

		HTSharePlugin share = HTSharePlugin.plugin();
		// Set before initPlugin, since initPlugin reports bad arguments through this listener.
		share.setShareListener(this);
		share.initPlugin(this, Collections.singletonMap("app_id", "wx-game-id"), HTSharePlugin.HTSocialWechat);
		share.initPlugin(this, Collections.singletonMap("app_id", "qq-game-id"), HTSharePlugin.HTSocialQQ);
		// Weibo takes its key under "app_key", while WeChat and QQ take theirs under "app_id";
		// ShareTest sees these values arrive in the outgoing intents.
		share.initPlugin(this, Collections.singletonMap("app_key", "weibo-game-key"), HTSharePlugin.HTSocialSina);
	}

	@Override
	public void onShareSuccess(HTSharePlugin.HTSharePluginObject data) {
		// Null fields print as "null", e.g. "failure null null ..." for a share rejected before
		// any target was chosen.
		Log.i("Game", "success " + data.getIdentifier() + " " + data.getExtendKey() + " " + data.getMessage());
	}

	@Override
	public void onShareFailure(HTSharePlugin.HTSharePluginObject data) {
		Log.i("Game", "failure " + data.getIdentifier() + " " + data.getExtendKey() + " " + data.getMessage());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ replies arrive as this Activity's result, so without this forwarding a QQ share would
		// never report an outcome.
		HTSharePlugin.plugin().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		HTSharePlugin.plugin().onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HTFacebookManager.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HTFacebookManager.getInstance().onResume(this);
	}
}
