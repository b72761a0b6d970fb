package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entry "dhamma mp4". Holds no view yet.
 */
public class DhammaMp4Fragment extends Fragment {

    public DhammaMp4Fragment() {
    }
}
