/*
 * Turns a file into a content Uri of this app's FileProvider and launches intents while catching a
 * missing handler; callers put the Uri from uriFor into their intent, then pass that intent to
 * start.
 */
package com.sylalix.recoder.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * How the adapters hand a file to another app: as a content Uri of the app's FileProvider (the
 * authority the manifest declares), started so that a missing app is told, not thrown.
 */
final class FileIntents {

    private FileIntents() {
    }

    /**
     * The authority is the package name plus .fileprovider; getUriForFile throws
     * IllegalArgumentException for a file outside the provider's configured roots.
     */
    static Uri uriFor(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Starts the intent, or tells the user when no app on the device handles it. */
    static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open this file", Toast.LENGTH_SHORT).show();
        }
    }
}
