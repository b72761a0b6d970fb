package app.latest.fragments;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.renvinex.thbmmbod.R;
import com.renvinex.thbmmbod.SongByCatActivity;
import com.renvinex.utils.AppConfig;

import org.json.JSONObject;

import app.ui.adapters.ArtistListAdapter;
import app.ui.models.Artist;
import okhttp3.RequestBody;

/**
 * Drawer entries "artist" and "buddha dhamma tay": the artists of songs in a grid, told apart by
 * categoryId. A tap lists the artist's songs. DhammaBookFragment and DhammaMp4Fragment list the
 * authors of books and videos the same way.
 */
public class ArtistFragment extends GridFragment<Artist> {

    /**
     * Set by MainActivity right after construction: "0" for all artists, "5" for the dhamma-tay
     * category.
     */
    public String categoryId = "";
    /**
     * The content type of the artists' items, and the screen that lists them.
     */
    protected String contentType = "1";
    protected Class<?> screen = SongByCatActivity.class;

    @Override
    protected RequestBody request(int page) {
        return helper.getAPIRequest("artists", page, "", "", "", contentType, categoryId, "", "", "", "", "", "", "", "", AppConfig.session.getUserId(), "", null);
    }

    @Override
    protected Artist item(JSONObject json) {
        return new Artist(json);
    }

    @Override
    protected RecyclerView.Adapter adapter() {
        return new ArtistListAdapter(getActivity(), items);
    }

    @Override
    protected void open(Artist artist) {
        Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("type", getString(R.string.artist));
        intent.putExtra("name", artist.getName());
        startActivity(intent);
    }
}
