/*
 * Builds a settings row from a layout inflated into itself, then shows one of three right-hand
 * views by type. The type also steers getValue and setValue to the edit field or to the value
 * text, so setType should come before setValue; a value set under another type stays in the view
 * that was current then. The edit field can be switched between hidden and shown password text
 * while keeping the cursor. Two static helpers hide the soft keyboard and show a titled
 * single-choice dialog for rows that pick from a list.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;

/**
 * A row of a settings screen: a title and, on the right, what the row's type shows.
 * TYPE_VALUE (0) shows a value text, TYPE_EDIT (1) an edit field, TYPE_SWITCH (2) a switch; an
 * extra icon on the right (for example to show a password) can be added with setType(type, true,
 * listener).
 */
public class SettingsItemEx extends LinearLayout {
    public static final int TYPE_VALUE = 0;
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_SWITCH = 2;

    private TextView mTitleView;
    private TextView mValueView;
    private EditText mEditText;
    private SwitchCompat mSwitch;
    private View mRightDescView;
    private int mType = TYPE_VALUE;
    private boolean mPasswordShown = false;

    public SettingsItemEx(Context context) {
        super(context);
        init(context);
    }

    public SettingsItemEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here; the layout is attached to this view, so its children are found
     * on this row, which lays them out side by side and centred vertically.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.qfa_settings_item_ex, this, true);
        mTitleView = (TextView) findViewById(R.id.qfa_settings_item_title);
        mValueView = (TextView) findViewById(R.id.qfa_settings_item_value);
        mEditText = (EditText) findViewById(R.id.qfa_settings_item_edit);
        mSwitch = (SwitchCompat) findViewById(R.id.qfa_settings_item_switch);
        mRightDescView = findViewById(R.id.qfa_settings_item_right_desc);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setType(int type) {
        setType(type, false, null);
    }

    /**
     * The views of the other types are hidden, not removed, so switching back keeps their content;
     * an unknown type hides all three, and a null listener clears a click handler set before.
     */
    public void setType(int type, boolean showRightDesc, View.OnClickListener rightDescListener) {
        mType = type;
        mValueView.setVisibility(type == TYPE_VALUE ? View.VISIBLE : View.GONE);
        mEditText.setVisibility(type == TYPE_EDIT ? View.VISIBLE : View.GONE);
        mSwitch.setVisibility(type == TYPE_SWITCH ? View.VISIBLE : View.GONE);
        mRightDescView.setVisibility(showRightDesc ? View.VISIBLE : View.GONE);
        mRightDescView.setOnClickListener(rightDescListener);
    }

    /**
     * The edit field's text in an edit row, otherwise the value text.
     */
    public String getValue() {
        // Any type other than TYPE_EDIT, the switch type included, reads and writes the value
        // text.
        if (mType == TYPE_EDIT) {
            return mEditText.getText().toString();
        }
        return mValueView.getText().toString();
    }

    public void setValue(String value) {
        if (mType == TYPE_EDIT) {
            mEditText.setText(value);
        } else {
            mValueView.setText(value);
        }
    }

    /**
     * Sets the hint of the edit field whatever the row's type.
     */
    public void setHintValue(int resId) {
        mEditText.setHint(resId);
    }

    public void enableEditPasswordInputType() {
        // Always starts hidden, so the next toggleEditPasswordShowHide shows the text.
        mPasswordShown = false;
        applyPasswordInputType();
    }

    public void toggleEditPasswordShowHide() {
        mPasswordShown = !mPasswordShown;
        applyPasswordInputType();
    }

    private void applyPasswordInputType() {
        // The cursor position is read before the input type changes and set again afterwards,
        // clipped to the text length, so the user keeps their place; a negative position (no
        // selection) is not restored.
        int selection = mEditText.getSelectionEnd();
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | (mPasswordShown
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (selection >= 0) {
            mEditText.setSelection(Math.min(selection, mEditText.length()));
        }
    }

    public View getRightDescView() {
        return mRightDescView;
    }

    public SwitchCompat getSwitchCompat() {
        return mSwitch;
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The listener gets the picked position and has to close the dialog itself, since the builder
     * adds no buttons.
     */
    public static void showSingleChoiceDialog(Context context, int titleResId, String[] items, int checkedItem,
                                              DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setSingleChoiceItems(items, checkedItem, listener)
                .show();
    }
}
