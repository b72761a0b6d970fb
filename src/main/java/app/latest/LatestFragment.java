/*
 * Shows a paged, searchable list of items fetched from the server, by default the recently played
 * songs whose ids are stored under PlayerService.RECENT_KEY. onCreateView builds the helper, the
 * list and the scroll listener, then calls firstLoad, which calls loadSongs; the SongFetchTask
 * result appends to songs and calls setupAdapter. The first page creates the SongListAdapter, and
 * later pages, flagged by refreshing from the endless scroll listener, only notify it. Tapping a
 * row copies songs into the shared AppConfig.songQueue, and the ActionListener given to AppHelper
 * starts playback or opens a viewer by item type. The fragment listens on GlobalBus between
 * onStart and onStop.
 */
package app.latest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.renvinex.thbmmbod.DownloadActivity;
import com.renvinex.thbmmbod.NotesDetails;
import com.renvinex.thbmmbod.OfflineMusicActivity;
import com.renvinex.thbmmbod.PlayYoutubeActivity;
import com.renvinex.thbmmbod.PlayerService;
import com.renvinex.thbmmbod.R;
import com.renvinex.thbmmbod.ViewPDFActivity;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.ConfigStore;
import com.renvinex.utils.EndlessScrollListener;
import com.renvinex.utils.GlobalBus;

import app.ui.adapters.SongListAdapter;
import app.ui.listeners.ActionListener;
import app.ui.listeners.SongClickListener;
import app.ui.listeners.SongFetchListener;
import app.ui.tasks.SongFetchTask;
import app.ui.models.EqualizerEvent;
import app.ui.models.Song;
import app.ui.models.SongEvent;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {
    /**
     * Holds the single inflated error layout; showEmptyState empties it before adding a new one.
     */
    private FrameLayout emptyContainer;

    /**
     * Compared with AppConfig.cacheKey to tell whether the shared queue was built from this list;
     * it is protected so other lists can use their own key.
     */
    protected String category = "fav";
    /**
     * Set before each showEmptyState call that can reach the empty branch; its text picks the
     * error layout and is also shown in it.
     */
    protected String errorMessage;

    /**
     * Appended to in place, so the adapter built over this list on the first page also sees every
     * later page.
     */
    protected ArrayList<Song> songs;
    private SongListAdapter adapter;
    /**
     * Kept in a field so onAdsLoaded can hand this same manager to the adapter.
     */
    private NativeAdsManager adsManager;
    protected AppHelper helper;
    private ConfigStore configStore;

    // variables for pagination
    private String lastResult = "";
    /**
     * Sent with each request and incremented only after a non-empty page, so a failed or
     * unauthorized load retries the same page number.
     */
    private int pageNumber = 1;
    /**
     * noMoreSongs stops onLoadMore after an empty page; refreshing becomes true at the first
     * scroll load and then stays true, so setupAdapter only notifies; loading blocks overlapping
     * scroll loads and is cleared when a result arrives while attached or when there is no
     * network.
     */
    protected Boolean noMoreSongs = false, refreshing = false, loading = false;

    protected CircularProgressBar progressBar;
    protected RecyclerView recyclerView;
    /**
     * The rows' tap listener, and their SongListAdapter source type ("playlist" rows remove).
     */
    protected SongClickListener songClick;
    protected String sourceType = "online";


    //search views
    private SearchView searchView;
    /**
     * Filters the adapter's rows as the search text changes, through the adapter's own Filter.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering happens only when searchView.isIconified() is false. Before the first page
            // there is no adapter and the query is ignored.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            // Returning true tells SearchView the change was handled here.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to SearchView's default action; filtering already
            // happened while typing.
            return false;
        }
    };

    /**
     * Requests up to 5 native ads, only when ads are enabled and the list has at least 10 items;
     * for example a first page of 8 songs loads no ads. With "admob" each ad is passed to
     * adapter.addNativeAd as it arrives; otherwise the whole NativeAdsManager is passed once its
     * ads load, and ad errors are ignored.
     */
    private void loadAds() {
        if (AppConfig.nativeAdsEnabled && songs.size() >= 10) {
            if (AppConfig.adNetwork.equals("admob")) {
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
                adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        try {
                            adapter.addNativeAd(unifiedNativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                adLoaderBuilder.build().loadAds(new AdRequest.Builder().build(), 5);
            } else {
                adsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        adapter.setAdsManager(adsManager);
                    }

                    @Override
                    public void onAdError(AdError error) {
                    }
                });
                adsManager.loadAds();
            }
        }
    }

    /**
     * Fetches page pageNumber on a SongFetchTask and updates the list, the spinner and the empty
     * state from its callbacks. With no network it shows the no-internet layout without a request.
     */
    protected void loadSongs() {
        if (helper.isNetworkAvailable()) {
            SongFetchTask songFetchTask = new SongFetchTask(new SongFetchListener() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only while nothing is shown yet; page loads
                    // keep the current rows visible.
                    if (songs.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String responseCode, String message, ArrayList<Song> fetchedSongs) {
                    // A result that arrives after the fragment is detached is dropped, since
                    // getString and the views need an attached fragment.
                    if (getActivity() != null) {
                        // Any result other than "1" is treated as a server error.
                        if (result.equals("1")) {
                            // A response code of "-1" only shows the unauthorized dialog; the list
                            // and page number stay as they were.
                            if (responseCode.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // An empty page sets noMoreSongs so scrolling stops asking; on the
                                // first load it shows the no-data layout, while on a later page
                                // showEmptyState finds items and keeps the list visible.
                                if (fetchedSongs.size() == 0) {
                                    noMoreSongs = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                } else {
                                    songs.addAll(fetchedSongs);
                                    // For a scroll-triggered page, when this list's category is
                                    // the current queue, the queue is rebuilt from the full list
                                    // so it includes the new page. Taps recopy it only when it
                                    // does not start with this list.
                                    if (refreshing && AppConfig.cacheKey.equals(category)) {
                                        AppConfig.songQueue.clear();
                                        AppConfig.songQueue.addAll(songs);
                                        try {
                                            GlobalBus.getBus().post(new SongEvent("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The page number advances only here, after a non-empty page
                                    // has been added.
                                    pageNumber++;
                                    setupAdapter();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Hidden after every result handled while attached, whatever the outcome.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, request(pageNumber));
            songFetchTask.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    /**
     * The request of one page: the recently played ids (lastResult). Other lists override it.
     */
    protected RequestBody request(int page) {
        // Asks the get_recent_songs action for one page, passing the stored recent ids in
        // lastResult and the session's user id.
        return helper.getAPIRequest("get_recent_songs", page, "", lastResult, "", "song", "1", "", "", "", "", "", "", "", "", AppConfig.session.getUserId(), "", null);
    }

    /**
     * Builds the adapter on the first page, with the tap and removal callbacks, then updates
     * visibility and loads ads; later pages only notify it.
     */
    protected void setupAdapter() {
        // The first page creates the adapter over the same songs list, so later pages only need
        // adapter.notifyDataSetChanged() on that instance.
        if (!refreshing) {
            adapter = new SongListAdapter(getActivity(), songs, songClick = new SongClickListener() {
                @Override
                public void onItemClick(int index) {
                    AppConfig.songSelected = true;
                    // A tap makes this list the queue under category "fav", unless the queue
                    // already starts with it, and flags queueChanged.
                    if (!AppConfig.cacheKey.equals(category) || !AppConfig.songQueue.subList(0, Math.min(songs.size(), AppConfig.songQueue.size())).equals(songs)) {
                        AppConfig.songQueue.clear();
                        AppConfig.songQueue.addAll(songs);
                        AppConfig.cacheKey = category;
                        AppConfig.queueChanged = true;
                    }
                    // playingIndex is set only for type "1" items, but every type is still passed
                    // to showInterAd.
                    if (songs.get(index).getType().equals("1")) {
                        AppConfig.playingIndex = index;
                    }
                    // The tapped index is passed on so the helper can act on that row.
                    helper.showInterAd(index, "");
                }

                @Override
                public void onClick() {
                    // A "playlist" row removed the last song.
                    errorMessage = getString(R.string.err_no_songs_found);
                    showEmptyState();
                }
            }, sourceType);
            // The adapter must be set before showEmptyState, which then switches from the spinner
            // or error layout to the list.
            recyclerView.setAdapter(adapter);
            showEmptyState();
            // Ads load after the adapter exists because both ad callbacks write into it.
            loadAds();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky EqualizerEvent posted while the fragment was
        // stopped.
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no event reaches the fragment once it is stopped.
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    public LatestFragment() {
        // Required empty public constructor
    }


    public void showEmptyState() {
        // Goes through itemCount so lists that count their own items decide between the list and
        // the error layout.
        if (itemCount() > 0) {
            // songs found
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            // show empty state layout
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Emptied first so repeated calls show one error layout, not a stack of them.
            emptyContainer.removeAllViews();

            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                // no internet connection
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                // server error
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs loadSongs with the current page number and refreshing flag, so a
                    // failed first load starts over at page 1.
                    loadSongs();
                }
            });
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(emptyView);
        }

    }

    /**
     * Runs on the main thread and receives sticky events, so a change posted before registration
     * still refreshes the rows.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerEvent event) {
        try {
            // The adapter is null until the first page, and the resulting exception is caught
            // here.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the sticky event stops it being delivered again at the next registration.
        GlobalBus.getBus().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear the menu first.
        menu.clear();

        // Add the new menu items.
        inflater.inflate(R.menu.menu_search, menu);

        // show the search item always, as a collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Stored in a field because queryListener checks this view's iconified state before
        // filtering.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);

        configStore = new ConfigStore(getActivity());
        // The helper must exist before firstLoad, since loadSongs checks the network and builds
        // the request through it.
        helper = new AppHelper(getActivity(), new ActionListener() {
            @Override
            public void onAction(int index, String action) {
                // Type "1" starts PlayerService with action.ACTION_PLAY, "2" opens
                // PlayYoutubeActivity, "3" opens ViewPDFActivity and "4" opens NotesDetails.
                // Other types do nothing.
                if (songs.get(index).getType().equals("1")) {
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (songs.get(index).getType().equals("2")) {
                    Intent intent = new Intent(getActivity(), PlayYoutubeActivity.class);
                    intent.putExtra("name", songs.get(index).getTitle());
                    intent.putExtra("url", songs.get(index).getUrl());
                    startActivity(intent);
                } else if (songs.get(index).getType().equals("3")) {
                    Intent intent = new Intent(getActivity(), ViewPDFActivity.class);
                    intent.putExtra("name", songs.get(index).getTitle());
                    intent.putExtra("id", songs.get(index).getId());
                    intent.putExtra("url", songs.get(index).getUrl());
                    startActivity(intent);
                } else if (songs.get(index).getType().equals("4")) {
                    Intent intent = new Intent(getActivity(), NotesDetails.class);
                    intent.putExtra("title", songs.get(index).getTitle());
                    intent.putExtra("id", "" + songs.get(index).getId());
                    intent.putExtra("description", songs.get(index).getDescription());
                    startActivity(intent);
                }
            }
        });

        // Created before firstLoad and the scroll listener, which both read it.
        songs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);

        // EndlessScrollListener calls onLoadMore as the end of the list nears; the noMoreSongs and
        // loading checks keep each page to a single request.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if (!noMoreSongs && !loading) {
                    loading = true;
                    // A zero delay still posts the load to the thread's message queue, so it runs
                    // after the current scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before loadSongs so the result appends and notifies instead of
                            // rebuilding the adapter, and so the shared queue is rebuilt when it
                            // holds this list.
                            refreshing = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });
        // loading latest
        firstLoad();
        return view;
    }

    /**
     * The number of items shown; the grids count their own.
     */
    protected int itemCount() {
        // Counts the fetched items, which decides between the list and the error layout.
        return songs.size();
    }

    /**
     * Loads the recently played songs, or shows no songs when no ids are stored. Other lists load
     * at once.
     */
    protected void firstLoad() {
        // Reads the recent ids saved under PlayerService.RECENT_KEY; with no stored value the
        // no-data layout is shown and no request is made.
        lastResult = configStore.getValue(PlayerService.RECENT_KEY);
        if (!lastResult.equals("")) {
            loadSongs();
        } else {
            errorMessage = getString(R.string.err_no_songs_found);
            showEmptyState();
        }
    }
}
