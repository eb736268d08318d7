/*
 * Tests the photo viewer opened from the NAS file list. It covers loading pictures from the
 * server, double-tap zoom, previous and next with a file that cannot be decoded, and a slideshow
 * on a server whose model gets original-size photos. The pictures are generated with ImageIO, and
 * the width of the BitmapDrawable shown tells which one loaded. Jobs.waitFor gives the loader time
 * to finish. The slideshow steps by advancing the main looper's clock by the interval.
 */
package com.zendavel.qfile.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.common.imagezoom.ImageViewMatrix;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.AppServices;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.controller.FileController;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerJobTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @Test
    public void opensAPictureFromTheListZoomsGoesNextAndBackAndShowsAFailedOne() throws Exception {
        File folder = new File(nas.folder, "Public/Photos");
        folder.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            // Both pictures are 40 x 30, so only the title tells a.png from b.png; the width check
            // only proves a real picture replaced the loading one.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name));
        }
        // c.png holds no picture: it cannot load
        try (FileOutputStream out = new FileOutputStream(new File(folder, "c.png"))) {
            // Text bytes under a .png name make decoding fail, which drives the error picture
            // checked at the end.
            out.write("not a picture".getBytes("UTF-8"));
        }
        NasFileListActivity list = Jobs.openFileList(nas, "Public", "Photos");
        Jobs.tap(list, "b.png");
        // The viewer is started for a result, so its intent sits in the for-result queue and not
        // in getNextStartedActivity's.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

        PhotoPlayer player = Robolectric.buildActivity(PhotoPlayer.class, open).setup().get();
        TextView title = player.findViewById(R.id.CurrentPhotoTitle);
        ImageView image = player.findViewById(R.id.CurrentPhoto);
        // The title is set during setup, before the picture has loaded.
        assertEquals("b.png", title.getText().toString());
        // the picture itself (40 px wide) from the server, not the loading picture
        Jobs.waitFor("b.png's picture", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
        // A PNG counts as a supported type, so the unsupported-type notice stays hidden.
        assertFalse(player.findViewById(R.id.NoSuchTypeFileNoticeLayout).isShown());
        // a double tap on the picture zooms it to 2x, another one back to 1x
        doubleTap(player, image);
        // The image view is an ImageViewMatrix, and its scale goes from 1 to 2 on the first double
        // tap.
        assertEquals(2f, ((ImageViewMatrix) image).getScale(), 0.01f);
        doubleTap(player, image);
        assertEquals(1f, ((ImageViewMatrix) image).getScale(), 0.01f);

        // From b.png, previous gives a.png and two nexts give c.png, so the list order is a, b, c.
        player.findViewById(R.id.imageButton_Previous).performClick();
        assertEquals("a.png", title.getText().toString());
        player.findViewById(R.id.imageButton_Next).performClick();
        player.findViewById(R.id.imageButton_Next).performClick();
        assertEquals("c.png", title.getText().toString());
        // Compares the drawable's source resource id; resource() gives 0 for a null drawable,
        // which keeps the wait polling.
        Jobs.waitFor("c.png's error picture", () -> resource(image.getDrawable()) == R.drawable.photo_default_error);
    }

    @Test
    public void slideshowOfPhotosShownOnlyAtOriginalSizeKeepsAdvancing() throws Exception {
        File folder = new File(nas.folder, "Public/Photos");
        folder.mkdirs();
        String[] names = {"a.png", "b.png", "c.png"};
        for (int i = 0; i < names.length; i++) {
            // Widths 40, 41 and 42 let each loaded picture be identified by width alone.
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, names[i]));
        }
        // a server whose model (as the LAN search records it) has no thumbnails: photos load at original size
        AppServices.bind();
        FileController.mkdir("NASFileExplorer");
        QCL_Server server = nas.server();
        server.setModelName("Qboat");
        CommonResource.setActiveServer(server);
        CommonResource.selectedSession = QBW_SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
        NasFileListActivity list = Robolectric.buildActivity(NasFileListActivity.class, new Intent().putExtra("server", server)).setup().get();
        Jobs.tap(list, "Public");
        Jobs.tap(list, "Photos");
        Jobs.tap(list, "a.png");
        PhotoPlayer player = Robolectric.buildActivity(PhotoPlayer.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        TextView title = player.findViewById(R.id.CurrentPhotoTitle);
        ImageView image = player.findViewById(R.id.CurrentPhoto);
        // Width 40 means a.png itself is shown, not a placeholder, which gives the slideshow a
        // known start.
        Jobs.waitFor("a.png's picture", () -> width(image) == 40);

        // play: the slideshow shows each next photo after its interval (5 s)
        player.findViewById(R.id.imageButton_Play).performClick();
        // Starts at index 1 because a.png is already on screen.
        for (int i = 1; i < names.length; i++) {
            // Advances the main looper by the 5 s interval, which runs the slideshow's delayed
            // step to the next photo.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            // The title changes as soon as the step runs; only the picture needs waiting for.
            assertEquals(names[i], title.getText().toString());
            // An effectively final copy of the expected width for the lambda.
            final int width = 40 + i;
            Jobs.waitFor(names[i] + "'s picture", () -> width(image) == width);
        }
    }

    private static int width(ImageView image) {
        // Returns 0 for anything that is not a BitmapDrawable, including null, so waits keep
        // polling until a real bitmap appears.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Two taps 100 ms apart at the view's centre, through the activity's window as a finger makes them. */
    private static void doubleTap(Activity activity, View v) {
        // The tap point is the view's window location plus half its size, which is its centre.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 100 ms apart, each up 10 ms after its down. The gap is short enough
        // for the gesture detector to read the pair as a double tap.
        for (long down : new long[]{t, t + 100}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static int resource(Drawable d) {
        // Reads the resource id the shadow recorded when the drawable was created; 0 when there is
        // no drawable.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }
}
