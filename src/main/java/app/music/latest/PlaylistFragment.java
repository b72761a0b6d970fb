package app.music.latest;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Offline tab "playlists" of OfflineMusicActivity (not the drawer's
 * app.latest.fragments.PlaylistFragment). Holds no view yet.
 */
public class PlaylistFragment extends Fragment {

    /** Argument key of the tab position. */
    public static final String ARG_SECTION_NUMBER = "section_number";

    public PlaylistFragment() {
    }

    /**
     * A new tab fragment with position stored in its arguments under "section_number".
     */
    public static PlaylistFragment newInstance(int position) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }
}
