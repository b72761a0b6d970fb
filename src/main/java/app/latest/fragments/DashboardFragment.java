package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entry "dashboard", the start screen. Holds no view yet.
 */
public class DashboardFragment extends Fragment {

    public DashboardFragment() {
    }
}
