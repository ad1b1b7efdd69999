package com.galvora.livepollforfacebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galvora.livepollforfacebook.activities.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The app's start on this host (the README's start command, not part of the test run): opens the
 * launcher in Robolectric with the stand-ins of stubs/ running. With -Dopen=<button id>, e.g.
 * open_two_choice_live, it also taps that button, logs in through the login stand-in and opens
 * the poll screen. The shown screen is written to target/screen.png.
 */
public class AppStart extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void start() throws Exception {
        Activity shown = Robolectric.setupActivity(StartActivity.class);
        String open = System.getProperty("open", "");
        if (!open.isEmpty()) {
            shown.findViewById(shown.getResources().getIdentifier(open, "id", shown.getPackageName())).performClick();
            answerLogin(shown, "grant");
            Intent next = shadowOf(shown).getNextStartedActivity();
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Lets the screen load its accounts and images. Robolectric draws no frames by itself, so
        // the screen is drawn every 300 ms, as views that load what they draw in onDraw need.
        View screen = shown.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i <= 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
            if (i % 10 == 0) {
                png.eraseColor(0);
                screen.draw(new Canvas(png));
            }
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + shown.getClass().getSimpleName() + ", written to " + file.getAbsolutePath());
    }
}
