/*
 * Runs VideoRecordingservice under Robolectric with a fake consent whose projection is a dynamic
 * proxy. It then checks that the recorder is recording at screen size into the video folder, and
 * that destroying the service releases the recorder and stops the projection.
 */
package com.sylalix.recoder.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingserviceTest {

    /** Consent data carrying a projection whose calls are written down in {@code calls}. */
    private static Intent consent(List<String> calls) {
        // The binder carries the proxy locally, so no real system projection is needed.
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    // Every call on the projection is recorded by method name, which lets the test
                    // find stop later.
                    calls.add(method.getName());
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    Class<?> type = method.getReturnType();
                    // Methods other than asBinder get a default result (false, 0 or null), so
                    // calls such as registering the callback succeed without effect.
                    return type == boolean.class ? false : type == int.class ? 0 : null;
                });
        // Attaching the interface makes a local lookup on this binder return the proxy itself
        // instead of a remote stub.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // MediaProjectionManager reads the projection binder from this extra of the consent data.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void recordsTheScreenIntoTheVideoFolderUntilDestroyed() {
        List<String> calls = new ArrayList<>();
        Intent intent = VideoRecordingservice.newIntent(
                RuntimeEnvironment.getApplication(), Activity.RESULT_OK, consent(calls));
        ServiceController<VideoRecordingservice> controller =
                Robolectric.buildService(VideoRecordingservice.class, intent).create().startCommand(0, 1);

        MediaRecorder recorder = ReflectionHelpers.getField(controller.get(), "mediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoRecorder");
        // STATE_RECORDING shows that prepare and start both ran, so the IOException branch was not
        // taken.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, shadow.getVideoSource());
        assertEquals(metrics.widthPixels, shadow.getVideoWidth());
        assertEquals(metrics.heightPixels, shadow.getVideoHeight());
        File output = new File(shadow.getOutputPath());
        assertEquals(folder, output.getParentFile());
        assertTrue(folder.isDirectory() && output.getName().endsWith(".mp4"));

        controller.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // mediaProjection.stop reaches the proxy as a stop call; the recorder was stopped before
        // release because the virtual display existed.
        assertTrue(calls.contains("stop"));
    }
}
