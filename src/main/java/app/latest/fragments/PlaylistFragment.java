package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entry "playlist" (server playlists). Holds no view yet.
 */
public class PlaylistFragment extends Fragment {

    public PlaylistFragment() {
    }
}
