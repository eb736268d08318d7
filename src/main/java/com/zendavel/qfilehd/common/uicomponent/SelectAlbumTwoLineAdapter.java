/*
 * Adapts an album picker list in which each row shows an album name, its path, a check icon and a
 * thumbnail. SimpleAdapter first builds and binds each row from its maps; getView then matches the
 * row by position against an AlbumDisplayInfo list copied at construction, which supplies the
 * text, the selection state and the thumbnail path. Tapping a row flips that album's selection,
 * swaps the icon and then calls an optional outside click listener. Thumbnails come from the
 * shared image loader, which only the second constructor sets up.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.AlbumDisplayInfo;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Two line album list adapter; each item has a check icon and a thumbnail.
 */
public class SelectAlbumTwoLineAdapter extends SimpleAdapter {

    // The list of two line display information
    private ArrayList<AlbumDisplayInfo> arrayItemList;

    private static final int DEFAULT_CHECKICON_CHECKED = R.drawable.qbu_ic_select_on;

    private static final int DEFAULT_CHECKICON_UNCHECKED = R.drawable.qbu_ic_select_off;

    private View.OnClickListener selectConnectOnItemClick = null;

    /**
     * Null when the first constructor is used, and in that case getView skips thumbnails.
     */
    private ImageLoader mImageLoader;

    private int textResID = -1;

    private Context context = null;

    /**
     * Leaves the album list empty and sets no image loader, so getView finds no album for any
     * position and only SimpleAdapter's own binding applies.
     */
    public SelectAlbumTwoLineAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        arrayItemList = new ArrayList<AlbumDisplayInfo>();
        arrayItemList.clear();

    }

    public SelectAlbumTwoLineAdapter(Context context, List<? extends Map<String, ?>> data, List<AlbumDisplayInfo> itemList,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;

        arrayItemList = new ArrayList<AlbumDisplayInfo>();
        arrayItemList.clear();
        // The list holds the caller's item objects, not copies, so selection changes made here can
        // be seen through the caller's items, while later additions to the caller's list are not.
        if (itemList != null && itemList.size() > 0) {
            arrayItemList.addAll(itemList);
        }

        mImageLoader = CommonResource.getImageLoaderInstance(this.context);
    }

    /**
     * compute an adaptive view for items
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View rowView = super.getView(position, convertView, parent);
        if (rowView != null) {
            // A fresh holder replaces any tag on a recycled row, so the tag always carries the
            // current position.
            final QBU_UtilViewHolder viewHolderTag = new QBU_UtilViewHolder();
            viewHolderTag.position = position;
            rowView.setTag(viewHolderTag);
            // for two line text view.
            final TextView masterTextView = (TextView) rowView.findViewById(R.id.textView_MasterDescriptor);
            final TextView slaveTextView = (TextView) rowView.findViewById(R.id.textView_SlaveDescriptor);
            final ImageView selectIconImageview = (ImageView) rowView.findViewById(R.id.qbu_base_item_check);
            
            final ImageView albumThumbnailView = (ImageView) rowView.findViewById(R.id.qbu_base_item_graph);
            
            // Positions past the end of the album list get null; e.g. five maps and three albums
            // leave rows 3 and 4 without text updates, and their clicks only reach the outside
            // listener.
            final AlbumDisplayInfo albumItem = (arrayItemList != null && arrayItemList.size() > position) ? arrayItemList
                    .get(position) : null;
            // The handler is rebuilt on every bind and captures this row's album and icon, so a
            // recycled row never toggles the album it showed before.
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (albumItem != null) {
                        albumItem.setSelect(!albumItem.isSelect());
                        if (selectIconImageview != null) {
                            if (albumItem.isSelect()) {
                            	selectIconImageview.setImageResource(R.drawable.qbu_ic_select_on);
                            } else {
                            	selectIconImageview.setImageResource(R.drawable.qbu_ic_select_off);
                            }
                        }
                    }
                    if (SelectAlbumTwoLineAdapter.this.selectConnectOnItemClick != null ) {
                        SelectAlbumTwoLineAdapter.this.selectConnectOnItemClick.onClick(v);
                    }
                }

            });
            if (null != albumItem) {
				if (null != masterTextView) {

					masterTextView.setText(albumItem.getAlbumName());

				}

				if (null != slaveTextView) {

					slaveTextView.setText(albumItem.getAlbumPath());

				}

				if (selectIconImageview != null) {

					if (albumItem.isSelect()) {
						selectIconImageview.setImageResource(R.drawable.qbu_ic_select_on);
					} else {
						selectIconImageview.setImageResource(R.drawable.qbu_ic_select_off);

					}

				}
				
				if (albumThumbnailView != null && mImageLoader != null) {

					// Stub, empty-URI and failure cases all show the default image; decoded
					// thumbnails are cached in memory only, and RGB_565 uses 2 bytes per pixel
					// instead of 4.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.qbu_ic_default_image)
							.showImageForEmptyUri(R.drawable.qbu_ic_default_image)
							.showImageOnFail(R.drawable.qbu_ic_default_image).cacheInMemory(true)
							.cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					String imgURL = null;
					// The file scheme makes the loader read the thumbnail from local storage.
					imgURL = "file://" + albumItem.getThumbnailPath();
					mImageLoader.displayImage(imgURL, albumThumbnailView, options);
				}

		}

        }
        return rowView;
    }

    /**
     * Called after the row's own toggle, receiving the clicked row view, so it already sees the
     * updated selection.
     */
    public void setClickListener(View.OnClickListener selectConnectOnItemClick) {
        this.selectConnectOnItemClick = selectConnectOnItemClick;
    }

    /**
     * Stores the text appearance resource id.
     * 
     * @param resID
     */
    public void setTextAppearance(int resID) {
        this.textResID = resID;
    }

}
