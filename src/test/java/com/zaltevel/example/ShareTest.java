/*
 * Drives the share plug-in through GameActivity under Robolectric, with installed apps faked
 * through the shadow package manager. Outgoing shares are read as the intents the game or the
 * Weibo relay activity starts. Replies are fed back the way each app answers: an errCode extra on
 * WeChat's entry activity, an activity result for QQ, and a new intent on the Weibo relay.
 * Outcomes are read from the game's "Game" log lines, toasts and dialogs.
 */
package com.zaltevel.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.plugin.share.BaseShare;
import com.zaltevel.plugin.share.HTSharePlugin;
import com.zaltevel.plugin.share.sina.HTSinaShareActiviy;
import com.zaltevel.plugin.share.sina.SinaShareManager;
import com.zaltevel.plugin.share.wechat.HTShareWXEntryActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing, started from the game's Activity. Each test begins as a new process would: with
 * no plug-in instance and no cached Weibo API.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private GameActivity game;
	private HTSharePlugin plugin;

	@Before
	public void startGame() throws Exception {
		// The plug-in is a static singleton that would otherwise keep the previous test's
		// Activity, listener and pending share. Clearing the field makes the plugin() call in
		// GameActivity.onCreate start from no instance.
		Field instance = HTSharePlugin.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Cleared for the same reason, so no Weibo API from an earlier test is reused.
		SinaShareManager.getInstance().setWeiboShareApi(null);
		// setup() runs create, start and resume, so by the next line GameActivity.onCreate has
		// already set up the three platforms.
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		plugin = HTSharePlugin.plugin();
	}

	/**
	 * Registers a package with Robolectric's package manager so lookups of that package succeed;
	 * without it, the WeChat and Weibo checks treat the app as missing.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The game's last share outcome, as its listener logged it. */
	private static String outcome() {
		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Game");
		// The last line is the latest outcome; null means the listener was never called in this
		// test.
		return lines.isEmpty() ? null : lines.get(lines.size() - 1).msg;
	}

	private static Bitmap bitmap() {
		// 40×30 and filled with one opaque colour, so it compresses to a small, non-empty PNG.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF2266AA);
		return bitmap;
	}

	/** A PNG saved in the game's cache, as a URL the share can download. */
	private String imageURL(String name) throws Exception {
		File file = new File(game.getCacheDir(), name);
		BaseShare.saveBitmap(bitmap(), file.getPath());
		// A file: URI, so the download reads the local file and needs no network.
		return file.toURI().toString();
	}

	private Intent nextStarted() {
		// Takes the intent off Robolectric's queue, so each started activity is seen once; null
		// when none was started.
		return shadowOf(game).getNextStartedActivity();
	}

	private static void wechatReplies(int errCode) {
		// Creating the entry activity with an errCode extra is how a WeChat reply arrives, and
		// create() alone delivers it.
		Robolectric.buildActivity(HTShareWXEntryActivity.class, new Intent().putExtra("errCode", errCode)).create();
	}

	/**
	 * The first two bad calls report through the listener. A comma-joined list is not taken as a
	 * platform name and raises an alert dialog instead.
	 */
	@Test
	public void initPluginReportsMissingArgumentsAndRejectsUnknownPlatform() {
		Map<String, String> args = Collections.singletonMap("app_id", "x");
		plugin.initPlugin(game, null, "wechat");
		assertEquals("failure null null 初始化分享平台参数不能为空", outcome());
		plugin.initPlugin(game, args, "");
		assertEquals("failure null null 初始化分享平台不能为空", outcome());

		plugin.initPlugin(game, args, "wechat,qq");
		assertEquals("配置错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void shareToOneTargetSendsToWechatAndReportsItsReply() {
		install("com.tencent.mm");
		// shareContent returns false here even though the share is sent.
		assertFalse(plugin.shareContent(TrackingTest.data("text", "hello", "extend_key", "k1"),
				new String[] { "wechat_session" }));
		Intent sent = nextStarted();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("hello", sent.getStringExtra("text"));
		// Scene 0 is the chat session target; the timeline target sends 1, as later tests check.
		assertEquals(0, sent.getIntExtra("scene", -1));
		assertEquals("wx-game-id", sent.getStringExtra("app_id"));

		wechatReplies(0);
		// The success line carries the target name and the extend key of the share that was sent.
		assertEquals("success wechat_session k1 分享完成", outcome());
	}

	@Test
	public void shareContentRejectsNullContentUnsetTargetsAndCallsWithin2000ms() throws Exception {
		install("com.tencent.mm");
		Map<String, Object> text = TrackingTest.data("text", "hello");
		assertFalse(plugin.shareContent(null, new String[] { "wechat_session" }));
		assertEquals("failure null null 分享内容不能为空", outcome());

		// The rejected call still started the 2000 ms window.
		assertFalse(plugin.shareContent(text, new String[] { "wechat_session" }));
		// Inside the window, the second call is dropped without any report: nothing is started and
		// the log still holds only the first failure.
		assertNull(nextStarted());
		assertEquals(1, ShadowLog.getLogsForTag("Game").size());

		// Just past the 2000 ms window.
		Thread.sleep(2100);
		assertFalse(plugin.shareContent(text, new String[] { "wechat_session", "facebook" }));
		// facebook was never set up, and one unconfigured target fails the whole call.
		assertEquals("failure null null 分享的平台未(完全)配置", outcome());
	}

	@Test
	public void severalTargetsShowThePickerAndShareTheChosenOne() {
		install("com.tencent.mm");
		assertFalse(plugin.shareContent(TrackingTest.data("text", "hello"),
				new String[] { "qq", "wechat_timeline", "sina" }));
		// Three targets open the picker instead of sending at once. Only WeChat is installed, yet
		// QQ and Weibo are still offered.
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());

		List<TextView> labels = new ArrayList<TextView>();
		// collectLabels walks children in order, so the labels come out in the picker's item
		// order, which follows the order of the targets.
		collectLabels(picker.getWindow().getDecorView(), labels);
		assertEquals(3, labels.size());
		String[] texts = new String[3];
		for (int i = 0; i < 3; i++) {
			texts[i] = labels.get(i).getText().toString();
			ViewGroup item = (ViewGroup) labels.get(i).getParent();
			assertNotNull(((ImageView) item.getChildAt(0)).getDrawable());
		}
		assertArrayEquals(new String[] { "QQ好友", "朋友圈", "新浪微博" }, texts);

		((View) labels.get(1).getParent()).performClick();
		// The tap on the second item closed the picker, and scene 1 below shows the timeline
		// target was the one sent.
		assertFalse(picker.isShowing());
		Intent sent = nextStarted();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(1, sent.getIntExtra("scene", -1));
	}

	/**
	 * Depth-first collection of every TextView under view. The icons are ImageViews, which are
	 * neither TextView nor ViewGroup, so only labels are collected.
	 */
	private static void collectLabels(View view, List<TextView> labels) {
		if (view instanceof TextView) {
			labels.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectLabels(((ViewGroup) view).getChildAt(i), labels);
			}
		}
	}

	@Test
	public void wechatSharesALocalImageToTheTimelineAndReportsCancelAndDenial() throws Exception {
		install("com.tencent.mm");
		File file = new File(game.getCacheDir(), "shot.png");
		BaseShare.saveBitmap(bitmap(), file.getPath());
		// A local path is read at once, so the intent is already started on the next line, without
		// polling.
		plugin.shareContent(TrackingTest.data("image_local_path", file.getPath(), "extend_key", "k2"),
				new String[] { "wechat_timeline" });
		Intent sent = nextStarted();
		assertEquals(1, sent.getIntExtra("scene", -1));
		assertNotNull(sent.getByteArrayExtra("image"));
		assertNotNull(sent.getByteArrayExtra("thumb"));

		wechatReplies(-2);
		// -2 is reported as a cancel, with the pending share's extend key.
		assertEquals("failure wechat_timeline k2 ERR_USER_CANCEL", outcome());
		wechatReplies(-4);
		// The second reply gets a null extend key, so the share's key is not kept after its first
		// reply.
		assertEquals("failure wechat_timeline null ERR_AUTH_DENIED", outcome());
	}

	@Test
	public void wechatLinkNeedsAThumbnail() {
		install("com.tencent.mm");
		// The link is given without any thumbnail.
		plugin.shareContent(TrackingTest.data("link_url", "https://game.example/news"), new String[] { "wechat_session" });
		// Nothing is sent; the plug-in shows a toast instead.
		assertNull(nextStarted());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请传入"));
	}

	@Test
	public void wechatLinkWhoseThumbnailDownloadFailsSendsNothingAndDoesNotCrash() throws Exception {
		install("com.tencent.mm");
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// The download runs on its own thread, whose exceptions the test could not catch. A
		// default handler records them instead, and the previous handler is restored in finally so
		// later tests are unaffected.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				crashes.add(error);
			}
		});
		try {
			String missing = new File(game.getCacheDir(), "missing.png").toURI().toString();
			plugin.shareContent(TrackingTest.data("link_url", "https://game.example/news", "thumb_image_url", missing),
					new String[] { "wechat_session" });
			// Gives the background download time to fail before checking.
			Thread.sleep(1000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), crashes);
		assertNull(nextStarted());
	}

	@Test
	public void wechatNotInstalledShowsAToast() {
		// No install call here, so WeChat counts as missing.
		plugin.shareContent(TrackingTest.data("text", "hello"), new String[] { "wechat_session" });
		assertNull(nextStarted());
		assertEquals("请先安装微信客户端！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatDownloadsAnImageURLAndDoesNotResendThePreviousShare() throws Exception {
		install("com.tencent.mm");
		plugin.shareContent(TrackingTest.data("text", "first"), new String[] { "wechat_session" });
		assertEquals("first", nextStarted().getStringExtra("text"));

		String url = imageURL("remote.png");
		// Past the 2000 ms window that the first share started.
		Thread.sleep(2100);
		plugin.shareContent(TrackingTest.data("image_url", url), new String[] { "wechat_session" });
		Intent sent = nextStarted();
		// The URL is downloaded off the main thread, so this polls every 100 ms, up to 50 times,
		// about 5 s in all.
		for (int i = 0; sent == null && i < 50; i++) {
			Thread.sleep(100);
			sent = nextStarted();
		}
		// Only the image is sent; the first share's text is not carried over.
		assertNull(sent.getStringExtra("text"));
		assertNotNull(sent.getByteArrayExtra("image"));
	}

	@Test
	public void qqSharesALinkAndReportsTheGamesActivityResult() {
		plugin.shareContent(TrackingTest.data("title", "T", "description", "D", "link_url", "https://game.example",
				"extend_key", "k3"), new String[] { "qq" });
		// The QQ intent is started only once the main looper runs its posted work.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult sent = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
		// req_type 1 with cflag 2 is what a link share to "qq" sends, while the qzone image share
		// below sends 5 and 1.
		assertEquals(1, sent.intent.getIntExtra("req_type", 0));
		assertEquals(2, sent.intent.getIntExtra("cflag", 0));
		assertEquals("https://game.example", sent.intent.getStringExtra("targetUrl"));

		// receiveResult calls the game's onActivityResult, which forwards it to the plug-in.
		shadowOf(game).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
		assertEquals("success qq k3 分享完成", outcome());
	}

	@Test
	public void qzoneWithoutALinkSharesTheBitmapAsAnImageAndReportsErrorsAndCancel() {
		plugin.shareContent(TrackingTest.data("image_data", bitmap(), "extend_key", "k4"), new String[] { "qzone" });
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult sent = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(5, sent.intent.getIntExtra("req_type", 0));
		assertEquals(1, sent.intent.getIntExtra("cflag", 0));
		String image = sent.intent.getStringExtra("imageLocalUrl");
		// The bitmap is written to a share.png file and its path is sent, so that file must exist
		// and be non-empty.
		assertTrue(image.endsWith("/share.png") && new File(image).length() > 0);

		// Only the share's own request code is answered.
		game.onActivityResult(sent.requestCode + 1, Activity.RESULT_OK, null);
		// A result with another request code is ignored, and the listener is not called.
		assertNull(outcome());
		game.onActivityResult(sent.requestCode, Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
		// An "error" extra turns an OK result into a failure whose message is that extra.
		assertEquals("failure qzone k4 no network", outcome());
		game.onActivityResult(sent.requestCode, Activity.RESULT_CANCELED, null);
		// A cancel reports a failure; the extend key is null because the previous reply already
		// used it.
		assertEquals("failure qzone null 取消QQ分享", outcome());
	}

	@Test
	public void sinaSendsTextImageAndLinkInOneMessageAndReportsTheReplies() {
		install("com.sina.weibo");
		plugin.shareContent(TrackingTest.data("text", "hello", "image_data", bitmap(), "title", "T",
				"link_url", "https://game.example", "extend_key", "k5"), new String[] { "sina" });
		Intent relay = nextStarted();
		// Weibo is not called from the game. The game starts HTSinaShareActiviy, which sends the
		// request itself.
		assertEquals(HTSinaShareActiviy.class.getName(), relay.getComponent().getClassName());

		ActivityController<HTSinaShareActiviy> controller = Robolectric.buildActivity(HTSinaShareActiviy.class, relay).create();
		// The Weibo request is started for result from the relay, not from the game.
		Intent sent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("weibo-game-key", sent.getStringExtra("app_key"));
		assertEquals("hello", sent.getStringExtra("text"));
		assertNotNull(sent.getByteArrayExtra("image"));
		assertEquals("https://game.example", sent.getStringExtra("link"));

		// Weibo replies reach the relay as new intents carrying errCode: 0 succeeds, 1 and 2 fail
		// with their own messages, and only the first reply carries the extend key.
		controller.newIntent(new Intent().putExtra("errCode", 0));
		assertEquals("success sina k5 分享完成", outcome());
		controller.newIntent(new Intent().putExtra("errCode", 1));
		assertEquals("failure sina null 用户取消", outcome());
		controller.newIntent(new Intent().putExtra("errCode", 2));
		assertEquals("failure sina null 分享失败", outcome());
	}

	/** What the Weibo relay sends to the Weibo app for this content. */
	private Intent sinaSends(Map<String, Object> content) {
		// Installs Weibo, shares to "sina", creates the relay from the intent the game started,
		// and returns the request that the relay sends.
		install("com.sina.weibo");
		plugin.shareContent(content, new String[] { "sina" });
		HTSinaShareActiviy relay = Robolectric.buildActivity(HTSinaShareActiviy.class, nextStarted()).create().get();
		return shadowOf(relay).getNextStartedActivityForResult().intent;
	}

	@Test
	public void sinaAttachesAnImageGivenByURL() throws Exception {
		// The image URL has been turned into PNG bytes by the time the request is sent.
		assertNotNull(sinaSends(TrackingTest.data("image_url", imageURL("remote.png"))).getByteArrayExtra("image"));
	}

	@Test
	public void sinaAttachesALinksThumbnailGivenByURL() throws Exception {
		Intent sent = sinaSends(TrackingTest.data("link_url", "https://game.example", "thumb_image_url", imageURL("thumb.png")));
		// The thumbnail URL becomes the link's thumb bytes.
		assertNotNull(sent.getByteArrayExtra("thumb"));
	}

	@Test
	public void sinaWithoutTheAppShowsAToastAndCloses() {
		plugin.shareContent(TrackingTest.data("text", "hello"), new String[] { "sina" });
		// With no Weibo package installed, the relay detects the missing app when it is created.
		HTSinaShareActiviy relay = Robolectric.buildActivity(HTSinaShareActiviy.class, nextStarted()).create().get();
		assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
		// isFinishing is true once the relay has called finish, so it does not stay open.
		assertTrue(relay.isFinishing());
	}
}
