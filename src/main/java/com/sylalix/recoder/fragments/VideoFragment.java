/*
 * Drives screen recording from a toggle and lists the recordings found in the VideoRecorder folder
 * on external storage. On view creation it gets the projection manager, sets the toggle to match
 * whether the recording service is already running, and fills the list from that folder. Checking
 * the toggle asks the system for screen-capture consent, and onActivityResult starts the service
 * with the granted result. Unchecking it stops the service and rescans the folder. The toggle is
 * held in a static field, so every instance of the fragment shares it.
 */
package com.sylalix.recoder.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalix.recoder.Adapters.VideoAdapter;
import com.sylalix.recoder.Model.VideoModel;
import com.sylalix.recoder.R;
import com.sylalix.recoder.Services.VideoRecordingservice;

import java.io.File;
import java.util.ArrayList;

public class VideoFragment extends Fragment {

    private static final String TAG = "DATARECORDER";

    /**
     * Request code sent with the consent intent and matched in onActivityResult to know the reply
     * belongs to that request.
     */
    private static final int PERMISSION_CODE = 1;

    private MediaProjectionManager mProjectionManager;
    public static ToggleButton mToggleButton;
    private RecyclerView recyclerView;
    VideoAdapter videoAdapter;

    ImageView noVideo;
    VideoModel videoModel;
    /**
     * Number of entries found by the last scan; it decides whether the list or the no-video
     * placeholder is shown.
     */
    int count = 0;
    ArrayList<VideoModel> arrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        mProjectionManager = (MediaProjectionManager)
                getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);


        mToggleButton = view.findViewById(R.id.toggle);
        recyclerView = view.findViewById(R.id.videorecycler);
        arrayList = new ArrayList<VideoModel>();
        videoModel = new VideoModel();
        noVideo = view.findViewById(R.id.novideo);
        videoAdapter = new VideoAdapter(getContext(), arrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        // When the view is recreated while a recording is still running, this shows the toggle as
        // checked with the stop background.
        if (isServiceRunning(VideoRecordingservice.class)) {


            mToggleButton.setChecked(true);
            mToggleButton.setBackgroundResource(R.drawable.nob);

        }

        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleScreenShare(v);
            }
        });


        //Fetch All vidoes
        fetchAllvideos();

        return view;
    }

    /**
     * If the folder is missing or unreadable, listFiles returns null and nothing changes. The
     * adapter built in onCreateView then stays unattached and both views keep their layout
     * visibility.
     */
    private void fetchAllvideos() {

        final File path;
        path = Environment.getExternalStorageDirectory();
        String folderPath = path.getAbsolutePath() + "/VideoRecorder/";
        //Getting the path from the sdcard
        Log.d("Files", "Path: " + folderPath);
        File directory = new File(folderPath);
        //listing the files from the sdcard
        File[] files = directory.listFiles();

        if (files != null) {

            // Start from an empty list so repeated fetches don't duplicate entries
            arrayList.clear();
            count = 0;

            Log.d("Files", "Size: " + files.length);
            // Every listed entry becomes an item, subfolders included. For example, three entries
            // give three models and a count of 3, so the list is shown and the placeholder hidden.
            // An existing but empty folder gives a count of 0 and shows the placeholder.
            for (int i = 0; i < files.length; i++) {
                Log.d("Files", "FileName:" + files[i].getName());
                String filename = files[i].getName();
                String videoPath = path.getAbsolutePath() + "/VideoRecorder/" + filename;

                VideoModel videoModel = new VideoModel(filename, videoPath);

                arrayList.add(videoModel);
                count++;
            }

            // A new adapter is built on each scan and set on the RecyclerView below, replacing the
            // one from the previous scan.
            videoAdapter = new VideoAdapter(getContext(), arrayList);
            if (count != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noVideo.setVisibility(View.INVISIBLE);
            } else if (count == 0) {
                recyclerView.setVisibility(View.INVISIBLE);
                noVideo.setVisibility(View.VISIBLE);
            }
            recyclerView.setAdapter(videoAdapter);
        }
    }

    public void onToggleScreenShare(View view) {
        // The clicked view is the toggle itself, and its checked state already reflects this
        // click.
        if (((ToggleButton) view).isChecked()) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(),
                    PERMISSION_CODE);
            Log.v(TAG, "onToggleScreenShare");
        } else {
            Log.v(TAG, "onToggleScreenShare: Recording Stopped");
            stopRecordingService();
            // Rescanning after the stop refreshes the list with whatever files the folder now
            // holds.
            fetchAllvideos();
            mToggleButton.setBackgroundResource(R.drawable.recordscreen);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case PERMISSION_CODE: {
                // On denial the toggle is unchecked so it does not claim a recording that never
                // started.
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(getContext(),
                            "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
                    mToggleButton.setChecked(false);
                    return;
                }
                startRecordingService(resultCode, intent);
                break;
            }
            // Any other request code stops the service and resets the toggle background.
            default: {
                stopRecordingService();
                mToggleButton.setBackgroundResource(R.drawable.recordscreen);
                Log.e(TAG, "Unknown request code: " + requestCode);
            }
        }
    }

    private void startRecordingService(int resultCode, Intent data) {


        mToggleButton.setBackgroundResource(R.drawable.nob);

        // Passes the consent result code and data to the service through its newIntent factory.
        Intent i = VideoRecordingservice.newIntent(getContext(), resultCode, data);
        getActivity().startService(i);
    }

    private void stopRecordingService() {


        mToggleButton.setBackgroundResource(R.drawable.recordscreen);

        Intent i = new Intent(getContext(), VideoRecordingservice.class);
        getActivity().stopService(i);

        // Pushes the current list into the adapter. The rescan that onToggleScreenShare runs next
        // then replaces the adapter.
        if (arrayList != null) {
            videoAdapter.updateList(arrayList);
        }

    }


    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // The service is matched by its fully qualified class name. Integer.MAX_VALUE puts no cap
        // on how many running services are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
