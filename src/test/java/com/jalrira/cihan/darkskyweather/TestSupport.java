/*
 * Helpers the Robolectric tests share to get past the paused main looper: waitFor and settle run
 * the looper's queued work in 50 ms steps so results posted back by AsyncTask threads reach the
 * views. savePlace writes the last place the way the app does, and stopServer, called from
 * teardowns, waits until the AsyncTask pool is idle before stopping StubServer, so no late result
 * lands in the next test.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * AsyncTask work runs on real background threads while Robolectric's main looper is paused: these
 * wait for it and run what it posted back.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 seconds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // The condition is tested before the deadline, so a condition met on the last pass still
        // passes; fail throws and so ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs whatever background threads posted, such as onPostExecute, before
            // the condition reads the views.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    /**
     * Runs the main looper for the given time, for work whose end shows nowhere.
     */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles at least once, even for zero milliseconds.
        do {
            shadowOf(getMainLooper()).idle();
            sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Stores the last place as the app stores it when its weather is loaded.
     */
    static void savePlace(String name, String coordinates) {
        Context context = RuntimeEnvironment.getApplication();
        // Names and coordinates follow the app's form, for example "Çankaya, Ankara" with
        // "39.9179,32.8627", latitude first.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.son_yer), name)
                .putString(context.getString(R.string.son_yer_zmw), coordinates).commit();
    }

    /**
     * Lets the background work still running end, so that it posts nothing into the next test,
     * then stops the stand-in server.
     */
    static void stopServer() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // waitFor also idles the main looper, so tasks waiting for posted work to run can still
        // finish.
        waitFor("background work", () -> pool.getActiveCount() == 0);
        StubServer.stop();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test at once rather than letting the wait run on.
            throw new AssertionError(e);
        }
    }
}
