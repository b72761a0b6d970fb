package app.latest.fragments;

import com.renvinex.thbmmbod.R;
import com.renvinex.utils.ConfigStore;

import app.latest.LatestFragment;

/**
 * Drawer entry "favourite": the songs marked as favourites, from ConfigStore, in LatestFragment's
 * list. A tap plays them as the queue. MyPlaylistFragment lists the user's playlist the same way.
 */
public class FavouriteFragment extends LatestFragment {

    {
        category = "favourite";
        // The whole list is stored here: nothing to page.
        noMoreSongs = true;
    }

    @Override
    protected void firstLoad() {
        loadSongs();
    }

    @Override
    protected void loadSongs() {
        ConfigStore store = new ConfigStore(getActivity());
        songs.clear();
        songs.addAll(sourceType.equals("playlist") ? store.getPlaylistSongs() : store.getFavouriteSongs());
        errorMessage = getString(R.string.err_no_songs_found);
        setupAdapter();
    }
}
