/*
 * Gives the Robolectric tests one place to act as the host around the app. It runs the shadow main
 * looper in three ways: until idle, for a span of virtual time, or until a condition holds while
 * background threads get real time. It also sends touches and drags, picks options-menu items by
 * title, answers the latest dialog, and builds the next activity an activity asked for. Server
 * wraps the JDK HttpServer on loopback port 80 and records request bodies per path. The open and
 * read helpers turn a Uri or stream into bytes, and most helpers idle the looper after acting so
 * posted work settles before a test asserts.
 */
package com.solterix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** What the host does for the app in the tests: the looper, touches, menus, dialogs and the server. */
final class Host {

    private Host() {
    }

    /**
     * Runs the tasks already due on the main looper without moving the virtual clock, so delayed
     * posts stay pending.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's virtual clock forward by millis and runs every task that falls due
     * on the way, so delayed posts fire without real waiting.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, giving background threads real time. */
    static void waitFor(BooleanSupplier condition) {
        // Polls up to 500 times with 20 ms real sleeps, about ten seconds in all. Network threads
        // run on real time, while the looper only moves when idled. The condition is checked after
        // each idle so results posted back to the main thread are seen.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime; the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool after dispatch, so it must not be touched afterwards.
        event.recycle();
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten evenly spaced moves follow the down. For example, from (0,0) to (100,50) the moves
        // land at (10,5), (20,10) and so on up to (100,50), so the last move already reaches the
        // end point before the up.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** Chooses the options menu item with this title, as the menu key's menu does. */
    static void menu(Activity activity, String title) {
        // A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu on each call, so
        // the items reflect the activity's current state.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares against the CharSequence title, which need not be a String;
            // the first matching item wins.
            if (title.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static AlertDialog dialog() {
        // Takes the most recently shown dialog; the cast throws ClassCastException if that dialog
        // is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    static void press(int which) {
        // which is a DialogInterface.BUTTON_* constant such as BUTTON_POSITIVE, pressed on the
        // latest dialog.
        dialog().getButton(which).performClick();
        idle();
    }

    static void chooseItem(int position) {
        // Clicks the list entry at this position in the latest dialog, as for a single-choice item
        // list.
        shadowOf(dialog()).clickOnItem(position);
        idle();
    }

    /** Builds the activity that this one asked for, as the host would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // Loads the activity class named by the intent's explicit component. The activity is
            // built with that same intent, so its extras and data reach onCreate, and setup()
            // drives it through create, start, resume and visible.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's server, app.example, served on this machine on port 80. */
    static final class Server implements AutoCloseable {
        final HttpServer http;
        /**
         * Last request body seen per context path. A later request to the same path overwrites it.
         * The map is concurrent because handlers run on the server's thread while tests read it
         * from the test thread.
         */
        final Map<String, String> bodies = new ConcurrentHashMap<>();

        Server() throws Exception {
            // Turns off HTTP keep-alive for URL connections in this JVM, so requests do not reuse
            // a connection, even across Servers that later tests create on the same port.
            System.setProperty("http.keepAlive", "false");
            // Binds loopback port 80 with the default backlog. Creation fails while another Server
            // still holds the port, so every Server must be closed, as the tests do with
            // try-with-resources.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.start();
        }

        /** Serves these bytes at the path with the status, and records each request's body. */
        Server serve(String path, int status, byte[] reply) {
            // createContext throws if this path is already registered on this server, so each path
            // can be served once per Server.
            http.createContext(path, exchange -> {
                // The request body is read and recorded before the reply is sent, so a client that
                // has its reply can already find the body here.
                bodies.put(path, new String(read(exchange.getRequestBody()), "UTF-8"));
                // Content length is the exact reply size. For an empty reply HttpServer treats
                // length 0 as chunked, and no bytes follow.
                exchange.sendResponseHeaders(status, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
            return this;
        }

        Server serve(String path, String reply) {
            // Text replies get status 200 and are encoded with the platform default charset.
            return serve(path, 200, reply.getBytes());
        }

        @Override
        public void close() {
            // Stops at once with no grace delay, releasing port 80 for the next Server.
            http.stop(0);
        }
    }

    static InputStream open(Uri uri) {
        try {
            // Opens the Uri through the application's ContentResolver; any failure, including a
            // missing file, becomes an AssertionError.
            return RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static byte[] read(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies until end of stream; the stream is left open for the caller.
            in.transferTo(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
