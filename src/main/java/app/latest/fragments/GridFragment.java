package app.latest.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinex.thbmmbod.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.data.tasks.ApiTask;
import app.latest.LatestFragment;

/**
 * A grid of the server's artists, albums or playlists in LatestFragment's views, with its empty,
 * internet and server states. The list comes in one answer. Subclasses give the request (page 1),
 * read an item, make the adapter and open a tapped item.
 */
public abstract class GridFragment<T> extends LatestFragment {

    protected final ArrayList<T> items = new ArrayList<>();
    protected int columns = 3;

    {
        noMoreSongs = true;
    }

    protected abstract T item(JSONObject json);

    protected abstract RecyclerView.Adapter adapter();

    protected abstract void open(T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        // The adapters have no tap listener: each cell gets one as it shows.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View cell) {
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = recyclerView.getChildAdapterPosition(cell);
                        // AlbumAdapter's footer comes after the items.
                        if (position >= 0 && position < items.size()) {
                            open(items.get(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View cell) {
            }
        });
        return view;
    }

    @Override
    protected void firstLoad() {
        loadSongs();
    }

    @Override
    protected int itemCount() {
        return items.size();
    }

    /**
     * Asks for the list, answered as LatestFragment answers a page: "-1" shows the error dialog,
     * no answer the server state, an empty list the no-data state.
     */
    @Override
    protected void loadSongs() {
        if (!helper.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new ApiTask(request(1)) {
            @Override
            protected void onPostExecute(JSONObject answer) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (answer == null) {
                    errorMessage = getString(R.string.err_server);
                } else if (verdictOf(answer).equals("-1")) {
                    helper.showErrorDialog(getString(R.string.error_unauth_access), messageOf(answer));
                    return;
                } else {
                    JSONArray data = answer.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        items.add(item(data.optJSONObject(i)));
                    }
                    errorMessage = getString(R.string.err_no_songs_found);
                    recyclerView.setAdapter(adapter());
                }
                showEmptyState();
            }
        }.execute();
    }
}
