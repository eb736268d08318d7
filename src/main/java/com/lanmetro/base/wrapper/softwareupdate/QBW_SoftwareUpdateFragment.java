/*
 * Builds the page as one centered TextView with the app name on the first line and the installed
 * version name on the second. The name comes from getApplicationName, or from the package
 * manager's label for this app when that returns null or "".
 */
package com.lanmetro.base.wrapper.softwareupdate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetro.debugtools.DebugLog;

/**
 * The software update page: shows which application and version is installed. The app names
 * itself through getApplicationName(); an empty name means the installed label.
 */
public abstract class QBW_SoftwareUpdateFragment extends Fragment {

    /**
     * Subclasses return the name to show; returning null behaves the same as returning "".
     */
    protected abstract String getApplicationName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        String name = getApplicationName();
        if (name == null || name.isEmpty()) {
            name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        String version = "";
        try {
            // Looks up this app's own package by name. If the lookup throws, the exception is
            // logged and version stays "", so the text ends right after the name and its newline.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so this spacing does not scale with screen density.
        text.setPadding(24, 48, 24, 48);
        text.setText(name + "\n" + version);
        return text;
    }
}
