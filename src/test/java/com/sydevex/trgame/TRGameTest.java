/*
 * Checks what TRGame sets up when it starts and what getDeviceParams reports with and without a
 * running game. It also checks that a granted permission rebuilds the sign-in and billing clients
 * only after the main looper runs.
 */
package com.sydevex.trgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.sdk.GoogleTool;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TRGameTest {

    @Test
    public void gameComesUpWithGlViewAndSdks() {
        TRGame game = Games.start(null);
        // The first child of the content view must be the Cocos2dx GL view; its config chooser's
        // private sizes are read by reflection.
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof Cocos2dxGLSurfaceView);
        Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
        int[] sizes = new int[6];
        String[] names = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
        for (int i = 0; i < 6; i++) {
            sizes[i] = ReflectionHelpers.getField(chooser, names[i]);
        }
        assertEquals("[5, 6, 5, 0, 16, 8]", java.util.Arrays.toString(sizes));

        // Starting the activity stores it in the static TRGame.instance, which both
        // getDeviceParams and the bridge read.
        assertSame(game, TRGame.instance);
        assertEquals("GooglePlay", FunctionConst.getInstance(game).MMChannelId);
        // Startup leaves a sign-in client in GoogleTool and the billing service marked as
        // connected.
        assertNotNull(ReflectionHelpers.getField(GoogleTool.getInstance(game), "mGoogleSignInClient"));
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(BillingTools.class, "mIsServiceConnected"));
    }

    @Test
    public void deviceParamsComeFromTheRunningGame() {
        ShadowBuild.setModel("Pixel 5");
        TRGame game = Games.start(null);
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        assertTrue(TRGame.getDeviceParams(0).startsWith("platform=android&package_name=com.bantu.rysgbtol.google&system_version="));
        // Index 0 is a query string with URL-encoded values, so the model Pixel 5 appears as
        // Pixel+5.
        assertTrue(TRGame.getDeviceParams(0).contains("&device_model=Pixel+5&manufacturer="));
        assertEquals("android", TRGame.getDeviceParams(1));
        assertEquals("com.bantu.rysgbtol.google", TRGame.getDeviceParams(2));
        assertEquals("1.0.0", TRGame.getDeviceParams(3));
        assertEquals("GooglePlay", TRGame.getDeviceParams(4));
        assertEquals("1", TRGame.getDeviceParams(5));

        // With no instance, indices 0 and 4 fall back to empty text, index 3 to 1.0 and index 5 to
        // 0.
        TRGame.instance = null;
        assertEquals("", TRGame.getDeviceParams(0));
        assertEquals("1.0", TRGame.getDeviceParams(3));
        assertEquals("", TRGame.getDeviceParams(4));
        assertEquals("0", TRGame.getDeviceParams(5));
    }

    @Test
    public void grantedPermissionSetsSdksUpAgainOnGlThread() {
        TRGame game = Games.start(null);
        GoogleTool tool = GoogleTool.getInstance(game);
        Object signIn = ReflectionHelpers.getField(tool, "mGoogleSignInClient");
        Object billing = ReflectionHelpers.getStaticField(BillingTools.class, "mBillingClient");

        // Code 11 changes nothing; only code 10 schedules the rebuild, and that rebuild is posted
        // rather than run at once.
        game.onRequestPermissionsResult(11, new String[] {"p"}, new int[] {PackageManager.PERMISSION_GRANTED});
        game.onRequestPermissionsResult(10, new String[] {"p"}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSame(signIn, ReflectionHelpers.getField(tool, "mGoogleSignInClient"));
        shadowOf(getMainLooper()).idle();
        // After idle, both the sign-in client and the static billing client are new objects.
        assertNotSame(signIn, ReflectionHelpers.getField(tool, "mGoogleSignInClient"));
        assertNotSame(billing, ReflectionHelpers.getStaticField(BillingTools.class, "mBillingClient"));
    }
}
