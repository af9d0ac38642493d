package com.solrolio.lvorderreceiver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, not a test (surefire's default includes leave it out): the
 * manifest's launcher activity with the backend stand-in up; follows the screens it opens on a
 * fresh install (splash, guide, login, home), printing each screen's class and visible texts and
 * saving a picture of it under target/screens/. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    /**
     * Numbers the pictures so their file names sort in the order the screens appeared.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // The manifest's launcher activity, found the way a launcher finds it.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = open(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash delay

        screen = open(shadowOf(screen).getNextStartedActivity()); // the guide, on a fresh install
        ViewPager pager = screen.findViewById(R.id.guide_viewpager);
        // Swipes until the last guide page. Each swipe gets a second for the page to settle.
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            swipeLeft(pager);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        show(screen);
        screen.findViewById(R.id.guide_start).performClick();

        screen = open(shadowOf(screen).getNextStartedActivity()); // login
        ((EditText) screen.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.login_password)).setText("abc12345");
        show(screen);
        screen.findViewById(R.id.login_btn).performClick();
        Activity login = screen;
        // Login finishes itself on success, and the home intent is only read after that.
        waitFor(login::isFinishing);

        open(shadowOf(login).getNextStartedActivity()); // home
    }

    /** Builds and shows the activity the intent names, waits until it settles, and shows it. */
    private Activity open(Intent intent) throws Exception {
        // Built from the intent's class name, so whatever screen the app starts is opened without
        // naming it here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(activity);
        return activity;
    }

    /** Prints the screen's class and visible texts and saves its picture as target/screens/N-Class.png. */
    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> last = null;
        // Ten unchanged rounds of 50 ms make half a second. Any change resets the count. Real
        // sleeping lets replies from other threads arrive.
        for (int same = 0; same < 10; ) { // idle until the texts stay the same for half a second
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            List<String> now = texts(decor);
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
        // With these qualifiers, 360 × 640 dp at xhdpi (2×) gives a 720 × 1280 picture.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", ++shot + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " " + last + "\n  picture: " + file);
    }

    /** Drags a finger from the right edge to the left, as a user swipes to the next page. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        // Eight moves of a tenth of the width each, from 90% to 10%, 20 ms apart; the finger lifts
        // at 180 ms.
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
    }
}
