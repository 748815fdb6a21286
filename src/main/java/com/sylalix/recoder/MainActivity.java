/*
 * Hosts VideoFragment in the activity's content view.
 */
package com.sylalix.recoder;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sylalix.recoder.fragments.VideoFragment;

/**
 * The launcher activity: shows the video screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new VideoFragment())
                    .commit();
        }
    }
}
