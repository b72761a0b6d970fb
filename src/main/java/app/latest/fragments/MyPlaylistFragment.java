package app.latest.fragments;

/**
 * Drawer entry "my playlist": the songs of the user's playlist (ConfigStore, filled by "add to
 * playlist"); their popup removes a song from it.
 */
public class MyPlaylistFragment extends FavouriteFragment {

    {
        category = "myplaylist";
        sourceType = "playlist";
    }
}
