/*
 * Binds a list of FileItem entries to list or grid rows for a file browser, choosing each row's
 * icon, title, detail text and trailing-button action by the item's type. getView reuses rows
 * through MultiSelectViewHolder, cancels or starts ImageLoader thumbnail loads on the row image,
 * and in pick mode 1 shows a checkbox whose state comes from the isSelected map keyed by position.
 * setData and addData keep that map's keys in step with the adapter's own copy of the items, so
 * list changes go through them. The detail-button listeners read the position tagged in getView,
 * look the item up in CommonResource's shared file list, and either pass it to a registered
 * OnFileInfoClickListener or start a detail activity. A nested scroll listener records the first
 * visible position for getFirstVisibleItemPosition.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.activity.folderdetail.FolderDetail;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSelectAdapter extends BaseAdapter {
    private Drawable mDrawableListShareFolderItem = null;
    private Drawable mDrawableListFolderItem = null;
    private Drawable mDrawableImageFolderItem = null;
    private Drawable mDrawableListExternalUsbItem = null;
    /**
     * Row position to checked state. The constructor, setData and addData each put false for every
     * new index, so getView in pick mode finds a value for each bound position.
     */
    public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * The adapter's own list. The constructor copies the caller's list, so adding to or removing
     * from that list later does not change what this adapter shows.
     */
    private List<FileItem> mList = null;
    /**
     * Window height relative to an 800-pixel reference. For example, a height of 1600 gives 2.0.
     */
    double scaleH = SystemConfig.WINDOW_HEIGHT / 800.0;
    private volatile HashMap<String, Integer> mTaskMap = new HashMap<String, Integer>();
    private AbsListView.OnScrollListener mListViewOnScrollListener = new ListViewOnScrollListener();
    /**
     * Updated by ListViewOnScrollListener.onScrollStateChanged with the list's latest scroll
     * state.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Written by ListViewOnScrollListener.onScroll and returned by getFirstVisibleItemPosition.
     */
    private int mFirstViewPosition = 0;
    /**
     * getView treats "" and "/" as the root. At the root, folders get type-specific icons and
     * their button uses mOnClickListener. In pick mode 0 the trailing button is shown only when
     * this path is longer than one character.
     */
    private String mCurrentPath = "";
    private QCL_Session mSession = null;
    private View.OnClickListener mQsyncFolderOnClickListener = null;
    private View.OnClickListener mOnClickListener = null;
    /**
     * Applied to rows only while mOnClickListener is non-null.
     */
    private boolean mLongClickable = false;
    private AdapterView<?> mParent = null;
    /**
     * True inflates hd_listview_item and false inflates hd_gridview_item. The flag is read only
     * when a new row is inflated. It also chooses the list-image padding and whether file rows
     * show the second info line.
     */
    private boolean mListViewType = true;
    private OnFileInfoClickListener mOnFileInfoClickListener = null;
    private OnFileItemClickListener mOnFileItemClickListener = null;
    private SharedPreferences mPreferences = null;
    Context ct;
    LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * 1 shows each row's checkbox and hides its trailing button; any other value does the reverse.
     */
    int pickMode;
    private QCL_Server SelServer;
    /**
     * Opens folder details. The position comes from the Integer tag on the first child of the
     * clicked button layout, which getView sets on mItemImage. The item is read from
     * CommonResource.getFileList() rather than mList, so both lists need the same order. With a
     * listener set, it is called with isDir true and no thumbnail, and any exception is only
     * logged. Otherwise the index and item are handed to FolderDetail through static setters
     * before the activity starts with the server and session extras.
     */
    public View.OnClickListener FolderImageEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)((LinearLayout)v).getChildAt(0).getTag();
            if (mOnFileInfoClickListener != null) {
                try {
                    mOnFileInfoClickListener.onFileInfoClick(true, position, CommonResource.getFileList().get(position), null, SelServer, mSession);
                } catch (Exception ex) {
                    DebugLog.log("Exception: " + ex.toString());
                }
            } else {
                FolderDetail.setListItemIndex(position);
                FolderDetail.setFileItem(CommonResource.getFileList().get(position));

                Intent i = new Intent(ct, FolderDetail.class);

                i.putExtra("server", SelServer);
                i.putExtra("session", mSession);
                ct.startActivity(i);
            }
        }
    };
    /**
     * Opens file details. It gets the position the same way as FolderImageEvent, then looks for
     * the row's list image by calling findViewById on each ancestor in turn. Each call searches
     * that ancestor's whole subtree, so the first ancestor that holds the image ends the walk.
     */
    public View.OnClickListener ImageEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)((LinearLayout)v).getChildAt(0).getTag();

            ViewParent viewParent = v.getParent();
            ImageView img = null;
            while(viewParent!=null) {
                img = (ImageView) ((ViewGroup) viewParent).findViewById(R.id.listImage);
                if(img!=null) {
                    break;
                }
                viewParent = viewParent.getParent();
            }

            // When no image is found, or it has no drawable yet, the click does nothing.
            if((img != null) && (img.getDrawable() != null)) {
                if (mOnFileInfoClickListener != null) {
                    try {
                        mOnFileInfoClickListener.onFileInfoClick(false, position, CommonResource.getFileList().get(position), img.getDrawable(), SelServer, mSession);
                    } catch (Exception ex) {
                        DebugLog.log("Exception: " + ex.toString());
                    }
                } else {
                    FileDetail.setListItemIndex(position);
                    FileDetail.setFileItem(CommonResource.getFileList().get(position));
                    // FileDetail receives the thumbnail as a Bitmap, so the current drawable is
                    // cast to BitmapDrawable.
                    FileDetail.setFileImageBitmap(((BitmapDrawable)img.getDrawable()).getBitmap());

                    Intent i = new Intent(ct, FileDetail.class);

                    i.putExtra("server", SelServer);
                    i.putExtra("session", mSession);
                    ct.startActivity(i);
                }
            }
        }
    };
    /**
     * Shows the highlighted detail icon during press and move, and the normal icon on up or
     * cancel. It returns false so the view still handles the touch and delivers its click.
     */
    public View.OnTouchListener infoTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView infoIcon = (ImageView) ((LinearLayout) v).getChildAt(0);
            int action = event.getAction();
            // highlighted icon while pressed or moving, normal icon otherwise
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                infoIcon.setImageDrawable(ct.getResources().getDrawable(R.drawable.icon_view_detail_o));
            } else {
                infoIcon.setImageDrawable(ct.getResources().getDrawable(R.drawable.icon_view_detail));
            }
            return false;
        }
    };

    /**
     * isDir is true with a null thumbnail for folders, and false with the row's current drawable
     * for files.
     */
    public interface OnFileInfoClickListener {
        void onFileInfoClick(boolean isDir, int index, FileItem fileItem, Drawable thumbnail, QCL_Server server, QCL_Session session);
    }

    /**
     * Both callbacks receive the row position as both position and id, matching getItemId.
     */
    public interface OnFileItemClickListener {
        void onFileItemClick(AdapterView<?> parent, View view, int position, long id);
        boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Mode becomes pickMode. Every item index starts unselected.
     */
    public MultiSelectAdapter(Context c, QCL_Server server, QCL_Session session, List<FileItem> data, int initialMode, String[] mOptionLabelList, int[] mOptionIconList, int Mode, AdapterView<?> parent) {
        ct = c;
        mInflater = LayoutInflater.from(ct);
        mList = new ArrayList<FileItem>(data);
        pickMode = Mode;
        SelServer = server;
        mSession = session;
        mParent = parent;

        // With three items, for example, the map ends as {0=false, 1=false, 2=false}.
        isSelected.clear();
        for (int i = 0; i < data.size(); i++) {
            isSelected.put(i, false);
        }


        // With a null context the folder and USB drawables stay null and no image loader is
        // obtained.
        if (ct != null) {
            mDrawableListShareFolderItem = ct.getResources().getDrawable(com.zendavel.media.R.drawable.qbu_ic_filetype_folder);
            mDrawableListFolderItem = ct.getResources().getDrawable(com.zendavel.media.R.drawable.qbu_ic_filetype_folder);
            mDrawableImageFolderItem = ct.getResources().getDrawable(com.zendavel.media.R.drawable.ico_more);
            mDrawableListExternalUsbItem = ct.getResources().getDrawable(R.drawable.ico_usb);
            mImageLoader = CommonResource.getImageLoaderInstance(ct);
        }

        mPreferences = c.getSharedPreferences("fujitsunasexplorer_preferences", 0);
    }

    public void setListViewType(boolean listView) {
        mListViewType = listView;
    }

    /**
     * Inflates a row and its holder the first time, or reuses the holder from a recycled
     * convertView. It then resets any state a previous binding may have left and applies
     * type-specific content for mList's item at position. Any exception is logged, and the partly
     * bound view is returned.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        MultiSelectViewHolder holder = null;
        try {
            if (v == null) {
                if (mListViewType) {
                    v = mInflater.inflate(R.layout.hd_listview_item, null);
                } else {
                    v = mInflater.inflate(R.layout.hd_gridview_item, null);
                }

                holder = new MultiSelectViewHolder();
                holder.allViewItemLayout = (LinearLayout) v.findViewById(R.id.ItemOutForm);
                holder.cBox = (CheckBox) v.findViewById(R.id.multiSelect_cb);
                holder.mItemTitle = (TextView) v.findViewById(com.zendavel.media.R.id.ItemTitle);
                holder.mItemText = (TextView) v.findViewById(R.id.ItemText);
                holder.mItemSize = (TextView) v.findViewById(R.id.ItemSize);
                holder.mItemImage = (ImageView) v.findViewById(R.id.ItemImage);
                holder.mListImage = (ImageView) v.findViewById(R.id.listImage);
                holder.buttonLayout = (LinearLayout) v.findViewById(R.id.ButtonLayout);
                holder.linearLayoutMainInfo = (LinearLayout) v.findViewById(R.id.linearLayout_MainInfo);
                holder.linearLayoutSlaveInfo = (LinearLayout) v.findViewById(R.id.linearLayout_SlaveInfo);
                v.setTag(holder);
                // The button layout also carries the holder, so code given only that view can
                // reach the row's views.
                holder.buttonLayout.setTag(holder);
            } else {

                holder = (MultiSelectViewHolder) v.getTag();
            }
            // Padding is reset on every bind because remote-cloud icons below switch to a larger
            // padding, and a recycled row would otherwise keep it.
            int listImagePadding = (int) ct.getResources().getDimension(com.zendavel.media.R.dimen.preference_item_padding_side);
            if(mListViewType) {
                holder.mListImage.setPadding(0, listImagePadding, 0, listImagePadding);
            } else {
                holder.mListImage.setPadding(0, 0, 0, 0);
            }
            // Black is restored because offline items are turned gray further down, and the row
            // may be recycled.
            holder.mItemTitle.setTextColor(Color.BLACK);
            if (mOnClickListener != null) {
                holder.allViewItemLayout.setOnClickListener(mOnClickListener);
                holder.allViewItemLayout.setLongClickable(mLongClickable);
                v.setOnClickListener(mOnClickListener);
                v.setLongClickable(mLongClickable);
            }

            boolean bMarquee = false;
            if (mPreferences != null) {
                // The preference defaults to 1, so marquee is on unless it is set otherwise. A
                // TextView's marquee scrolls only while the view is selected, hence setSelected.
                int prefFilelistTextMarquee = mPreferences.getInt("filelist_text_marquee", 1);
                bMarquee = (prefFilelistTextMarquee == 1);
            }

            if (bMarquee) {
                holder.mItemTitle.setSelected(true);
            } else {
                holder.mItemTitle.setSelected(false);
            }

            // The play icon exists only in some layouts. It is hidden first and shown again only
            // for video items.
            View playIcon = v.findViewById(R.id.playIcon);
            if(playIcon!=null) {
                playIcon.setVisibility(View.GONE);
            }

            if (mList != null) {
                if (position < mList.size()) {
                    // ImageEvent and FolderImageEvent read this tag to find the clicked position.
                    holder.mItemImage.setTag(position);
                    FileItem fileItem = mList.get(position);
                    if (fileItem != null) {
                        // Items whose remote connect status is 1 get single-click-guarded click
                        // and long-click callbacks when a listener is registered. Otherwise both
                        // listeners are removed from the row. That removal also drops the
                        // mOnClickListener set on the row above, leaving it only on
                        // allViewItemLayout.
                        if (mOnFileItemClickListener != null && fileItem.getRemoteConnectStatus() == 1) {
                            final View itemView = v;
                            v.setOnClickListener(new QBU_OnSingleClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    mOnFileItemClickListener.onFileItemClick(mParent, itemView, position, position);
                                }
                            }));
                            v.setOnLongClickListener(new View.OnLongClickListener(){
                                @Override
                                public boolean onLongClick(View v) {
                                    return mOnFileItemClickListener.onFileItemLongClick(mParent, itemView, position, position);
                                }
                            });
                        } else {
                            v.setOnClickListener(null);
                            v.setOnLongClickListener(null);
                        }


                        holder.position = position;


                        // Cleared so a recycled row does not keep the handler of its previous item
                        // type. Each branch below sets its own handler.
                        holder.buttonLayout.setOnClickListener(null);

                        if (playIcon != null &&
                                fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {
                            playIcon.setVisibility(View.VISIBLE);
                        }
                        // Pending loads are cancelled before a fixed icon is set. Otherwise a
                        // thumbnail still loading for the row's earlier item could replace the
                        // icon.
                        if (fileItem.getType().equals(CommonResource.FOLDER_TYPE)) {
                            mImageLoader.cancelDisplayTask(holder.mListImage);
                            if (mCurrentPath.equals("/") || mCurrentPath.equals("")) {
                                // The name is compared after lowercasing, so any capitalisation of
                                // the literal matches, but only on servers where isQGenie is true.
                                if (SelServer != null && SelServer.isQGenie() && fileItem.getName() != null
                                        && fileItem.getName().toLowerCase().equals("qsync")) {
                                    holder.mListImage.setImageDrawable(ct.getResources().getDrawable(com.zendavel.media.R.drawable.qbu_ic_filetype_qsyncfolder));
                                    mImageLoader.cancelDisplayTask(holder.mListImage);
                                } else if (CommonResource.ICON_TYPE_EXTERNAL_USB.equals(fileItem.getIconType())) {
                                    holder.mListImage.setImageDrawable(ct.getResources().getDrawable(R.drawable.ico_usb));
                                    mImageLoader.cancelDisplayTask(holder.mListImage);
                                } else if (CommonResource.ICON_TYPE_CACHEMOUNT_CLOUD.equals(fileItem.getIconType())) {
                                    mImageLoader.cancelDisplayTask(holder.mListImage);
                                    holder.mListImage.setImageDrawable(ct.getResources().getDrawable(R.drawable.ico_cachemount));
                                } else if (CommonResource.ICON_TYPE_REMOTE_CLOUD.equals(fileItem.getIconType())) {
                                    // Protocols with a default icon get a fixed drawable. Others
                                    // load an icon from a URL built from the protocol with size
                                    // 50. MultiIconUtil's type icon shows while loading or when
                                    // the URL is empty, and ico_remote shows on failure. RGB_565
                                    // stores 2 bytes per pixel instead of ARGB_8888's 4, halving
                                    // memory.
                                    if (CommonResource.isRemoteCloudDefaultIcon(fileItem.getRemoteProtocol())) {
                                        mImageLoader.cancelDisplayTask(holder.mListImage);
                                        holder.mListImage.setImageDrawable(ct.getResources().getDrawable(R.drawable.ico_remote));
                                    } else {
                                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                                .showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                                                .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                                                .showImageOnFail(R.drawable.ico_remote)
                                                .cacheInMemory(true)
                                                .cacheOnDisc(true)
                                                .bitmapConfig(Bitmap.Config.RGB_565)
                                                .build();

                                        String urlStr = CommonResource.getCloudDeviceIconLink(fileItem.getRemoteProtocol(), 50);
                                        urlStr = CommonResource.generateCloudDeviceIconUrl(mSession, urlStr);
                                        // Loaded remote icons use the larger padding that the
                                        // reset at the top of getView undoes for the next binding.
                                        int listImageIconPadding = (int) ct.getResources().getDimension(R.dimen.preference_item_padding_side_large);
                                        holder.mListImage.setPadding(0, listImageIconPadding, 0, listImageIconPadding);
                                        mImageLoader.displayImage(urlStr, holder.mListImage, options);
                                    }
                                } else {
                                    mImageLoader.cancelDisplayTask(holder.mListImage);
                                    holder.mListImage.setImageDrawable(mDrawableListShareFolderItem);
                                }

                                // Root-level folders get the "more" image, lose any touch
                                // listener, and route their button to mOnClickListener when one is
                                // set.
                                holder.mItemImage.setImageDrawable(mDrawableImageFolderItem);
                                holder.buttonLayout.setOnTouchListener(null);
                                if (mOnClickListener != null) {
                                    holder.buttonLayout.setOnClickListener(mOnClickListener);
                                }
                            } else {
                                // Below the root, folders get the detail icon, and the button
                                // opens folder details through FolderImageEvent.
                                holder.mListImage.setImageDrawable(mDrawableListFolderItem);
                                holder.mItemImage.setImageResource(R.drawable.hd_icon_view_detail_effect);
                                holder.buttonLayout.setOnClickListener(FolderImageEvent);
                            }

                            // The matched folder is titled with a fixed display name instead of
                            // its stored name.
                            if (SelServer != null && SelServer.isQGenie() && fileItem.getName() != null
                                    && fileItem.getName().toLowerCase().equals("qsync")) {
                                holder.mItemTitle.setText("Qsync");
                            } else {
                                holder.mItemTitle.setText(fileItem.getName());
                            }

                            // Folders show no time or size. The second info line is hidden and the
                            // title is centred vertically.
                            holder.mItemText.setText("");

                            holder.mItemSize.setText("");
                            holder.linearLayoutMainInfo.setVerticalGravity(Gravity.CENTER_VERTICAL);
                            holder.linearLayoutSlaveInfo.setVisibility(View.GONE);
                        } else if(fileItem.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                            // Fixed title and icons. The button uses mQsyncFolderOnClickListener,
                            // so it has no handler until setQsyncFolderOnclickListener is called.
                            holder.mItemTitle.setText("Qsync");
                            mImageLoader.cancelDisplayTask(holder.mListImage);
                            holder.mListImage.setImageDrawable(ct.getResources().getDrawable(com.zendavel.media.R.drawable.qbu_ic_filetype_qsyncfolder));
                            holder.mItemImage.setImageDrawable(ct.getResources().getDrawable(com.zendavel.media.R.drawable.ico_more));
                            holder.buttonLayout.setOnClickListener(mQsyncFolderOnClickListener);
                            holder.mItemText.setText("");
                            holder.mItemSize.setText("");
                            holder.linearLayoutMainInfo.setVerticalGravity(Gravity.CENTER_VERTICAL);
                            holder.linearLayoutSlaveInfo.setVisibility(View.GONE);
                        } else if (fileItem.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)  ||
                                fileItem.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                            // Remote and cache-mount folders get the same icon choice as root
                            // folders, without the path check or the name override.
                            mImageLoader.cancelDisplayTask(holder.mListImage);
                            holder.mItemTitle.setText(fileItem.getName());

                            if (CommonResource.ICON_TYPE_REMOTE_CLOUD.equals(fileItem.getIconType())) {
                                if (CommonResource.isRemoteCloudDefaultIcon(fileItem.getRemoteProtocol())) {
                                    mImageLoader.cancelDisplayTask(holder.mListImage);
                                    holder.mListImage.setImageDrawable(ct.getResources().getDrawable(R.drawable.ico_remote));
                                } else {
                                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                                            .showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                                            .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                                            .showImageOnFail(R.drawable.ico_remote)
                                            .cacheInMemory(true)
                                            .cacheOnDisc(true)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .build();

                                    String urlStr = CommonResource.getCloudDeviceIconLink(fileItem.getRemoteProtocol(), 50);
                                    urlStr = CommonResource.generateCloudDeviceIconUrl(mSession, urlStr);
                                    int listImageIconPadding = (int) ct.getResources().getDimension(R.dimen.preference_item_padding_side_large);
                                    holder.mListImage.setPadding(0, listImageIconPadding, 0, listImageIconPadding);
                                    mImageLoader.displayImage(urlStr, holder.mListImage, options);
                                }
                            } else if(CommonResource.ICON_TYPE_CACHEMOUNT_CLOUD.equals(fileItem.getIconType())) {
                                mImageLoader.cancelDisplayTask(holder.mListImage);
                                holder.mListImage.setImageDrawable(ct.getResources().getDrawable(R.drawable.ico_cachemount));
                            } else {
                                mImageLoader.cancelDisplayTask(holder.mListImage);
                                holder.mListImage.setImageDrawable(mDrawableListShareFolderItem);
                            }

                            holder.mItemImage.setImageDrawable(mDrawableImageFolderItem);
                            holder.buttonLayout.setOnTouchListener(null);
                            if (mOnClickListener != null) {
                                holder.buttonLayout.setOnClickListener(mOnClickListener);
                            }
                            holder.mItemText.setText("");
                            holder.mItemSize.setText("");
                            holder.linearLayoutMainInfo.setVerticalGravity(Gravity.CENTER_VERTICAL);
                            holder.linearLayoutSlaveInfo.setVisibility(View.GONE);
                        } else {
                            // The branch for plain files: title, time with a trailing newline,
                            // formatted size and the detail button.
                            holder.mItemTitle.setText(fileItem.getName());
                            holder.mItemImage.setImageResource(R.drawable.hd_icon_view_detail_effect);
                            holder.mItemText.setText(fileItem.getTime() + "\n");
                            try {
                                // The size string is parsed as a long and formatted by
                                // QCL_FileSizeConvert, for example "2048" converted for display. A
                                // null or non-numeric size throws, and the row shows "0KB".
                                holder.mItemSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(ct, Long.parseLong(fileItem.getSize())));
                            } catch (Exception ex) {
                                DebugLog.log(ex);
                                holder.mItemSize.setText("0KB");
                            }

                            holder.buttonLayout.setOnClickListener(ImageEvent);
                            // Only the list layout turns the second info line on. Grid rows leave
                            // its visibility as inflated or as last set.
                            if (mListViewType) {
                                holder.linearLayoutSlaveInfo.setVisibility(View.VISIBLE);
                            }

                            // Thumbnails are loaded only for photo, audio and video items, and
                            // only when SystemConfig.DISPLAY_PHOTO_THUMB is 1. All other files
                            // show MultiIconUtil's type icon.
                            if ((fileItem.getType() == CommonResource.PHOTO_TYPE
                                    || fileItem.getType() == CommonResource.AUDIO_TYPE
                                    || fileItem.getType() == CommonResource.VIDEO_TYPE) && (SystemConfig.DISPLAY_PHOTO_THUMB == 1)) {
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                                        .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                                        .showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                                        .cacheInMemory(true)
                                        .cacheOnDisc(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .build();

                                String urlStr = generateUrl(mSession, fileItem);
                                // For isToGoBox sessions nothing is fetched. The type icon is
                                // shown, and photos that already carry a thumbnail bitmap show
                                // that bitmap instead.
                                if (mSession != null && mSession.isToGoBox()) {
                                    mImageLoader.cancelDisplayTask(holder.mListImage);
                                    holder.mListImage.setImageDrawable(MultiIconUtil.getIconFilterDrawable(fileItem, ct));
                                    if (fileItem.getType() == CommonResource.PHOTO_TYPE && fileItem.getThumbnail() != null) {
                                        holder.mListImage.setImageBitmap(fileItem.getThumbnail());
                                    }
                                } else {
                                    mImageLoader.displayImage(urlStr, holder.mListImage, options);
                                }
                            } else {
                                mImageLoader.cancelDisplayTask(holder.mListImage);
                                holder.mListImage.setImageDrawable(MultiIconUtil.getIconFilterDrawable(fileItem, ct));
                            }

                        }
                    }
                    // A remote connect status of 0 greys the title. The reset to black at the top
                    // of getView undoes this on the next bind.
                    if (fileItem.getRemoteConnectStatus() == 0) {
                        holder.mItemTitle.setTextColor(Color.GRAY);
                    }
                }

            }


            // In pick mode the checkbox reflects isSelected for this position. Otherwise the
            // button shows only past the root: "/" and "" hide it, while "/a" shows it.
            // Root-folder buttons bound above are therefore hidden while mCurrentPath is "/" or
            // "".
            if (pickMode == 1) {
                holder.cBox.setVisibility(View.VISIBLE);
                holder.buttonLayout.setVisibility(View.GONE);
                holder.cBox.setChecked(isSelected.get(position));
            } else {
                holder.cBox.setVisibility(View.GONE);
                if(mCurrentPath!=null && mCurrentPath.length()>1) {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.buttonLayout.setVisibility(View.GONE);
                }
            }

            return v;

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return v;
    }


    /**
     * Replaces the items with a copy of data. When the new list is longer, only keys from the old
     * size upward are added, so existing checked states are kept. For example, old 5 and new 8
     * adds keys 5 to 7 and keeps 0 to 4. Otherwise every key is cleared and reset to false: old 8
     * and new 5 leaves keys 0 to 4, all false. A null data leaves everything unchanged. The view
     * refresh is not triggered here.
     */
    public void setData(List<FileItem> data) {
        if (data != null) {
            if (mList != null) {
                if (mList.size() < data.size()) {
                    for (int i = mList.size(); i < data.size(); i++) {
                        isSelected.put(i, false);
                    }
                } else {
                    isSelected.clear();
                    for (int i = 0; i < data.size(); i++) {
                        isSelected.put(i, false);
                    }
                }
                mList.clear();
            } else {
                mList = new ArrayList<FileItem>();
                isSelected.clear();
                for (int i = 0; i < data.size(); i++) {
                    isSelected.put(i, false);
                }
            }
            mList.addAll(data);
        }
        DebugLog.log("data.size(): " + (data != null ? data.size() : 0));
        DebugLog.log("mList.size(): " + mList.size());
    }

    /**
     * Appends items and marks each new index unselected. Keys are computed from mList.size()
     * before addAll, so with 10 items and 3 new ones the keys are 10, 11 and 12. A null data does
     * nothing.
     */
    public void addData(List<FileItem> data) {
        if (data != null) {

            if (mList != null) {
                for (int i = 0; i < data.size(); i++) {
                    isSelected.put(mList.size() + i, false);
                }
            } else {
                mList = new ArrayList<FileItem>();
                isSelected.clear();
                for (int i = 0; i < data.size(); i++) {
                    isSelected.put(i, false);
                }
            }
            mList.addAll(data);
        }
    }

    /**
     * Read by getView for root detection and button visibility. Change it before the rows are
     * rebound.
     */
    public void setCurrentPath(String currentPath) {
        mCurrentPath = currentPath;
    }

    public void setQsyncFolderOnclickListener(View.OnClickListener listener) {
        mQsyncFolderOnClickListener = listener;
    }

    /**
     * Takes effect on the next getView. 1 is pick mode.
     */
    public void setMode(int Mode) {
        pickMode = Mode;
    }

    @Override
    public int getCount() {
        // The size of the adapter's own copy, not of the caller's or CommonResource's list.
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    /**
     * Ids are positions, so they change when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a fresh row for position with no convertView and no parent, then returns the bitmap
     * from its list image. The drawable is cast to BitmapDrawable, so it holds whatever getView
     * set on the image before returning.
     */
    public Bitmap getBitmapAt(int position) {
        MultiSelectViewHolder holder = (MultiSelectViewHolder) getView(position, null, null).getTag();
        Bitmap bitmap = ((BitmapDrawable) holder.mListImage.getDrawable()).getBitmap();
        return bitmap;
    }

    /**
     * Attach this to the list view; mFirstViewPosition and mScrollState update only while it is
     * attached.
     */
    public AbsListView.OnScrollListener getOnScrollListener() {
        return mListViewOnScrollListener;
    }

    public int getFirstVisibleItemPosition() {
        return mFirstViewPosition;
    }

    /**
     * Later thumbnail URLs and detail screens use the new session. Rows already bound keep their
     * images until rebound.
     */
    public void updateSessionInfo(QCL_Session session) {
        mSession = session;
    }

    /**
     * getView applies this listener to every row, and to the buttons of root and remote folders,
     * when they are bound. Set it before the list is shown.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setItemLongClickable(boolean longClickable) {
        mLongClickable = longClickable;
    }

    public static String generateUrl(QCL_Session session, FileItem fileItem) {
        String resultStr = "";
        try {
            if (session == null) {
                resultStr = "file://" + fileItem.getPath() + "/" + fileItem.getName();
            } else {
                String encodedDirName = "";
                // Search results carry their own folder in getSearchPath. Other items use the
                // shared current folder path.
                if (fileItem.getSearchPath() == null) {
                    encodedDirName = URLEncoder.encode(CommonResource.getCurrentFolderPath(), "UTF-8");
                    encodedDirName = HttpRequestHelper.replaceBlank(encodedDirName);
                } else {
                    encodedDirName = URLEncoder.encode(fileItem.getSearchPath(), "UTF-8");
                    encodedDirName = HttpRequestHelper.replaceBlank(encodedDirName);
                }
                String encodedFileName = URLEncoder.encode(fileItem.getName(), "UTF-8");
                encodedFileName = HttpRequestHelper.replaceBlank(encodedFileName);

                // SSL prefix, host and port are joined directly, with no separator added here.
                resultStr = session.getSSL() + session.getServerHost() + session.getPort() +
                        "/cgi-bin/filemanager/utilRequest.cgi?func=get_thumb&sid=" + session.getSid() +
                        "&path=" + encodedDirName + "&name=" + encodedFileName + "&size=80&option=3";
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return resultStr;
    }

    public void setOnFileInfoClickListener(OnFileInfoClickListener listener) {
        mOnFileInfoClickListener = listener;
    }

    public void setOnFileItemClickListener(OnFileItemClickListener listener) {
        mOnFileItemClickListener = listener;
    }

    /**
     * Tracks the list's first visible item and scroll state, and copies the first visible position
     * into the adapter's mFirstViewPosition.
     */
    class ListViewOnScrollListener implements AbsListView.OnScrollListener {
        private int prevoiusViewFirstPosition = 0;
        private int lastViewFirstPosition = 0;
        /**
         * Starts at 15 and is overwritten by the first onScroll call.
         */
        private int visibleItemCount = 15;
        private int firstVisibleItem = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;

            // Shared with the outer adapter, so getFirstVisibleItemPosition reports the latest
            // onScroll value.
            mFirstViewPosition = firstVisibleItem;

        }

        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {

            mScrollState = scrollState;
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {

                    // When scrolling stops, a garbage collection is requested.
                    System.gc();
                    int offset = lastViewFirstPosition - prevoiusViewFirstPosition;
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                    // Records where the list was when a finger-driven scroll began.
                    prevoiusViewFirstPosition = listView.getFirstVisiblePosition();
                    break;
                }
            }

        }

        /**
         * Returns the same value onScroll gives the adapter's mFirstViewPosition.
         */
        public int getfirstVisibleItemPosition() {
            return firstVisibleItem;
        }
    }

}
