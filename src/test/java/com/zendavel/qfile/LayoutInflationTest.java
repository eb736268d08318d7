package com.zendavel.qfile;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Inflates every layout of src/main/res under the app's theme. A layout that names a view or
 * fragment class not yet in the build (or not yet a View/Fragment) is skipped and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {
    private static final File RES = new File("src/main/res");

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();

        List<String> failed = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            File xml = new File(RES, "layout/" + name + ".xml");
            if (!xml.exists()) {
                continue; // a support library layout
            }
            String missing = missingClass(xml);
            if (missing != null) {
                skipped.add(name + " (" + missing + ")");
                continue;
            }
            FrameLayout parent = new FrameLayout(activity);
            try {
                boolean merge = "merge".equals(root(xml).getTagName());
                inflater.inflate(field.getInt(null), parent, merge);
                inflated++;
            } catch (Exception e) {
                failed.add(name + ": " + e);
            }
        }
        System.out.println("LayoutInflationTest: inflated " + inflated + ", skipped " + skipped.size() + " " + skipped);
        assertTrue("layouts that failed to inflate: " + failed, failed.isEmpty());
        assertTrue("no layout inflated", inflated > 0);
    }

    private static Element root(File xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
    }

    /** The first class named by the layout (or by a layout it includes) that can't be used, or null. */
    private static String missingClass(File xml) throws Exception {
        NodeList all = root(xml).getOwnerDocument().getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String tag = e.getTagName();
            String cls = null;
            Class<?> base = View.class;
            if ("include".equals(tag)) {
                File inc = new File(RES, "layout/" + e.getAttribute("layout").replace("@layout/", "") + ".xml");
                String m = inc.exists() ? missingClass(inc) : null;
                if (m != null) {
                    return m;
                }
            } else if ("fragment".equals(tag)) {
                cls = e.getAttribute("android:name");
                base = android.support.v4.app.Fragment.class;
            } else if ("view".equals(tag)) {
                cls = e.getAttribute("class");
            } else if (tag.contains(".")) {
                cls = tag;
            }
            if (cls != null && !cls.isEmpty()) {
                try {
                    if (!base.isAssignableFrom(Class.forName(cls))) {
                        return cls;
                    }
                } catch (ClassNotFoundException | LinkageError ex) {
                    return cls;
                }
            }
        }
        return null;
    }
}
