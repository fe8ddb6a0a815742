// Stand-in for the Cocos2d-x engine's helper, written for this project: hands GL-thread work on
// to the running Cocos2dxActivity.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    static Cocos2dxActivity activity;

    public static void runOnGLThread(Runnable runnable) {
        activity.runOnGLThread(runnable);
    }
}
