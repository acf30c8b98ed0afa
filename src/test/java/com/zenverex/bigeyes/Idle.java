/*
 * Polls the Robolectric main looper in fixed steps, mixing simulated time with short real sleeps
 * so background threads can post their results.
 */
package com.zenverex.bigeyes;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds, while the app's background threads answer. */
public final class Idle {
    private Idle() {
    }

    /**
     * 200 rounds of 50 ms looper time and a 20 ms sleep: up to 10 s simulated and about 4 s real,
     * then it fails naming what.
     */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /**
     * Ten rounds: 500 ms simulated, about 200 ms real.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
