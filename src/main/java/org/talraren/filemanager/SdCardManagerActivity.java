/*
 * Lists the storage roots reported by QCL_StorageHelper that exist as folders, one row each. A tap
 * starts ChooseDownloadFolderPathActivity with the tapped path as "FOLDER", passes on the caller's
 * "MODE" and the selected server, then closes this screen.
 */
package org.talraren.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.globalsettings.ChooseDownloadFolderPathActivity;
import com.zendavel.qfilehd.common.CommonActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage cards of the device, to choose the one that holds the download folder: a tap
 * opens ChooseDownloadFolderPathActivity for that card, passing on the "MODE" and the server.
 */
public class SdCardManagerActivity extends CommonActivity {
    /**
     * The ArrayAdapter is built over this list, so a clicked row's position indexes straight into
     * it.
     */
    private final ArrayList<String> mPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.qbu_download_folder);
        ListView listView = new ListView(this);
        setContentView(listView);

        QCL_StorageHelper.determineStorageOptions(this);
        for (String path : QCL_StorageHelper.getPaths()) {
            // A root that is missing or is not a folder, such as a card that is not mounted, is
            // left out.
            if (new File(path).isDirectory()) {
                mPaths.add(path);
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPaths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(SdCardManagerActivity.this, ChooseDownloadFolderPathActivity.class);
                intent.putExtra("FOLDER", mPaths.get(position));
                // A caller that sent no "MODE" gets MODE_CHOOSE_DOWNLOAD_FOLDER.
                intent.putExtra("MODE", getIntent().getIntExtra("MODE", FileManagerActivity.MODE_CHOOSE_DOWNLOAD_FOLDER));
                intent.putExtra("server", SelServer);
                startActivity(intent);
                // Finishing here means going back from the folder chooser skips this list.
                finish();
            }
        });
    }
}
