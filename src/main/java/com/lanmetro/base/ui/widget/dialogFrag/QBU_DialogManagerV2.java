/*
 * Builds each dialog from AlertDialog or a plain Dialog whose views are made in code, and hands
 * every button, row or check box event straight to the caller's listener. The public message,
 * alert and list methods first call postToMainThread, which off the main thread re-posts the same
 * call to the main looper and returns true so the current call stops. List dialogs register with
 * QBU_DialogMgr before showing, which is how closeDialog reaches them later. Check boxes and
 * spinner dialogs come from two shared builders, createCheckBox and createTransparentDialog.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;

import java.util.List;
import java.util.Map;

/**
 * The app's dialogs. Each answer goes to the listener the caller passes:
 * <ul>
 * <li>message dialogs: the DialogInterface listeners of their buttons, and an optional check box
 * whose state goes to an OnCheckedChangeListener;</li>
 * <li>list dialogs (showMultiItemDialog): a tap on a row calls the confirm listener with the row,
 * whose tag is a QBU_UtilViewHolder holding the row position. These dialogs stay open until the
 * listener calls QBU_DialogMgr.getInstance().closeDialog(). Rows show the "item_master_info" and
 * "item_slave_info" values of their map;</li>
 * <li>the sorting dialog: the chosen type and the direction button (0 ascending, 1 descending);</li>
 * <li>waiting dialogs: a transparent spinner, or a handler showing it on message 1 and closing it
 * on message 2.</li>
 * </ul>
 * Message and list dialogs may be asked for from any thread: off the main thread they are shown
 * from the main looper.
 */
public class QBU_DialogManagerV2 {
    /**
     * Map keys each row reads for its first and second line; values may be any object and are
     * shown through toString.
     */
    public static final String KEY_ITEM_MASTER_INFO = "item_master_info";
    public static final String KEY_ITEM_SLAVE_INFO = "item_slave_info";
    /**
     * Message codes understood by the handler from getWaitingDialogHandler.
     */
    private static final int MSG_SHOW_WAITING = 1;
    private static final int MSG_DISMISS_WAITING = 2;

    public static void showMessageDialog(Context context, String title, String message) {
        // One OK button with no listener, so pressing it only closes the dialog.
        showMessageDialog(context, title, message, android.R.string.ok, null);
    }

    public static void showMessageDialog(Context context, String title, String message, int positiveResId, DialogInterface.OnClickListener positiveListener) {
        // Off the main thread the same call is re-posted with identical arguments and this call
        // ends; on the main thread the check returns false and the dialog is built here.
        if (postToMainThread(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(context, title, message, positiveResId, positiveListener);
            }
        })) {
            return;
        }
        // A null or empty title leaves the dialog without one.
        newBuilder(context, title, message)
                .setPositiveButton(positiveResId, positiveListener)
                .show();
    }

    public static void showMessageDialog(Context context, String title, String message, boolean showCheckBox, String checkBoxText,
                                         CompoundButton.OnCheckedChangeListener checkedListener, int positiveResId, int negativeResId,
                                         DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Both ids are turned into text here through getString, so each must name a string
        // resource and both buttons always show.
        showMessageDialog2(context, title, message, showCheckBox, checkBoxText, checkedListener,
                context.getString(positiveResId), positiveListener, context.getString(negativeResId), negativeListener);
    }

    /**
     * A null or empty button text leaves that button out.
     */
    public static void showMessageDialog2(Context context, String title, String message, boolean showCheckBox, String checkBoxText,
                                          CompoundButton.OnCheckedChangeListener checkedListener, String positiveText,
                                          DialogInterface.OnClickListener positiveListener, String negativeText,
                                          DialogInterface.OnClickListener negativeListener) {
        if (postToMainThread(new Runnable() {
            @Override
            public void run() {
                showMessageDialog2(context, title, message, showCheckBox, checkBoxText, checkedListener, positiveText,
                        positiveListener, negativeText, negativeListener);
            }
        })) {
            return;
        }
        AlertDialog.Builder builder = newBuilder(context, title, message);
        if (showCheckBox) {
            // The check box always starts unchecked here; a null or empty text falls back to the
            // default label in createCheckBox.
            builder.setView(createCheckBox(context, checkBoxText, false, checkedListener));
        }
        // Null or empty texts for both buttons give a dialog with no buttons at all.
        if (positiveText != null && !positiveText.isEmpty()) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null && !negativeText.isEmpty()) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.show();
    }

    /**
     * A confirmation with OK and Cancel; iconResId 0 shows no icon.
     */
    public static void showAlertDialog(Context context, String message, int iconResId, DialogInterface.OnClickListener positiveListener,
                                       DialogInterface.OnClickListener negativeListener) {
        if (postToMainThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(context, message, iconResId, positiveListener, negativeListener);
            }
        })) {
            return;
        }
        // No title is set, unlike the message dialogs; OK and Cancel use the platform's own
        // strings.
        new AlertDialog.Builder(context)
                .setIcon(iconResId)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .show();
    }

    public static void showMultiItemDialog(Context context, String title, List<? extends Map<String, ?>> items, boolean showCheckBox,
                                           boolean checkBoxChecked, CompoundButton.OnCheckedChangeListener checkedListener,
                                           View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        // No icons, and the cancel button is shown, which also lets the back key close the dialog.
        showListDialog(context, title, items, null, showCheckBox, checkBoxChecked, checkedListener, cancelListener, true, confirmListener);
    }

    /**
     * iconResIds gives one icon per row, or null. Without a cancel button the dialog can't be
     * dismissed except through a row.
     */
    public static void showMultiItemDialog(Context context, String title, List<? extends Map<String, ?>> items, List<Integer> iconResIds,
                                           boolean showCheckBox, boolean checkBoxChecked, CompoundButton.OnCheckedChangeListener checkedListener,
                                           View.OnClickListener cancelListener, boolean showCancelButton, View.OnClickListener confirmListener) {
        // showCancelButton also decides whether the back key can cancel the dialog.
        showListDialog(context, title, items, iconResIds, showCheckBox, checkBoxChecked, checkedListener, cancelListener, showCancelButton, confirmListener);
    }

    public static void showMultiItemDialog2(Context context, String title, List<? extends Map<String, ?>> items, List<Integer> iconResIds,
                                            boolean showCheckBox, boolean checkBoxChecked, CompoundButton.OnCheckedChangeListener checkedListener,
                                            View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        // Like the first variant but with one icon per row; the cancel button is always shown.
        showListDialog(context, title, items, iconResIds, showCheckBox, checkBoxChecked, checkedListener, cancelListener, true, confirmListener);
    }

    /**
     * Single choice of the sorting types named in the string array; the current type is checked.
     * Either direction button closes the dialog and reports the type's name, its index and the
     * direction (0 ascending, 1 descending).
     */
    public static void showSortingDialog(Context context, int typeNamesArrayResId, int currentType, int currentDirection,
                                         final QBU_SortingDialogOnClickListener listener) {
        // A type's index in this array is the type number reported to the listener.
        final String[] typeNames = context.getResources().getStringArray(typeNamesArrayResId);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.qbu_ui_sort_by)
                .setSingleChoiceItems(typeNames, currentType, null)
                .create();
        DialogInterface.OnClickListener directionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Read when a button is pressed, so the type is whichever row is checked at that
                // moment.
                int type = dialog.getListView().getCheckedItemPosition();
                // With no row checked, e.g. currentType -1 and no tap, the first type is reported.
                if (type < 0) {
                    type = 0;
                }
                // Descending sits on the positive button, so positive gives 1 and the negative
                // (ascending) button gives 0.
                int direction = (which == DialogInterface.BUTTON_POSITIVE) ? 1 : 0;
                if (listener != null) {
                    listener.onDirectionButtonClick(typeNames[type], type, direction);
                }
            }
        };
        // Both buttons share one listener that tells them apart by which; AlertDialog closes the
        // dialog after the listener runs.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.qbu_ui_sort_ascending), directionListener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.qbu_ui_sort_descending), directionListener);
        // The buttons only exist once the dialog is shown, so the bold styling below has to come
        // after this call.
        dialog.show();
        // The current direction is shown in bold.
        dialog.getButton(currentDirection != 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * A spinner on a transparent background, with the message below it when not empty.
     */
    public static Dialog showTransparentDialog(Context context, boolean cancelOnTouchOutside, boolean cancelable, String message) {
        // Built and shown on the calling thread with no re-posting; the caller keeps the returned
        // dialog to close it.
        Dialog dialog = createTransparentDialog(context, cancelOnTouchOutside, cancelable, message);
        dialog.show();
        return dialog;
    }

    /**
     * Returns a main-thread handler: message 1 shows a waiting dialog, message 2 closes it. The key
     * listener, if any, gets the keys pressed while it shows.
     */
    public static Handler getWaitingDialogHandler(final Context context, final String message, final boolean cancelable,
                                                  final DialogInterface.OnKeyListener keyListener) {
        // Bound to the main looper, so messages may be sent from any thread while the dialog is
        // still built and shown on the main thread.
        return new Handler(Looper.getMainLooper()) {
            // One dialog per handler, made on the first show message and reused after that, so
            // repeated show messages never stack dialogs.
            private Dialog mWaitingDialog = null;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SHOW_WAITING) {
                    if (mWaitingDialog == null) {
                        mWaitingDialog = createTransparentDialog(context, false, cancelable, message);
                        // The key listener, message and cancelable flag are fixed at creation from
                        // the arguments of getWaitingDialogHandler.
                        mWaitingDialog.setOnKeyListener(keyListener);
                    }
                    mWaitingDialog.show();
                } else if (msg.what == MSG_DISMISS_WAITING) {
                    // A close message while nothing shows is ignored, as is any code other than
                    // the two constants.
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                }
            }
        };
    }

    private static boolean postToMainThread(Runnable work) {
        // A thread without a looper gets null from myLooper and so counts as off the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        // A new handler per call; the work runs later on the main thread, after this method has
        // already returned true.
        new Handler(Looper.getMainLooper()).post(work);
        return true;
    }

    private static AlertDialog.Builder newBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // An empty title is treated like a missing one.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        return builder;
    }

    private static View createCheckBox(Context context, String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox checkBox = new CheckBox(context);
        // A null or empty text falls back to the remember-choice string.
        checkBox.setText(text != null && !text.isEmpty() ? text : context.getString(R.string.qbu_ui_remember_choice));
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(listener);
        // 16 dp in pixels, e.g. density 2.0 gives 32 px at the sides and 16 px above and below.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // The wrapper carries the padding so the check box sits inset from the dialog's edges.
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setPadding(padding, padding / 2, padding, padding / 2);
        wrapper.addView(checkBox);
        return wrapper;
    }

    private static Dialog createTransparentDialog(Context context, boolean cancelOnTouchOutside, boolean cancelable, String message) {
        Dialog dialog = new Dialog(context);
        // Has to come before setContentView; requesting a window feature after content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        if (message != null && !message.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            layout.addView(text);
        }
        dialog.setContentView(layout);
        // Clears the window's default background so only the spinner and the white text show.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    private static void showListDialog(Context context, String title, final List<? extends Map<String, ?>> items, final List<Integer> iconResIds,
                                       boolean showCheckBox, boolean checkBoxChecked, CompoundButton.OnCheckedChangeListener checkedListener,
                                       final View.OnClickListener cancelListener, boolean showCancelButton,
                                       final View.OnClickListener confirmListener) {
        if (postToMainThread(new Runnable() {
            @Override
            public void run() {
                showListDialog(context, title, items, iconResIds, showCheckBox, checkBoxChecked, checkedListener, cancelListener,
                        showCancelButton, confirmListener);
            }
        })) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list shows as empty instead of failing.
                return items != null ? items.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reused rows are refilled in full below, text, visibility, icon and tag, so
                // nothing from an earlier position remains.
                View row = convertView != null ? convertView : inflater.inflate(R.layout.qbu_ui_dialog_item, parent, false);
                Map<String, ?> item = items.get(position);
                ((TextView) row.findViewById(R.id.qbu_ui_dialog_item_master)).setText(textOf(item.get(KEY_ITEM_MASTER_INFO)));
                TextView slave = (TextView) row.findViewById(R.id.qbu_ui_dialog_item_slave);
                String slaveText = textOf(item.get(KEY_ITEM_SLAVE_INFO));
                slave.setText(slaveText);
                // A missing or empty second text hides its view, so the row shows only the first
                // line.
                slave.setVisibility(slaveText.isEmpty() ? View.GONE : View.VISIBLE);
                ImageView icon = (ImageView) row.findViewById(R.id.qbu_ui_dialog_item_icon);
                // An icon shows only when the list reaches this position and its entry isn't null;
                // a shorter list leaves later rows without icons.
                if (iconResIds != null && position < iconResIds.size() && iconResIds.get(position) != null) {
                    icon.setImageResource(iconResIds.get(position));
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
                // A fresh holder each time, so a recycled row never keeps the position of the row
                // it showed before.
                QBU_UtilViewHolder holder = new QBU_UtilViewHolder();
                holder.position = position;
                row.setTag(holder);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (confirmListener != null) {
                    // The row view itself is passed, so the listener reads the position from its
                    // QBU_UtilViewHolder tag; the dialog stays open.
                    confirmListener.onClick(view);
                }
            }
        });
        // Height 0 with weight 1 lets the list take only the space left after the check box, so a
        // long list can't push the check box off screen.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        if (showCheckBox) {
            content.addView(createCheckBox(context, null, checkBoxChecked, checkedListener));
        }

        // Without a cancel button the back key doesn't close the dialog either.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content).setCancelable(showCancelButton);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (showCancelButton) {
            // The null listener only makes the button exist; its click handling is replaced after
            // show.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        final AlertDialog dialog = builder.create();
        // Registered before showing so a row or cancel listener calling closeDialog can reach this
        // dialog.
        QBU_DialogMgr.getInstance().setCurrentDialog(dialog);
        dialog.show();
        // getButton only returns the button after show; setting the button's own click listener
        // replaces AlertDialog's handler, so the dialog no longer closes by itself.
        if (showCancelButton) {
            // The caller's cancel listener gets the button and closes the dialog itself.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    } else {
                        // With no cancel listener the dialog closes through QBU_DialogMgr, which
                        // holds it since setCurrentDialog above.
                        QBU_DialogMgr.getInstance().closeDialog();
                    }
                }
            });
        }
    }

    private static String textOf(Object value) {
        // e.g. an Integer 3 shows as "3"; a missing value shows as empty.
        return value != null ? value.toString() : "";
    }
}
