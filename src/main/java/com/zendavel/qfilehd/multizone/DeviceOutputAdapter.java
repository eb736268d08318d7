/*
 * List adapter for an output-device picker whose rows are either group headers or device targets.
 * Each getView call inflates a fresh row and localizes the header title or device name from fixed
 * English keys. For target rows it also picks an icon and highlight from the device's type and
 * player status. Inner listeners forward clicks to the DeviceOutputItemClickListener set through
 * setItemClickListener, passing the adapter's own item list.
 */
package com.zendavel.qfilehd.multizone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;

import java.util.ArrayList;

public class DeviceOutputAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the items; the constructor and changeItems copy into it, and click
     * listeners receive this same list object.
     */
    private ArrayList<DeviceOutputPopupItemModel> mItems = new ArrayList<>();
    private boolean isChangingItems = false;
    private LayoutInflater mInflater;
    /**
     * Read at click time, so a listener set after rows are built still gets clicks; while it is
     * null, clicks do nothing.
     */
    private DeviceOutputItemClickListener mListener = null;
    private boolean playlistToIconShow = false;
    private Context mContext = null;

    /**
     * Copies arrayItems, so later changes to the caller's list don't reach the adapter; context
     * supplies the inflater and must not be null.
     */
    public DeviceOutputAdapter(Context context, ArrayList<DeviceOutputPopupItemModel> arrayItems) {
        mContext = context;
        mItems.addAll(arrayItems);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the contents in place, keeping the list object that existing click listeners hold;
     * this method does not notify the view itself.
     */
    public void changeItems(ArrayList<DeviceOutputPopupItemModel> arrayItems) {
        isChangingItems = true;
        mItems.clear();
        mItems.addAll(arrayItems);
        isChangingItems = false;
    }

    @Override
    public int getCount() {
        if (mItems != null) {
            return mItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mItems != null) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is never reused: each call inflates a new row without a parent, except that a
     * null model returns convertView unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DeviceOutputPopupItemModel popupItem = mItems.get(position);
        if (popupItem != null) {
            // Header rows aren't clickable themselves; only their refresh button reacts.
            if (popupItem.isHeader() == true) {
                view = mInflater.inflate(R.layout.widget_listitem_deviceoutput_header, null);
                view.setOnClickListener(null);
                view.setLongClickable(false);

                TextView textView = (TextView) view.findViewById(R.id.textView_DeviceOutputListHeader);
                String text = "";
                // Titles are matched against fixed English keys; any other title leaves the header
                // text empty.
                if (popupItem.getGroupHeaderTitle().equals("Selected output device")) {
                    text = mContext.getString(com.zendavel.media.R.string.select_output_device);
                } else if (popupItem.getGroupHeaderTitle().equals("DLNA&Airplay")) {
                    text = mContext.getString(com.zendavel.media.R.string.network_media_players);
                } else if (popupItem.getGroupHeaderTitle().equals("Bluetooth")) {
                    text = mContext.getString(com.zendavel.media.R.string.bluetooth);
                }
                textView.setText(text);
                textView.setTextColor(0xff505050);

                ImageButton imageBtnRefresh = (ImageButton) view.findViewById(R.id.imageButton_DeviceOutputListHeaderRefresh);
                // The listener captures the live item list and this header's title, and
                // refreshAction receives both together with the view.
                BtnRefreshOnClickListener btnRefreshOnClickListener = new BtnRefreshOnClickListener(mItems, popupItem.getGroupHeaderTitle(), position);
                imageBtnRefresh.setOnClickListener(btnRefreshOnClickListener);

                ProgressBar pgbSearching = (ProgressBar) view.findViewById(R.id.progressBar_DeviceOutputListHeaderSearching);
                boolean isSearching = popupItem.isSearching();
                // While searching, the progress bar takes the refresh button's place; INVISIBLE
                // keeps the space reserved for both.
                if (isSearching) {
                    imageBtnRefresh.setVisibility(View.INVISIBLE);
                    pgbSearching.setVisibility(View.VISIBLE);
                } else {
                    imageBtnRefresh.setVisibility(View.VISIBLE);
                    pgbSearching.setVisibility(View.INVISIBLE);
                }

                // The selected-device header shows neither control, overriding the search toggle
                // above.
                if (popupItem.getGroupHeaderTitle().equals("Selected output device")) {
                    imageBtnRefresh.setVisibility(View.INVISIBLE);
                    pgbSearching.setVisibility(View.INVISIBLE);
                }
            } else {
                view = mInflater.inflate(R.layout.widget_listitem_deviceoutput_target, null);
                // Clicking a target row passes the live list and this position to
                // itemSelectAction.
                OutputItemOnClickListener itemOnClickListener = new OutputItemOnClickListener(mItems, position);
                view.setOnClickListener(itemOnClickListener);
                view.setLongClickable(false);

                // Target rows must hold a QCL_RenderDeviceInfo model, or this cast throws.
                QCL_RenderDeviceInfo deviceInfo = (QCL_RenderDeviceInfo) popupItem.getModel();

                TextView textDeviceName = (TextView) view.findViewById(R.id.textView_DeviceOutputDeviceName);
                String baseDeviceName = deviceInfo.getBaseDeviceName();
                // Fixed English names are swapped for localized text; the Device not found
                // placeholder also loses its click listener, so it can't be selected.
                if (baseDeviceName.equals("Streaming mode")) {
                    baseDeviceName = mContext.getString(com.zendavel.media.R.string.streaming_mode);
                } else if (baseDeviceName.equals("Music remote")) {
                    baseDeviceName = mContext.getString(com.zendavel.media.R.string.nas_audio_output);
                } else if (baseDeviceName.equals("Device not found")) {
                    baseDeviceName = mContext.getString(com.zendavel.media.R.string.device_not_found);
                    view.setOnClickListener(null);
                }
                textDeviceName.setText(baseDeviceName);

                QCL_DmcPlayerStatus dmcPlayerStatus = deviceInfo.getDmcPlayerStatus();
                boolean isContentPlaying = false;
                if (dmcPlayerStatus != null) {
                    // Content counts as playing when the device is active, its player isn't
                    // stopped and the app type is FileStation, all compared case-insensitively.
                    // The flag is then set on the model itself, not only on this view, and nothing
                    // here resets it to false.
                    if (deviceInfo.getActive().equalsIgnoreCase("true") &&
                        !dmcPlayerStatus.getPlayerState().equalsIgnoreCase("STOP") &&
                        dmcPlayerStatus.getAppType().equalsIgnoreCase("FileStation")) {
                        isContentPlaying = true;
                        popupItem.setContentPlaying(true);
                        textDeviceName.setTextColor(mContext.getResources().getColor(R.color.holo_blue_light));
                    }
                } else {
                    // Without a player status the name is dark gray; with a status that isn't
                    // playing, the color is left as the layout gives it.
                    textDeviceName.setTextColor(0xff323437);
                }

                ImageView imageDeviceOutput = (ImageView) view.findViewById(R.id.imageView_DeviceOutputDeviceIcon);
                // isSelected is passed false here, so the highlighted icon depends only on whether
                // content is playing.
                setDeviceIcon(imageDeviceOutput, deviceInfo, false, isContentPlaying);
                String baseDeviceName3 = deviceInfo.getBaseDeviceName();
                // The placeholder row shows no icon, but INVISIBLE keeps the icon's space.
                if (baseDeviceName3.equals("Device not found")) {
                    imageDeviceOutput.setVisibility(View.INVISIBLE);
                } else {
                    imageDeviceOutput.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    /**
     * Uses the on variant when isSelected or isContentPlaying is true and the off variant
     * otherwise; unrecognized types get the unknown icons. A null deviceInfo or type leaves the
     * view untouched.
     */
    private void setDeviceIcon(ImageView imageDeviceOutput, QCL_RenderDeviceInfo deviceInfo, boolean isSelected, boolean isContentPlaying) {
        String deviceType = null;
        String deviceSubtype = "";
        if (deviceInfo != null) {
            deviceType = deviceInfo.getDeviceType();
            deviceSubtype = deviceInfo.getDeviceSubtype();
        }

        if (deviceType != null) {
            if (isSelected) {
                imageDeviceOutput.setSelected(true);
            } else {
                imageDeviceOutput.setSelected(false);
            }
            // ALSA types are refined by subtype before matching: ALSA with subtype HDMI becomes
            // ALSA_HDMI and gets the HDMI audio icon. An empty subtype leaves plain ALSA, which
            // falls to the unknown icon.
            if (deviceType.equalsIgnoreCase("ALSA") && !deviceSubtype.isEmpty()) {
                deviceType = deviceType + "_" + deviceSubtype;
            }
            // Every comparison ignores case, so alsa_usb matches ALSA_USB.
            if (deviceType.equalsIgnoreCase("DLNA")) {
                if (isSelected || isContentPlaying) {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_dlna_on);
                } else {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_dlna_off);
                }
            } else if (deviceType.equalsIgnoreCase("Airplay")) {
                if (isSelected || isContentPlaying) {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_airplay_on);
                } else {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_airplay_off);
                }
            } else if (deviceType.equalsIgnoreCase("Chromecast")) {
                if (isSelected || isContentPlaying) {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_chromecast_on);
                } else {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_chromecast_off);
                }
            } else if (deviceType.equalsIgnoreCase("ALSA_HDMI")) {
                if (isSelected || isContentPlaying) {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_hdmi_audio_on);
                } else {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_hdmi_audio_off);
                }
            } else if (deviceType.equalsIgnoreCase("ALSA_USB")) {
                if (isSelected || isContentPlaying) {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_usb_audio_on);
                } else {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_usb_audio_off);
                }
            } else if (deviceType.equalsIgnoreCase("ALSA_ANALOG")) {
                if (isSelected || isContentPlaying) {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_earphone_audio_on);
                } else {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_earphone_audio_off);
                }
            } else if (deviceType.equalsIgnoreCase("HDPLAYER")) {
                if (isSelected || isContentPlaying) {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_hdplayer_on);
                } else {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_hdplayer_off);
                }
            } else {
                if (isSelected || isContentPlaying) {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_unknown_on);
                } else {
                    imageDeviceOutput.setImageResource(com.zendavel.media.R.drawable.qbu_ic_multizone_unknown_off);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; null makes clicks do nothing.
     */
    public void setItemClickListener(DeviceOutputItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Captures the item list and position when getView runs and forwards a target-row click.
     */
    class OutputItemOnClickListener implements View.OnClickListener {
        private ArrayList<DeviceOutputPopupItemModel> popupItems = null;
        private int position = 0;

        public OutputItemOnClickListener(ArrayList<DeviceOutputPopupItemModel> items, int positionItem) {
            popupItems = items;
            position = positionItem;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.itemSelectAction(view, popupItems, position);
            }
        }
    }

    /**
     * Forwards a header refresh click with the captured list and the group title.
     */
    class BtnRefreshOnClickListener implements View.OnClickListener {
        private ArrayList<DeviceOutputPopupItemModel> popupItems = null;
        private String title = "";
        private int position = 0;

        public BtnRefreshOnClickListener(ArrayList<DeviceOutputPopupItemModel> items, String listTitle, int positionItem) {
            popupItems = items;
            title = listTitle;
            position = positionItem;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.refreshAction(view, popupItems, title);
            }
        }
    }

    /**
     * Forwards a click to playlistOutputToAction with the captured list and position.
     */
    class BtnPlaylistOutputToOnClickListener implements View.OnClickListener {
        private ArrayList<DeviceOutputPopupItemModel> popupItems = null;
        private int position = 0;

        public BtnPlaylistOutputToOnClickListener(ArrayList<DeviceOutputPopupItemModel> items, int positionItem) {
            popupItems = items;
            position = positionItem;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.playlistOutputToAction(view, popupItems, position);
            }
        }
    }
}
