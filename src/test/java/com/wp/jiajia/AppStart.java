/*
 * Runs the whole app start once and reports what it shows. System properties point the app at a
 * local server, which runs only during the test and is stopped in finally. After the launcher
 * activity is set up, every service it asked to start is created and the main looper is advanced.
 * The decor view is then walked for texts and drawn into a bitmap.
 */
package com.wp.jiajia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wp.jiajia.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The start (README): brings up the stand-in servers, points the app at them, and starts the launcher
 * WelcomeActivity in its host, Robolectric (the device's stand-in); runs the service the app starts, as a device
 * would; prints the texts the screen shows and saves a picture of it as target/start.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // A value given with -D on the command line wins; otherwise the local default is used.
        System.setProperty("jiajia.main", System.getProperty("jiajia.main", "http://127.0.0.1:8080/linphone/api/v1.0"));
        System.setProperty("jiajia.host", System.getProperty("jiajia.host", "127.0.0.1"));
        StandInServer server = StandInServer.start();
        try {
            WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
            // A short real sleep lets work on other threads move on before the services are
            // drained.
            Thread.sleep(200);
            Intent service;
            // getNextStartedService removes each intent it returns, so the loop ends once every
            // start request is handled, including any made while a service was created; services
            // get onCreate only.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), service).create();
            }
            // Moves the main looper clock forward 500 ms, running the posted and delayed tasks due
            // in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
            printTexts(root);
            // The bitmap takes the laid-out decor size, which comes from the w360dp-h640dp
            // qualifier.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped; TextView subclasses such as buttons and edit
        // fields print too, depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
