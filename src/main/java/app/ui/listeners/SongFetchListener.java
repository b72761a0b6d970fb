package app.ui.listeners;

import java.util.ArrayList;

import app.ui.models.Song;

/**
 * Callbacks of SongFetchTask, both on the main thread.
 */
public interface SongFetchListener {

    /**
     * Called before the request is sent.
     */
    void onStart();

    /**
     * status is "1" when the server answered and "0" when it did not. verdict is the answer's
     * "status" field ("1" done, "-1" unauthorised, "-2" refused with message), message its
     * "message" text. songs holds the page of items; it is empty at the end of paging and when
     * nothing was answered.
     */
    void onResult(String status, String verdict, String message, ArrayList<Song> songs);
}
