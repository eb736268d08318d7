/*
 * Backs the drawer list of top-level folders. It turns server FileItems into typed entries, adds
 * fixed Download and shared-link entries, and draws each entry with a layout, icon and eject
 * button chosen by its type. addItemFolders replaces the whole list and triggers a redraw. getView
 * reads the server passed to the constructor and the session last given to setSession, and it
 * calls the listener from setOnMenuItemClickListener. Eject taps are sent as "eject_storage"
 * broadcasts rather than handled here.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.List;

public class ItemFolderListAdapter extends BaseAdapter {
    /**
     * Each TYPE_ value is both an entry's kind and its view type for the ListView. TYPE_SEPARATOR
     * and TYPE_BACKWARD have layouts in getView, but neither add method creates entries of those
     * types.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_SEPARATOR = 0;
    public static final int TYPE_BACKWARD = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_MANAGE_SHARED_LINK = 3;
    public static final int TYPE_QSYNC = 4;
    public static final int TYPE_SHARED_FOLDER = 5;
    public static final int TYPE_EXTERNAL_USB = 6;
    public static final int TYPE_REMOTE_FOLDER = 7;
    public static final int TYPE_CACHEMOUNT_FOLDER = 8;
    /**
     * Reported by getViewTypeCount as the number of view types, covering the values 0 through 8.
     */
    public static final int TYPE_COUNT = 9;

    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;

    private List<ItemFolderData> mItemFolderDataList = null;
    private QCL_Server server = null;
    private QCL_Session session = null;
    private OnMenuItemClickListener mOnMenuItemClickListener = null;
    /**
     * The list view this adapter serves; row clicks report it as their parent, because the rows
     * handle their own clicks.
     */
    private AdapterView<?> mParent  = null;
    private ImageLoader mImageLoader;
    public interface OnMenuItemClickListener
    {
        void onMenuItemClick(AdapterView<?> parent, View view, int position, long id);
        boolean onMenuItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }
    public ItemFolderListAdapter(Context context, QCL_Server server, AdapterView<?> parent)
    {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mItemFolderDataList = new ArrayList<ItemFolderData>();
        this.server = server;
        mParent  = parent;
        mImageLoader = CommonResource.getImageLoaderInstance(mContext);
    }

    public void setSession(QCL_Session session){
        this.session = session;
    }

    /**
     * Appends entries in array order, Manage shared link first and then Download. On a QGenie
     * server the shared-link entry is skipped, leaving only Download.
     */
    private void addDefaultItemFolders()
    {
        int[] defaultItemFolderTypeList = {TYPE_MANAGE_SHARED_LINK, TYPE_DOWNLOAD};
        for(int i = 0; i < defaultItemFolderTypeList.length; ++i) {
            int nameResId = 0;
            switch (defaultItemFolderTypeList[i]) {
                case TYPE_DOWNLOAD:
                    nameResId = R.string.qbu_download_folder;
                    break;

                case TYPE_MANAGE_SHARED_LINK:
                    nameResId = com.zendavel.qfile.R.string.manage_shared_link;
                    break;
            }
            if(nameResId != 0){
                // QGenie servers have no shared link management
                if(server == null || !server.isQGenie() || nameResId != com.zendavel.qfile.R.string.manage_shared_link) {
                    ItemFolderData ifd = new ItemFolderData();
                    ifd.mType = defaultItemFolderTypeList[i];
                    ifd.mName = mContext.getString(nameResId);
                    mItemFolderDataList.add(ifd);
                }
            }
        }
    }

    /**
     * Clears the list and rebuilds it, so every call replaces the previous entries. A null list
     * still yields the default entries. Example: a shared folder "Public", an external-USB item
     * "USB1" and an item of unrecognized type become Public (SHARED_FOLDER) and USB1
     * (EXTERNAL_USB), followed by Manage shared link and Download.
     */
    public void addItemFolders(List<FileItem> fileItemList)
    {
        int nListNum = (fileItemList == null) ? 0 : fileItemList.size();
        FileItem fileItem = null;
        mItemFolderDataList.clear();
        for(int i = 0; i < nListNum; ++i) {
            fileItem = fileItemList.get(i);
            if(fileItem != null) {
                String iconType = fileItem.getIconType();
                String type = fileItem.getType();
                int itemFolderType = TYPE_UNKNOWN;
                String itemFolderName = null;

                // The icon type is checked before the folder type, so an external-USB item is
                // classed as USB even if its type would match a later branch.
                if(CommonResource.ICON_TYPE_EXTERNAL_USB.equals(iconType)) {
                    itemFolderType = TYPE_EXTERNAL_USB;
                    itemFolderName = fileItem.getName();
                }
                else if(CommonResource.QSYNC_FOLDER_TYPE.equals(type)) {
                    itemFolderType = TYPE_QSYNC;
                    // QSync entries show a fixed localized label rather than the item's own name.
                    itemFolderName = mContext.getString(com.zendavel.qfile.R.string.qsync_folder);
                }
                else if(CommonResource.FOLDER_TYPE.equals(type)) {
                    itemFolderType = TYPE_SHARED_FOLDER;
                    itemFolderName = fileItem.getName();
                }
                else if(CommonResource.REMOTE_FOLDER_TYPE.equals(type)) {
                    itemFolderType = TYPE_REMOTE_FOLDER;
                    itemFolderName = fileItem.getName();
                }
                else if(CommonResource.CACHEMOUNT_FOLDER_TYPE.equals(type)) {
                    itemFolderType = TYPE_CACHEMOUNT_FOLDER;
                    itemFolderName = fileItem.getName();
                }
                else {
                    // Not support!!
                    continue;
                }

                ItemFolderData ifd = new ItemFolderData();
                ifd.mType = itemFolderType;
                ifd.mName = itemFolderName;
                ifd.mFileItem = fileItem;
                mItemFolderDataList.add(ifd);
            }
        }
        // Default entries always come after the server folders.
        addDefaultItemFolders();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return (mItemFolderDataList == null) ? 0 : mItemFolderDataList.size();
    }

    @Override
    public Object getItem(int position) {
        if(position < 0 || position >= getCount())
            return null;
        return mItemFolderDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        ItemFolderData itemFolderData = (ItemFolderData) getItem(position);
        // Unknown and separator entries, and positions outside the list, cannot be selected.
        return(itemFolderData != null &&
                itemFolderData.mType != TYPE_UNKNOWN && itemFolderData.mType != TYPE_SEPARATOR);
    }

    @Override
    public int getItemViewType(int position)
    {
        ItemFolderData itemFolderData = (ItemFolderData) getItem(position);
        if(itemFolderData == null) {
            return TYPE_UNKNOWN;
        }
        return itemFolderData.mType;
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_COUNT;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ItemFolderData itemFolderData = (ItemFolderData) getItem(position);
        if(itemFolderData == null) {
            return null;
        }
        View v = convertView;
        int layoutId = 0;
        // Default and shared-link entries use the root-item layout; folder-like entries use the
        // leaf layout; unknown types get no layout.
        switch (itemFolderData.mType) {
            case TYPE_SEPARATOR:
                layoutId = com.zendavel.qfile.R.layout.listview_root_category_item;
                break;

            case TYPE_DOWNLOAD:
            case TYPE_MANAGE_SHARED_LINK:
                layoutId = com.zendavel.qfile.R.layout.hd_root_listview_item;
                break;

            case TYPE_BACKWARD:
            case TYPE_QSYNC:
            case TYPE_SHARED_FOLDER:
            case TYPE_EXTERNAL_USB:
            case TYPE_REMOTE_FOLDER:
            case TYPE_CACHEMOUNT_FOLDER:
                layoutId = com.zendavel.qfile.R.layout.hd_leaf_listview_item;
                break;

            default:
                break;
        }
        // A recycled view is kept as it is. A fresh view is inflated only when the type has a
        // layout; otherwise null is returned.
        if(v == null) {
            if (layoutId != 0) {
                v = mLayoutInflater.inflate(layoutId, null);
            } else {
                return v;
            }
        }
        if(v == null) {
            return v;
        }

        // Rows become clickable only when a listener is set and the entry is either a default
        // entry with no FileItem or a remote folder whose connect status is 1. The position is
        // passed both as the position and as the id.
        if(mOnMenuItemClickListener != null && (itemFolderData.mFileItem == null || itemFolderData.mFileItem.getRemoteConnectStatus() == 1)){
            final  int finalPosition = position;
            v.setFocusable(true);
            final  View itemView = v;
            final View finalConvertView = v ;
            finalConvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnMenuItemClickListener.onMenuItemClick(mParent, itemView, finalPosition, finalPosition);
                }
            });
            finalConvertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnMenuItemClickListener.onMenuItemLongClick(mParent, itemView, finalPosition, finalPosition);
                }
            });
        }else{
            // Recycled views can carry handlers from an earlier row, so a row that may not be
            // clicked has them removed explicitly.
            v.setFocusable(false);
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
        }

        int iconResId = 0;
        switch (itemFolderData.mType) {
            case TYPE_QSYNC:
                iconResId = com.zendavel.qfile.R.drawable.hd_left_drawer_qsync_folder;
                break;

            case TYPE_SHARED_FOLDER:
                iconResId = com.zendavel.qfile.R.drawable.hd_left_drawer_share_folder;
                break;

            case TYPE_EXTERNAL_USB:
                iconResId = com.zendavel.qfile.R.drawable.hd_left_drawer_external_device;
                break;

            default:
                break;
        }
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        if(titleTextView != null) {
            titleTextView.setText(itemFolderData.mName);
            // The title's original colors are saved in a tag the first time the view is bound. A
            // recycled view that was greyed out can then get them back.
            ColorStateList defaultTitleColors = (ColorStateList) titleTextView.getTag(R.id.title);
            if(defaultTitleColors == null) {
                defaultTitleColors = titleTextView.getTextColors();
                titleTextView.setTag(R.id.title, defaultTitleColors);
            }
            // A connect status of 0 greys the title; any other status, or no FileItem, restores
            // the saved colors.
            if(itemFolderData.mFileItem != null && itemFolderData.mFileItem.getRemoteConnectStatus() == 0){
                titleTextView.setTextColor(android.graphics.Color.GRAY);
            } else {
                titleTextView.setTextColor(defaultTitleColors);
            }
        }
        if(iconResId > 0) {
            ImageView iconImageView = (ImageView)v.findViewById(R.id.icon);
            iconImageView.setImageResource(iconResId);
        } else if(itemFolderData.mType == TYPE_CACHEMOUNT_FOLDER){
            ImageView iconImageView = (ImageView)v.findViewById(R.id.icon);
            iconImageView.setImageResource(com.zendavel.qfile.R.drawable.hd_left_drawer_cachemount_device);
        } else if(itemFolderData.mType == TYPE_REMOTE_FOLDER){
            ImageView iconImageView = (ImageView)v.findViewById(R.id.icon);
            // Remote folders whose protocol uses the default cloud icon get a fixed drawable. The
            // others load a device icon from a URL, showing the item's filter icon while loading,
            // for an empty URL, or on failure.
            if(CommonResource.isRemoteCloudDefaultIcon(itemFolderData.mFileItem.getRemoteProtocol())){
                iconImageView.setImageResource(com.zendavel.qfile.R.drawable.hd_left_drawer_remote_device);
            }else{
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(MultiIconUtil.getIconFilterDrawableResId(itemFolderData.mFileItem))
                        .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(itemFolderData.mFileItem))
                        .showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(itemFolderData.mFileItem))
                        .cacheInMemory(true).cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                Drawable folderIcon = mContext.getResources().getDrawable(R.drawable.qbu_ic_tree_menu_folder);
                int iconWidth = folderIcon.getIntrinsicWidth();
                int iconHeight = folderIcon.getIntrinsicHeight();
                int paddingWidth = (int)( mContext.getResources().getDimension(R.dimen.preference_item_padding_side));

                ViewGroup.LayoutParams para;
                para = iconImageView.getLayoutParams();
                // Sizes the icon view to the folder drawable's intrinsic size, so a downloaded
                // image fills the same box as the built-in icons.
                para.width=iconWidth;
                para.height=iconHeight;
                iconImageView.setLayoutParams(para);

                // Builds the icon link for the protocol with a size argument of 50, then turns it
                // into a full URL using the session last passed to setSession.
                String iconURLs = CommonResource.getCloudDeviceIconLink(itemFolderData.mFileItem.getRemoteProtocol(),50);
                iconURLs = CommonResource.generateCloudDeviceIconUrl(session,iconURLs);
                final String iconURL =  iconURLs;
                mImageLoader.displayImage(iconURL, iconImageView, options);
            }
        }

        ImageView ejectIconImageView = (ImageView)v.findViewById(com.zendavel.qfile.R.id.eject);
        // Layouts without an eject view return here with nothing more to bind.
        if(ejectIconImageView == null)
            return v;
        // On a QGenie server with a non-guest login, an entry named "sd" or "usb" in any case can
        // be ejected as storage "SD" or "USB". This check runs first, so it also wins over the
        // external-USB branch below.
        if(server !=null && server.isQGenie() && !server.isGuestLogin() && (itemFolderData.mName.equalsIgnoreCase("sd") || itemFolderData.mName.equalsIgnoreCase("usb") )){
            final String storage =itemFolderData.mName.toUpperCase();
            ejectIconImageView.setVisibility(View.VISIBLE);
            ejectIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent    = new Intent("eject_storage");
                    intent.putExtra("storage", storage);
                    intent.putExtra("devicetype", "qgenie");
                    mContext.sendBroadcast(intent);
                }
            });

        }else if(itemFolderData.mType == TYPE_EXTERNAL_USB) {
            // NAS external USB entries send their own name as the storage value.
            final String storage =itemFolderData.mName;
            ejectIconImageView.setVisibility(View.VISIBLE);
            ejectIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent    = new Intent("eject_storage");
                    intent.putExtra("storage", storage);
                    intent.putExtra("devicetype", "nas");
                    mContext.sendBroadcast(intent);
                }
            });
        } else {
            // Hiding the icon is needed because a recycled view may still show one from an earlier
            // row.
            ejectIconImageView.setVisibility(View.GONE);
        }
        return v;
    }
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener)
    {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }
    public class ItemFolderData
    {
        public int mType;
        public String mName;
        public FileItem mFileItem;
    }
}
