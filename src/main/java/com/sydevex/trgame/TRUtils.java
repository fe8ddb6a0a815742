/*
 * Dispatches JSON commands from the game: trUtilsBridgeCall parses the string on the calling
 * thread, then acts on it on the UI thread according to its "name" field. "keepScreenOn" sets or
 * clears the window's keep-screen-on flag from the boolean "keep", "jgav" passes the whole object
 * to the shared sJGAVKit, and any other name is only logged.
 */
package com.sydevex.trgame;

import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class TRUtils {
    /**
     * One shared instance serves both trBridgeGetBool and the jgav command.
     */
    private static JGAVKit sJGAVKit = new JGAVKit();

    private static String TAG = "TRUtils";

    public static boolean trBridgeGetBool(final String name) {
        return sJGAVKit.getBool(name);
    }

    private static void popInfo(String info) {
        Toast.makeText(TRGame.instance, info, Toast.LENGTH_SHORT).show();
    }
    public static void trUtilsBridgeCall(final String fJsonStr) {
        // Without an activity there is no window or UI thread to use, so the call is dropped.
        if (TRGame.instance == null) return;

        final JSONObject fJsonObj;

        try {
            // Malformed JSON is logged and ignored, and the caller gets no error back.
            fJsonObj = new JSONObject(fJsonStr);
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            return;
        }

        TRGame.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = null;
                try {
                    name = fJsonObj.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (name == null) {
                    return;
                }

                if (name.compareTo("keepScreenOn") == 0) {
                    boolean keep = false;

                    try {
                        keep = fJsonObj.getBoolean("keep");

                        if (keep) {
                            TRGame.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            TRGame.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if(name.compareTo("jgav") == 0) {
                    sJGAVKit.jgavHandle(fJsonObj);
                }
                else
                {
                    Log.d(TAG, "TODO" + fJsonObj.toString());
                }
            }
        });
    }
}
