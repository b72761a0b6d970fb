package app.latest;

import androidx.fragment.app.Fragment;

/**
 * First tab of MainPagerAdapter. Holds no view yet.
 */
public class HomeFragment extends Fragment {

    public HomeFragment() {
    }
}
