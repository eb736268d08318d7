/*
 * Logs in to the NAS fixture and opens the about screen with that server. It checks the version
 * line, and that the second about item opens the tutorial fragment. It then fills the
 * contact-support form and checks the mail that sending it asks to start: a mailto intent whose
 * body begins with the typed text and carries the app version and the server's firmware version.
 */
package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.BuildConfig;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.aboutqfile.AboutQfileWithCommActivity;
import com.zendavel.qfilehd.activity.aboutqfile.ContactSupportActivity;
import com.zendavel.qfilehd.activity.welcomepage.TutorialFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * The rule supplies a NAS to log in to, and the login's server is passed to both screens as
     * their "server" extra.
     */
    @Rule
    public NasFixture nas = new NasFixture();

    @Test
    public void aboutShowsVersionAndSupportFormSends() {
        QCL_Server server = nas.login().getServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutQfileWithCommActivity.class).putExtra("server", server);
        AboutQfileWithCommActivity about = Robolectric.buildActivity(AboutQfileWithCommActivity.class, intent).setup().get();
        assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.qbu_IDTV_Version)).getText().toString());
        ViewGroup items = (ViewGroup) about.findViewById(R.id.qbu_ui_about_items);
        // Child index 1 of the items container is the entry that opens the tutorial, and the main
        // looper must idle before the fragment it adds becomes the visible one.
        items.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.getVisibleFragmentFromMainContainer() instanceof TutorialFragment);

        intent = new Intent(about, ContactSupportActivity.class).putExtra("server", server);
        Activity support = Robolectric.buildActivity(ContactSupportActivity.class, intent).setup().get();
        ((EditText) support.findViewById(R.id.qbu_ui_feedback_subject)).setText("Cannot upload");
        ((EditText) support.findViewById(R.id.qbu_ui_feedback_content)).setText("The upload stops at 50%.");
        support.findViewById(R.id.qbu_ui_feedback_send).performClick();
        // The activity that send starts carries the mail intent inside Intent.EXTRA_INTENT, so
        // every check below reads that inner intent rather than the started one.
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The upload stops at 50%."));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(BuildConfig.VERSION_NAME));
        // The firmware version comes from the logged-in server object, so the body is tied to the
        // server passed in the extra.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(server.getFWversion()));
    }
}
