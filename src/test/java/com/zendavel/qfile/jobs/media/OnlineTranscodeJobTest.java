package com.zendavel.qfile.jobs.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.onlinetranscodemanagement.OnlineTranscodeManagementActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;


@RunWith(RobolectricTestRunner.class)
public class OnlineTranscodeJobTest {
    @Rule
    public NasFixture nas = new NasFixture().withTranscodeLimit(1);

    @Test
    public void aFullServerOpensTheManagementWhichRemovesAStream() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(nas.folder, "Public/movie.mp4"))) {
            out.write("moving pictures".getBytes("UTF-8"));
        }
        QCL_Session session = nas.login();
        CommonResource.setActiveServer(nas.server());
        CommonResource.setCurrentFolderPath(new LinkedList<>(Arrays.asList("/Public")));
        FileItem movie = new FileItem();
        movie.setName("movie.mp4");
        movie.setHttpPath("http://127.0.0.1:" + nas.port + "/cgi-bin/filemanager/utilRequest.cgi?func=get_viewer&sid=" + session.getSid()
                + "&source_path=/Public&source_file=movie.mp4");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("show_realtime_transcode_warning_message", 0).commit();

        // a first 720P stream transcoded on the fly, fetched from the URL the app builds for it, fills the server
        VideoInfo first = new VideoInfo(4, true);
        VideoPlaybackProcess process = new VideoPlaybackProcess(caller, session, movie, first);
        process.enableStreamProcess(false);
        process.process();
        IOUtils.toString(new URL(first.getMediaURL()), "UTF-8");
        assertTrue(streams(session), streams(session).contains("\"est\":2"));

        // a second one: the app finds the server full and offers the management screen
        new VideoPlaybackProcess(caller, session, movie, new VideoInfo(4, true)).process();
        Jobs.waitFor("the full-server choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Jobs.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Online transcode management"));
        Intent started = shadowOf(caller).getNextStartedActivity();
        OnlineTranscodeManagementActivity screen = Robolectric.buildActivity(OnlineTranscodeManagementActivity.class, started).setup().get();
        Jobs.waitFor("the stream in the list", () -> Jobs.texts(screen.getWindow().getDecorView()).contains("admin|127.0.0.1|720P|"));

        screen.findViewById(R.id.button_Remove).performClick();
        Jobs.waitFor("the removal", () -> streams(session).contains("\"est\":0,\"datas\":[]"));
        Jobs.waitFor("the emptied list", () -> !Jobs.texts(screen.getWindow().getDecorView()).contains("720P"));
        assertFalse(screen.isFinishing());
    }

    /** The stand-in's real-time transcode streams, as est_transcode lists them. */
    private String streams(QCL_Session session) throws Exception {
        return IOUtils.toString(new URL("http://127.0.0.1:" + nas.port + "/cgi-bin/filemanager/utilRequest.cgi?func=est_transcode&sid="
                + session.getSid()), "UTF-8");
    }
}
