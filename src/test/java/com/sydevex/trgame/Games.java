/*
 * Clears every static singleton and recorded call that the tests read, then builds TRGame through
 * its full activity setup with the given intent.
 */
package com.sydevex.trgame;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.google.sdk.GoogleTool;
import com.google.sdk.ShadowGoogleTool;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Starts TRGame as the splash does, with no singleton left over from an earlier test. */
final class Games {
    static TRGame start(Intent intent) {
        ReflectionHelpers.setStaticField(GoogleTool.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingTools.class, "instance", null);
        ReflectionHelpers.setStaticField(FunctionConst.class, "instance", null);
        ReflectionHelpers.setStaticField(TRUtils.class, "sJGAVKit", new JGAVKit());
        // Without a cached Facebook token, a Facebook login opens the login screen instead of
        // reusing a token.
        AccessToken.setCurrentAccessToken(null);
        AppsFlyerLib.getInstance().events.clear();
        ShadowTRGame.loginInfo.clear();
        ShadowTRGame.loginOut.clear();
        ShadowTRGame.bridgeCalls.clear();
        ShadowGoogleTool.payResults.clear();
        // setup() runs the activity from create through resume, so the game can take bridge calls
        // as soon as this returns.
        return Robolectric.buildActivity(TRGame.class, intent).setup().get();
    }
}
