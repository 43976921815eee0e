/*
 * Runs the app by hand rather than asserting anything: it boots the real launch path under
 * Robolectric with native graphics and advances real time together with the paused main looper. It
 * then writes a PNG of the decor view and an indented tree of the visible views.
 */
package com.alvaza.AllDownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import feedserver.FeedServer;

/**
 * Starts the app in its host here, outside the test suite: mvn test -Dtest=LaunchApp. It serves
 * stubs/data, starts MainActivity as the launcher would, runs past the 5 s splash, writes
 * target/launch.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The server is created first and always stopped in finally, so a failed launch does not
        // leave it running.
        FeedServer server = new FeedServer(new File("stubs/data"), "Germany", "DE");
        try {
            // ACTION_MAIN with CATEGORY_LAUNCHER is the intent the home screen uses to start an
            // app.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // 70 rounds of 100 ms move the main looper 7 s ahead, past the 5 s splash; the 30 ms
            // sleeps give background threads real time to post their results.
            for (int i = 0; i < 70; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; in NATIVE graphics mode draw
            // renders real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen (" + root.getWidth() + "x" + root.getHeight() + "), written to target/launch.png:");
            print(root, "  ");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped along with their subtrees, so the dump lists only
        // what is on screen.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Text views also print their text in quotes, which shows labels and any loaded ad copy.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
