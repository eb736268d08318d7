/*
 * Drives the local folder browser: onCreate reads the intent extras, loads the MIME table, wires
 * the list and button, then shows the start folder. Each showFolder cancels the running
 * DirectoryScanner and starts a new one whose results come back through mScanHandler on the UI
 * thread, where they are sorted into the adapter. mCurrentFolder is the shared state that Back,
 * the select button and the size thread all read.
 */
package org.talraren.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.SystemConfig;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses folders of the device. MODE 1 shows the download folder (title "header", size line
 * with the size limit "limit"): a tap opens a folder or opens a file in another app. MODE 5
 * chooses the download folder: it starts at "FOLDER", shows only writable folders, and its button
 * stores the folder shown as the download folder. Back goes up a folder, and from the start folder
 * closes the screen.
 */
public class FileManagerActivity extends CommonActivity {
    public static final int MODE_DOWNLOAD_FOLDER = 1;
    public static final int MODE_CHOOSE_DOWNLOAD_FOLDER = 5;

    /**
     * Mode 1 when the intent has no MODE extra.
     */
    private int mMode = MODE_DOWNLOAD_FOLDER;
    private String mLimit = null;
    /**
     * Back stops going up here and closes the screen instead.
     */
    private File mStartFolder;
    private File mCurrentFolder;
    /**
     * Replaced by the table parsed from resources; this empty one stays if parsing fails.
     */
    private MimeTypes mMimeTypes = new MimeTypes();
    /**
     * Only the newest scanner is kept; each folder change cancels the one before.
     */
    private DirectoryScanner mScanner = null;
    private ListView mListView;
    private TextView mPathView;
    private TextView mSizeView;
    private IconifiedTextListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfa_activity_file_manager);
        Intent intent = getIntent();
        mMode = intent.getIntExtra("MODE", MODE_DOWNLOAD_FOLDER);
        mLimit = intent.getStringExtra("limit");
        String header = intent.getStringExtra("header");
        if (header != null) {
            setTitle(header);
        }
        String folder = intent.getStringExtra("FOLDER");
        // FOLDER counts only in mode 5 and only when non-empty; otherwise the browser starts at
        // the configured download path.
        if (mMode == MODE_CHOOSE_DOWNLOAD_FOLDER && folder != null && folder.length() > 0) {
            mStartFolder = new File(folder);
        } else {
            mStartFolder = new File(SystemConfig.getDownloadPath(this));
        }
        // Loaded before the first showFolder, since each scanner is built with the table held at
        // that moment.
        loadMimeTypes();

        mPathView = (TextView) findViewById(R.id.qfa_file_manager_path);
        mSizeView = (TextView) findViewById(R.id.qfa_file_manager_size);
        mListView = (ListView) findViewById(R.id.qfa_file_manager_list);
        mAdapter = new IconifiedTextListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IconifiedText item = (IconifiedText) mAdapter.getItem(position);
                // Entries store their parent folder and their name separately; joining them gives
                // the tapped path.
                File file = new File(item.getAbsolutePath(), item.getText());
                if (item.isDirectory()) {
                    showFolder(file);
                } else {
                    openFile(file);
                }
            }
        });
        Button select = (Button) findViewById(R.id.qfa_file_manager_select);
        select.setVisibility(mMode == MODE_CHOOSE_DOWNLOAD_FOLDER ? View.VISIBLE : View.GONE);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCurrentFolder();
            }
        });
        showFolder(mStartFolder);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps the scanner from posting more to this screen's handler after it is
        // gone.
        if (mScanner != null) {
            mScanner.cancel = true;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        File parent = mCurrentFolder != null ? mCurrentFolder.getParentFile() : null;
        // A null parent means the filesystem root. From /sdcard/Download/a with start folder
        // /sdcard/Download, Back shows Download, and Back again closes the screen.
        if (parent == null || mCurrentFolder.equals(mStartFolder)) {
            super.onBackPressed();
        } else {
            showFolder(parent);
        }
    }

    private void loadMimeTypes() {
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = new MimeTypeParser().fromXmlResource(in);
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            // Closed in finally so the parser is released whether parsing succeeds or fails.
            in.close();
        }
    }

    private void showFolder(File folder) {
        if (mScanner != null) {
            // Cancels the previous scan so its late results cannot replace this folder's list.
            mScanner.cancel = true;
        }
        // A missing folder, such as a download folder not made yet, is created; if that fails it
        // is only logged and the scan shows an empty list.
        if (!folder.exists() && !folder.mkdirs()) {
            DebugLog.log("cannot make " + folder.getAbsolutePath());
        }
        mCurrentFolder = folder;
        mPathView.setText(folder.getAbsolutePath());
        boolean choosing = mMode == MODE_CHOOSE_DOWNLOAD_FOLDER;
        // Choosing mode sets both writable-only and folders-only, so only folders that can be
        // written are offered.
        mScanner = new DirectoryScanner(folder, this, mScanHandler, mMimeTypes, "", choosing, choosing);
        mScanner.start();
        if (mMode == MODE_DOWNLOAD_FOLDER && mLimit != null) {
            final File measured = folder;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Measuring a whole folder can be slow, so it runs off the UI thread.
                    final long size = QCL_FileSizeConvert.getFileListSize(measured);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is dropped if another folder was opened meanwhile,
                            // comparing File objects by path.
                            if (!measured.equals(mCurrentFolder)) {
                                return;
                            }
                            mSizeView.setText(getString(R.string.qfa_folder_size_of_limit,
                                    QCL_FileSizeConvert.convertToStringRepresentation(FileManagerActivity.this, size), mLimit));
                            mSizeView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();
        }
    }

    private final Handler mScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 500) {
                DirectoryContents contents = (DirectoryContents) msg.obj;
                List<IconifiedText> entries = new ArrayList<IconifiedText>();
                // Storage card entries first, then folders, then files, each group sorted by name;
                // the sorts reorder the scanner's own lists.
                entries.addAll(sortByName(contents.listSdCard));
                entries.addAll(sortByName(contents.listDir));
                entries.addAll(sortByName(contents.listFile));
                mAdapter.setListItems(entries, false);
            } else if (msg.what == 502) {
                // The scanner already set the new icon on the entry object, so a redraw is enough.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private static List<IconifiedText> sortByName(List<IconifiedText> list) {
        Collections.sort(list, new Comparator<IconifiedText>() {
            @Override
            public int compare(IconifiedText a, IconifiedText b) {
                // Case is ignored, so "b.txt" sorts before "C.txt".
                return a.getText().compareToIgnoreCase(b.getText());
            }
        });
        return list;
    }

    private void openFile(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is looked up from the file name in the table loaded at start.
            intent.setDataAndType(QCL_Uri.fromFile(file, this, intent), mMimeTypes.getMimeType(file.getName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing viewer app is caught; it is reported with a toast.
            Toast.makeText(this, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the folder shown as the download folder, with a closing slash.
     */
    private void chooseCurrentFolder() {
        String path = mCurrentFolder.getAbsolutePath();
        // "/sdcard/Download" is stored as "/sdcard/Download/"; a path already ending in a slash is
        // kept as is.
        if (!path.endsWith("/")) {
            path += "/";
        }
        SharedPreferences settings = getSharedPreferences(SystemConfig.PREFERENCES_NAME, MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before finish closes the screen.
        settings.edit().putString(SystemConfig.PREFERENCES_DOWNLOAD_FOLDER_PATH, path).commit();
        finish();
    }
}
