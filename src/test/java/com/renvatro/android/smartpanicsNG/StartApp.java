/*
 * Starts the app from its launcher intent and follows up to five activity starts under
 * Robolectric, then draws the last screen reached into a PNG. Each pass builds and sets up the
 * activity named by the current intent and runs five seconds of simulated main-looper time, so
 * delayed posts can fire. The activity that pass started becomes the next intent. The loop stops
 * after five screens or when a screen starts nothing, and the last activity built is the one drawn
 * and printed.
 */
package com.renvatro.android.smartpanicsNG;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): starts the server stand-in, then the
 * app as Android does (the Application, then the launcher intent's activity, following the screens
 * it opens), prints the activity reached and writes its screen to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        System.out.println("Server stand-in at http://127.0.0.1:" + server.port());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The limit of five ends a chain of screens that keep starting one another. The drawing
        // below needs at least one pass, since it reads the activity built here.
        for (int i = 0; i < 5 && intent != null; i++) {
            activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // idleFor moves the simulated clock as well as running queued work, so anything posted
            // with a delay of up to five seconds runs before the next started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup has laid it out. createBitmap throws
        // on a zero width or height.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + activity.getClass().getName() + " (target/start-screen.png)");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The launch intent and the intents the activities start name an explicit component,
            // and its class name is loaded as the activity class to build.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
