package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entry "favourite". Holds no view yet.
 */
public class FavouriteFragment extends Fragment {

    public FavouriteFragment() {
    }
}
