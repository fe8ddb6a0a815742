/*
 * Splash screen shown before the game: it displays a full-screen layout, then after a delay opens
 * TRGame and finishes itself. The delay is 1500 ms, or 0 for one channel id returned by
 * GoogleTool.getChannelId, and pressing back jumps to the game at once.
 */
package com.sydevex.trgame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.bantu.rysgbtol.google.R;
import com.google.sdk.GoogleTool;

public class WelcomeActivity extends Activity {

    private Handler handler = null;
    /**
     * Returns the named string from the application's manifest meta-data, or an empty string if
     * the package lookup fails.
     */
    public String getApplicationMetaInfo(String name)
    {

        String value = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(name);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler();

        int delay = 1500;

        String channelId = GoogleTool.getChannelId(getApplicationContext());

        // This channel skips the splash delay
        if (channelId != null && channelId.equals("A15DC579667D6DA6")) {
            delay = 0;
            Log.e("Welcome", "ok");
        }

        Log.e("Welcome", String.valueOf(delay));
        Log.e("Welcome", String.valueOf(channelId));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goGameActivity();
            }
        }, delay);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onBackPressed() {
        // 屏蔽back按钮的效果
        goGameActivity();
    }

    private void goGameActivity() {
        // Removing pending callbacks keeps the delayed Runnable from starting a second TRGame
        // after back was pressed.
        handler.removeCallbacksAndMessages(null);
        startActivity(new Intent(WelcomeActivity.this, TRGame.class));
        finish();
    }
}
