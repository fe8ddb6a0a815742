/*
 * Cocos2d-x host activity that loads the native game library, sets up the Google tool and billing
 * singletons, and routes platform logins back to native code. Native code starts a login through
 * startChannelLogin: the google id hands off to GoogleTool, while facebook sets the shared
 * faceBookLogin flag and either reuses a current, unexpired token or opens the Facebook login
 * flow. A successful Facebook login is packed into a JSON string by handleFBSignInResult and
 * passed to nativeSetPlatformLoginInfo on the GL thread, while cancel or error calls
 * nativeGameLoginOut(1). The static instance field is set in onCreate and cleared in onDestroy,
 * and the static helpers read it.
 */
package com.sydevex.trgame;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.sdk.GoogleTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class TRGame extends Cocos2dxActivity {

	static {
		// Loaded in the static initializer so the native methods declared at the end of the class
		// are bound before any of them can be called.
		System.loadLibrary("MyGame");
	}

	private CallbackManager callbackManager;
	/**
	 * getDeviceParams checks this for null, but the login helpers dereference it directly, so they
	 * need a live activity.
	 */
	public static TRGame instance = null;
	/**
	 * Set only by a facebook startChannelLogin; success results reach native code only while it is
	 * true.
	 */
	private static Boolean faceBookLogin = false;
	public static BillingTools billing;
	public Handler handler;
	private static Boolean sdkInit = false;
	private FunctionConst funConst;
	
	private GoogleTool googleTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		funConst=FunctionConst.getInstance(this);
		instance = this;
		handler = new Handler();
		googleTool = GoogleTool.getInstance(instance);
		billing = BillingTools.getInstance(instance);
		Log.e("googleSDK","TRGame init0");
		googleTool.yj_sdk_init();
		billing.initBilling();

		callbackManager = CallbackManager.Factory.create();

		// This callback only fires when onActivityResult feeds the login activity's result to
		// callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.e("facebookSDK", "登录成功");
				Log.e("facebookSDK", "UserId" + loginResult.getAccessToken().getUserId());
				if (faceBookLogin) {
					handleFBSignInResult(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
				}
			}

			@Override
			public void onCancel() {
				Log.e("facebookSDK", "登录取消");
				// Both cancel and error report result 1 to native code on the GL thread.
				instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeGameLoginOut(1);
					}
				});
			}

			@Override
			public void onError(FacebookException error) {
				Log.e("facebookSDK", "登录错误");
				instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeGameLoginOut(1);
					}
				});
			}

		});
	}

	/**
	 * Builds the login payload, e.g. userId 123 gives uid "FB_123", the token becomes openId, and
	 * qdPackage is the package name, or empty if instance is null.
	 */
	private static void handleFBSignInResult(final String userId, final String token) {
		Log.e("facebookSDK", "登录成功");
		final JSONObject json = new JSONObject();
		try {
			json.put("platForm", "android");
			json.put("uid", "FB_" + userId);
			json.put("openId", token);
			json.put("qdPackage", getDeviceParams(2));
			json.put("cpId", 10001);
			json.put("channelId", "FaceBook");
			json.put("autoCode", "");
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure aborts the login with an unchecked exception instead of sending a
			// partial payload.
			throw new RuntimeException(e);
		}
		final String jsonStr = json.toString();
		TRGame.instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TRGame.nativeSetPlatformLoginInfo(jsonStr);
			}
		});
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 10 is handled; other permission results are ignored.
		if (requestCode != 10) {
			return;
		}

		// Only the first result is checked; if granted, the Google tool and billing are fetched
		// and initialized again on the GL thread, while denial or an empty result exits the
		// process.
		if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
				instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						googleTool = GoogleTool.getInstance(instance);
						billing = BillingTools.getInstance(instance);
						Log.e("googleSDK","TRGame init1");
						googleTool.yj_sdk_init();
						billing.initBilling();
					}
				});
		} else {
			System.exit(0);
			finish();
		}
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB565 color with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	protected void onResume() {
		super.onResume();
		googleTool.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// callbackManager sees the result first so the Facebook callback registered in onCreate
		// runs; GoogleTool gets it afterwards.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		googleTool.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onPause() {
		super.onPause();
		googleTool.onPause();
	}

	protected void onDestroy() {
		instance = null;
		googleTool.onDestroy();
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
		googleTool.onStart();
		
	}

	@SuppressLint("NewApi")
	public static String getDeviceParams(int type) {
		String traceName = "getDeviceParams";
		String result = "";
		switch (type) {
		case 0:
			StringBuilder sb = new StringBuilder();
			if (TRGame.instance != null) {
				sb.append("platform=android");
				sb.append("&package_name=");
				sb.append(TRGame.instance.getPackageName());
				sb.append("&system_version=");
				sb.append(Build.VERSION.RELEASE);

				try {
					sb.append("&device_model=");
					// Only the model is URL-encoded; if encoding fails, the string ends after
					// "&device_model=".
					sb.append(URLEncoder.encode(Build.MODEL, "UTF-8"));
					sb.append("&manufacturer=");
					sb.append(Build.MANUFACTURER);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						sb.append("&serial=");
						sb.append(Build.SERIAL);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			result = sb.toString();
			Log.d(traceName, "result=" + result);
			return result;
		case 1:
			result = "android";
			return result;
		case 2:
			result = TRGame.instance != null ? TRGame.instance.getPackageName() : "";
			return result;
		case 3:
			// Stays "1.0" when there is no instance or the package lookup fails.
			result = "1.0";
			if (TRGame.instance == null) {
				return result;
			}

			try {
				result = TRGame.instance.getPackageManager().getPackageInfo(TRGame.instance.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return result;
		case 4:
			result = TRGame.instance != null ? FunctionConst.getInstance(instance).MMChannelId : "";
			return result;
		case 5:
			result = "0";
			if (TRGame.instance != null) {
				result = TRGame.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ? "1" : "0";
			}

			return result;
		default:
			break;
		}

		return result;
	}

	public static void sdkGameLogout() {

	}

	/**
	 * platformId must be non-null. Ids other than "google" and "facebook" do nothing, and the
	 * result is always 1.
	 */
	public static int startChannelLogin(String platformId) {
		if (platformId.equals("google")) {			
			// Clearing the flag keeps a Facebook callback from sending a login result during a
			// Google login.
			faceBookLogin = false;	
				instance.googleTool.startLogin();
		} else if (platformId.equals("facebook")) {
			faceBookLogin = true;
			doFBSDKLogin();
		}
		return 1;
	}

	public void getPayResult(String orderId, String productId, Boolean success, String payLoad) {

		instance.googleTool.payResult(orderId, productId, success, payLoad);
	}

	/**
	 * A current, unexpired token is reported at once; otherwise the login flow asks only for
	 * public_profile and its result comes back through the callback registered in onCreate.
	 */
	static void doFBSDKLogin() {

		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
		if (isLoggedIn) {
			Log.e("facebookSDK2", "登录成功");
			Log.e("facebookSDK", "UserId" + accessToken.getUserId());
			if (faceBookLogin) {
				handleFBSignInResult(accessToken.getUserId(), accessToken.getToken());
			}
		} else {
			LoginManager.getInstance().logInWithReadPermissions(instance, Arrays.asList("public_profile"));
		}
	}

	public static native String nativeGetNotifyUrl();

	public static native void nativeSetPlatformLoginInfo(String json);

	public static native void nativeGameLoginOut(int result);
	
	public static native void nativeJavaCallCppBridge(String data);
}
