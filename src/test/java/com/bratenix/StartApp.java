package com.bratenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: boots the app and its launcher activity on the stand-ins, prints what the screen
 * shows and saves a picture of it as target/main-screen.png, then the same for the house ad
 * that an unpaid start opens (target/house-ad.png). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        Host.start();
        Host.signIn();
        // The app decodes its pictures on background threads; the native graphics runtime must
        // first decode one on the main thread.
        java.io.File jpeg = java.io.File.createTempFile("first", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        android.graphics.BitmapFactory.decodeFile(jpeg.getPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity, "main-screen");
        // An unpaid start opens the house ad over the main screen.
        android.content.Intent ad = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (ad != null) {
            android.app.Activity house = Robolectric.buildActivity(com.bratenix.ad.CustomAdActivity.class, ad).setup().get();
            // Picasso hands its pictures over in batches, 200 ms apart, and fades them in.
            for (int i = 0; i < 3; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
                Host.settle();
            }
            show(house, "house-ad");
        }
    }

    private static void show(android.app.Activity activity, String name) throws IOException {
        Host.settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println(activity.getClass().getSimpleName() + " shows:");
        for (String text : Host.texts(screen)) System.out.println("  " + text);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen to app/target/" + name + ".png");
    }
}
