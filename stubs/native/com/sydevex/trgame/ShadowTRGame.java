// Stand-in for the native game library libMyGame, written for this project: a Robolectric shadow
// that records each native call of TRGame, where a test can read it. TRGame is an activity, so it
// extends Robolectric's activity shadow.
package com.sydevex.trgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(TRGame.class)
public class ShadowTRGame extends ShadowActivity {
    public static final List<String> loginInfo = new ArrayList<>();
    public static final List<Integer> loginOut = new ArrayList<>();
    public static final List<String> bridgeCalls = new ArrayList<>();

    @Implementation
    protected static void nativeSetPlatformLoginInfo(String json) {
        loginInfo.add(json);
    }

    @Implementation
    protected static void nativeGameLoginOut(int result) {
        loginOut.add(result);
    }

    @Implementation
    protected static void nativeJavaCallCppBridge(String data) {
        bridgeCalls.add(data);
    }
}
