/*
 * Drives TRGame.startChannelLogin for Google and Facebook, feeds back activity results and reads
 * what reached the game through ShadowTRGame. A success must give exactly one JSON login record,
 * and a cancel or an error must give one logout with value 1 and no record. Each result counts
 * only for the login that is pending, and a cached Facebook token skips the login screen while it
 * is still valid.
 */
package com.sydevex.trgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A successful Facebook result for user 123 with token fb-token, shared by several tests.
     */
    private static final Intent FB_OK = new Intent()
            .putExtra(LoginManager.EXTRA_USER_ID, "123").putExtra(LoginManager.EXTRA_TOKEN, "fb-token");

    private static JSONObject onlyLoginInfo() throws Exception {
        // Login records reach the game through posted work, so the main looper must run before
        // they are counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowTRGame.loginInfo.size());
        return new JSONObject(ShadowTRGame.loginInfo.get(0));
    }

    private static void assertLoggedOut() {
        shadowOf(getMainLooper()).idle();
        // Arrays.asList(1) pins both the count and the value: one logout call, passing 1.
        assertEquals(Arrays.asList(1), ShadowTRGame.loginOut);
        assertTrue(ShadowTRGame.loginInfo.isEmpty());
    }

    @Test
    public void googleSignInReachesGame() throws Exception {
        TRGame game = Games.start(null);
        TRGame.startChannelLogin("google");
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        // 9001 is the request code of the Google sign-in screen; resultsStayOnTheirOwnPath replays
        // a Facebook payload on it.
        assertEquals(9001, screen.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());

        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "42").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token")
                .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "auth-code"));
        JSONObject json = onlyLoginInfo();
        assertEquals("android", json.getString("platForm"));
        // The uid is the provider prefix plus the account id, so 42 becomes GP_42; openId carries
        // the ID token and autoCode the server auth code.
        assertEquals("GP_42", json.getString("uid"));
        assertEquals("id-token", json.getString("openId"));
        assertEquals("com.bantu.rysgbtol.google", json.getString("qdPackage"));
        assertEquals(10001, json.getInt("cpId"));
        assertEquals("GooglePlay", json.getString("channelId"));
        assertEquals("auth-code", json.getString("autoCode"));
    }

    @Test
    public void cancelledGoogleSignInLogsOut() {
        TRGame game = Games.start(null);
        TRGame.startChannelLogin("google");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertLoggedOut();
    }

    @Test
    public void facebookLoginReachesGame() throws Exception {
        TRGame game = Games.start(null);
        TRGame.startChannelLogin("facebook");
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());

        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, FB_OK);
        JSONObject json = onlyLoginInfo();
        assertEquals("FB_123", json.getString("uid"));
        assertEquals("fb-token", json.getString("openId"));
        assertEquals("com.bantu.rysgbtol.google", json.getString("qdPackage"));
        assertEquals("FaceBook", json.getString("channelId"));
        // Facebook has no auth code, so autoCode is present but empty.
        assertEquals("", json.getString("autoCode"));
    }

    @Test
    public void facebookCancelAndErrorLogOut() {
        TRGame game = Games.start(null);
        TRGame.startChannelLogin("facebook");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertLoggedOut();

        ShadowTRGame.loginOut.clear();
        TRGame.startChannelLogin("facebook");
        // An OK result code that carries an error extra still counts as a failure and logs out.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));
        assertLoggedOut();
    }

    @Test
    public void facebookTokenIsReusedUntilItExpires() throws Exception {
        TRGame game = Games.start(null);
        // A token valid for another minute is reused: no screen opens, and the uid comes from its
        // user id 7.
        AccessToken.setCurrentAccessToken(new AccessToken("cached", "app", "7", new Date(System.currentTimeMillis() + 60000)));
        TRGame.startChannelLogin("facebook");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals("FB_7", onlyLoginInfo().getString("uid"));

        // One millisecond past expiry, the login screen opens again.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "app", "7", new Date(System.currentTimeMillis() - 1)));
        TRGame.startChannelLogin("facebook");
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void resultsStayOnTheirOwnPath() {
        TRGame game = Games.start(null);
        TRGame.startChannelLogin("facebook");
        Intent facebookScreen = shadowOf(game).getNextStartedActivityForResult().intent;
        TRGame.startChannelLogin("google");
        // Once Google has been started, the earlier Facebook screen's result must produce no login
        // record.
        shadowOf(game).receiveResult(facebookScreen, Activity.RESULT_OK, FB_OK);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowTRGame.loginInfo.isEmpty());

        AccessToken.setCurrentAccessToken(null);
        TRGame.startChannelLogin("facebook");
        // A Facebook payload arriving on Google's request code must not yield a Facebook record.
        shadowOf(game).callOnActivityResult(9001, Activity.RESULT_OK, FB_OK);
        shadowOf(getMainLooper()).idle();
        for (String info : ShadowTRGame.loginInfo) {
            assertTrue(info, !info.contains("FaceBook"));
        }
    }
}
