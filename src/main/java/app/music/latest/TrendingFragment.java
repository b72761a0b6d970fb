package app.music.latest;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Offline tab "trending" of OfflineMusicActivity. Holds no view yet.
 */
public class TrendingFragment extends Fragment {

    /** Argument key of the tab position. */
    public static final String ARG_SECTION_NUMBER = "section_number";

    public TrendingFragment() {
    }

    /**
     * A new tab fragment with position stored in its arguments under "section_number".
     */
    public static TrendingFragment newInstance(int position) {
        TrendingFragment fragment = new TrendingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }
}
