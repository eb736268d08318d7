/*
 * Callbacks that DeviceOutputAdapter's row listeners invoke on click. Each receives the clicked
 * view, the adapter's live item list, and either a position or a header title.
 */
package com.zendavel.qfilehd.multizone;

import android.view.View;

import java.util.ArrayList;

public interface DeviceOutputItemClickListener {

    public void itemSelectAction(View item, ArrayList<DeviceOutputPopupItemModel> popupItems, int position);

    public void refreshAction(View item, ArrayList<DeviceOutputPopupItemModel> popupItems, String title);

    public void playlistOutputToAction(View item, ArrayList<DeviceOutputPopupItemModel> popupItems, int position);
}
