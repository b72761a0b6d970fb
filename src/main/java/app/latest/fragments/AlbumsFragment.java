package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entry "albums". Holds no view yet.
 */
public class AlbumsFragment extends Fragment {

    public AlbumsFragment() {
    }
}
