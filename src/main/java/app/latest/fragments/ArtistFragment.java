package app.latest.fragments;

import androidx.fragment.app.Fragment;

/**
 * Drawer entries "artist" and "buddha dhamma tay": one list of artists, told apart by
 * categoryId. Holds no view yet.
 */
public class ArtistFragment extends Fragment {

    /**
     * Set by MainActivity right after construction: "0" for all artists, "5" for the dhamma-tay
     * category.
     */
    public String categoryId = "";

    public ArtistFragment() {
    }
}
