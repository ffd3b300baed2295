/*
 * Hosts the cocos2d-x game and connects it to the GPApiFactory SDK, to zbNativeHelper and to a
 * stats endpoint. onCreate loads the native library and sets up a web overlay layer. It also
 * starts SDK initialization, whose result decides whether later logins reach the SDK, and sends
 * the first-launch report. Native code drives the rest through public methods: startPackageUpdate
 * leads to login, payGame to a purchase, openWebview and exitActivity to UI, and enterGame or
 * updateRes to one-time reports. Results go back through zbNativeHelper calls made by the SDK
 * observers. A local service intent is started whenever the activity stops or exits, and stopped
 * when it starts again.
 */
package com.bririlia.sgcraft.guopan.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.bririlia.sgcraft.guopan.data.zbPayOrderData;
import com.bririlia.sgcraft.guopan.http.HttpRequest;
import com.bririlia.sgcraft.guopan.widgets.zbWebViewLayout;
import com.bririlia.sgcraft.zbNativeHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class zbMainActivity extends Cocos2dxActivity {
	/**
	 * Set in onCreate and never cleared here, so getInstance returns null until the first onCreate
	 * runs; startPackageUpdate reads it through getInstance.
	 */
	public static zbMainActivity msInstance = null;
	public String lezhuoPostUrl = "http://oapi.game.example/OAuth1/Game/PostData";
	public  FrameLayout 			mWebLayout;
	public 	zbWebViewLayout 		mWebviewLayout;
	public  WebView 				mWebView;	
	public 	LinearLayout 			mTopLayout;
	public 	ImageView 				mImageView;
	public 	int 					mFrameHeight;
	public 	int 					mFrameWidth;
	public 	String					mGameAreaID;
	public 	String					mGameUserID;
	/**
	 * Written only by the init observer, on result code 0. loginGame checks it, so a login before
	 * initialization succeeds reports failure instead of calling the SDK.
	 */
	private boolean 				mIsInitSuc = false;
	public static String 			Tag = "zbMainActivity";
	public static zbMainActivity getInstance()
	{
		return msInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		// Keeps the screen on for the whole activity. The library load comes before super.onCreate
		// so that native methods resolve from the file loadNativeLib picks before the base
		// cocos2d-x setup runs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		loadNativeLib();		
		super.onCreate(savedInstanceState);
		msInstance = this;
		// web pages open in this layer, over the game view
		mWebLayout = new FrameLayout(this);
		addContentView(mWebLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		doInit();
		
		// notify
		Intent intent = new Intent("com.sgcraft.ACTION_ZBLocalSendService");
		intent.setPackage(getPackageName());
		startService(intent); 
		
		// activeGame sends its report only on the very first launch, gated by a preference flag.
		activeGame();
	}
	
	/**
	 * Called by the Cocos2dxActivity base class to supply the game's GL surface.
	 */
	public Cocos2dxGLSurfaceView onCreateGLSurfaceView()
    {
        return new LuaGLSurfaceView(this);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent("com.sgcraft.ACTION_ZBLocalSendService");
		intent.setPackage(getPackageName());
		stopService(intent);
		// set now version
		try{
			// Rewrites the version code and name on every start, so these preference keys match
			// this build after its first start.
			SharedPreferences sharedPreferences = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("zb_app_version", "30");
			editor.putString("zb_app_versionname", "1.30");
			editor.commit();
		}catch(Exception e){
			
		}
	}
	@Override
	protected void onStop() {
		Intent intent = new Intent("com.sgcraft.ACTION_ZBLocalSendService");
		intent.setPackage(getPackageName());
		startService(intent);
		
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
			{
				event.getRepeatCount();
				break;
			}
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void doInit()
	{
		zbNativeHelper.SetChannelName("Android100149");
		GPApiFactory.getGPApi().setLogOpen(false);
		// Initialization is asynchronous; its outcome arrives in mInitObsv, which may call
		// retryInit.
		GPApiFactory.getGPApi().initSdk(this, "YOUR_GP_APP_ID", "YOUR_GP_APP_KEY",mInitObsv);  
	}

	private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {

		@Override
		public void onInitFinish(GPSDKInitResult initResult) {
			
			// Code 0 enables login, and codes 1 and 2 both retry. Any other code is ignored, which
			// leaves mIsInitSuc false, so later logins report failure.
			switch (initResult.mInitErrCode) {
				case 0: {
					mIsInitSuc = true;
				}
				break;
				case 1: {
					retryInit();
				}
				break;
				case 2:
					retryInit();
					break;
				default:
					break;
			}
		}

	};
	
	/**
	 * Counts retries over the activity's lifetime and is never reset, so at most three retries
	 * follow the first attempt, giving four initSdk calls in total.
	 */
	private int mInitCount = 0;
	public void retryInit() {
		if (mInitCount < 3) {
			mInitCount++;
			GPApiFactory.getGPApi().initSdk(this, "YOUR_GP_APP_ID", "YOUR_GP_APP_KEY", mInitObsv);
		}
	}
	
	private void loadNativeLib()
	{
		Log.d( "nativeLib: ", "begin load" );
		// Path of a runtime patch under the app's files directory. System.load needs this absolute
		// path, while loadLibrary takes the bare name sgcraft and resolves the bundled library.
		File libFile = new File( this.getFilesDir().getAbsolutePath() + "/autopatch/res/libsgcraft.so" );
		Log.d( "nativeLib: ", "path = " + libFile.getAbsolutePath() );
		
		// prefer a patched library downloaded at runtime over the bundled one
		if( libFile.exists() )
		{
			Log.d( "nativeLib: ", "file: exist" );
			System.load( libFile.getAbsolutePath() );
		}
		else
		{
			Log.d( "nativeLib: ", "file: not exist" );
			System.loadLibrary( "sgcraft" );
		}
	}
	
	public void startPackageUpdate() {
		TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID is passed as both arguments to SetInitPhoneInfo. When it is null that call
		// is skipped, but login still proceeds.
		String imei = tm.getDeviceId();

		if (null != imei) {
			Log.d("g360", "imei = " + imei);
			zbNativeHelper.SetInitPhoneInfo(imei, imei);
		}

		login();
	}
	
	private IGPUserObsv mUserObsv = new IGPUserObsv() {
		
		@Override
		public void onFinish(GPUserResult result) {
			// Code 1 reports a failed login, and code 0 a successful one with the SDK token and
			// uin, the uin passed twice. Both end with FinishPackageUpgrade(0); other codes send
			// nothing back to native code.
			switch (result.mErrCode) {
			case 1:
				zbNativeHelper.SetLoginState(false);
				zbNativeHelper.FinishPackageUpgrade(0);
				break;
				
			case 0:
						
				String token = GPApiFactory.getGPApi().getLoginToken();
				String uin = GPApiFactory.getGPApi().getLoginUin();
				zbNativeHelper.SetLoginState(true);
				zbNativeHelper.SetLoginUserData(token, uin, uin);
				zbNativeHelper.FinishPackageUpgrade(0);
				
				break;
			default:
				break;
			}
		}
	};
	
	public void openWebview(final String strUrl){
		Log.d("open web view:",strUrl);
		// View changes must happen on the UI thread, so all layout work is posted there.
		runOnUiThread(new Runnable() {
	    	public void run() {
	            // Each call builds a fresh layout and overwrites mWebviewLayout, so removeWebView
	            // only ever acts on the most recent one.
	            mWebviewLayout = new zbWebViewLayout(msInstance);
	            mWebLayout.addView(mWebviewLayout);
	            
	            mWebviewLayout.mWebview.setBackgroundColor(Color.TRANSPARENT);
	            mWebviewLayout.mWebview.getSettings().setJavaScriptEnabled(true);
	            mWebviewLayout.mWebview.getSettings().setSupportZoom(true);
	            mWebviewLayout.mWebview.getSettings().setBuiltInZoomControls(true);  
	            mWebviewLayout.mWebview.loadUrl(strUrl);
	            mWebviewLayout.mWebview.getSettings().setUseWideViewPort(true);
	            mWebviewLayout.mWebview.getSettings().setLoadWithOverviewMode(true);
	            
	            mWebviewLayout.mWebview.setWebViewClient(new WebViewClient() {
	                @Override
	                public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                	
	                	// phone links are swallowed
	                	if( url.indexOf("tel:") < 0 )
	                	{
	                		view.loadUrl(url);
	                	}
	                	
	                    // Always returns true, so the WebView never follows links on its own and
	                    // only the manual loadUrl above navigates. That check matches tel:
	                    // anywhere in the URL, not just as its scheme.
	                    return true;   
	                }
	                
	            });
	           
	            mWebviewLayout.mExit.setOnClickListener(new View.OnClickListener() {

	    			@Override
	    			public void onClick(View v) {
	    				removeWebView();
	    			}
	    		});
	    	}
		});
	}
	
	/**
	 * Detaches the layout before destroying its WebView. It needs openWebview to have run at least
	 * once, since mWebviewLayout starts out null.
	 */
	public void removeWebView(){
		mWebLayout.removeView(mWebviewLayout);
		mWebviewLayout.destroyDrawingCache();
		mWebviewLayout.mWebview.destroy();
	}
	
	public void exitActivity(){
		
		// Asks for confirmation before leaving. Only the positive button calls exitGame; the
		// negative button has no listener, so it just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u95ab\ufffd\u9351\u8679\u2018\u7481\ufffd");
		builder.setMessage("\u7ead\ue1bc\u757e\u7455\u4f80\ufffd\ufffd\u9351\u70d8\u7236\u93b4\u5fd3\u60a7?");
		
		builder.setPositiveButton("\u7ead\ue1bc\u757e", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitGame();
			}
		});
		
		builder.setNegativeButton("\u9359\u6828\u79f7", null);
		
		Dialog dialog = builder.create();
		
		dialog.show();
	}
	
	public void exitGame() {
		
		// Starts the local service itself, because System.exit ends the process without running
		// the onStop that would normally start it.
		Intent intent = new Intent("com.sgcraft.ACTION_ZBLocalSendService");
		intent.setPackage(getPackageName());
		startService(intent);
		
		System.exit(0);
	}
	
	public void login(){
		zbMainActivity.this.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				loginGame();
			}
		});
		
	}
	
	/**
	 * Runs on the UI thread by way of login. If SDK initialization has not succeeded, it reports a
	 * failed login and finishes the upgrade step at once, matching the observer's failure path.
	 */
	public void loginGame() {
		if(mIsInitSuc){
			GPApiFactory.getGPApi().login(getApplication(), mUserObsv);
		} else {
			zbNativeHelper.SetLoginState(false);
			zbNativeHelper.FinishPackageUpgrade(0);
		}
	}
		
	public void payGame(String attachData,String orderData){
		// Order data is parsed on the calling thread; the parsed object is final so the UI-thread
		// runnable can read it.
		final zbPayOrderData payData = new zbPayOrderData();
		payData.doParseStringData(orderData);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GPSDKGamePayment payParam = new GPSDKGamePayment();
				payParam.mCurrentActivity = zbMainActivity.this;
				payParam.mItemId = payData.productId;
				payParam.mItemName = payData.productName;
				payParam.mPaymentDes = payData.productDesc;
				// The same price fills both the original and the sale price, so the SDK receives
				// no discount.
				payParam.mItemOrigPrice = payData.price;
				payParam.mItemPrice = payData.price;
				// The order's requestId serves as the serial number, and attachData is passed
				// through unchanged in the reserved field.
				payParam.mSerialNumber = payData.requestId;
				payParam.mReserved = attachData;
				GPApiFactory.getGPApi().buy(payParam,mPayObsv);
			}
		});
		
	}
	
	private IGPPayObsv mPayObsv = new IGPPayObsv() {

		@Override
		public void onPayFinish(GPPayResult payResult) {
			if (payResult == null)
				return;

			// Only code 0 marks the order as paid, via SetPayOrderState(1). A null result or any
			// other code leaves the native order state unchanged.
			switch (payResult.mErrCode) {
			case 0:
				zbNativeHelper.SetPayOrderState(1);	
				break;
				
			}
		}
	};
	
	public void activeGame() {
		try{
			// The flag is committed before the thread starts, so the report is tried only once
			// even if the post later fails. Any exception here skips the report without a trace.
			SharedPreferences sharedPreferences = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			String dataNum = sharedPreferences.getString("activeGamefirst", null);
			if(dataNum == null){
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("activeGamefirst", "1");
				editor.commit();
				// Posting runs off the main thread because Android rejects network access on it.
				new Thread(activeUserPostData).start();
			}
		}catch(Exception e){
			
		}
	}
	
	Runnable activeUserPostData = new Runnable(){

			@Override
			public void run() {
				    	postUserGameData("activition", "0");
			}
	};

	public void updateRes() {
		try{
			SharedPreferences sharedPreferences = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			// Same once-only pattern as activeGame, under its own flag key, and the report it
			// sends is updateres.
			String dataNum = sharedPreferences.getString("updateResfirst", null);
			if(dataNum == null){
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("updateResfirst", "1");
				editor.commit();

				new Thread(updateResPostData).start();
			}
		}catch(Exception e){
			
		}
	}
	
	Runnable updateResPostData = new Runnable(){

		@Override
		public void run() {
			postUserGameData("updateres", "0");
		}
};
	
	public void enterGame(String serverid,String oriId) {
		// The area ID is stored for enterGamePostData, which reads it on the worker thread. The
		// user ID is stored but is not sent by postUserGameData.
		mGameAreaID = serverid;
		mGameUserID =  oriId;
		
		try{
			SharedPreferences sharedPreferences = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			String dataNum = sharedPreferences.getString("enterGamefirst", null);
			// Only the first enterGame call ever sends a report; later calls just update the
			// stored IDs.
			if(dataNum == null){
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("enterGamefirst", "1");
				editor.commit();
				new Thread(enterGamePostData).start();
			}
		}catch(Exception e){
			
		}
		
	}
	
	Runnable enterGamePostData = new Runnable(){

		@Override
		public void run() {
			postUserGameData("enterGame", mGameAreaID);
		}
};
	
/**
 * Builds a signed form body and posts it in line, so callers must be off the main thread. The
 * three runnables above are its callers.
 */
public void postUserGameData(String func, String areaID) {
	Date date = new Date();
	TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	String strAppId = "YOUR_APP_ID";
	String strArea = areaID;
	String strDevice = "" + Build.MODEL;
	// String concatenation turns a null device ID into the text null, which is then used in both
	// the signature and the query.
	String strDeviceUUID = "" + tm.getDeviceId();
	String strDkey = func;
	String strDtype = "1";
	String strDvalue = "0";
	String strFrom = "100149";
	String strFun = "PostData";
	String strOs = "Android";
	String strOsvers = "" + Build.VERSION.SDK_INT;
	// Unix time in whole seconds; for example, 12345678 ms becomes 12345.
	String strTime = "" + date.getTime() / 1000;
	String strAppSecret = "YOUR_APP_SECRET";
	String strSign;
	
	// sign = lowercase MD5 of all values in parameter order, secret last
	String strTem = strAppId + strArea + strDevice + strDeviceUUID;
	strTem += strDkey + strDtype + strDvalue + strFrom + strFun;
	strTem += strOs + strOsvers + strTime + strAppSecret;
	
	try {
		// Lowercasing makes the sign the same whatever hex case HttpRequest returns. A failure
		// here becomes a RuntimeException on the worker thread, which ends that report.
		strSign = HttpRequest.getMD5Str(strTem).toLowerCase();
	} catch (Exception e) {
		throw new RuntimeException(e);
	}
	
	strTem = "appid=" + strAppId + "&";
	strTem += "area=" + strArea + "&";
	// Only the model name is URL-encoded because it may contain spaces, while the signature above
	// uses the unencoded value.
	strTem += "device=" + URLEncoder.encode(strDevice) + "&";
	strTem += "deviceUUID=" + strDeviceUUID + "&";
	strTem += "dkey=" + strDkey + "&";
	strTem += "dtype=" + strDtype + "&";
	strTem += "dvalue=" + strDvalue + "&";
	strTem += "from=" + strFrom + "&";
	strTem += "fun=" + strFun + "&";
	strTem += "os=" + strOs + "&";
	strTem += "osvers=" + strOsvers + "&";
	strTem += "time=" + strTime + "&";
	strTem += "sign=" + strSign;
	
	Log.d("info1",Build.MODEL + " sss:" + strTem.replace(strAppSecret, "***"));
	// Prints whatever HttpRequest.sendPost returns to standard output.
	System.out.println(HttpRequest.sendPost(lezhuoPostUrl, strTem));
	
}
}
