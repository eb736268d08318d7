/*
 * Turns the checked resolution boxes into one bit mask and hands it, with the file, to the
 * transcode queue. createIntent packs the server, session, folder path and file item into the
 * extras, and initMainFrameControl reads them back. It then adds one checkbox per resolution name
 * and wires the confirm button. A press with at least one box checked and a file item present
 * disables the button and starts BackgroundVideoTranscodeTask in ADD_TO_QUEUE mode with the
 * folder, the file name and the mask.
 */
package com.zendavel.qfilehd.activity.videotranscodesettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.VideoTranscodeController;

/**
 * Queues a video of the server for transcoding on the NAS, in the resolutions the user checks.
 * The resolutions go to the NAS as a mask of VideoTranscodeController's RESOLUTION_ bits. The queuing
 * itself (BackgroundVideoTranscodeTask) sets this screen's result and closes it.
 */
public class VideoTranscodeSettingsActivity extends CommonActionBarActivity {
    /**
     * Keys shared by createIntent and initMainFrameControl; the server goes under "server", the
     * key the base class reads.
     */
    private static final String EXTRA_SESSION = "session";
    private static final String EXTRA_FOLDER_PATH = "folderPath";
    private static final String EXTRA_FILE_ITEM = "fileItem";

    /**
     * RESOLUTION_NAMES and RESOLUTION_MASKS are parallel: index i of one labels the bit at index i
     * of the other, so both must keep the same length and order.
     */
    private static final int[] RESOLUTION_NAMES = {R.string.rule_video_quality_240p, R.string.str_rule_video_quality_360p,
            R.string.rule_video_quality_480p, R.string.str_rule_video_quality_720p, R.string.rule_video_quality_1080p};
    private static final int[] RESOLUTION_MASKS = {VideoTranscodeController.RESOLUTION_240, VideoTranscodeController.RESOLUTION_360,
            VideoTranscodeController.RESOLUTION_480, VideoTranscodeController.RESOLUTION_720, VideoTranscodeController.RESOLUTION_1080};

    private QCL_Session mSession = null;
    private String mFolderPath = "";
    private FileItem mFileItem = null;
    /**
     * Sized from RESOLUTION_NAMES and filled in the same index order, so getResolutionMask can
     * pair each box with its RESOLUTION_MASKS entry by index.
     */
    private final CheckBox[] mResolutionBoxes = new CheckBox[RESOLUTION_NAMES.length];

    public static Intent createIntent(Activity activity, QCL_Server server, QCL_Session session, String folderPath, FileItem fileItem) {
        Intent intent = new Intent();
        intent.setClass(activity, VideoTranscodeSettingsActivity.class);
        intent.putExtra("server", server);
        intent.putExtra(EXTRA_SESSION, session);
        intent.putExtra(EXTRA_FOLDER_PATH, folderPath);
        intent.putExtra(EXTRA_FILE_ITEM, fileItem);
        return intent;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qfa_activity_video_transcode_settings;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Any of these can be null when the screen is started without createIntent; a null file
        // item shows an empty name and makes the confirm button do nothing.
        mSession = intent.getParcelableExtra(EXTRA_SESSION);
        mFolderPath = intent.getStringExtra(EXTRA_FOLDER_PATH);
        mFileItem = intent.getParcelableExtra(EXTRA_FILE_ITEM);
        setActionBarDisplayHomeAsUpEnabled(true);
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.str_rule_video_quality);
        }
        ((TextView) findViewById(R.id.qfa_transcode_file_name)).setText(mFileItem != null ? mFileItem.getName() : "");
        LinearLayout container = (LinearLayout) findViewById(R.id.qfa_transcode_resolutions);
        for (int i = 0; i < RESOLUTION_NAMES.length; i++) {
            // Boxes are made in code, one per name, so a new resolution only needs matching
            // entries in both arrays.
            mResolutionBoxes[i] = new CheckBox(this);
            mResolutionBoxes[i].setText(RESOLUTION_NAMES[i]);
            container.addView(mResolutionBoxes[i]);
        }
        findViewById(R.id.qfa_transcode_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mask = getResolutionMask();
                // With no box checked the mask is 0 and the press is ignored; the button stays
                // enabled.
                if (mask == 0 || mFileItem == null) {
                    return;
                }
                // Disabled so repeated presses cannot queue the same file twice; nothing here
                // enables it again.
                v.setEnabled(false);
                new BackgroundVideoTranscodeTask(VideoTranscodeSettingsActivity.this, mSession,
                        BackgroundVideoTranscodeTask.ADD_TO_QUEUE, mFolderPath, mFileItem.getName(), mask).execute();
            }
        });
        return true;
    }

    /**
     * ORs the bit of each checked box. Example: 360 and 720 checked give RESOLUTION_360 |
     * RESOLUTION_720; none checked gives 0.
     */
    private int getResolutionMask() {
        int mask = 0;
        for (int i = 0; i < mResolutionBoxes.length; i++) {
            if (mResolutionBoxes[i].isChecked()) {
                mask |= RESOLUTION_MASKS[i];
            }
        }
        return mask;
    }
}
