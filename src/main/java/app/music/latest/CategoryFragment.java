package app.music.latest;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Offline tab "categories" of OfflineMusicActivity. Holds no view yet.
 */
public class CategoryFragment extends Fragment {

    /** Argument key of the tab position. */
    public static final String ARG_SECTION_NUMBER = "section_number";

    public CategoryFragment() {
    }

    /**
     * A new tab fragment with position stored in its arguments under "section_number".
     */
    public static CategoryFragment newInstance(int position) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }
}
