package app.latest.fragments;

import com.renvinex.utils.AppConfig;

import app.latest.LatestFragment;
import okhttp3.RequestBody;

/**
 * Drawer entry "all songs" and the dashboard's second tab: every song, page by page, in
 * LatestFragment's list; a tap plays.
 */
public class AllSongsFragment extends LatestFragment {

    {
        category = "allsongs";
    }

    @Override
    protected void firstLoad() {
        loadSongs();
    }

    @Override
    protected RequestBody request(int page) {
        return helper.getAPIRequest("all_songs", page, "", "", "", "1", "", "", "", "", "", "", "", "", "", AppConfig.session.getUserId(), "", null);
    }
}
