/*
 * Checks the splash screen. The launcher opens it fullscreen with one content view, and it starts
 * TRGame and finishes exactly 1500 ms after creation. The channel A15DC579667D6DA6 starts the game
 * at once, and back starts it at once with no second launch later.
 */
package com.sydevex.trgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static Intent assertStartsGame(WelcomeActivity splash) {
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(TRGame.class.getName(), started.getComponent().getClassName());
        // Every path to the game also finishes the splash.
        assertTrue(splash.isFinishing());
        return started;
    }

    @Test
    public void launcherShowsSplashThenOpensGame() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        long created = SystemClock.uptimeMillis();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        assertNotEquals(0, splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());

        // Waits until 1499 ms after creation, counting time already spent in setup, so the next 1
        // ms lands exactly on 1500.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 1499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        // The game is built from the intent the splash started, as a real launch would build it.
        TRGame game = Games.start(assertStartsGame(splash));
        assertSame(game, TRGame.instance);
    }

    @Test
    public void channelA15DC579667D6DA6SkipsTheDelay() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Rewrites the MMChannelId meta-data of the installed package info before the splash is
        // created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString("MMChannelId", "A15DC579667D6DA6");
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertStartsGame(splash);
    }

    @Test
    public void backStartsGameOnceAtOnce() {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        splash.onBackPressed();
        assertStartsGame(splash);
        // Two seconds outlast the normal delay, and still no second start appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
