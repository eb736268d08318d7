package com.zendavel.qfile.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.Splash;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubs.nas.NasStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as its users would: the server stand-in on loopback with a folder of sample files, then the
 * app under Robolectric from its launcher (Splash, through QfileApplication), following the screens that it opens
 * and printing what each shows: a first run opens the tutorial, whose Start button opens the server list.
 */
public class StartApp {
    public static void main(String[] args) {
        // The property is set before JUnitCore runs the class, so it is in place when Robolectric
        // starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Screens.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screens {
        @Test
        public void run() throws Exception {
            File folder = Files.createTempDirectory("nas-samples").toFile();
            writeSamples(folder);
            NasStandIn nas = new NasStandIn(folder, "admin", "secret", new ArrayList<String>());
            // The returned port is the one printed for a client to use.
            int port = nas.start(0);
            System.out.println("Server stand-in: http://127.0.0.1:" + port + " (user admin, password secret), folder " + folder);
            try {
                launch();
            } finally {
                nas.stop();
            }
        }

        private static void launch() {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, intent).setup();
            Activity current = splash.get();
            show(current);
            Application app = RuntimeEnvironment.getApplication();
            // At most four screens are followed after Splash, and the loop ends early when nothing
            // new was started.
            for (int step = 0; step < 4; step++) {
                // Five seconds of main-looper time lets delayed posts, such as a timed hand-off
                // from Splash, run before the check.
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                Intent next = shadowOf(app).getNextStartedActivity();
                // If nothing was started while the tutorial's Start button is present, the
                // tutorial is waiting for a tap, and that tap should start the next screen.
                if (next == null && current.findViewById(R.id.qfa_tutorial_start) != null) {
                    System.out.println("(taps Start)");
                    current.findViewById(R.id.qfa_tutorial_start).performClick();
                    next = shadowOf(app).getNextStartedActivity();
                }
                // An intent without a component, or no intent at all, ends the walk because there
                // is no class to build.
                if (next == null || next.getComponent() == null) {
                    break;
                }
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    current = Robolectric.buildActivity(type, next).setup().get();
                } catch (ClassNotFoundException e) {
                    // launch declares no checked exceptions, so the lookup failure is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                show(current);
            }
        }

        private static void show(Activity activity) {
            // Pending main-looper work runs first, so the texts read are those the screen has
            // after its posts.
            ShadowLooper.idleMainLooper();
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("[" + activity.getClass().getSimpleName() + "] " + activity.getTitle() + texts);
        }

        private static void collect(View view, StringBuilder texts) {
            // A GONE or INVISIBLE view hides its whole subtree, so none of its texts are printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append("\n    ").append(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }

        private static void writeSamples(File folder) throws Exception {
            File share = new File(folder, "Public");
            // mkdirs creates Public along with Photos, and the readme write just below needs
            // Public to exist.
            new File(share, "Photos").mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(share, "readme.txt"))) {
                out.write("Sample file on the server stand-in.\n".getBytes("UTF-8"));
            }
            new File(folder, "Multimedia").mkdirs();
        }
    }
}
