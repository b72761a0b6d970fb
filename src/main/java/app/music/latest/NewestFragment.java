package app.music.latest;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Offline tab "newest" of OfflineMusicActivity. Holds no view yet.
 */
public class NewestFragment extends Fragment {

    /** Argument key of the tab position. */
    public static final String ARG_SECTION_NUMBER = "section_number";

    public NewestFragment() {
    }

    /**
     * A new tab fragment with position stored in its arguments under "section_number".
     */
    public static NewestFragment newInstance(int position) {
        NewestFragment fragment = new NewestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }
}
