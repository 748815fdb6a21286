/*
 * Robolectric tests of MainActivity's video screen: listing files in external/VideoRecorder, the
 * empty and missing-folder layouts, the consent flow behind the record toggle, stopping the
 * service, restoring the toggle while the service runs, and each row's popup actions. Files are
 * created before start because the list is read when the screen opens; the FileProvider and intent
 * checks come from AdaptersTest.
 */
package com.sylalix.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalix.recoder.Adapters.AdaptersTest;
import com.sylalix.recoder.Services.VideoRecordingservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/** The video screen as the launcher activity shows it. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

    /**
     * This is the folder VideoRecordingservice writes to; each test gets fresh external storage,
     * so the folder starts out missing.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "VideoRecorder");

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs posted work, so the list has its rows before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private File video(String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        return file;
    }

    private static int drawableOf(View view) {
        // The resource id the background drawable was inflated from, used to tell the recording
        // and idle toggle images apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startsOnTheVideoScreenListingTheFolder() throws IOException {
        video("a.mp4");
        video("b.mp4");
        MainActivity activity = start();

        RecyclerView list = activity.findViewById(R.id.videorecycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        // When videos exist, the empty-state image is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.novideo).getVisibility());
        assertEquals(2, list.getChildCount());
        TextView name = list.getChildAt(0).findViewById(R.id.txt_video_name);
        // Row order is not asserted; either file name may come first.
        assertTrue(name.getText().toString().matches("[ab]\\.mp4"));
        System.out.println("Opened " + activity.getClass().getSimpleName() + " on the video screen, "
                + list.getChildCount() + " videos listed");
    }

    @Test
    public void emptyFolderShowsTheNoVideoImageAndMissingFolderKeepsTheLayout() {
        MainActivity missing = start();
        assertEquals(View.VISIBLE, missing.findViewById(R.id.videorecycler).getVisibility());
        // Without the folder, both views are visible: the screen keeps its inflated layout instead
        // of switching to the empty state.
        assertEquals(View.VISIBLE, missing.findViewById(R.id.novideo).getVisibility());

        folder.mkdirs();
        MainActivity empty = start();
        // An existing but empty folder hides the list and shows the no-video image.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.videorecycler).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.novideo).getVisibility());
    }

    @Test
    public void consentGivenStartsTheRecordingService() {
        MainActivity activity = start();
        ToggleButton toggle = activity.findViewById(R.id.toggle);
        toggle.performClick();
        // The toggle asks for screen-capture consent through startActivityForResult; no service
        // starts until a result arrives.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(consent);

        Intent data = new Intent("consent");
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, data);

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(VideoRecordingservice.class.getName(), service.getComponent().getClassName());
        // These keys are the extras newIntent writes, so the consent intent reaches the service
        // unchanged.
        assertEquals(Activity.RESULT_OK, service.getIntExtra("resultCode", 0));
        assertEquals("consent", ((Intent) service.getParcelableExtra("data")).getAction());
        // The nob background marks the recording state.
        assertEquals(R.drawable.nob, drawableOf(toggle));
    }

    @Test
    public void consentRefusedToastsAndUnchecks() {
        MainActivity activity = start();
        ToggleButton toggle = activity.findViewById(R.id.toggle);
        toggle.performClick();
        shadowOf(activity).receiveResult(
                shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals("Screen Cast Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertEquals(null, shadowOf(activity).getNextStartedService());
    }

    @Test
    public void toggleOffStopsTheServiceAndListsTheNewVideo() throws IOException {
        folder.mkdirs();
        MainActivity activity = start();
        ToggleButton toggle = activity.findViewById(R.id.toggle);
        // The first click only requests consent and no result is delivered, yet the second click
        // still stops the service and refreshes the list.
        toggle.performClick();
        // Created between the clicks, as a finished recording would be, so the refresh on
        // toggle-off has a new file to list.
        video("recorded.mp4");
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(VideoRecordingservice.class.getName(), stopped.getComponent().getClassName());
        RecyclerView list = activity.findViewById(R.id.videorecycler);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(R.drawable.recordscreen, drawableOf(toggle));
    }

    @Test
    public void reopensCheckedWhileTheServiceRuns() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        running.service = new ComponentName(context, VideoRecordingservice.class);
        // A fake running VideoRecordingservice entry; the test expects the screen to find it when
        // it opens and start checked with the recording image.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        ToggleButton toggle = start().findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        assertEquals(R.drawable.nob, drawableOf(toggle));
    }

    @Test
    public void videoRowMenuPlaysDeletesAndShares() throws IOException {
        // Done before any Uri is built in this test.
        AdaptersTest.forgetFileProviderRoots();
        video("a.mp4");
        video("b.mp4");
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.videorecycler);
        View row = list.getChildAt(0);
        // Row 0 may be either video, so the file is found from the row's displayed name.
        File file = new File(folder, ((TextView) row.findViewById(R.id.txt_video_name)).getText().toString());

        row.findViewById(R.id.moreopt).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.play, 0);
        AdaptersTest.assertViewsAsContent(activity, file, "video/*", shadowOf(activity).getNextStartedActivity());

        // The popup stays the latest one, so its other items are fired without reopening it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        AdaptersTest.assertSharedAsContent(activity, file, share.getParcelableExtra(Intent.EXTRA_STREAM));

        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        assertFalse(file.exists());
        // Deleting removes the file and one of the two rows.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
