package me.everything.cleaner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.everything.cleaner.activities.CleanerActivity;
import unnamed.UiState;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README: the start command): Robolectric starts
 * CleanerApplication and CleanerActivity as Android would, lets the splash pass, prints the state
 * reached and writes a picture of the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        CleanerActivity activity = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        // Forty steps of 100 ms of looper time, 4 s in all, for the splash to pass. The 10 ms real
        // sleeps give background threads time to post back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        System.out.println("State: " + UiState.getInstance().getLayoutController().getState());

        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 360×640 dp screen at xhdpi (2 px per dp), so a full-screen decor
        // view is 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
