package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entry "downloads". Holds no view yet.
 */
public class DownloadsFragment extends Fragment {

    public DownloadsFragment() {
    }
}
