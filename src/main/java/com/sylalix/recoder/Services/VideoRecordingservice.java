/*
 * Runs a screen recording between onStartCommand and onDestroy, which share the projection,
 * recorder and virtual display fields. newIntent packs the consent result into extras that
 * onStartCommand reads back. onStartCommand then builds the projection, configures and prepares
 * the recorder, mirrors the screen onto the recorder's surface and starts recording. onDestroy
 * undoes these steps in roughly reverse order.
 */
package com.sylalix.recoder.Services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen into a new .mp4 file in external/VideoRecorder/ (the folder VideoFragment
 * lists) from the moment it is started with the screen-capture consent until it is stopped.
 */
public class VideoRecordingservice extends Service {

    private static final String TAG = "DATARECORDER";
    private static final String EXTRA_RESULT_CODE = "resultCode";
    private static final String EXTRA_DATA = "data";

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    /**
     * The keys here must match the ones onStartCommand reads; the data intent is the consent
     * result itself, stored whole as a Parcelable.
     */
    public static Intent newIntent(Context context, int resultCode, Intent data) {
        Intent intent = new Intent(context, VideoRecordingservice.class);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_DATA, data);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(
                intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED),
                intent.getParcelableExtra(EXTRA_DATA));
        // Android 14 refuses to capture for a projection without a callback.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoRecorder");
        folder.mkdirs();
        // MediaRecorder requires this order: source, then output format, then encoder and size,
        // all before prepare, or it throws IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // The video is recorded at the screen's full pixel size, the same size given to the
        // virtual display below.
        mediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        mediaRecorder.setOutputFile(
                new File(folder, "Video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath());
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "MediaRecorder prepare failed", e);
            // Stopping here reaches onDestroy with virtualDisplay still null, so there only the
            // recorder release and the projection stop run.
            stopSelf();
            return START_NOT_STICKY;
        }
        // The recorder's surface exists only after prepare, so the display can only be created at
        // this point; it mirrors the screen into that surface.
        virtualDisplay = mediaProjection.createVirtualDisplay(TAG, metrics.widthPixels,
                metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        // Not sticky: after the process is killed, the system does not restart the service with a
        // null intent, which onStartCommand would dereference.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping the recorder finishes the file; a recorder that never prepared has nothing to stop.
        if (virtualDisplay != null) {
            mediaRecorder.stop();
            virtualDisplay.release();
        }
        mediaRecorder.release();
        mediaProjection.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
