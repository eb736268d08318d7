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

import com.zendavel.common.imagezoom.ImageViewMatrix;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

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
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name));
        }
        // c.png holds no picture: it cannot load
        try (FileOutputStream out = new FileOutputStream(new File(folder, "c.png"))) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        NasFileListActivity list = Jobs.openFileList(nas, "Public", "Photos");
        Jobs.tap(list, "b.png");
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

        PhotoPlayer player = Robolectric.buildActivity(PhotoPlayer.class, open).setup().get();
        TextView title = player.findViewById(R.id.CurrentPhotoTitle);
        ImageView image = player.findViewById(R.id.CurrentPhoto);
        assertEquals("b.png", title.getText().toString());
        // the picture itself (40 px wide) from the server, not the loading picture
        Jobs.waitFor("b.png's picture", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
        assertFalse(player.findViewById(R.id.NoSuchTypeFileNoticeLayout).isShown());
        // a double tap on the picture zooms it to 2x, another one back to 1x
        doubleTap(player, image);
        assertEquals(2f, ((ImageViewMatrix) image).getScale(), 0.01f);
        doubleTap(player, image);
        assertEquals(1f, ((ImageViewMatrix) image).getScale(), 0.01f);

        player.findViewById(R.id.imageButton_Previous).performClick();
        assertEquals("a.png", title.getText().toString());
        player.findViewById(R.id.imageButton_Next).performClick();
        player.findViewById(R.id.imageButton_Next).performClick();
        assertEquals("c.png", title.getText().toString());
        Jobs.waitFor("c.png's error picture", () -> resource(image.getDrawable()) == R.drawable.photo_default_error);
    }

    /** Two taps 100 ms apart at the view's centre, through the activity's window as a finger makes them. */
    private static void doubleTap(Activity activity, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (long down : new long[]{t, t + 100}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static int resource(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }
}
