/*
 * Robolectric tests driving RecordingAdapter and Screenshotadapter inside a real RecyclerView.
 * Each test shows a list, clicks a row's overflow button, fires a popup item, and checks the
 * intent started, the file removed or the toast shown. The public static helpers also serve
 * VideoScreenTest, which shares this FileProvider reset and the Uri and intent assertions.
 */
package com.sylalix.recoder.Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalix.recoder.Model.AudioModel;
import com.sylalix.recoder.Model.ScreenshotModel;
import com.sylalix.recoder.Model.VideoModel;
import com.sylalix.recoder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The audio and screenshot lists as a caller shows them, and each adapter's updateList. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling the main looper lets the RecyclerView lay out, so getChildAt finds bound rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static File file(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // createNewFile returns false if the file already exists, so each name can be created only
        // once per test.
        assertTrue(file.createNewFile());
        return file;
    }

    /** Robolectric gives each test its own external storage; FileProvider keeps the first it reads. */
    public static void forgetFileProviderRoots() {
        // sCache maps an authority to its resolved roots; clearing it makes the next getUriForFile
        // resolve the external root against this test's storage directory.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A content Uri of the app's FileProvider that reads the file; a file:// Uri crashes on send. */
    public static void assertSharedAsContent(Context context, File file, Uri uri) throws IOException {
        // For a file at external/VoiceRecorderSimplifiedCoding/Audios/talk.mp3, the expected
        // string ends in fileprovider/external/VoiceRecorderSimplifiedCoding/Audios/talk.mp3: the
        // root name, then the path relative to external storage.
        assertEquals("content://com.sylalix.recoder.fileprovider/external/"
                + Environment.getExternalStorageDirectory().toURI().relativize(file.toURI()), uri.toString());
        // Opening a stream proves the provider maps the Uri back to an existing, readable file.
        assertNotNull(context.getContentResolver().openInputStream(uri));
    }

    /** A VIEW intent that gives the viewer read access to the file as a content Uri of this type. */
    public static void assertViewsAsContent(Context context, File file, String type, Intent view) throws IOException {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertSharedAsContent(context, file, view.getData());
        // Masking checks only the read-grant bit, so other flags on the intent do not fail the
        // test.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(type, view.getType());
    }

    private Intent menuAction(View row, int more, int item) {
        row.findViewById(more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        // Returns null when the item started no activity, as after delete.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void recordingRowsPlayShareAndDelete() throws IOException {
        forgetFileProviderRoots();
        File audio = file("talk.mp3");
        RecordingAdapter adapter = new RecordingAdapter(activity, new ArrayList<>(Arrays.asList(
                new AudioModel("talk.mp3", audio.getAbsolutePath()), new AudioModel("b.m4a", "/none/b.m4a"))));
        View row = show(adapter).getChildAt(0);
        assertEquals("talk.mp3", ((TextView) row.findViewById(R.id.textViewRecordingname)).getText().toString());

        assertViewsAsContent(activity, audio, "audio/mpeg", menuAction(row, R.id.more, R.id.play));

        // Unlike play, sharing audio goes through a chooser wrapping the SEND intent, and it
        // declares audio/mp4 rather than the audio/mpeg used for viewing.
        Intent chooser = menuAction(row, R.id.more, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mp4", share.getType());
        // The shared Uri names a file in VoiceRecorderSimplifiedCoding/Audios with the row's file
        // name, not the row's path, so the test creates that file for the stream check to open.
        File shared = new File(Environment.getExternalStorageDirectory(), "VoiceRecorderSimplifiedCoding/Audios/talk.mp3");
        shared.getParentFile().mkdirs();
        assertTrue(shared.createNewFile());
        assertSharedAsContent(activity, shared, share.getParcelableExtra(Intent.EXTRA_STREAM));

        menuAction(row, R.id.more, R.id.delete);
        assertFalse(audio.exists());
        // Delete removes both the file and the row: two rows become one.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void screenshotRowsLoadOpenShareAndDelete() throws IOException {
        forgetFileProviderRoots();
        File image = file("shot.png");
        Screenshotadapter adapter = new Screenshotadapter(activity, new ArrayList<>(Arrays.asList(
                new ScreenshotModel("shot.png", image.getAbsolutePath()))));
        View row = show(adapter).getChildAt(0);
        assertEquals("shot.png", ((TextView) row.findViewById(R.id.img_name)).getText().toString());
        Object request = row.findViewById(R.id.img_thumb).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Glide keeps its request as a view tag; the request's model field shows the thumbnail is
        // loaded from the absolute path string.
        assertEquals(image.getAbsolutePath(), ReflectionHelpers.getField(request, "model"));

        assertViewsAsContent(activity, image, "image/*", menuAction(row, R.id.morescreenshotopt, R.id.open));

        Intent share = menuAction(row, R.id.morescreenshotopt, R.id.share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertSharedAsContent(activity, image, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which FileIntents.start turns into this toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        menuAction(row, R.id.morescreenshotopt, R.id.share);
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());

        menuAction(row, R.id.morescreenshotopt, R.id.delete);
        assertFalse(image.exists());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void updateListSwapsTheListAndEmptiesTheOldOne() {
        ArrayList<AudioModel> audios = new ArrayList<>(Arrays.asList(new AudioModel("a", "/a")));
        RecordingAdapter recordings = new RecordingAdapter(activity, audios);
        recordings.updateList(new ArrayList<>(Arrays.asList(new AudioModel("b", "/b"), new AudioModel("c", "/c"))));
        assertEquals(2, recordings.getItemCount());
        // updateList leaves the caller's original list empty, so a caller must not keep using the
        // list it passed in.
        assertTrue(audios.isEmpty());

        Screenshotadapter screenshots = new Screenshotadapter(activity, new ArrayList<>());
        screenshots.updateList(new ArrayList<>(Arrays.asList(new ScreenshotModel("s", "/s"))));
        assertEquals(1, screenshots.getItemCount());

        VideoAdapter videos = new VideoAdapter(activity, new ArrayList<>());
        videos.updateList(new ArrayList<>(Arrays.asList(new VideoModel("v", "/v"))));
        assertEquals(1, videos.getItemCount());
        // A null list is ignored: the previous single item stays.
        videos.updateList(null);
        assertEquals(1, videos.getItemCount());
    }
}
