/*
 * Plays one YouTube video whose identifier and title arrive as intent extras. onCreate stores the
 * "url" extra in a field, titles the toolbar with "name" and adds a back arrow. The player view is
 * then tied to the activity lifecycle, and a listener loads the stored video once the player
 * reports ready.
 */
package com.renvinex.thbmmbod;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public class PlayYoutubeActivity extends AppCompatActivity {
    /**
     * Kept as a field because the listener's onReady runs only after onCreate has returned.
     */
    String videoUrl="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_youtube);

        Intent intent=getIntent();
        videoUrl=intent.getStringExtra("url");
        String name=intent.getStringExtra("name");

        Toolbar toolbar= findViewById(R.id.toolbar);
        toolbar.setTitle(name);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only after setSupportActionBar, so these calls
        // must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        YouTubePlayerView youTubePlayerView=findViewById(R.id.youtube_player_view);
        // Registering the view as an observer lets it react to the activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);
        // Start the video from the beginning once the player is ready
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener(){
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // The second argument is the start offset in seconds.
                youTubePlayer.loadVideo(videoUrl, 0);

            }



        });

    }
}
