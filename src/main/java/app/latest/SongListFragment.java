package app.latest;

import androidx.fragment.app.Fragment;

/**
 * Second tab of MainPagerAdapter. Holds no view yet.
 */
public class SongListFragment extends Fragment {

    public SongListFragment() {
    }
}
