package app.ui.listeners;

/**
 * Song-list listener of the downloads screen, which also hears about failed actions on a
 * downloaded song.
 */
public interface DownloadClickListener extends SongClickListener {

    /**
     * action failed with e on the song with this id, shown at position in the list.
     */
    void onError(int action, Exception e, int id, int position);
}
