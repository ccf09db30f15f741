package com.dorrito.freecamerafiltersandeffects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrito.freecamerafiltersandeffects.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The app's start on this machine, where Robolectric is its host: opens MainActivity as Android's
 * launcher does and writes a picture of its window to target/main-screen.png. Not a test (it asserts
 * nothing): README's start command runs it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen open: " + activity.getTitle() + ", picture in target/main-screen.png");
    }
}
