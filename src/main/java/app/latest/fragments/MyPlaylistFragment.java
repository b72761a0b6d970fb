package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entry "my playlist" (the user's own playlists). Holds no view yet.
 */
public class MyPlaylistFragment extends Fragment {

    public MyPlaylistFragment() {
    }
}
