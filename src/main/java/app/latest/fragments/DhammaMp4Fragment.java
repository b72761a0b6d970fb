package app.latest.fragments;

import com.renvinex.thbmmbod.Mp4ByArtist;

/**
 * Drawer entry "dhamma mp4": the authors of videos; a tap lists the author's videos.
 */
public class DhammaMp4Fragment extends ArtistFragment {

    {
        contentType = "2";
        screen = Mp4ByArtist.class;
    }
}
