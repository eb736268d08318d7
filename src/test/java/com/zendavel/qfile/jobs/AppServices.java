/*
 * Creates each listed service with Robolectric and registers the binder from its onBind with the
 * shadow application, so a later bindService with that service's intent gets it. bind() has to run
 * before the screens that bind these services are opened.
 */
package com.zendavel.qfile.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.zendavel.qfilehd.mediaplayer.component.AudioService;
import com.zendavel.qfilehd.mediaplayer.component.PhotoService;
import com.zendavel.qfilehd.mediaplayer.component.VideoService;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's services that its screens bind, made bindable for the job tests (Robolectric binds nothing by itself). */
public final class AppServices {
    private AppServices() {
    }

    public static void bind() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : new Class[]{AudioService.class, PhotoService.class, VideoService.class,
                DownloadService.class, UploadService.class}) {
            Intent intent = new Intent(app, c);
            // create() runs onCreate first, so onBind is called on a created service.
            Service service = Robolectric.buildService(c, intent).create().get();
            // The registration is keyed on this intent, built from the application and the service
            // class.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), service.onBind(intent));
        }
    }
}
