/*
 * Follows the launcher chain with the main looper advanced by hand. It checks that the splash
 * waits before moving on and finishes itself, and that the start screen then opens an empty list.
 */
package com.zalneria.whatschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app from its launcher activity, as a device would: splash, start screen, list.
 */
public class LaunchTest extends AppTestCase {

    @Test
    public void launcherGoesFromSplashToStartScreenToConversationList() {
        Load34Activity splash = Robolectric.setupActivity(Load34Activity.class);
        // Nothing is started before the looper advances, so the move to the start screen is
        // delayed, not immediate.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // After 3000 ms of main-looper time, the splash has started the start screen and finished,
        // so it is not left behind in the back stack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent start = shadowOf(splash).getNextStartedActivity();
        assertEquals(Start4Activity.class.getName(), start.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Start4Activity startScreen = Robolectric.buildActivity(Start4Activity.class, start).setup().get();
        assertFalse(startScreen.isFinishing());
        startScreen.findViewById(R.id.startButton).performClick();
        Intent list = shadowOf(startScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, list).setup().get();
        // A new app has no stored conversations, so the list opens empty.
        assertEquals(0, ((ListView) main.findViewById(R.id.conversationsListView)).getCount());
    }
}
