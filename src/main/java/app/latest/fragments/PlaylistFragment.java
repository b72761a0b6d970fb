package app.latest.fragments;

import com.renvinex.thbmmbod.R;

/**
 * Drawer entry "playlist": the server's playlists; a tap lists the playlist's songs.
 */
public class PlaylistFragment extends AlbumsFragment {

    {
        method = "playlists";
        type = R.string.playlist;
    }
}
