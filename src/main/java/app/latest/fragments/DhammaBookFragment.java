package app.latest.fragments;

import com.renvinex.thbmmbod.BookByArtistActivity;

/**
 * Drawer entry "dhamma book": the authors of books; a tap lists the author's books.
 */
public class DhammaBookFragment extends ArtistFragment {

    {
        contentType = "3";
        screen = BookByArtistActivity.class;
    }
}
