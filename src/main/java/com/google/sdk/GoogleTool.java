/*
 * Connects the game's native layer to Google Sign-In, Facebook login, billing and AppsFlyer event
 * logging through one shared instance bound to a single Activity. yj_sdk_init must build the
 * sign-in client before startLogin or signInSilently use it. The host Activity forwards its
 * onActivityResult here. That result becomes either a JSON login payload or a logout call, and
 * each is posted to the game's GL thread through TRGame.instance. startGooglepay stores the trade
 * number, price, subject and body in static fields, and payResult reads them later when it reports
 * the purchase to native code.
 */
package com.google.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.bantu.rysgbtol.google.R;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sydevex.trgame.BillingTools;
import com.sydevex.trgame.TRGame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleTool {
    /**
     * The static pay and login fields are shared between static and instance methods: for example,
     * yijieTradeNo is written by the static startGooglepay and read by the instance method
     * payResult.
     */
    private static GoogleTool instance;
    private static Activity mainActivity;
    private GoogleSignInClient mGoogleSignInClient;

    private static Boolean yijieIsExitGame = false;
    private static Boolean yijieLoginOut = false;
    private static String yijieUserId = "";
    private static String yijieProductCode = "";
    private static String yijieChannelId = "";
    private static String yijieToken = "";

    /**
     * startLogin sets this and startAnotherLogin clears it; onActivityResult does nothing with the
     * result unless it is true, so a Facebook login never goes down the Google result path.
     */
    private static Boolean googleLogin = false;
    private static Boolean facebookLogin = false;
    private static String yijieTrId = "";
    private static String yijieTradeNo;
    private static String yijiePaySubject = "";
    private static String yijiePlayerArea;
    private static String yijiePlayerLevel;
    private static String yijiePayBody = "";
    private static String yijiePayPrice = "";

    /**
     * startLogin passes this code to startActivityForResult and onActivityResult compares against
     * it; results with any other request code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SIGN_OUT = 9002;

    private static boolean payIsSuccess;

    /**
     * Creates the instance lazily. The Activity is stored only on the first call; later calls
     * return the same instance and keep that first Activity, whatever argument they pass.
     */
    public static GoogleTool getInstance(Activity activity) {
        if (instance == null) {
            instance = new GoogleTool();
            mainActivity = activity;
        }

        return instance;
    }

    private GoogleTool()
    {
    }
    /**
     * Builds a games sign-in client that requests email, id, profile, an ID token and a server
     * auth code, with both tokens keyed by the google_play_app_id string resource. Until this
     * runs, mGoogleSignInClient is null.
     */
    public void yj_sdk_init() {
        Log.e("googleSDK", "sign in");
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestEmail().requestId().requestIdToken(mainActivity.getResources().getString(R.string.google_play_app_id)).requestServerAuthCode(mainActivity.getResources().getString(R.string.google_play_app_id)).requestProfile()
                        .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);
    }

    /**
     * True when the Google sign-in library holds a cached account for mainActivity.
     */
    private static boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(mainActivity) != null);
    }

    /**
     * Tries to sign in without showing any UI. On success it only logs; on failure it calls
     * onDisconnected, so the game receives a logout.
     */
    private void signInSilently() {
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(mainActivity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.e("googleSDK", "signInSilently(): success");
                        } else {
                            Log.e("googleSDK", "signInSilently(): failure" + task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    private static void signOut() {
    }


    /**
     * Acts only when googleLogin is set and requestCode equals RC_SIGN_IN (9001). getResult throws
     * ApiException when the sign-in is cancelled or fails; that case is logged and handled as
     * onDisconnected.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("googleSDK", "Login");
        if (googleLogin) {
            Log.e("googleSDK", "googleLogin");
            if (requestCode == RC_SIGN_IN) {
                Log.e("googleSDK", "RC_SIGN_IN");
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

                try {
                    Log.e("googleSDK", "task" + task.toString());
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    Log.e("googleSDK", "onConnected");
                    onConnected(account);
                }
                catch (ApiException apiException) {

                    String message = apiException.getMessage();
                    if (message == null || message.isEmpty()) {
                        Log.e("googleSDK", "message.empty");
                    }
                    Log.e("googleSDK", "google signInResult:failed code=" + apiException.getStatusCode());
                    Log.e("googleSDK", "google signInResult:failed status=" + apiException.getStatus());
                    Log.e("googleSDK", "google signInResult:failed error=" + message);
                    Log.e("googleSDK", "google signInResult:failed error1=" + apiException.toString());
                    onDisconnected();
                }
            }
        }
        Log.e("googleSDK", "Loginend");
    }

    /**
     * Builds the login JSON from the account. For example, account id "123" becomes uid "GP_123",
     * openId carries the ID token and autoCode carries the server auth code. A JSON failure is
     * rethrown as an unchecked exception.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.e("googleSDK", "onConnected");
        yijieUserId = googleSignInAccount.getId();
        yijieToken = googleSignInAccount.getIdToken();
        String autoToken =  googleSignInAccount.getServerAuthCode();
        // Tokens are credentials and are not written to the log
        Log.e("googleSDK", yijieUserId + "/////" + "***" + "/////" + "***");
        JSONObject json = new JSONObject();
        try {
            json.put("platForm", "android");
            json.put("uid", "GP_" + yijieUserId);
            json.put("openId", yijieToken);
            json.put("qdPackage", TRGame.getDeviceParams(2));
            json.put("cpId", 10001);
            json.put("channelId", "GooglePlay");
            json.put("autoCode", autoToken);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        final String jsonStr = json.toString();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TRGame.nativeSetPlatformLoginInfo(jsonStr);
            }
            };
        // The native call is posted to run on the GL thread instead of the thread that delivered
        // the sign-in result.
        TRGame.instance.runOnGLThread(runnable);
    }

    /**
     * Tells native code to log out, passing argument 1, on the GL thread. It then clears the
     * cached user id and token, so a later onConnected starts from empty values.
     */
    private void onDisconnected() {
        Log.e("googleSDK", "onDisconnected");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TRGame.nativeGameLoginOut(1);
            }
        };
        TRGame.instance.runOnGLThread(runnable);
        Log.e("googleSDK", "onDisconnected1");

        yijieUserId = "";
        yijieToken = "";
    }

    public static int selectedLogin(String pluginCode) {
        return  0;
    }
    /**
     * Marks Google as the active login, then launches the sign-in intent on the UI thread; the
     * result comes back through onActivityResult with RC_SIGN_IN.
     */
    public void startLogin() {
        googleLogin = true;
        facebookLogin = false;
        Log.e("googleSDK", "startLogin");
        mainActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                mainActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
            }

        });
    }
    /**
     * Marks Facebook as the active login, so onActivityResult skips Google handling, and starts a
     * Facebook login that asks only for the public_profile permission.
     */
    public void startAnotherLogin() {
        googleLogin = false;
        facebookLogin = true;
        Log.e("facebookSDK", "startLogin");

        LoginManager.getInstance().logInWithReadPermissions(mainActivity,
                Arrays.asList("public_profile"));
    }

    public static void yijieLoginActorInfo(String playerId, String playerName, String playerLevel, String serverId, int serverAreaId) {
    }

    public static void yijieSdkSetData(int level) {
        yijiePlayerLevel = "1";
    }

    /**
     * Sets the logout flag and clears the user id. Unlike onDisconnected, it leaves yijieToken as
     * it is and makes no native call.
     */
    public static void yijieExitGame() {
        signOut();
        yijieLoginOut = true;
        yijieUserId = "";
    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onResume() {
    }

    public void onStart() {
    }

    /**
     * Saves the order fields that payResult needs, resets payIsSuccess, and asks TRGame.billing to
     * check the product using body and totalFee. It then logs af_content_view to AppsFlyer with
     * totalFee as af_price. The return value is 1 whatever the outcome.
     */
    public static int startGooglepay(final String trGameId, final String outTradeNo, final String subject, final String body, final String totalFee) {
        Log.e("googleSDK Pay:", "trGameId:"+ trGameId + ",outTradeNo:" + outTradeNo + ",subject:" + subject + ",body:" + body + "totalFee:" + totalFee);
        yijieTradeNo = outTradeNo;
        yijieTrId = trGameId;
        payIsSuccess = false;
        TRGame.billing.checkBillingList(body, totalFee);
        // payResult sends subject and body as af_content_type and af_content_id, as
        // af_content_view below does.
        yijiePaySubject = subject;
        yijiePayBody = body;
        yijiePayPrice = totalFee;

        Map<String, Object> eventValue = new HashMap();
        eventValue.put("af_price", totalFee);
        eventValue.put("af_content_type", subject);
        eventValue.put("af_content_id", body);

        AppsFlyerLib.getInstance().logEvent(mainActivity.getApplicationContext(), "af_content_view", eventValue);
        return 1 ;
    }

    /**
     * Reads a string from the application's manifest meta-data. If the package lookup fails it
     * returns the empty string; if the key is absent, Bundle.getString gives null.
     */
    public static  String getApplicationMetaInfo(Context context, String metadataKey) {

        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(metadataKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static  String getChannelId(Context context) {
        return getApplicationMetaInfo(context, "MMChannelId");
    }

    /**
     * Waits 3000 ms on TRGame's handler, then reports on the GL thread. On success it passes 1
     * along with the trade number and logs af_purchase, using the stored price as USD revenue; on
     * failure it passes 0. The stored fields are read when the delayed task runs, not when
     * payResult is called.
     */
    public void payResult(String fOrderId, String fProductId, Boolean fSuccess, String fPayToken) {
        Log.e("googleSDK PaySuccess:", "orderId:"+ fOrderId + ",payId:" + fProductId + ",success:" + fSuccess + ",payToken:" + fPayToken);
        // Hands the purchase result to the game after a 3 second delay
        TRGame.instance.handler.postDelayed(new Runnable() {
            public void run() {
                Log.e("doPayResult", "googleSDK");
                TRGame.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fSuccess == true) {
                            // fPayToken is passed as transactionId.
                            nativegooglepayResult(yijieTradeNo, 1, fOrderId, fProductId, fPayToken);
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            // Revenue, subject and body come from the most recent startGooglepay
                            // call, not from this method's arguments.
                            eventValue.put("af_revenue", yijiePayPrice);
                            eventValue.put("af_content_type", yijiePaySubject);
                            eventValue.put("af_content_id", yijiePayBody);
                            eventValue.put("af_currency","USD");
                            AppsFlyerLib.getInstance().logEvent(mainActivity.getApplicationContext(), "af_purchase", eventValue);
                        } else {
                            nativegooglepayResult(yijieTradeNo, 0, fOrderId, fProductId, fPayToken);
                        }
                    }
                });
            }
        }, 3000);
    }
    /**
     * Implemented in native code; payResult calls this with isSuccess set to 1 or 0.
     */
    public static native void nativegooglepayResult(String tradeNo, int isSuccess, String orderId, String productId, String transactionId);
    public static native void nativeGameLogin(String uId, String openId, String autoToken, String useName);
    public static native void nativeOwnGameExit();
}
