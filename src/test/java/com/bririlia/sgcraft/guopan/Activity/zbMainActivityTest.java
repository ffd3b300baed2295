/*
 * Robolectric tests of zbMainActivity that read what it hands the native game back from log lines
 * under the tag "sgcraft", in call order. They steer sign-in, init and payment by putting
 * overriding GPApiFactory objects into its static sApi field. Each test launches the activity,
 * drives one path (start-up, the web panel, sign-in, payment, the exit dialog, the statistics
 * posts) and compares the recorded game calls. The SDK object is reset after every test, so
 * overrides never leak into the next one.
 */
package com.bririlia.sgcraft.guopan.Activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririlia.sgcraft.guopan.data.zbPayOrderData;
import com.flamingo.sdk.access.*;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class zbMainActivityTest {
	/**
	 * The whole java.library.path value is used as one directory, so it must name exactly the
	 * folder that holds libsgcraft.so.
	 */
	private static final File GAME_LIB = new File(System.getProperty("java.library.path"), "libsgcraft.so");
	/**
	 * The game's record of the channel call that every start makes. Each test expects it first.
	 */
	private static final String CHANNEL = "SetChannelName(Android100149)";

	@Before
	public void loadGame() {
		// Robolectric makes System.loadLibrary a no-op; load the native game stand-in as Android's loader would.
		System.load(GAME_LIB.getAbsolutePath());
	}

	@After
	public void restoreSdk() throws Exception {
		// A fresh object has no signed-in user yet, because its user id stays null until login.
		useSdk(new GPApiFactory());
	}

	/**
	 * getGPApi returns sApi, so whatever is set here is the SDK the activity talks to from then
	 * on.
	 */
	private static void useSdk(GPApiFactory sdk) throws Exception {
		Field api = GPApiFactory.class.getDeclaredField("sApi");
		api.setAccessible(true);
		api.set(null, sdk);
	}

	private static zbMainActivity launch() {
		// setup() runs create, start, postCreate and resume and makes the activity visible, so all
		// start-up work is done on return.
		return Robolectric.buildActivity(zbMainActivity.class).setup().get();
	}

	/** What the native game was handed, in order. */
	private static List<String> gameCalls() {
		List<String> calls = new ArrayList<>();
		// ShadowLog is cleared between tests, so this holds only the current test's calls. A
		// second launch in one test appends to the first launch's calls.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sgcraft")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void startShowsTheGameAndHandsItItsChannel() {
		zbMainActivity activity = launch();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
		// A non-zero result means the keep-screen-on flag is set on the window.
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Start-up alone hands over only the channel: no phone info or sign-in until
		// startPackageUpdate.
		assertEquals(asList(CHANNEL), gameCalls());
		SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
		assertEquals("30", prefs.getString("zb_app_version", null));
		assertEquals("1.30", prefs.getString("zb_app_versionname", null));
	}

	@Test
	public void startTakesAPatchedGameLibrary() throws Exception {
		// A library placed under the app's files dir at autopatch/res is picked up at start
		// instead of the bundled one.
		File patched = new File(RuntimeEnvironment.getApplication().getFilesDir(), "autopatch/res/libsgcraft.so");
		patched.getParentFile().mkdirs();
		Files.copy(GAME_LIB.toPath(), patched.toPath());

		launch();

		// The third line under the tag "nativeLib: " reports that the patched file was found.
		assertEquals("file: exist", ShadowLog.getLogsForTag("nativeLib: ").get(2).msg);
		assertEquals(asList(CHANNEL), gameCalls());
	}

	@Test
	public void webPanelShowsPagesOverTheGameUntilClosed() {
		zbMainActivity activity = launch();
		activity.openWebview("http://news.example/notice.html");

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The web panel is content's second child, so it is drawn over the game view at index 0.
		assertSame(activity.mWebLayout, content.getChildAt(1));
		assertSame(activity.mWebLayout, activity.mWebviewLayout.getParent());
		WebView web = activity.mWebviewLayout.mWebview;
		assertEquals("http://news.example/notice.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Both URLs are claimed by the client, but only the http one is loaded into the view.
		// After the tel: link, the last loaded URL is still more.html.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://news.example/more.html"));
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		assertEquals("http://news.example/more.html", shadowOf(web).getLastLoadedUrl());

		// Exit empties mWebLayout (count 0), and reopening adds the web view back exactly once
		// (count 1).
		activity.mWebviewLayout.mExit.performClick();
		assertEquals(0, activity.mWebLayout.getChildCount());
		activity.openWebview("http://news.example/again.html");
		assertEquals(1, activity.mWebLayout.getChildCount());
	}

	@Test
	public void signInHandsTheGameThePhoneAndTheSdkUser() {
		zbMainActivity activity = launch();
		// Set after launch, because the phone info is read only during startPackageUpdate.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");

		activity.startPackageUpdate();

		GPApiFactory sdk = GPApiFactory.getGPApi();
		String uin = sdk.getLoginUin();
		// The same device id fills both phone-info arguments, and the user id serves as both uin
		// and user name. The token is read afterward because each login makes a new one.
		assertEquals(asList(CHANNEL, "SetInitPhoneInfo(861234567890123, 861234567890123)", "SetLoginState(true)",
				"SetLoginUserData(" + sdk.getLoginToken() + ", " + uin + ", " + uin + ")", "FinishPackageUpgrade(0)"),
				gameCalls());
	}

	@Test
	public void failedSignInIsHandedOn() throws Exception {
		// A login answering error code 1 must give no phone info or user data, yet the upgrade
		// still finishes with 0.
		useSdk(new GPApiFactory() {
			@Override
			public void login(Context context, IGPUserObsv obsv) {
				GPUserResult result = new GPUserResult();
				result.mErrCode = 1;
				obsv.onFinish(result);
			}
		});
		launch().startPackageUpdate();

		assertEquals(asList(CHANNEL, "SetLoginState(false)", "FinishPackageUpgrade(0)"), gameCalls());
	}

	@Test
	public void initRetriesThreeTimesAndSignInWithoutItFails() throws Exception {
		// Each init takes the head of this list, and any non-zero code is a failure. The first
		// start takes 1, 2, 1 and gives up, leaving 2. After 1 and 0 are added, the second start
		// takes 2, 1, 0 and signs in, emptying the list.
		final List<Integer> answers = new ArrayList<>(asList(1, 2, 1, 2));
		useSdk(new GPApiFactory() {
			@Override
			public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
				GPSDKInitResult result = new GPSDKInitResult();
				result.mInitErrCode = answers.remove(0);
				obsv.onInitFinish(result);
			}
		});
		launch().startPackageUpdate();
		assertEquals(asList(CHANNEL, "SetLoginState(false)", "FinishPackageUpgrade(0)"), gameCalls());

		answers.addAll(asList(1, 0));
		launch().startPackageUpdate();
		assertTrue(answers.isEmpty());
		assertTrue(gameCalls().contains("SetLoginState(true)"));
	}

	@Test
	public void paymentGoesToTheSdkAndOnlyAPaidAnswerReachesTheGame() throws Exception {
		// With the default SDK, buy answers unpaid, so nothing beyond the channel reaches the
		// game.
		launch().payGame("attach-data", "req-7;6;p60;Gold;60 gold");
		assertEquals(asList(CHANNEL), gameCalls());

		final List<GPSDKGamePayment> asked = new ArrayList<>();
		useSdk(new GPApiFactory() {
			@Override
			public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
				asked.add(payment);
				GPPayResult paid = new GPPayResult();
				paid.mErrCode = 0;
				obsv.onPayFinish(paid);
			}
		});
		// The order string splits on ';' into request id, price, product id, item name and
		// description. The first argument is passed through as reserved data.
		launch().payGame("attach-data", "req-7;6;p60;Gold;60 gold");

		GPSDKGamePayment payment = asked.get(0);
		// The price "6" becomes 6f for both the sale price and the original price.
		assertEquals(asList("req-7", "p60", "Gold", "60 gold", "attach-data", 6f, 6f), asList(payment.mSerialNumber,
				payment.mItemId, payment.mItemName, payment.mPaymentDes, payment.mReserved, payment.mItemPrice, payment.mItemOrigPrice));
		// Only a paid answer (error code 0) makes the game see order state 1.
		assertTrue(gameCalls().contains("SetPayOrderState(1)"));
	}

	@Test
	public void payOrderDataRejectsMissingFieldsAndBadPrices() {
		zbPayOrderData order = new zbPayOrderData();
		order.doParseStringData(null);
		assertEquals("", order.requestId);

		// A string with only two fields is rejected whole: even the leading request id is not
		// kept.
		order.doParseStringData("req-7;6");
		assertEquals(asList("", 0f), asList(order.requestId, order.price));

		order = new zbPayOrderData();
		order.doParseStringData("req-7;six;p60;Gold;60 gold");
		// The price "six" fails to parse, so every field keeps its default: "" for the request id,
		// 0 for the price and null for the product id.
		assertEquals(asList("", 0f, null), asList(order.requestId, order.price, order.productId));
	}

	@Test
	public void exitAsksFirstAndNoCloses() {
		zbMainActivity activity = launch();
		activity.exitActivity();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\u95ab\ufffd\u9351\u8679\u2018\u7481\ufffd", shadowOf(dialog).getTitle().toString());
		assertEquals("\u7ead\ue1bc\u757e\u7455\u4f80\ufffd\ufffd\u9351\u70d8\u7236\u93b4\u5fd3\u60a7?", shadowOf(dialog).getMessage().toString());
		assertEquals("\u7ead\ue1bc\u757e", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("\u9359\u6828\u79f7", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		// the positive button ends the process with System.exit(0): not pressed in the test JVM
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dialog's dismissal after a click is posted to the main looper, so the looper must be
		// idled before checking isShowing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void firstRunStatisticsArePostedSignedAndOnceEach() throws Exception {
		final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
		// Port 0 takes any free port. The handler records each body and replies 200 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			posts.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			ActivityController<zbMainActivity> controller = Robolectric.buildActivity(zbMainActivity.class);
			// The URL is set before setup(), so the activation post sent during start-up goes to
			// the local server.
			controller.get().lezhuoPostUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/OAuth1/Game/PostData";
			zbMainActivity activity = controller.setup().get();
			// poll waits up to ten seconds; if nothing arrives, the null body makes assertPost
			// fail.
			assertPost(posts.poll(10, TimeUnit.SECONDS), "activition", "0");
			activity.activeGame();
			// activeGame adds no post of its own, since the next body seen is updateres.
			activity.updateRes();
			assertPost(posts.poll(10, TimeUnit.SECONDS), "updateres", "0");
			activity.updateRes();
			activity.enterGame("s7", "u1");
			assertPost(posts.poll(10, TimeUnit.SECONDS), "enterGame", "s7");
			activity.enterGame("s7", "u1");
			// A one-second wait bounds the check that the repeated enterGame posts nothing.
			assertNull(posts.poll(1, TimeUnit.SECONDS));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	private static void assertPost(String body, String dkey, String area) throws Exception {
		Map<String, String> fields = new LinkedHashMap<>();
		// Fields are split without URL-decoding. A LinkedHashMap keeps the order they were sent
		// in, which must match the list below exactly, with sign last.
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			fields.put(pair[0], pair[1]);
		}
		assertEquals(asList("appid", "area", "device", "deviceUUID", "dkey", "dtype", "dvalue", "from", "fun",
				"os", "osvers", "time", "sign"), new ArrayList<>(fields.keySet()));
		assertEquals(asList(dkey, area), asList(fields.get("dkey"), fields.get("area")));

		String sign = fields.remove("sign");
		// The signature is the MD5 of all other values concatenated in sent order, with no
		// separators, followed by the app secret. %032x restores leading zeros that BigInteger
		// drops, so a digest starting with byte 0x0a still compares as 32 digits.
		byte[] md5 = MessageDigest.getInstance("MD5").digest((String.join("", fields.values()) + "YOUR_APP_SECRET").getBytes(UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
	}
}
