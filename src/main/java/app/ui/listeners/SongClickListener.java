package app.ui.listeners;

/**
 * Listener handed to the song-list adapters.
 */
public interface SongClickListener {

    /**
     * A song row (or thumbnail) was tapped. position is the song's index in the screen's full
     * list, not in the filtered one.
     */
    void onItemClick(int position);

    /**
     * A signal without payload. SongListAdapter calls it when removing a song left its list
     * empty; SelectableSongAdapter calls it when the selection changed (the selection is read
     * back from the adapter).
     */
    void onClick();
}
