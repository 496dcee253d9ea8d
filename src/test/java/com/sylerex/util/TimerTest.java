/*
 * Tests the shared Timer, whose TimerThread calls the registered listeners each wakeup interval of
 * Robolectric's system clock. The tests move that clock by hand and poll in real time for the
 * thread to react. After two starts, the first stop leaves the thread alive and the second ends
 * it. The second test has a listener start a registration from another thread during a listener
 * run. Each test stops the timer and removes its listeners, since the instance is shared.
 */
package com.sylerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    @Test
    public void listenersFireOncePerIntervalUntilEveryStartIsStopped() throws Exception {
        final AtomicInteger fired = new AtomicInteger();
        Timer timer = Timer.getInstance();
        timer.registerListener(new Timer.TimerListener() {
            @Override
            public void timeUp() {
                fired.incrementAndGet();
            }
        });
        timer.start();
        timer.start();
        timer.setWakeupInterval(50);
        // Read by reflection now, so the same thread can be checked after each stop.
        TimerThread thread = currentThread(timer);

        // 60 ms past a 50 ms interval gives one firing.
        ShadowSystemClock.advanceBy(Duration.ofMillis(60));
        waitFor(fired, 1);
        // 200 ms of real time with the clock held still adds no firing; the timer follows the fake
        // clock.
        Thread.sleep(200);
        assertEquals(1, fired.get());

        ShadowSystemClock.advanceBy(Duration.ofMillis(60));
        waitFor(fired, 2);

        timer.stop();
        assertTrue(thread.isAlive());
        timer.stop();
        assertFalse(thread.isAlive());
        timer.removeAllListeners();
    }

    @Test
    public void listenerRegisteredWhileTheListenersRunKeepsTheTimerGoing() throws Exception {
        final AtomicInteger fired = new AtomicInteger();
        final AtomicBoolean once = new AtomicBoolean();
        final Timer timer = Timer.getInstance();
        timer.registerListener(() -> {
            if (once.compareAndSet(false, true)) {
                // Another thread registers a listener while this one runs.
                Thread other = new Thread(() -> timer.registerListener(fired::incrementAndGet));
                other.start();
                // Waits until the registering thread blocks on a monitor lock, or ends, so its
                // registration overlaps this listener run.
                while (other.isAlive() && other.getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
            }
        });
        timer.start();
        timer.setWakeupInterval(50);

        // A five-second real-time cap makes a failing wait end instead of hanging.
        long end = System.nanoTime() + 5_000_000_000L;
        while (fired.get() == 0 && System.nanoTime() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(60));
            Thread.sleep(10);
        }
        assertTrue(fired.get() > 0);
        timer.stop();
        timer.removeAllListeners();
    }

    private static TimerThread currentThread(Timer timer) throws Exception {
        // mThread is private, so it is read by reflection.
        java.lang.reflect.Field field = Timer.class.getDeclaredField("mThread");
        field.setAccessible(true);
        return (TimerThread) field.get(timer);
    }

    private static void waitFor(AtomicInteger fired, int count) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (fired.get() < count && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        assertEquals(count, fired.get());
    }
}
