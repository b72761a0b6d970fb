package app.latest.fragments;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.renvinex.thbmmbod.R;
import com.renvinex.thbmmbod.SongByCatActivity;
import com.renvinex.utils.AppConfig;

import org.json.JSONObject;

import app.ui.adapters.AlbumAdapter;
import app.ui.model.Album;
import okhttp3.RequestBody;

/**
 * Drawer entry "albums": the albums of songs in AlbumAdapter's grid; a tap lists the album's
 * songs. PlaylistFragment shows the server's playlists the same way.
 */
public class AlbumsFragment extends GridFragment<Album> {

    /**
     * The request's method, and the list type sent to SongByCatActivity.
     */
    protected String method = "albums";
    protected int type = R.string.albums;

    {
        columns = 2;
    }

    @Override
    protected RequestBody request(int page) {
        return helper.getAPIRequest(method, page, "", "", "", "1", "", "", "", "", "", "", "", "", "", AppConfig.session.getUserId(), "", null);
    }

    @Override
    protected Album item(JSONObject json) {
        return new Album(json);
    }

    @Override
    protected RecyclerView.Adapter adapter() {
        return new AlbumAdapter(getActivity(), items) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The whole list is loaded: the footer's spinner goes once it shows.
                if (isFooter(position)) {
                    hideProgress();
                }
            }
        };
    }

    @Override
    protected void open(Album album) {
        Intent intent = new Intent(getActivity(), SongByCatActivity.class);
        intent.putExtra("type", getString(type));
        intent.putExtra("id", album.getId());
        intent.putExtra("name", album.getName());
        startActivity(intent);
    }
}
