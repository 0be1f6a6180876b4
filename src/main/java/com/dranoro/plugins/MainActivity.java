/*
 * Connects a Unity game to Android and to its login, payment and voice SDKs. Unity calls the
 * public methods of this one activity, and results come back as event names sent with
 * UnityPlayer.UnitySendMessage to the object and method set by initCallBackGameObject; Unity then
 * reads the details through the getters. onCreate stores the static instance, shows a privacy
 * dialog until it is accepted, registers battery and Wi-Fi receivers and starts the SDKs. The
 * start, restart, pause, resume, stop, destroy, new-intent and activity-result callbacks forward
 * to SDKControler. Other methods cover location, camera and gallery photos saved under DCIM,
 * reflective method and field calls, brightness and immersive mode, and copying an assets folder
 * out of the APK on two threads that share a lock-guarded file map and counters.
 */
package com.dranoro.plugins;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its live instance in _mainAct so plugin classes and callbacks can reach it through
 * GetMainActivity. Many getters only return fields that SDK callbacks and Unity have set earlier.
 */
public class MainActivity extends UnityPlayerActivity {
	/**
	 * Re-read from the location manager on every startLocation call. While it is false,
	 * startLocation returns false without reading or requesting a location.
	 */
	private boolean isGpsEnabled;
	private String locateType;
	private LocationManager locationManager;
	/**
	 * Latest fix, from getLastKnownLocation or from locationListener. GetLatitude, GetLongitude
	 * and GetLocationTime return null while this is null.
	 */
	private Location lastLocation;
	/**
	 * Best enabled provider for the coarse, low-power criteria, chosen once in initLocationData
	 * and used for update requests. getBestProvider returns null when no provider is enabled.
	 */
	private String locationProvider;
	boolean isCheckLocationPerimssion = false;
	/**
	 * Set at the start of onCreate and null before that, so GetMainActivity returns null if it is
	 * called before any activity is created.
	 */
	private static MainActivity _mainAct = null;

	public static MainActivity GetMainActivity() {
		return _mainAct;
	}

	public String sdk_AppsFlyer_Conversion = "";
	public String sdk_AppsFlyer_Attribution = "";
	/**
	 * Both names stay empty until initCallBackGameObject runs, so events raised before that, such
	 * as the first battery broadcast, are sent with empty names.
	 */
	public String _callBackName = "";
	public String _gameObjectName = "";

	public static final String TAG = "FQ0.1_SDK_LOG: ";
	/**
	 * Holds a signal level from 0 to 4 once the first RSSI broadcast has arrived (see
	 * obtainWifiInfo). It starts at 100, outside that range, until then.
	 */
	private int wifiStrength = 100;
	private String account_token = "";
	private String account_id = "";
	private String account_name = "";
	/**
	 * Returned by GetAreaId. No code in this class assigns it, so Unity always reads "1_1".
	 */
	private String area_id = "1_1";
	/**
	 * Set by SetCurRoleInfo. OnLogoutSuccess clears the role and account fields but leaves the
	 * server fields as they were.
	 */
	private String server_id = "0";
	private String server_name = "";
	private String role_id = "";
	private String role_name = "";

	private TextView infoTv;
	private BatteryReceiver batteryReceiver;
	/**
	 * Registered in onCreate and unregistered in onDestroy. It stores the new level and sends only
	 * the event name, so Unity must call GetWifiStrength to get the value.
	 */
	public BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			wifiStrength = obtainWifiInfo();
			UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName,
					"wifiChangeStrength");
		}
	};

	/**
	 * Holds the raw "level" extra from the last battery broadcast, not a share of "scale"; for
	 * example, level 50 with scale 100 stores 50. Battery-changed is a sticky broadcast, so
	 * registering the receiver replaces the starting 4 with the current level almost at once.
	 */
	private int electricityStrength = 4;
	private String sign = "";
	private int tpUid = 0;
	private String areaId = "";
	/**
	 * Handshake between the thread waiting in callStringMethod and its UI-thread Runnable. Both
	 * fields are volatile, so the waiting loop sees the flag and the result written on the UI
	 * thread.
	 */
	private volatile boolean canRun = false;
	private volatile String ret = "";
	private int screenBrightness = 255;
	private Context _Context;
	private String sdk_accountType = "";

	/**
	 * Passed to QuickSDK.setIsLandScape in onCreate before Sdk.init, so the SDK knows the
	 * orientation before it initialises.
	 */
	boolean isLandscape = false;//游戏方向 true为横屏 , false为竖屏
	// 1. 获取渠道参数
	private String product_code = "YOUR_PRODUCT_CODE";
	/**
	 * Handed to Sdk.init together with product_code as the last step of onCreate.
	 */
	private String product_key = "YOUR_PRODUCT_KEY";
	private Bundle _savedInstanceState = null;

    /*****************************获取刘海配置实例****************/
	private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
	public boolean isFringe = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "Unity3D MainActivity onCreate :"+getApplication().getPackageName());

		// Published before super.onCreate, so code that runs while the Unity player starts can
		// already reach the instance through GetMainActivity.
		MainActivity._mainAct = this;
		_Context = this;
		_savedInstanceState = savedInstanceState;

		super.onCreate(savedInstanceState);
		// The dialog does not hold up startup: the rest of onCreate still runs. The storage
		// permission request happens only after "同意" is pressed, through setAgreementAccepted.
		if(!isAgreementAccepted()){
			showPrivacyPolicyDialog();

		}
		AndroidDevicesInfo.instance().Init(_Context);
		main = getWindow().getDecorView();
		HideNavigationBar();

		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, batteryFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(rssiReceiver,filter);

		// A voice-engine failure is only logged. The SDK setup below still runs.
		try {
			GCloudVoiceEngine gcEngine = GCloudVoiceEngine.getInstance();
			gcEngine.init(this.getApplicationContext(),this);
		}catch (Exception e){
			Log.i(TAG, "Failed init Tencent GCloudVoiceEngine!!");
		}
		// InitSDK receives the activity, context and saved state before CreateSDK runs.
		// initQuickSDK lets Unity run CreateSDK again later.
		SDKControler.GetInstance().InitSDK(this,_Context,savedInstanceState);
		SDKControler.GetInstance().CreateSDK();
		// 2. 游戏初始化
		QuickSDK.getInstance().setIsLandScape(isLandscape);
		Sdk.getInstance().init(this, product_code, product_key);

	}

	/**
	 * Value 1 is also PHOTO_REQUEST_CODE. The two do not collide, because permission results come
	 * through onRequestPermissionsResult and picker results through onActivityResult.
	 */
	private static int REQUEST_PERMISSION_CODE = 1;
	private static String[] PERMISSION_MICROPHONE = {Manifest.permission.RECORD_AUDIO};
	private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private View mLayout;
	View main;

	/**
	 * Checks only above LOLLIPOP, so from API 22 on. Both storage permissions are requested
	 * together when either one is missing, and the answer arrives under code 1.
	 */
	private void checkPermissions() {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					||  ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this,PERMISSIONS_STORAGE,REQUEST_PERMISSION_CODE);
			}
		}
	}

	public static final int REQUEST_READ_PHONE_STATE = 101;
	public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 102;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// REQUEST_READ_PHONE_STATE (101) is only logged, and REQUEST_MICROPHONE (4) answers the
		// microphone callback. Results for REQUEST_PERMISSION_CODE (1) pass through with no action.
		switch (requestCode) {
			case REQUEST_READ_PHONE_STATE:
				Log.i(TAG,"-----SDK Check----------4");
				//有权限
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG,"-----SDK Check----------5");
				} else {
					//没有权限
					Log.i(TAG,"-----SDK Check----------6");
				}
				break;
			case REQUEST_MICROPHONE:
				// Counts as granted only when the array is not empty and its first entry is
				// granted. An interrupted request delivers an empty array, so it reports false.
				// microphoneCallback was stored by requestMicrophonePermission before the request
				// was made.
				microphoneCallback.onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
				break;

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try{
			SDKControler.GetInstance().StartSDK();
		}catch (Exception e){
			Log.e(TAG, "-----SDK Start Fail----------");
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try{
			SDKControler.GetInstance().RestartSDK();
		}catch (Exception e){
			Log.e(TAG, "-----SDK Restart Fail----------");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			SDKControler.GetInstance().PauseSDK();
		}catch (Exception e){
			Log.e(TAG, "-----SDK Pause Fail----------");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
			try{
				SDKControler.GetInstance().ResumeSDK();
			}catch (Exception e){
				Log.e(TAG, "-----SDK ResumeFail----------");
			}
	}

	/**
	 * The SDK is torn down before the two receivers from onCreate are unregistered and before
	 * super.onDestroy, so SDK errors cannot skip the unregistering.
	 */
	@Override
	protected void onDestroy() {
		try{
			SDKControler.GetInstance().DestroySDK();
		}catch (Exception e){
			Log.e(TAG, "-----SDK Destroy Fail----------");
		}
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(rssiReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
			try{
				SDKControler.GetInstance().StopSDK();
			}catch (Exception e){
				Log.e(TAG, "-----SDK StopSDK Fail----------");
			}
			super.onStop();
	}


	@Override
	protected void onNewIntent(Intent intent)
	{

		super.onNewIntent(intent);
		try {
			SDKControler.GetInstance().NewIntentSDK(intent);
		}catch (Exception e){
			Log.e(TAG, "-----SDK NewIntent Fail----------");
		}
	}


	/**
	 * Every result goes to SDKControler first, whatever its request code; only after that are the
	 * photo request codes handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			SDKControler.GetInstance().ActivityResultSDK(requestCode,resultCode,data);
		}catch (Exception e){
			Log.e(TAG, "-----SDK NewIntent Fail----------");
		}
		// NONE is 0, the value of RESULT_CANCELED, so a cancelled camera, gallery or crop screen
		// stops here before any file is read.
		if (resultCode == NONE) {
			return;
		}
		try {
			// Same file at the root of external storage that TakePhoto and TakePhotoAndSave gave
			// the camera as its output.
			File photo = new File(Environment.getExternalStorageDirectory(), TEMP_NAME);
			// PHOTOHRAPH sends the photo to cropping, and PHOTO_REQUEST_CODE crops the URI picked
			// in the gallery. PHOTOHRAPH_SAVE saves the full photo without cropping. PHOTORESOULT
			// saves the crop, which comes back inline as the "data" extra.
			if (requestCode == PHOTOHRAPH) {
				StartPhotoZoom(Uri.fromFile(photo));
			} else if (requestCode == PHOTO_REQUEST_CODE) {
				StartPhotoZoom(data.getData());
			} else if (requestCode == PHOTOHRAPH_SAVE) {
				SaveBitmap(BitmapFactory.decodeFile(photo.getPath()));
			} else if (requestCode == PHOTORESOULT) {
				Bitmap cropped = data.getExtras().getParcelable("data");
				SaveBitmap(cropped);
			}
		} catch (IOException e) {
			Log.e(TAG, "-----Photo Result Fail----------");
		}
	}


	/**
	 * Assigned by HideNavigationBar and reused by onConfigurationChanged to apply the flags again.
	 */
	private Window window;

	/**
	 * Applies the flags once, then again whenever the system changes the UI visibility, because
	 * the system clears hide flags when the bars are revealed.
	 */
	void HideNavigationBar() {
		try {
			window = this.getWindow();
			this.setHideVirtualKey(window);
			window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					setHideVirtualKey(window);
				}
			});
		} catch (Exception e) {
			Log.i(TAG, "HideNavigationBar Error : " + e.getMessage());
		}
	}

	/**
	 * From KITKAT on, IMMERSIVE_STICKY lets a swipe show the bars for a moment before they hide
	 * again by themselves. Older versions add LOW_PROFILE to dim what stays visible.
	 */
	public void setHideVirtualKey(Window window) {
		int flags;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		else flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.getDecorView().setSystemUiVisibility(flags);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SDKControler.GetInstance().onWindowFocusChanged(hasFocus);
	}

	/**
	 * Every UnitySendMessage in this class targets the object and method set here. Each message is
	 * an event name (SaveBitmap's "photoResult::<path>" also carries the path), and Unity pulls
	 * other data through the getters.
	 */
	public void initCallBackGameObject(String gameObject_name, String call_name) {
		Log.i(TAG,
				String.format("initCallBackGameObject  gameObjectName = %s ; callBackName = %s",
						gameObject_name,
						call_name) );

		_gameObjectName = gameObject_name;
		_callBackName = call_name;
	}

	/**
	 * The getters below expose state that SDK callbacks stored, for Unity to read after an event
	 * name arrives. GetSDKToken and GetOpenId return "" until OnSuccessLogin runs, and again after
	 * OnLogoutSuccess.
	 */
	public String GetSDKToken() {
		return account_token;
	}

	public String GetOpenId() {
		return account_id;
	}

	public String GetAreaId() {
		return area_id;
	}

	public int GetWifiStrength() {
		return wifiStrength;
	}

	/**
	 * Delegates to GetTpUid, which returns 0, so the channel id read through this getter is 0.
	 */
	public int GetChannelId() {
		return GetTpUid();
	}

	/**
	 * A null BSSID means no Wi-Fi connection and gives 0. Otherwise the RSSI is bucketed into 5
	 * levels from 0 to 4; for example, -50 dBm is at or above the top threshold and gives 4.
	 */
	private int obtainWifiInfo() {
//获取wifi服务
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo.getBSSID()!=null){
			int strength = wifiInfo.getRssi();
			return WifiManager.calculateSignalLevel(strength, 5);
		}
		return 0;
	}

	public int GetElectricityStrength(){
		return electricityStrength;
	}

	public String GetUserId() {
		return role_id;
	}

	public String GetUserName() {
		return role_name;
	}

	public String GetRoleServerId() {
		return server_id;
	}

	/**
	 * Stores the server and role values for the getters and forwards four of them to the SDK.
	 * roleLevel and roleVip are only logged.
	 */
	public void SetCurRoleInfo(String serverId, String serverName,
							   String roleId, String roleName, String roleLevel, String roleVip) {
		server_id = serverId;
		server_name = serverName;
		role_id = roleId;
		role_name = roleName;

		Log.i(TAG,
				String.format("SetCurRoleInfo serverId=%s ; serverName=%s ; roleId=%s ; roleName=%s ; roleLevel=%s ; roleVip=%s", serverId, serverName, roleId, roleName, roleLevel, roleVip)
		);
		SDKControler.GetInstance().SetSDKUsedRoleInfo(serverId, serverName, roleId, roleName);
	}


	public void SetRoleInfo(String role_info) throws JSONException {
		Log.i(TAG, "----SetRoleInfo----"+role_info);
		SDKControler.GetInstance().SetRoleInfo(role_info);
	}

	public void ExitGame() {
		Log.i(TAG,"----SDK ExitGame----");
		SDKControler.GetInstance().ExitGame();
	}

	/**
	 * From here to InitSdk, the methods return constant values or have empty bodies, so Unity gets
	 * the same answer every time it calls them.
	 */
	public boolean CheckOpenUIQA() {
		return true;
	}

	public void OnEnterGame() {
	}

	public String GetMetaString(String name) {
		return "";
	}

	public int IsSupportSwitchLogin() {
		return 1;
	}

	public String GetSDKVersionCode() {
		return "0";
	}

	public int GetTpUid() {
		return 0;
	}

	public String GetSdkSign() {
		return "";
	}

	public String GetDeviceId() {
		return "";
	}

	public void bingRole(String serverId, String serverName, String role_id,
						 String role_name) {
	}

	public void CheckBingRole(String serverId, String serverName,
							  String role_id, String role_name) {
	}

	public void InitSdk() {
	}

	/**
	 * Parses the JSON, loads "className", finds a public "methodName" that takes one int, calls it
	 * on a new instance made with the no-argument constructor, and passes "data". For example,
	 * {"className":"x.Helper","methodName":"check","data":3} runs new x.Helper().check(3). A null
	 * result, such as from a void method, and every caught failure both return "false".
	 */
	public String GetViVO(String param) {
		Log.i("mytest", "GetViVO:" + param);
		try {
			JSONObject json = new JSONObject(param);
			Class<?> clazz = Class.forName(json.getString("className"));
			Method m = clazz.getMethod(json.getString("methodName"), int.class);
			Object result = m.invoke(clazz.newInstance(), json.getInt("data"));
			Log.i("mytest", "GetViVO:" + param);
			return result == null ? "false" : result.toString();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return "false";
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return "false";
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return "false";
		} catch (InstantiationException e) {
			e.printStackTrace();
			return "false";
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return "false";
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return "false";
		} catch (JSONException e) {
			e.printStackTrace();
			return "false";
		}
	}

	/**
	 * The callback is stored, and a later call replaces it. It is answered at once when
	 * RECORD_AUDIO is already granted; otherwise the answer comes through
	 * onRequestPermissionsResult under code 4.
	 */
	public void requestMicrophonePermission(PluginCallback callback) {
		Log.i(TAG, "Show microphone button pressed. Checking permission.");
		microphoneCallback = callback;
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			microphoneCallback.onPermissionResult(true);
		} else {
			ActivityCompat.requestPermissions(this, PERMISSION_MICROPHONE, REQUEST_MICROPHONE);
		}
	}

	/**
	 * Blocks the calling thread until doCallStringMethod has run on the UI thread, then returns
	 * its JSON. Called on the UI thread itself, runOnUiThread runs the Runnable at once.
	 */
	public synchronized String callStringMethod(final String name, final String method, final String arg){
		// Cleared before the Runnable is posted, so the loop below cannot see the true left by an
		// earlier call. The method is synchronized, so concurrent callers take turns and cannot
		// overwrite each other's ret.
		canRun = false;
		Log.i(TAG,String.format("MainActivity callStringMethod() className=%s ; methodName=%s ; json=%s",name, method, arg));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ret = doCallStringMethod(name, method, arg);
				canRun = true;
				Log.i(TAG, String.format("MainActivity callStringMethod() Runnable() ret=%s", ret));
			}
		});
		// 等待主线程执行完成
		while (!canRun){
			Log.i("mytest","callStringMethod canRun2:"+canRun);
		}
		Log.i(TAG, String.format("MainActivity callStringMethod() return ret=%s", ret));

		return ret;
	}

	/**
	 * The reply starts as {"exist":"false"} and turns to "true" only when the method was found and
	 * invoked without throwing. This activity's class name maps to this instance; any other name
	 * gets a new instance from its public no-argument constructor. An empty arg selects the
	 * no-parameter overload, and anything else selects the overload taking one String. For
	 * example, ("com.dranoro.plugins.MainActivity","GetAreaId","") gives
	 * {"exist":"true","result":"1_1"}.
	 */
	public String doCallStringMethod( String name,  String method, String arg){
		JSONObject response = new JSONObject();
		try {
			response.put("exist","false");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Class clazz = null;
		try {
			Object obj;
			if(name.equals("com.dranoro.plugins.MainActivity")){
				clazz = this.getClass();
				Log.i("mytest", String.format("this:%s %s-%s(%s)", name, clazz.toString(), this.toString(), arg));
				obj = this;
			}else{
				clazz = Class.forName(name);
				obj = clazz.newInstance();
				Log.i("mytest", String.format("new:%s %s-%s(%s)", name, clazz.toString(), obj.toString(), arg));
			}
			Method m = null;
			Object result = null;
			if(arg.equals("")){
				m =clazz.getMethod(method);
				result = m.invoke(obj);
			}else {
				m = clazz.getMethod(method, String.class);
				result = m.invoke(obj, arg);
			}
			// A void method gets only exist "true". For a non-void method that returns null,
			// JSONObject.put with a null value leaves "result" out.
			String type = m.getReturnType().getCanonicalName();

			Log.i("mytest", "doCallStringMethod1:"+result);
			if(type.equals("void")){
				try {
					response.put("exist","true");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else {
				try {

					response.put("exist","true");
					response.put("result", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.i("mytest", "doCallStringMethod2:");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		Log.i("mytest", "doCallStringMethod3:"+response);
		return response.toString();
	}

	public String GetDevicesInfo() {

		try {

			return AndroidDevicesInfo.instance().GetDevicesInfo();

		} catch (Exception e) {
			Log.d("Unity", e.toString());
		}
		return "";
	}

	public String GetNetworkState() {
		return IntenetUtil.GetNetworkState(_Context);
	}

	/**
	 * A negative value gives -1, which hands brightness back to the system setting. Otherwise the
	 * value is scaled by about 1/255: 255 gives about 1.0 and 128 about 0.502. The change runs on
	 * the UI thread because window attributes are set there.
	 */
	public void setSceneBrightness(final int value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				if (value < 0) {
					params.screenBrightness = -1f;
				} else {
					params.screenBrightness = 0.003921569f * value;
				}

				getWindow().setAttributes(params);
			}
		});
	}

	private int getScreenBrightness() {
		return screenBrightness;
	}

	/**
	 * From Android P on, the long version code is used, and before that the int field. If the
	 * package lookup fails, "" is returned.
	 */
	public String GetPackageVersion() {
		Context ctx = _Context;
		String pkName = ctx.getPackageName();
		String versionCodeStr = "";
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(pkName, 0);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
				versionCodeStr = Long.toString(pi.getLongVersionCode());
			}else {
				versionCodeStr = Long.toString(pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.i(TAG, String.format("GetPackageVersion versionCode = %s", versionCodeStr));

		return versionCodeStr;
	}

	/**
	 * The parsed object is thrown away; parsing only checks the input, so malformed JSON throws
	 * JSONException to the caller before anything reaches the SDK. The original string is what
	 * gets forwarded.
	 */
	public void Pay(String param) throws JSONException {

		new JSONObject(param);
		SDKControler.GetInstance().Payment(param);

	}

	/**
	 * Checks that param is valid JSON, then only logs the type and the parameters.
	 */
	public void SubmitExtraData(String param, int type) throws JSONException {
		new JSONObject(param);

		Log.i(TAG, String.format("SDKToRecordByIGAW recordType = %d , params = %s", type, param));
		Log.i(TAG, "SDKToRecordByIGAW recordType is error ! recordType =" + type);
	}

	public void dashboardNew() {
		Log.i(TAG, "dashboardNew()");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {


            }
        });
	}

	/**
	 * Null until requestMicrophonePermission stores one; onRequestPermissionsResult reports code 4
	 * results to it.
	 */
	PluginCallback microphoneCallback;

	/**
	 * Looks up a field declared directly on this object's runtime class, private ones included
	 * through setAccessible, and returns its toString. Inherited fields are not found, and a
	 * missing name or a null value both end in the catch and return "". For example, "area_id"
	 * gives "1_1".
	 */
	public String GetFieldByName(String name)
	{
		Log.i(TAG," = GetFieldByName : " + name );
		if(name.isEmpty())
		{
			return "";
		}
		String fieldValue = "";
		Field field = null;
		try{
			field = this.getClass().getDeclaredField(name);
			field.setAccessible(true);
			fieldValue = field.get(this).toString();

			Log.i(TAG," = GetFieldByName  fieldValue = " + fieldValue );
		}catch (Exception e){
			Log.i(TAG, "无法获取字段：" + name);
			return "";
		}

		return fieldValue;
	}
	/**
	 * The id and token are stored before the event is sent, so Unity can read them through
	 * GetOpenId and GetSDKToken as soon as it handles loginSuccess.
	 */
	public void OnSuccessLogin(String id, String token){
		Log.i(TAG, String.format("SDK Login Process onLoginProcess : accountID = %s , accessToken = %s", id, token));

		account_id = id;
		account_token = token;

		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "loginSuccess");
	}

	public void OnClientSucessPay(){

		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "paySuccess");
	}

	public void OnClientFailedPay(){
		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "payFail");
	}

	/**
	 * Cancelling sends the same "payFail" event as a failure, so Unity cannot tell the two apart.
	 */
	public void OnClientCallOffPay(){
		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "payFail");
	}
	/**
	 * Clears the account and role but not the server fields, then sends onSwitchAccount.
	 */
	public void OnLogoutSuccess(){
		//切换账号
		account_token = "";
		account_id = "";
		role_id = "";
		role_name = "";
		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "onSwitchAccount");
	}

	public void OnFailedLogin(){//登录失败
		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "loginFail");
		Log.i(TAG, "OnFailedLogin()");
	}
	/**
	 * A cancelled login only logs; no event reaches Unity, unlike a failed login.
	 */
	public void OnCallOffLogin(){//登录取消
		Log.i(TAG, "OnCallOffLogin()");
	}


	public void switchLogin() {
		logout();
	}

	public void login(boolean btn) {
		SDKControler.GetInstance().LoginIn();
	}

	public void logout() {
		SDKControler.GetInstance().LoginOut();
	}


	public boolean IsGamePopExitPanel(){
		Log.i(TAG, "IsGamePopExitPanel");
		return true;
	}

	/**
	 * When the SDK shows its own exit dialog, exit is handed to it. Otherwise a local confirm
	 * dialog calls Sdk.exit and then SDKControler.ExitGame on "确定", and its negative button just
	 * closes it.
	 */
	public void exit()
	{
		if (QuickSDK.getInstance().isShowExitDialog()){
			Sdk.getInstance().exit(_mainAct);
		}
		else{
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("是否退出游戏?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Sdk.getInstance().exit(MainActivity.this);
									SDKControler.GetInstance().ExitGame();
								}
							})
					.setNegativeButton("取消", null)
					.show();
		}
	}
	public void OpenSDKPanel() {
		SDKControler.GetInstance().OpenSDKPanel();
	}
	public void ReqOpenExternalPermissions(){
		Log.i(TAG, "ReqOpenExternalPermissions()");
	}

	public String GetSDKChannelID() {

		Log.i(TAG, "ChannelId"+Extend.getInstance().getChannelType());
		return ""+Extend.getInstance().getChannelType();
	}
	public String GetSDKParentChannelID() {
		return ""+Extend.getInstance().getParentChannelType();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setHideVirtualKey(window);
	}

	public boolean hasSystemFeature(String feature) {
		return _Context.getPackageManager().hasSystemFeature(feature);
	}

	// 方法:根据图片名将图片转成位图  参数为assets文件夹下的图片名
	private Bitmap getImageFromAssetFile(String fileName)
	{
		// Stays null when the asset cannot be opened or BitmapFactory cannot decode it.
		Bitmap image = null;
		//获取AssetManager 管理对象
		AssetManager am = getResources().getAssets();
		try
		{// 通过AssetManager管理对象打开文件对应的输入流

			InputStream is = am.open(fileName);

			image = BitmapFactory.decodeStream(is);

			is.close();

		}catch (IOException ex){ex.printStackTrace();}
		return image;
	}

	/**
	 * "loginbg" selects the login background, and any other string selects the loading background.
	 * The bitmap is re-encoded as JPEG at quality 100, so Unity receives encoded image bytes, not
	 * raw pixels.
	 */
	public byte[] GetTextureByStr(String str){
		byte[] byteArray = new byte[0];
		Log.i("mytest","GetTextureByStr:"+str);
		if(str.equals("loginbg")){
			Log.i("mytest","GetTextureByStr1:"+str);
			Bitmap bitmap = getImageFromAssetFile("jtyl/loginbg.jpg");
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			byteArray = output.toByteArray();
			Log.i("mytest", "byteArray:"+byteArray);

		}else{
			Log.i("mytest","GetTextureByStr2:"+str);
			Bitmap bitmap = getImageFromAssetFile("jtyl/loadingbg.jpg");
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			byteArray = output.toByteArray();
			Log.i("mytest","byteArray:"+byteArray);
		}
		return byteArray;
	}

	/**
	 * Returns the "str" member of the JSON argument, or "" when the argument does not parse or has
	 * no "str".
	 */
	public String GetStringTest(String str){
		Log.i("mytest","GetStringTest:"+str);
		try {
			JSONObject json = new JSONObject(str);
			try {
				Log.i("mytest","GetStringTest:"+ json.getString("str"));

				return json.getString("str");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Registered in onCreate for battery changes. Each broadcast stores the level and sends
	 * electricityChangeStrength; scale is only logged.
	 */
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				//level 当前电量
				int level = intent.getIntExtra("level", 0);
				//scale 总电量
				int scale = intent.getIntExtra("scale", 100);
				electricityStrength = level;
				Log.i("mytest", "level:"+level);
				Log.i("mytest","scale:"+scale);
				UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName,
						"electricityChangeStrength");
			}
		}
	}

	/**
	 * 初始化定位
	 */
	public void initLocationData() {
		Log.i(TAG, "initLocationData");
		// Reached once, from the first startLocation, through isLocalInit. Passing true to
		// getBestProvider limits the choice to enabled providers.
		this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		this.isGpsEnabled = this.locationManager.isProviderEnabled("gps");
		this.locateType = "gps";
		Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		criteria.setAltitudeRequired(false);

		criteria.setBearingRequired(false);

		criteria.setCostAllowed(true);

		criteria.setPowerRequirement(Criteria.POWER_LOW);
		this.locationProvider = this.locationManager.getBestProvider(criteria, true);
	}

	private void stopLocation() {
		Log.i(TAG, "stopLocation");
	}

	/**
	 * 开始定位
	 */
	public boolean startLocation() {
		Log.i(TAG, "startLocation");
		// checkLocationPermission returns true, so this branch only resets the check flag and
		// startLocation goes on.
		if (!checkLocationPermission()) {
			return false;
		}else{
			isCheckLocationPerimssion = false;
		}
		if (!isLocalInit) {
			isLocalInit = true;
			initLocationData();
		}
		// GPS is checked again on every call, so turning it off later makes startLocation return
		// false, even when another provider could report.
		this.isGpsEnabled = this.locationManager.isProviderEnabled("gps");
		Log.d(TAG, "isGpsEnabled: " + this.isGpsEnabled+"..");
		if (!isGpsEnabled) {
			return false;
		} else {
			// When any provider has a cached fix, Unity is told at once and the method returns
			// true. Otherwise updates are requested and it returns false, and the first fix then
			// arrives through locationListener.
			this.lastLocation = this.getLastKnownLocation();
			Log.d(TAG, "lastLocation: " + (this.lastLocation == null)+"..");
			if (this.lastLocation != null) {
				Log.d(TAG, "startLocation: location");

				this.showLocation();
				return true;
			}
			// 暂无位置时监听更新，之后的定位由 locationListener 上报
			this.locationManager.requestLocationUpdates(this.locationProvider, 0, 0, locationListener, Looper.getMainLooper());
			return false;
		}
	}

	/**
	 * Asks every provider, enabled or not, and keeps the fix with the smallest accuracy radius;
	 * for example, fixes accurate to 30 m and 12 m give the 12 m one. It returns null when no
	 * provider has a cached fix.
	 */
	private Location getLastKnownLocation() {
		Log.i(TAG, "getLastKnownLocation");
		this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location bestLocation = null;
		for (String provider : this.locationManager.getAllProviders()) {
			Location location = this.locationManager.getLastKnownLocation(provider);
			if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
				bestLocation = location;
			}
		}
		return bestLocation;
	}

	/**
	 * Registered with the main Looper, so its callbacks run on the UI thread. Each new fix
	 * replaces lastLocation and fires updateLocation.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "onProviderEnabled: "+provider+".."+Thread.currentThread().getName() );
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "onProviderDisabled: "+provider+".."+Thread.currentThread().getName() );
		}

		@Override
		public void onLocationChanged(final Location location) {
			Log.d(TAG, "onLocationChanged: "+".."+Thread.currentThread().getName() );
			lastLocation = location;
			showLocation();
		}
	};
	/**
	 * 检测位置权限
	 */
	boolean checkLocationPermission() {
		return true;
	}

	/**
	 * 发送位置监听
	 */
	private void showLocation() {
		// Sends only the event name; Unity then reads GetLatitude, GetLongitude and
		// GetLocationTime.
		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "updateLocation");
	}

	/**
	 * The value is formatted with String.valueOf, for example "31.2304".
	 */
	public String GetLatitude() {

		if (this.lastLocation != null) {
			return String.valueOf(this.lastLocation.getLatitude());
		}
		return null;
	}

	// 获取地理位置经度
	public String GetLongitude() {

		if (this.lastLocation != null) {
			return String.valueOf(this.lastLocation.getLongitude());
		}
		return null;
	}

	/**
	 * Location.getTime is milliseconds since the epoch in UTC, returned here as a decimal string.
	 */
	public String GetLocationTime() {
		if (this.lastLocation != null) {
			return String.valueOf(this.lastLocation.getTime());
		}
		return null;
	}


	/**
	 * NONE is compared with resultCode, while the other constants here are request codes for
	 * startActivityForResult.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 2;// 拍照
	public static final int PHOTOHRAPH_SAVE = 3;// 拍照
	public static final int PHOTORESOULT = 4;//结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * The intent is built and started on the UI thread. The camera writes to TEMP_NAME at the root
	 * of external storage, the same path onActivityResult reads for PHOTOHRAPH.
	 */
	public void TakePhoto() { // 调用摄像头

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "TakePhoto");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				tempName = "temp" + System.currentTimeMillis() + ".jpg";
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), TEMP_NAME)));
				startActivityForResult(intent, PHOTOHRAPH);
			}
		});

	}

	public void TakePhotoAndSave() { // 调用摄像头

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "TakePhotoAndSave");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				tempName = "temp" + System.currentTimeMillis() + ".jpg";
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), TEMP_NAME)));
				startActivityForResult(intent, PHOTOHRAPH_SAVE);

			}
		});

	}

	/**
	 * Picks from MediaStore images; onActivityResult sends the URI it returns to StartPhotoZoom
	 * under PHOTO_REQUEST_CODE.
	 */
	public void OpenGallery() {

		Log.d(TAG, "OpenGallery");
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTO_REQUEST_CODE);
	}

	/**
	 * Shares the value 1 with REQUEST_PERMISSION_CODE without conflict; see that constant.
	 */
	public static final int PHOTO_REQUEST_CODE = 1;
	String tempName = "";

	public static final String TEMP_NAME = "temp.jpg";

	// 剪切图片
	private void StartPhotoZoom(Uri uri) {
		// Asks the crop screen for a square of 300 by 300 pixels. With return-data set, the
		// cropped bitmap comes back in the "data" extra that onActivityResult reads under
		// PHOTORESOULT.
		Log.d(TAG, "StartPhotoZoom uri" + uri);
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		// 裁剪框的比例，1：1
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Writes a JPEG at quality 100 under DCIM on external storage and creates the folder if
	 * needed. If the file cannot be opened, the FileNotFoundException is rethrown and no event is
	 * sent. Flush and close errors are only printed, and the event is still sent.
	 */
	public void SaveBitmap(Bitmap bit) throws IOException {

		String FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/DCIM/";
		FileOutputStream fOut = null;
		try {
			File file = new File(FILE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			// FILE_PATH already ends in "/DCIM/", so adding "/" gives a path like
			// "<storage>/DCIM//<millis>.jpg", which Unity receives after "photoResult::".
			String FILE_NAME = System.currentTimeMillis() + ".jpg";

			FILE_PATH = FILE_PATH + "/" + FILE_NAME;
			Log.d(TAG, "SaveBitmap FILE_NAME=" + FILE_NAME);

			fOut = new FileOutputStream(FILE_PATH);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		bit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String param = "photoResult::" + FILE_PATH;

		Log.d(TAG, "SaveBitmap param" + param);
		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, param);

	}

	/**
	 * A URI with no scheme or a file scheme yields its path directly. A content URI yields the
	 * DATA column of the first row of a MediaStore query; null input yields null.
	 */
	private String getImagePath(Uri uri) {
		String FILE_PATH = null;
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null) {
			FILE_PATH = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			FILE_PATH = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			if (cursor != null) {
				cursor.moveToFirst();
				FILE_PATH = cursor.getString(column_index);
			}
			cursor.close();
		}
		return FILE_PATH;
	}

	/**
	 * 通知相册刷新
	 * @param picturePath 照片路径
	 */
	public void notifyPicturePath(String picturePath){
		// Broadcasts a media-scan request for the file, so the gallery lists a picture such as the
		// one SaveBitmap wrote. Any exception is swallowed silently.
		try {
			this.ReqOpenExternalPermissions();
			Intent mediaScannIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri fileUri = Uri.fromFile(new File(picturePath));
			mediaScannIntent.setData(fileUri);
			sendBroadcast(mediaScannIntent);
		}catch (Exception ex){}
	}


	/**
	 * Finds the nested class of <packageName>.R whose binary name ends in $className, then reads
	 * its static int field. For example, ("com.dranoro.plugins", "drawable", "icon") reads
	 * R$drawable.icon. Any lookup failure leaves the result at 0.
	 */
	public static int getResourseIdByName(
			String packageName,
			String className,
			String name) {
		Class nestedClass = null;
		int id = 0;
		try {
			Class rClass = Class
					.forName(packageName + ".R");

			Class[] classes = rClass.getClasses();
			for (int i = 0; i < classes.length; i++) {
				// Nested class names have the form "pkg.R$drawable", so the part after the "$" is
				// compared with className.
				if (classes[i].getName().split("\\$")[1]
						.equals(className)) {
					nestedClass = classes[i];
					break;
				}
			}

			if (nestedClass != null) {
				id = nestedClass.getField(name).getInt(nestedClass);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;

	}

	protected void hideBottomUIMenu() {
		// 隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			main = getWindow().getDecorView();
			main.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// for new api versions.
			main = getWindow().getDecorView();
			main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        | // hide nav bar
					View.SYSTEM_UI_FLAG_FULLSCREEN        | // hide status bar
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * The empty body means the back key neither finishes nor leaves the activity while the game
	 * runs.
	 */
	@Override
	public void onBackPressed() {
	}


	boolean isLocalInit = false;
	/**
	 * Saved in the private preferences file PREFS_NAME, so after one acceptance the privacy dialog
	 * is not shown on later launches.
	 */
	private static final String AGREEMENT_ACCEPTED = "AgreementAccepted";
	private static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Shares the value 4 with PHOTORESOULT; permission results and activity results travel through
	 * separate callbacks, so the two do not clash.
	 */
	private static final int REQUEST_MICROPHONE = 4;


	private boolean isAgreementAccepted() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(AGREEMENT_ACCEPTED, false);
	}
	/**
	 * apply writes the flag asynchronously; the storage permission request is made right after the
	 * flag is stored.
	 */
	private void setAgreementAccepted(boolean accepted) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(AGREEMENT_ACCEPTED, accepted);
		editor.apply();
		//同意后后开始获取权限
		checkPermissions();
	}
	private void showPrivacyPolicyDialog() {
		// The dialog text comes from an asset file and is "" if that file cannot be read.
		String privacyPolicy = readFromAssets("protocol_wp.txt");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("隐私协议");
		builder.setMessage(privacyPolicy);
		builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setAgreementAccepted(true);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish(); // Close the app
			}
		});

		// The dialog cannot be dismissed by touching outside it. Back, cancel and "拒绝" all finish
		// the activity, so the game keeps running only after "同意".
		builder.setCancelable(false); // Prevent dialog dismissal when clicking outside
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish(); // Close the app
			}
		});

		// With setCancelable(false), back would otherwise be ignored, so this listener is what
		// makes the back key close the activity; returning true consumes the key.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish(); // Close the app
					return true;
				}
				return false;
			}
		});
		AlertDialog dialog = builder.create();


		dialog.show();
	}


	/**
	 * Reads the whole asset in 1 KB chunks, then decodes it with the default charset, which is
	 * UTF-8 on Android. An IOException returns whatever was read before it, starting from "".
	 */
	private String readFromAssets(String filename) {
		String string = "";
		try {
			InputStream inputStream = getAssets().open(filename);

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}

			 string = outputStream.toString();
			inputStream.close();
			outputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Lets Unity repeat the SDK creation step from onCreate; failures are only logged.
	 */
	public void initQuickSDK(){
		try{
			SDKControler.GetInstance().CreateSDK();
		}catch (Exception e){
			Log.i(TAG, "-----SDK Create Fail----------");
		}
	}

	/**
	 * 判断是否是刘海屏
	 * @return 上一次检测得到的刘海屏结果
	 */
	public boolean isFringeScreen(){

		Log.i(TAG,"isFringeScreen()");
		// getNotchInfo answers through the callback, and the method returns isFringe right after
		// making the request. So one call can return the value from before this check, and the
		// next call sees its result.
		notchScreenManager.getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
			@Override
			public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
				Log.i(TAG,"Is this screen notch? " +notchScreenInfo.hasNotch);
				MainActivity.GetMainActivity().isFringe = notchScreenInfo.hasNotch;
			}
		});
		Log.i(TAG,"Is this screen notch?  isFringe = "+isFringe);
		return isFringe;
	}



	/**
	 * 利用安卓自己的资源读取方式，将APK中assets下的文件夹复制到目标目录
	 */
	private int curCopyNum = 0;
	/**
	 * Copy state shared by the two copy threads and read through the polling getters. threadOkNum
	 * counts finished threads (2 means both are done), curCopyNum counts written files, copyError
	 * holds a failure message, and fileMap records claimed entry names so each entry is written by
	 * one thread.
	 */
	private int threadOkNum =0;
	private String  copyError = "";
	private String lockMap = "";
	private Map<String, Boolean> fileMap = new HashMap<String,Boolean>();
	/**
	 * The thread records any exception message and then increments threadOkNum whether or not it
	 * failed, so GetCopyStatus still reaches 2 after errors.
	 */
	private Thread  GetCopyThread(final String oldPath, final String newPath)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				Log.i(TAG, String.format("Decode GetCopyThread run() oldPath = %s ; newPath = %s", oldPath,newPath));
				try{
					unZip( _Context, "assets"+File.separator+oldPath , newPath, true);
					Log.i(TAG, "Decode GetCopyThread  unZip  end");
				} catch (Exception e) {
					e.printStackTrace();
					synchronized (lockMap){
						copyError = e.getMessage();
					}
					Log.e(TAG, "Decode GetCopyThread Error ! " + e.getMessage());
				}
				// Counted after success and after failure alike; a thread that never reached this
				// line would keep GetCopyStatus returning "" for good.
				synchronized (lockMap){
					threadOkNum += 1;
				}
			}
		};
		// 更改线程优先级
		thread.setPriority(Thread.MAX_PRIORITY);
		return thread;

	}

	/**
	 * Starts two threads with the same source and target. They share the work by claiming entries
	 * in fileMap, not by splitting the list. Unity polls GetCopyNum for progress and GetCopyStatus
	 * for the result.
	 */
	public void StartCopy(String oldPath, String newPath) {
		Log.i(TAG, String.format("Decode StartCopy  oldPath = %s ; newPath = %s", oldPath,newPath));
		synchronized (lockMap){
			fileMap = new HashMap<String,Boolean>();
		}
		threadOkNum = 0;
		curCopyNum = 0;
		copyError = "";

		File targetDir = new File(newPath);
		 if (!targetDir.exists())
		 {
			 targetDir.mkdirs();
		 }

		Thread t1 = GetCopyThread(oldPath, newPath);
		t1.start();
		Thread t2 = GetCopyThread(oldPath, newPath);
		t2.start();
	}

	/**
	 * Number of files written so far by both threads together, since the last StartCopy.
	 */
	public int GetCopyNum()
	{
		Log.i(TAG, "GetCopyNum");
		synchronized (lockMap){
			return curCopyNum;
		}
	}

	/**
	 * Returns "" while a thread is still running, the error message if either thread failed, and
	 * "ok" otherwise. On "ok" it also empties fileMap so a later copy starts with no claimed
	 * names.
	 */
	public String GetCopyStatus()
	{
		Log.i(TAG, "Decode GetCopyStatus()");
		synchronized (lockMap){
			if (threadOkNum >= 2)
			{
				if (copyError != "")
				{
					return copyError;
				}
				else
				{
					fileMap=new HashMap<String,Boolean>();//重置文件缓存
					return "ok";
				}
			}
			else{
				return "";
			}
		}
	}

	/**
	 * Opens the installed APK as a zip and copies each file entry under "assets/<oldPath>/" into
	 * outputPath with that prefix removed. For example, with oldPath "data" and outputPath
	 * "/x/out", the entry "assets/data/a/b.bin" becomes "/x/out/a/b.bin" and its parent folders
	 * are created.
	 */
	public void unZip(Context context, String assetName, String outputPath, boolean isReWrite) throws IOException {
			if(!assetName.endsWith(File.separator)) {
				assetName += File.separator;
			}

			Log.i(TAG, String.format("Decode unZip(assetName = %s , outputDirectory = %s)", assetName, outputPath));

			ApplicationInfo apinfo = context.getApplicationInfo();
			// Uses sourceDir, or publicSourceDir when sourceDir is unset, as the path of the APK
			// to read.
			String apkPath = (apinfo.sourceDir == null || apinfo.sourceDir == "") ? apinfo.publicSourceDir : apinfo.sourceDir;
			Log.i(TAG, String.format("Decode unZip() apkPath = %s", apkPath));
			File soureFile = new File(apkPath);

			ZipFile zipFile = null;
			InputStream inSteam = null;
			FileOutputStream outSteam = null;
			// Each thread allocates its own 1 MB copy buffer, so the two threads never share it.
			byte[] buffer = new byte[1024 * 1024];
			if (!outputPath.endsWith(File.separator))
			{
				outputPath += File.separator;
			}

			try {
				Log.i(TAG, "Decode unZip() debug A");
				try {
					zipFile = new ZipFile(soureFile);
				} catch (IOException e) {
					Log.e(TAG, String.format("Decode unZip() Error! msg = %s", e.getMessage()));
					throw e;
				}
				int strLen = assetName.length();
				Log.i(TAG, "Decode unZip() debug D");
				for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					String name = entry.getName();
					// Skips directory entries and any name shorter than the prefix before
					// comparing, so substring cannot run past the end of the name.
					if (!entry.isDirectory() && name.length() >= strLen && name.substring(0, strLen).equals(assetName)) {

						//检查是否解压过
						synchronized (lockMap){
							// The check and the put happen under one lock, so when both threads
							// reach the same entry only the first one copies it.
							if(fileMap.containsKey(name))
							{
								continue;
							}
							fileMap.put(name, true);
						}
						inSteam = zipFile.getInputStream(entry);
						String outFilePath = outputPath + name.substring(strLen);
						File outFile = new File(outFilePath);
						// GetCopyThread passes isReWrite as true, so existing files are
						// overwritten; FileOutputStream truncates the file in any case.
						if(isReWrite || !outFile.exists()) {
							File parentFile = outFile.getParentFile();
							if(!parentFile.exists()) {
								parentFile.mkdirs();//构建父目录

							}
							outFile.createNewFile();//创建文件
						}
						outSteam = new FileOutputStream(outFile);
						int len = 0;
						while((len = inSteam.read(buffer)) > 0) {
							outSteam.write(buffer, 0, len);
						}
						inSteam.close();
						inSteam = null;
						outSteam.flush();
						outSteam.close();
						synchronized (lockMap){
							curCopyNum +=1;
						}
					}

					// 另一个线程出错时停止解压
					synchronized (lockMap){
						// Checked after every entry, matching or not, so a failure on one thread
						// stops the other at its next entry.
						if (copyError != "")
						{
							Log.e(TAG, "Decode unZip() stop decode ! copyError = "+ copyError);
							break;
						}
					}

				}
				Log.i(TAG, "Decode unZip() debug E");
				zipFile.close();
			} finally {
				if(outSteam != null) {
					outSteam.flush();
					outSteam.close();
				}
				if(inSteam != null) {
					inSteam.close();
				}
				if(zipFile != null) {
					zipFile.close();
				}
			}
		}
}
