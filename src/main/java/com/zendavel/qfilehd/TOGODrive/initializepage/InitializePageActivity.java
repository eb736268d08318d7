/*
 * Walks the user through one or two setup pages, listed in the intent's "array" extra, that
 * collect a Wi-Fi security key, an admin password, or both, each typed twice. A pager that ignores
 * touch shows one page per entry. currentIndex keeps the pager, header, buttons and options menu
 * in step: with two pages the done button acts as Next on the first page and as Done on the
 * second. Cancel saves a per-type "don't show again" flag from the checkbox and closes. Done
 * validates the input, sets both flags, sends the values to the device on a worker thread, then
 * after fifteen seconds updates the stored server password and asks the user to reconnect.
 */
package com.zendavel.qfilehd.TOGODrive.initializepage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.elements.CustomAlertDialogBuilder;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class InitializePageActivity extends CommonActionBarActivity {
    /**
     * Page type names, compared case-insensitively against the entries of setupTypeArray.
     */
    private final String SETTING_TYPE_WIFI = "setupWiFiSecurity";
    private final String SETTING_TYPE_ADMIN_PW = "setupAdminPw";
    /**
     * Page types from the intent, in page order; its size, one or two, decides whether the done
     * button starts as Next and how many pages the adapter makes.
     */
    private ArrayList<String> setupTypeArray;
    /**
     * Position of the shown page in both setupTypeArray and the pager; the button handlers change
     * it first and then move the pager to match.
     */
    private int currentIndex = 0;
    private Pager pager;
    /**
     * Last accepted value for each type; showErrorMessage blanks it on a failed check, and the
     * submit thread blanks it when its type is not in the list.
     */
    private String validWiFiKey = "";
    private String validAdminKey = "";

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_initialize_page;
    }

    @Override
    protected boolean initControl() {
        super.initControl();

        return true;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // SelServer is a field inherited from the parent activity; the delayed step of the done
        // handler writes the new admin password back into it.
        Intent intent = getIntent();
        if (intent != null) {
            SelServer = intent.getParcelableExtra("server");
            // setTitle must run before setButton and setViewPager because it is what loads
            // setupTypeArray, which both of them read.
            setTitle();
            setButton();
        }
        // Binds Cancel even when there is no intent; setNextAction binds the same listener again
        // for the two-page case.
        findViewById(R.id.backButton).setOnClickListener(finishOnClickListener);
        setViewPager();
        if (null != mActionBar) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            // The action bar title reads Cancel, and its home arrow clicks the back button, so the
            // arrow behaves as cancel.
            mActionBar.setTitle(R.string.cancel);
        }
        return true;
    }

    /**
     * The back key clicks whatever the back button is bound to at that moment: cancel on the first
     * page, or step back on the second page of two.
     */
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById(R.id.backButton).performClick();// Click Cancel Button
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // With two pages the Wi-Fi page gets a Next item and the admin page a Done item; a single
        // page always gets Done.
        if (setupTypeArray.size() == 2) {
            if (setupTypeArray.get(currentIndex).equalsIgnoreCase(SETTING_TYPE_WIFI)) {
                inflater.inflate(R.menu.qgenie_setting_next, menu);
            } else {
                inflater.inflate(R.menu.qgenie_setting_done, menu);
            }
        } else {
            inflater.inflate(R.menu.qgenie_setting_done, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Next and Done both click the same doneButton, whose listener is swapped between the next
        // handler and the done handler, so the menu item and the button always act alike.
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Click Cancel Button
                findViewById(R.id.backButton).performClick();
                break;
            }
            case R.id.action_next: {
                // Click Next Button
                findViewById(R.id.doneButton).performClick();
                break;
            }
            case R.id.action_done: {
                // Click Done Button
                findViewById(R.id.doneButton).performClick();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the page list and sets the header for currentIndex, which is still 0 when
     * initMainFrameControl calls this.
     */
    private void setTitle() {
        Intent intent = getIntent();
        setupTypeArray = intent.getStringArrayListExtra("array");

        TextView title = (TextView) findViewById(R.id.header);

        if (setupTypeArray.get(currentIndex).equalsIgnoreCase(SETTING_TYPE_WIFI)) {
            title.setText(com.zendavel.media.R.string.wireless_security);
        } else {
            title.setText(com.zendavel.media.R.string.admin_password);
        }
    }

    private void setButton() {
        if (setupTypeArray.size() == 2) {
            setNextAction();
        } else {
            setDoneAction();
        }
    }

    /**
     * Turns the done button into Next for the first of two pages and binds Cancel to the back
     * button.
     */
    private void setNextAction() {
        Button doneBtn = (Button) findViewById(R.id.doneButton);
        doneBtn.setText(R.string.next);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Click Next
                if (currentIndex >= setupTypeArray.size() - 1)
                    return;

                // Fields are found through the tags set in Adapter.instantiateItem; for example,
                // page 0 holds "0_edit" and "0_reEdit".
                EditText etPassword = (EditText) pager.findViewWithTag("" + currentIndex + "_edit");
                EditText etRetypePassword = (EditText) pager.findViewWithTag("" + currentIndex + "_reEdit");
                String strPassword = etPassword.getText().toString();
                String strRetypePassword = etRetypePassword.getText().toString();

                String errorMsg = "";
                // Only the Wi-Fi page is validated here; the error message stays empty for any
                // other type, so it passes.
                if (setupTypeArray.get(currentIndex).equalsIgnoreCase(SETTING_TYPE_WIFI)) {
                    errorMsg = checkWiFiKeyValid(strPassword, strRetypePassword);
                }

                if (errorMsg.length() != 0) {
                    showErrorMessage(errorMsg);
                    return;
                }

                // Keeps the accepted first-page value for the final submit, because the fields are
                // cleared below.
                validWiFiKey = strPassword;

                // Unticks the checkbox when leaving the Wi-Fi page so its state does not carry
                // over to the admin page.
                if (setupTypeArray.get(currentIndex).equalsIgnoreCase(SETTING_TYPE_WIFI)) {
                    CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
                    if (checkBox.isChecked())
                        checkBox.setChecked(!checkBox.isChecked());
                }

                etPassword.getText().clear();
                etRetypePassword.getText().clear();

                // Moves from 0 to 1 with no animation; onPageSelected(1) then rebinds the buttons
                // through setGoBackAction.
                currentIndex++;
                pager.setCurrentItem(currentIndex, false);

                // Rebuilds the options menu so its Next item becomes Done for the new page.
                invalidateOptionsMenu();
            }
        });

        findViewById(R.id.backButton).setOnClickListener(finishOnClickListener);
        ((Button) findViewById(R.id.backButton)).setText(R.string.cancel);
    }

    /**
     * Sets up the second of two pages: the done button submits, and the back button, with its
     * label blanked, steps back to the first page.
     */
    private void setGoBackAction() {
        setDoneAction();

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click Back
                if (currentIndex < 0)
                    return;

                // Clears the current page's fields and the checkbox before going back, so both
                // values must be typed again.
                EditText etPassword = (EditText) pager.findViewWithTag("" + currentIndex + "_edit");
                EditText etRetypePassword = (EditText) pager.findViewWithTag("" + currentIndex + "_reEdit");
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);

                etPassword.getText().clear();
                etRetypePassword.getText().clear();
                checkBox.setChecked(false);

                // Moves from 1 to 0; onPageSelected(0) restores the Next button and Cancel.
                currentIndex--;
                pager.setCurrentItem(currentIndex, false);

                invalidateOptionsMenu();
            }
        });

        ((Button) findViewById(R.id.backButton)).setText("");
    }

    private void setDoneAction() {
        Button doneBtn = (Button) findViewById(R.id.doneButton);
        doneBtn.setText(com.zendavel.media.R.string.done);
        doneBtn.setOnClickListener(doneButtonOnClickListener);
    }

    /**
     * Cancel: saves the checkbox state for the current page's type as 1 or 0 in private
     * preferences, then closes the activity.
     */
    View.OnClickListener finishOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Click Back
            SharedPreferences.Editor editor = getSharedPreferences("qgenie_initial_setting", Context.MODE_PRIVATE).edit();
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
            if (((String) setupTypeArray.get(currentIndex)).equalsIgnoreCase(SETTING_TYPE_WIFI)) {
                editor.putInt("qgenie_dont_show_again_wifi", checkBox.isChecked() ? 1 : 0);
            } else {
                editor.putInt("qgenie_dont_show_again_admin", checkBox.isChecked() ? 1 : 0);
            }

            // commit writes synchronously, so the flag is saved before finish runs.
            editor.commit();

            finish();
        }
    };

    View.OnClickListener doneButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Click Done
            EditText etPassword = (EditText) pager.findViewWithTag("" + currentIndex + "_edit");
            EditText etRetypePassword = (EditText) pager.findViewWithTag("" + currentIndex + "_reEdit");
            final String strPassword = etPassword.getText().toString();
            String strRetypePassword = etRetypePassword.getText().toString();

            String errorMsg = "";
            // Each page type has its own check; an empty message means the input passed.
            if (setupTypeArray.get(currentIndex).equalsIgnoreCase(SETTING_TYPE_WIFI)) {
                errorMsg = checkWiFiKeyValid(strPassword, strRetypePassword);
            } else {
                errorMsg = checkAdminKeyValid(strPassword, strRetypePassword);
            }

            if (errorMsg.length() != 0) {
                showErrorMessage(errorMsg);
                return;
            }

            if (setupTypeArray.get(currentIndex).equalsIgnoreCase(SETTING_TYPE_WIFI)) {
                validWiFiKey = strPassword;
            } else {
                validAdminKey = strPassword;
            }

            // A successful submit marks both types as not to be shown again, whatever the checkbox
            // says.
            SharedPreferences.Editor editor = getSharedPreferences("qgenie_initial_setting", Context.MODE_PRIVATE).edit();
            editor.putInt("qgenie_dont_show_again_wifi", 1);
            editor.putInt("qgenie_dont_show_again_admin", 1);
            editor.commit();

            // A modal progress dialog that cannot be cancelled, with its text hidden, stays up
            // until the delayed step below dismisses it.
            final Dialog progress = new Dialog(InitializePageActivity.this);
            progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progress.setContentView(R.layout.dialog_progress);
            TextView waitingTextView = (TextView) progress.findViewById(R.id.txtdialogdelete);
            waitingTextView.setVisibility(View.GONE);
            progress.setCancelable(false);
            progress.show();

            // The device call runs on a worker thread so it does not block the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    // Types missing from the list are sent as empty strings; for example, a
                    // Wi-Fi-only list sends an empty admin password.
                    if (!setupTypeArray.contains(SETTING_TYPE_WIFI)) {
                        validWiFiKey = "";
                    }

                    if (!setupTypeArray.contains(SETTING_TYPE_ADMIN_PW)) {
                        validAdminKey = "";
                    }

                    Device.setWiFiSecAndAdminPw(validWiFiKey, validAdminKey);
                }
            }).start();

            // Waits a fixed fifteen seconds on the main thread; the wait is not tied to when the
            // worker thread finishes.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Updates the saved server record only when a new admin password was entered,
                    // so later logins use it.
                    if (validAdminKey.length() != 0) {
                        SelServer.setPassword(validAdminKey);
                        ServerRuntimeDataManager.getServerController().updateServer(SelServer.getUniqueID(), SelServer);
                    }

                    progress.dismiss();

                    CustomAlertDialogBuilder customAlertDialog = new CustomAlertDialogBuilder(InitializePageActivity.this);
                    customAlertDialog.setCancelable(false);
                    customAlertDialog.setMessage(R.string.please_reconnect_qgenie);
                    customAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // CLEAR_TOP with NEW_TASK brings the login activity to the front and
                            // clears any activities above it in its task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(InitializePageActivity.this, QFileLogin.class);
                            startActivity(intent);
                        }
                    });
                    customAlertDialog.show();
                }
            }, 15 * 1000L);
        }
    };

    /**
     * The order of checks decides which message is shown: "abc" against "abd" reports a mismatch,
     * two empty fields pass the match check and then fail the empty check, and only matching,
     * non-empty input reaches the format check in Utilities.
     */
    private String checkWiFiKeyValid(String strPassword, String strRetypePassword) {
        if (!strPassword.equals(strRetypePassword)) {
            return getString(com.zendavel.media.R.string.retype_password_not_same);
        }

        if (strPassword.length() == 0 || strRetypePassword.length() == 0) {
            return getString(com.zendavel.media.R.string.input_password);
        }

        return Utilities.valid_wl_sec_wpa_psk_key(strPassword, getApplicationContext());
    }

    /**
     * Matching and format rules for the admin password are left to Utilities; an empty result
     * means valid.
     */
    private String checkAdminKeyValid(String strPassword, String strRetypePassword) {
        return Utilities.isAdminPasswordVaild(strPassword, strRetypePassword, getApplicationContext());
    }

    /**
     * Shows the error in a dialog and blanks the stored value for the current page's type, so a
     * rejected entry is never submitted.
     */
    private void showErrorMessage(String errorMsg) {
        CustomAlertDialogBuilder customAlertDialog = new CustomAlertDialogBuilder(InitializePageActivity.this);
        customAlertDialog.setMessage(errorMsg);
        customAlertDialog.setPositiveButton(R.string.ok, null);
        customAlertDialog.show();

        if (setupTypeArray.get(currentIndex).equalsIgnoreCase(SETTING_TYPE_WIFI)) {
            validWiFiKey = "";
        } else {
            validAdminKey = "";
        }
    }

    /**
     * Builds the pager after setupTypeArray is loaded, since the adapter's page count comes from
     * it.
     */
    private void setViewPager() {
        pager = (Pager) findViewById(R.id.viewPager);
        Adapter adapter = new Adapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        pager.setOnPageChangeListener(onPageChanged);
    }

    /**
     * onPageSelected sets the header and button roles by position only: 0 is Wi-Fi with Next, 1 is
     * admin with back.
     */
    ViewPager.OnPageChangeListener onPageChanged = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            TextView title = (TextView) findViewById(R.id.header);
            switch (i) {
                case 0:
                    title.setText(com.zendavel.media.R.string.wireless_security);
                    setNextAction();
                    break;

                case 1:
                    title.setText(com.zendavel.media.R.string.admin_password);
                    setGoBackAction();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /** ViewPager that ignores touch, so pages only change through the buttons. */
    public static class Pager extends ViewPager {
        public Pager(Context context) {
            super(context);
        }

        public Pager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }

    /**
     * Makes one page per entry in setupTypeArray from a shared layout, tagging its two fields with
     * the page position.
     */
    public class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return setupTypeArray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The object returned by instantiateItem is the page's root view itself, so a page is
            // matched by identity.
            return view == ((LinearLayout) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.adapter_initialize_page, container, false);

            ImageView logoImgView = (ImageView) view.findViewById(R.id.iconImgView);
            TextView desTextView = (TextView) view.findViewById(R.id.desTextView);
            EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
            // Tags that include the position keep the fields of different pages apart, since every
            // page inflates the same layout IDs.
            etPassword.setTag("" + position + "_edit");
            EditText etRetypePassword = (EditText) view.findViewById(R.id.etRetypePassword);
            etRetypePassword.setTag("" + position + "_reEdit");


            // With two pages the position decides the content; with one page the type is read at
            // currentIndex, which is then 0.
            if (setupTypeArray.size() == 2) {
                switch (position) {
                    case 0: // Setup wiFi security
                        logoImgView.setImageResource(R.drawable.icon_wifi_pw_init);
                        desTextView.setText(R.string.please_setup_wifi_sec);
                        etPassword.setHint(com.zendavel.media.R.string.wpa_hint);
                        break;

                    case 1: // Setup administrator password
                        logoImgView.setImageResource(R.drawable.icon_admin_pw_init);
                        desTextView.setText(R.string.please_change_admin_pw);
                        etPassword.setHint(com.zendavel.media.R.string.password);
                        break;
                }
            } else {
                if (setupTypeArray.get(currentIndex).equals(SETTING_TYPE_WIFI)) {
                    // setupWiFiSecurity
                    logoImgView.setImageResource(R.drawable.icon_wifi_pw_init);
                    desTextView.setText(R.string.please_setup_wifi_sec);
                    etPassword.setHint(com.zendavel.media.R.string.wpa_hint);
                } else {
                    // setupAdminPw
                    logoImgView.setImageResource(R.drawable.icon_admin_pw_init);
                    desTextView.setText(R.string.please_change_admin_pw);
                    etPassword.setHint(com.zendavel.media.R.string.password);
                }
            }

            ((ViewPager) container).addView(view);

            // The returned view is the key object that isViewFromObject compares against.
            return view;
        }
    }
}
