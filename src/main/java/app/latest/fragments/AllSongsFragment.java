package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entry "all songs". Holds no view yet.
 */
public class AllSongsFragment extends Fragment {

    public AllSongsFragment() {
    }
}
