package com.solrolio.lvorderreceiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.solrolio.lvorderreceiver.Activity.LoginImpl;
import com.solrolio.lvorderreceiver.Presenter.LoginPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import lvorder.server.Server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in from its seed for each test and helps a test wait for the app's
 * network answers, which arrive on OkHttp threads and are handed to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Server server;
    private HttpServer errorPage;

    @Before
    public void startServer() throws Exception {
        // Fixed port 18080: serveErrorPage and FinishedTaskTest bind the same port, so only one
        // server may hold it at a time.
        server = Server.start(18080);
    }

    @After
    public void stopServer() {
        // This runs whether or not offline() or a replacement server already stopped it.
        server.stop();
        // Stays null unless serveErrorPage ran in this test.
        if (errorPage != null) {
            errorPage.stop(0);
        }
    }

    /** Stops the stand-in: the app's next request fails as it does with no network. */
    protected void offline() {
        server.stop();
    }

    /** Puts in the stand-in's place a server that answers every request with an HTML error page. */
    protected void serveErrorPage() throws Exception {
        // The old server must release the port first, or binding 18080 again throws a
        // BindException.
        server.stop();
        errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        errorPage.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // A body that is not JSON, sent with status 502, so both the status and the parse are
            // tested.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
    }

    /** Restarts the server from the seed as changed. */
    protected void restart(Consumer<JsonObject> change) throws Exception {
        File dir = Files.createTempDirectory("seed").toFile();
        // This path is resolved against the working directory, so tests must run from the folder
        // that holds stubs/.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // Server.start is given only this folder, so the key is copied in beside the seed.
        Files.copy(Paths.get("stubs/server/private_key.txt"), new File(dir, "private_key.txt").toPath());
        server.stop();
        server = Server.start(18080, dir); // it has read the seed: the folder can go
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    /** Starts the stand-in again from the changed seed and signs in anew, as its sessions are gone. */
    protected void restartSignedIn(String phone, Consumer<JsonObject> change) throws Exception {
        restart(change);
        // signIn waits for a non-empty token. A stale one left here would end that wait at once,
        // before the new login had answered.
        prefs().edit().putString("token", "").commit(); // the new server's session comes with the next login
        signIn(phone);
    }

    /** Drags a finger over the layout from one height to another. */
    protected static void drag(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // A single move halfway, with the events 50 ms apart.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Pulls the layout down and scrolls the list the moment the pull has emptied it, before its next layout. */
    protected static void pullDownAndScrollAtOnce(View layout, RecyclerView list) {
        drag(layout, 50, 300);
        // Runs main-looper tasks one at a time and stops as soon as the list is empty, so the
        // scroll comes before the next layout. After 1000 tasks it scrolls anyway.
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        list.scrollBy(0, 400);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.SharedPre), Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Wall-clock time: the network answers come on real threads.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Delivers whatever the OkHttp callbacks have posted to the main looper so far.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Gives the OkHttp threads time to answer.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception or interrupt in the condition fails the test rather than being retried.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** A step of a test that may throw. */
    protected interface Step {
        void run() throws Exception;
    }

    /**
     * What the app throws on its own threads while the step runs and for two seconds after (up to
     * the first throw). On a phone such a throw ends the app; here an OkHttp thread just dies.
     */
    protected static List<Throwable> crashes(Step step) throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler sees throws on every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            step.run();
            long end = System.currentTimeMillis() + 2000;
            // The wait ends early at the first throw, so the list usually holds one entry.
            while (crashes.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // Restored even when the step throws, so later tests keep the earlier handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    /** Waits for a toast with the given text. */
    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Logs in through the app's own presenter, as the login screen does. */
    protected static void signIn(String phone) {
        new LoginPresenter(new LoginImpl() {
            @Override
            public void onToast(String text) {
            }

            @Override
            public void onSuccess() {
            }
        }, app()).doLogin(phone, "abc12345");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Login counts as done once any non-empty token is stored.
                return prefs().getString("token", "").length() > 0;
            }
        });
    }

    /**
     * Reads the SMS code as a user would: runs the action that sends it and waits for the line
     * the server, standing in for the SMS gateway, prints for the phone.
     */
    protected static String smsCode(String phone, Runnable send) {
        final PrintStream out = System.out;
        final ByteArrayOutputStream sms = new ByteArrayOutputStream();
        final String line = "SMS code for " + phone + ": ";
        // Each byte goes both to the capture and to the real output. The true argument flushes on
        // println.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                sms.write(b);
                out.write(b);
            }
        }, true));
        try {
            send.run();
            // Fails after ten seconds if the line is never printed.
            waitFor(() -> sms.toString().contains(line));
        } finally {
            // Restored before parsing, even when the wait fails.
            System.setOut(out);
        }
        String s = sms.toString();
        int at = s.indexOf(line) + line.length();
        // The code is the four characters after the first matching line: "SMS code for
        // 13800000002: 1234" gives "1234".
        return s.substring(at, at + 4);
    }

    /** The activity the app started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launchNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different activity was.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but got " + next);
        }
        // The started intent only records the request. A fresh activity is built from it and taken
        // through create, start and resume.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The text as the view draws it, after its transformation (such as all caps). */
    protected static String displayed(TextView view) {
        return view.getTransformationMethod() == null ? view.getText().toString()
                : view.getTransformationMethod().getTransformation(view.getText(), view).toString();
    }

    /** All the visible texts under a view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Skips INVISIBLE as well as GONE views, together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and the raw text is kept, not the transformed one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
