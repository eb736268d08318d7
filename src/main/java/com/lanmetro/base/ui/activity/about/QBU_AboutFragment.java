/*
 * Builds an about page from what the subclass returns. init() fills in the logo, the version name
 * read from the package manager and the disclaimer text, and keeps the items container.
 * setAboutItemsSupported() then adds one tappable row per known item id and tags each row with
 * that id. onClick() reads the tag back and either shows the requirement HTML asset in a WebView
 * dialog or opens the update or tutorial page through openPage(). Calls to
 * setAboutItemsSupported() have no effect until init() has stored the container.
 */
package com.lanmetro.base.ui.activity.about;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.debugtools.DebugLog;

/**
 * About page: logo, app version, about text, disclaimer and the entries the subclass enables with
 * setAboutItemsSupported(): system requirements (an HTML file from the assets), software update
 * and tutorial (a page opened in the hosting toolbar activity, or an activity class).
 */
public abstract class QBU_AboutFragment extends QBU_BaseFragment implements View.OnClickListener {
    /**
     * Item ids passed to setAboutItemsSupported() and stored as row tags; onClick() switches on
     * the same values, so a new item needs a case in both switches.
     */
    public static final int ABOUT_ITEM_REQUIREMENT = -1003;
    public static final int ABOUT_ITEM_SOFTWARE_UPDATE = -1004;
    public static final int ABOUT_ITEM_TUTORIAL = -1005;

    /**
     * Set in init(); while it is null, setAboutItemsSupported() returns without adding rows.
     */
    private LinearLayout mItemsLayout = null;

    protected abstract int getLogoId();

    protected abstract Fragment getSoftwareUpdateFragment();

    protected abstract Fragment getTutorialFragment();

    protected abstract String getRequirementFileName();

    protected abstract String getDisclaimerAppendString();

    protected abstract Class<?> getTutorialClass();

    protected abstract Class<?> getSoftwareUpdateClass();

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_ui_about_fragment;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        ImageView logo = (ImageView) rootView.findViewById(R.id.qbu_ui_about_logo);
        // A logo id of 0 leaves the logo view as the layout inflated it.
        if (getLogoId() != 0) {
            logo.setImageResource(getLogoId());
        }
        // Stays empty if the package lookup fails, so the version line still shows, only without a
        // number.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e);
        }
        ((TextView) rootView.findViewById(R.id.qbu_IDTV_Version)).setText(getString(R.string.qbu_ui_about_version, version));
        String disclaimer = getString(R.string.qbu_ui_about_disclaimer);
        // The appended text is joined with no separator, and null leaves the base disclaimer
        // unchanged.
        if (getDisclaimerAppendString() != null) {
            disclaimer += getDisclaimerAppendString();
        }
        ((TextView) rootView.findViewById(R.id.qbu_IDTV_DISCLAIMER)).setText(disclaimer);
        mItemsLayout = (LinearLayout) rootView.findViewById(R.id.qbu_ui_about_items);
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_ui_sm_about);
    }

    /**
     * Shows one row per given id (ABOUT_ITEM_*), in the given order; unknown ids are skipped.
     */
    protected void setAboutItemsSupported(int[] itemIds) {
        if (mItemsLayout == null) {
            return;
        }
        // Clearing first lets the subclass call this again with a new set without duplicating
        // rows.
        mItemsLayout.removeAllViews();
        for (int id : itemIds) {
            int titleId;
            switch (id) {
                case ABOUT_ITEM_REQUIREMENT:
                    titleId = R.string.qbu_ui_about_requirement;
                    break;
                case ABOUT_ITEM_SOFTWARE_UPDATE:
                    titleId = R.string.qbu_ui_about_software_update;
                    break;
                case ABOUT_ITEM_TUTORIAL:
                    titleId = R.string.qbu_ui_about_tutorial;
                    break;
                default:
                    // Ids with no title are skipped, so the rows shown follow the given order
                    // minus the unknown ids.
                    continue;
            }
            TextView row = new TextView(getActivity());
            row.setText(titleId);
            // onClick() tells the rows apart by this tag alone.
            row.setTag(Integer.valueOf(id));
            // 12 dp converted to pixels: at density 2.0 this gives 24 px on every side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(this);
            mItemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored before the switch unboxes the tag.
        if (!(v.getTag() instanceof Integer)) {
            return;
        }
        switch ((Integer) v.getTag()) {
            case ABOUT_ITEM_REQUIREMENT:
                showRequirement();
                break;
            case ABOUT_ITEM_SOFTWARE_UPDATE:
                openPage(getSoftwareUpdateFragment(), getSoftwareUpdateClass());
                break;
            case ABOUT_ITEM_TUTORIAL:
                openPage(getTutorialFragment(), getTutorialClass());
                break;
            default:
                break;
        }
    }

    private void showRequirement() {
        String fileName = getRequirementFileName();
        // With no file name the requirement row does nothing when tapped.
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        WebView webView = new WebView(getActivity());
        // The name is resolved inside the app's assets folder.
        webView.loadUrl("file:///android_asset/" + fileName);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.qbu_ui_about_requirement)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void openPage(Fragment fragment, Class<?> activityClass) {
        // The fragment is used only when the host is a QBU_Toolbar. Otherwise, or when the
        // fragment is null, the activity class is started, and if that is null too the tap is
        // ignored.
        if (fragment != null && getActivity() instanceof QBU_Toolbar) {
            ((QBU_Toolbar) getActivity()).replaceFragmentToMainContainer(fragment, true);
        } else if (activityClass != null) {
            startActivity(new Intent(getActivity(), activityClass));
        }
    }
}
