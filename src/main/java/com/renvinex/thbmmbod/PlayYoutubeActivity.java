package com.renvinex.thbmmbod;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import e.d.a.c.a.p;

public class PlayYoutubeActivity extends AppCompatActivity {
    String videoUrl="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_youtube);

        Intent intent=getIntent();
        // Kept in a field so the player listener can read it after onCreate returns; it becomes
        // null if the launching intent carries no "url" extra.
        videoUrl=intent.getStringExtra("url");
        String name=intent.getStringExtra("name");

        Toolbar toolbar= findViewById(R.id.toolbar);
        // The title is null when the "name" extra is missing.
        toolbar.setTitle(name);

        setSupportActionBar(toolbar);
        o0().r(true);
        o0().t(R.mipmap.ic_back);
        YouTubePlayerView youTubePlayerView=findViewById(R.id.youtube_player_view);
        b().a(youTubePlayerView);
        // Start the video from the beginning once the player is ready
        youTubePlayerView.j(new e.d.a.c.a.r.a(){
            @Override
            public void f(p youTubePlayer) {
                youTubePlayer.d(videoUrl, 0);

            }



        });

    }
}
