/*
 * Walks the generated R.layout fields by reflection and maps each one to its XML file under RES.
 * Layouts with no file there, or holding a fragment, are skipped. The rest are inflated in a
 * themed activity, and failures are collected so that one run reports every broken layout.
 */
package com.zendavel.qfile;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflates every layout of src/main/res under the app's theme. A layout holding a fragment is
 * inflated by the activity that hosts the fragment, not here.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final File RES = new File("src/main/res");

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so it is in place when the activity is created;
        // AppCompat widgets need an AppCompat theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();

        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            File xml = new File(RES, "layout/" + field.getName() + ".xml");
            if (!xml.exists()) {
                continue; // a support library layout
            }
            String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
            if (text.contains("<fragment")) {
                continue;
            }
            try {
                // A merge root has no view of its own, so it must attach to a parent; other roots
                // go into a throwaway FrameLayout without attaching, which still gives them its
                // layout params.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), text.contains("<merge"));
                inflated++;
            } catch (Exception e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertTrue("layouts that failed to inflate: " + failed, failed.isEmpty());
        // More than 100 guards against a wrong RES path that skips every layout and passes with
        // nothing checked.
        assertTrue("no layout inflated", inflated > 100);
    }
}
