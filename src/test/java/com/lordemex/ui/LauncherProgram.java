package com.lordemex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app the way a phone would, under Robolectric: the replacement backend, then the
 * manifest's launcher with App as the Application; lets the splash run, then follows the screens it
 * opens (the guide on a first install, then the main tabs), printing each screen's activity and
 * visible texts and saving a screenshot of it. Not part of the test run (Surefire's includes don't
 * match it):
 *   mvn test -Dtest=LauncherProgram [-Dscreenshots=target/screenshots] [-Dapi.home=http://127.0.0.1:PORT/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherProgram {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LauncherProgram.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppRunner.startBackend();
        System.out.println("backend: " + com.lordemex.ui.http.api.BaseApi.HOME_PATH);
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        show(splash, "01");

        AppRunner.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        Activity screen = AppRunner.next(splash);
        AppRunner.idleFor(500);
        show(screen, "02");

        View enter = screen.findViewById(R.id.fragment_user_guide_skip_img);
        if (enter != null) {
            enter.performClick();
            screen = AppRunner.next(screen);
            Activity main = screen;
            AppRunner.idleUntil(() -> AppRunner.texts(main.getWindow().getDecorView()).size() > 8, 10000);
            AppRunner.idleFor(500);
            show(screen, "03");
        }
    }

    static void show(Activity a, String n) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("screen " + n + ": " + a.getClass().getName());
        System.out.println("  texts: " + AppRunner.texts(root));
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screenshots", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, n + "-" + a.getClass().getSimpleName() + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  screenshot: " + out);
    }
}
