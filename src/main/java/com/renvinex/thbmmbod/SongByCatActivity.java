package com.renvinex.thbmmbod;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Songs of one category, album, artist, playlist or banner: the audio counterpart of
 * BookByArtistActivity, opened with the extras "type", "id", "name" (and "songs" for a banner).
 * Shows only its title yet: the "name" extra, or "Songs" without one.
 */
public class SongByCatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("name");
        setTitle(name != null ? name : "Songs");
    }
}
