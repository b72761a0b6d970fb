package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entry "dhamma book". Holds no view yet.
 */
public class DhammaBookFragment extends Fragment {

    public DhammaBookFragment() {
    }
}
