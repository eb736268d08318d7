/*
 * Shows a window listing WAN and LAN links passed in through an Intent built by createIntent, each
 * row with one button that either copies its link or opens it. The isCopy extra picks the mode
 * once in onCreate: copy mode wires each row to the clipboard and adds a copy-all footer button,
 * while open mode sends each row to HandleItemOpen. HandleItemOpen asks supportQfileOpenDirect,
 * which reads the server and link type taken from the Intent, whether to open an in-app share-link
 * file list or hand the URL to an external ACTION_VIEW handler. SelServer and linkType are filled
 * in onCreate, before any row button can be tapped.
 */
package com.zendavel.qfilehd.activity.selectcopylink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.ShareLinkFileListActivity;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * All fields are filled in onCreate from the Intent extras and are only read afterwards by the
 * click listeners and by HandleItemOpen.
 */
public class SelectCopyLinkActivity extends Activity {
    /**
     * This is the legacy android.text.ClipboardManager, and its setText replaces the whole clip,
     * so each copy overwrites the one before it.
     */
    private ClipboardManager mClipBoard;
    private LayoutInflater mInflater;

    private LinearLayout mLinearLayoutCopyLinkContent;
    /**
     * The initial empty lists are replaced in onCreate by the Intent's lists, which are null when
     * the extra is absent; the copy-all listener therefore checks for null again.
     */
    private ArrayList<String> mWanUrlList = new ArrayList<String>();
    private ArrayList<String> mLanUrlList = new ArrayList<String>();
    /**
     * Stays null when the short createIntent form is used, and supportQfileOpenDirect then skips
     * its two server-based checks.
     */
    private QCL_Server SelServer = null;
    /**
     * Reads back as 0 when the extra is missing, because getInt defaults to 0, and is passed
     * unchanged to ShareLinkFileListActivity.
     */
    private int linkType = 0;

    /**
     * This form stores no server or link type, so onCreate gets a null SelServer and a linkType of
     * 0.
     */
    public static Intent createIntent(Context context, ArrayList<String> wanUrlList, ArrayList<String> lanUrlList, String title, boolean isCopy) {
        Intent intent = new Intent();
        intent.setClass(context, SelectCopyLinkActivity.class);
        intent.putStringArrayListExtra("WanUrlList",wanUrlList);
        intent.putStringArrayListExtra("LanUrlList",lanUrlList);
        intent.putExtra("title", title);
        intent.putExtra("isCopy", isCopy);
        return intent;
    }

    /**
     * The server is stored as a parcelable extra and read back with getParcelableExtra; its
     * firmware version and model name drive the open-or-browse choice in supportQfileOpenDirect.
     */
    public static Intent createIntent(Context context, ArrayList<String> wanUrlList, ArrayList<String> lanUrlList, String title, boolean isCopy, QCL_Server server, int linkType) {
        Intent intent = new Intent();
        intent.setClass(context, SelectCopyLinkActivity.class);
        intent.putStringArrayListExtra("WanUrlList",wanUrlList);
        intent.putStringArrayListExtra("LanUrlList",lanUrlList);
        intent.putExtra("title", title);
        intent.putExtra("isCopy", isCopy);
        intent.putExtra("server",server);
        intent.putExtra("linkType",linkType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_activity_select_copy_link);

        // This default title stays only when the title extra is null or empty.
        setTitle(com.zendavel.media.R.string.create_only);

        try{
            mInflater = LayoutInflater.from(this);
            // Casts the system clipboard service to the legacy clipboard class used by every copy
            // listener.
            mClipBoard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

            //Back event
            Button backButton = (Button) findViewById(R.id.backButton);
            backButton.setOnClickListener(backEvent);

            mLinearLayoutCopyLinkContent = (LinearLayout) findViewById(R.id.linearLayout_CopyLinkContent);

            if (mLinearLayoutCopyLinkContent != null) {
                Intent intent = getIntent();
                if (intent != null){
                    mWanUrlList.clear();
                    mLanUrlList.clear();

                    // Get data from bundle content
                    mWanUrlList = intent.getStringArrayListExtra("WanUrlList");
                    mLanUrlList = intent.getStringArrayListExtra("LanUrlList");
                    String title = intent.getExtras().getString("title");
                    if (title != null && (!title.isEmpty()) ){
                        setTitle(title);
                    }
                    // A missing isCopy extra reads as false, so open mode is the default.
                    boolean isCopy = intent.getExtras().getBoolean("isCopy");
                    linkType = intent.getExtras().getInt("linkType");
                    SelServer = intent.getParcelableExtra("server");

                    // Add wan link
                    if(mWanUrlList != null && mWanUrlList.size() > 0){
                        // Inflated with a null parent, so the XML root's layout params are not
                        // applied; in open mode its description text is replaced with the
                        // open-link wording.
                        View header = mInflater.inflate(R.layout.hd_component_copy_link_internet_title, null);
                        if(isCopy == false){
                            TextView description = (TextView) header.findViewById(R.id.description);
                            description.setText(getString(com.zendavel.media.R.string.str_open_link_internet_description));
                        }
                        mLinearLayoutCopyLinkContent.addView(header);

                        // Adds one row per URL, keeping list order; the loop variable is final so
                        // each listener captures its own URL.
                        for (final String wanUrl : mWanUrlList) {
                            if(isCopy == true){
                                View contentView = mInflater.inflate(R.layout.hd_component_copy_link, null);
                                TextView TextViewWanLink = (TextView) contentView.findViewById(R.id.textView_link);
                                TextViewWanLink.setText(wanUrl);

                                Button BtnWanLinkCopy = (Button) contentView.findViewById(R.id.copyButton);
                                BtnWanLinkCopy.setOnClickListener( new OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        // Clip board
                                        mClipBoard.setText(wanUrl);
                                        Toast.makeText(SelectCopyLinkActivity.this, com.zendavel.media.R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                mLinearLayoutCopyLinkContent.addView(contentView);
                            }else{
                                View contentView = mInflater.inflate(R.layout.hd_component_copy_link, null);
                                TextView TextViewWanLink = (TextView) contentView.findViewById(R.id.textView_link);
                                TextViewWanLink.setText(wanUrl);
                                Button BtnWanLinkOpen = (Button) contentView.findViewById(R.id.copyButton);
                                BtnWanLinkOpen.setOnClickListener( new OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        HandleItemOpen(wanUrl);
                                    }
                                });
                                ((Button)contentView.findViewById(R.id.copyButton)).setText(com.zendavel.media.R.string.str_browser);
                                if(supportQfileOpenDirect(wanUrl)){
                                    ((Button)contentView.findViewById(R.id.copyButton)).setText(com.zendavel.media.R.string.str_open);
                                }

                                mLinearLayoutCopyLinkContent.addView(contentView);
                            }
                        }
                    }

                    // Add lan link
                    if(mLanUrlList != null && mLanUrlList.size() > 0){
                        // The LAN section is built the same way as the WAN section and after it,
                        // so WAN rows always appear above LAN rows.
                        View header = mInflater.inflate(R.layout.hd_component_copy_link_lan_title, null);
                        if(isCopy == false){
                            TextView description = (TextView) header.findViewById(R.id.description);
                            description.setText(getString(com.zendavel.media.R.string.str_open_link_lan_description));
                        }

                        mLinearLayoutCopyLinkContent.addView(header);

                        for (final String lanUrl : mLanUrlList) {
                            if(isCopy == true){
                                View contentView = mInflater.inflate(R.layout.hd_component_copy_link, null);
                                TextView TextViewLanLink = (TextView) contentView.findViewById(R.id.textView_link);
                                TextViewLanLink.setText(lanUrl);

                                Button BtnLanLinkCopy = (Button) contentView.findViewById(R.id.copyButton);
                                BtnLanLinkCopy.setOnClickListener( new OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        // Clip board
                                        mClipBoard.setText(lanUrl);
                                        Toast.makeText(SelectCopyLinkActivity.this, com.zendavel.media.R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                mLinearLayoutCopyLinkContent.addView(contentView);
                            }else{
                                View contentView = mInflater.inflate(R.layout.hd_component_copy_link, null);
                                TextView TextViewWanLink = (TextView) contentView.findViewById(R.id.textView_link);
                                TextViewWanLink.setText(lanUrl);
                                Button BtnLanLinkOpen = (Button) contentView.findViewById(R.id.copyButton);
                                BtnLanLinkOpen.setOnClickListener( new OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        HandleItemOpen(lanUrl);
                                    }
                                });
                                ((Button)contentView.findViewById(R.id.copyButton)).setText(com.zendavel.media.R.string.str_browser);
                                if(supportQfileOpenDirect(lanUrl)){
                                    ((Button)contentView.findViewById(R.id.copyButton)).setText(com.zendavel.media.R.string.str_open);
                                }

                                mLinearLayoutCopyLinkContent.addView(contentView);
                            }
                        }
                    }

                    // The footer is inflated in both modes; only copy mode shows the copy-all
                    // button, and the two modes set different close results.
                    View footerView = mInflater.inflate(R.layout.hd_component_copy_link_all, null);
                    if (isCopy == true) {
                        if (footerView != null) {
                            Button CopyAllButton = (Button) footerView.findViewById(R.id.copyAllButton);
                            CopyAllButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clip board
                                    String LinkData = "";
                                    if (mWanUrlList != null) {
                                        for (String WanData : mWanUrlList) {
                                            LinkData += (WanData + " \n");
                                        }
                                    }
                                    if (mLanUrlList != null) {
                                        for (String LanData : mLanUrlList) {
                                            LinkData += (LanData + " \n");
                                        }
                                    }
                                    mClipBoard.setText(LinkData);
                                    Toast.makeText(SelectCopyLinkActivity.this, com.zendavel.media.R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
                                }
                            });

                            Button CloseButton = (Button) footerView.findViewById(R.id.closeButton);
                            CloseButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // In copy mode the close button returns RESULT_OK, while the
                                    // back button returns RESULT_CANCELED.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });

                            mLinearLayoutCopyLinkContent.addView(footerView);
                        }
                    }else{
                        if (footerView != null) {
                            Button CopyAllButton = (Button) footerView.findViewById(R.id.copyAllButton);
                            // Open mode hides copy-all, and its close button sets no result, so
                            // the caller gets the default RESULT_CANCELED.
                            CopyAllButton.setVisibility(View.GONE);
                            Button CloseButton = (Button) footerView.findViewById(R.id.closeButton);
                            CloseButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            mLinearLayoutCopyLinkContent.addView(footerView);
                        }
                    }
                }
            }
            // show as a dialog
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Makes the window 80% of the display width with wrapped height, so it looks like a
            // dialog; for example, 1080 px gives 864 px. It runs even when the content layout or
            // the Intent is missing.
            int w = (int)(dm.widthPixels*0.80);
            getWindow().setLayout(w, LayoutParams.WRAP_CONTENT);


        }catch(Exception ex){
            // Any exception during setup is only logged, so the window stays open with the views
            // added so far and may skip the width setting.
            DebugLog.log(ex);
        }
    }

    //Back button
    private OnClickListener backEvent = new OnClickListener() {
        // The back button cancels: it returns RESULT_CANCELED and closes.
        @Override
        public void onClick(View v) {
            try {
                setResult(RESULT_CANCELED);
                finish();
            } catch (NullPointerException ex) {
                // If setResult throws a NullPointerException, the activity still finishes.
                finish();
            }
        }
    };

    /**
     * Launches either the in-app file list or an external viewer for one link, then always calls
     * finish, even when the launch throws, so the window closes after any tap.
     */
    private void HandleItemOpen(String LinkData){
        try {
            if(!supportQfileOpenDirect(LinkData)){
                Intent intent_browser = new Intent(Intent.ACTION_VIEW);
                // The data URI comes from QCL_Uri.parse, which is given both the link and the
                // browser intent.
                intent_browser.setData(QCL_Uri.parse(LinkData,this,intent_browser));
                startActivity(intent_browser);
            }else {
                // Passes the stored server and link type along with the link, so the file list
                // opens against the same server the links came from.
                startActivity(ShareLinkFileListActivity.createIntent(SelectCopyLinkActivity.this, SelServer, linkType, LinkData,false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Returns true only when all three checks pass. Any exception, such as a null link string
     * reaching contains, gives false, which sends the link to the external viewer.
     */
    private boolean supportQfileOpenDirect(String s){
        try{
            // Runs only when a server is known: a server whose firmware fails the
            // validNASFWversion check against "4.3.0" falls back to the browser.
            if(SelServer != null && !QCL_FirmwareParserUtil.validNASFWversion("4.3.0", SelServer.getFWversion()))
                return false;

            // A link containing /smartshare/ always goes to the browser, whatever the server.
            if(s.contains("/smartshare/"))//check link type;system link or direct link
                return false;

            // Servers whose internal model name passes isESNAS also fall back to the browser.
            if(SelServer != null && QCL_QNAPCommonResource.isESNAS(SelServer.getInternalModelName()))
                return false;

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
