/*
 * Shows one server list of songs, chosen by the intent's type, id and name, as a paged list that
 * grows as the user scrolls. loadSongs posts a request for the current page through SongFetchTask,
 * and the result is appended to songs. showAdapter turns that list into a SongListAdapter on the
 * first load and refreshes the adapter on later loads. While the list is empty, showEmptyState
 * swaps in an error view with a retry button. The fields page, loading, reloading and noVideos are
 * shared by the scroll listener and the fetch callback, and they decide whether and how the next
 * page is requested.
 */
package com.renvinex.thbmmbod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.EndlessScrollListener;
import com.renvinex.utils.GlobalBus;

import app.ui.adapters.SongListAdapter;
import app.ui.tasks.SongFetchTask;
import app.ui.listeners.ActionListener;
import app.ui.listeners.SongClickListener;
import app.ui.listeners.SongFetchListener;
import app.ui.models.EqualizerEvent;
import app.ui.models.Song;
import app.ui.models.SongEvent;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Mp4ByArtist extends BaseActivity {

    AppHelper api;
    RecyclerView recyclerView;
    SongListAdapter adapter;
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    String id= "", name = "", type = "";
    Boolean isPush= false;
    String errorMessage;
    /**
     * Next page to request, starting at 1. It only advances after a page that returned songs, so
     * an empty or failed fetch asks for the same page again.
     */
    int page = 1;
    String cacheKey = "";
    /**
     * Set once a page comes back empty; after that the scroll listener stops asking for more.
     */
    Boolean noVideos = false;
    /**
     * False until the first load-more, then true for good. While true, showAdapter refreshes the
     * existing adapter instead of building one, and the fetch callback may refresh the play queue.
     */
    Boolean reloading = false;
    /**
     * Keeps fetches from overlapping: the scroll listener sets it before a fetch starts, and it is
     * cleared when that fetch ends or finds no network.
     */
    Boolean loading = false;
    SearchView.OnQueryTextListener queryListener;
    SearchView searchView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context with ViewPump lets the font interceptor set up in MyApplication
        // apply to views inflated here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    private NativeAdsManager nativeAdsManager;
    /**
     * Requests up to five native ads, only when native ads are on and the list holds at least 10
     * songs when it is first shown, since only showAdapter's build path calls this. The AdMob path
     * hands each ad to the adapter as it arrives. The other path hands the adapter the whole
     * NativeAdsManager once its batch loads, and it ignores load errors.
     */
    private void loadNativeAds() {
        if (AppConfig.nativeAdsEnabled) {
            if (songs.size() >= 10) {


                if(AppConfig.adNetwork.equals("admob")){

                    AdLoader adLoader = new AdLoader.Builder(Mp4ByArtist.this, AppConfig.nativeAdId)
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    // Show the ad.
                                    try{
                                        adapter.addNativeAd(nativeAd);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .build();

                    adLoader.loadAds(new AdRequest.Builder().build(),5);


                }
                else{
                    nativeAdsManager = new NativeAdsManager(this, AppConfig.nativeAdId, 5);

                    nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                        @Override
                        public void onAdsLoaded() {
                            adapter.setAdsManager(nativeAdsManager);
                        }

                        @Override
                        public void onAdError(AdError adError) {
                        }
                    });
                    nativeAdsManager.loadAds();

                }
            }
        }
    }


    /**
     * Fetches the current page for this screen's type and appends it to songs. cacheKey is the
     * type prefix plus the name, e.g. "artist" + "Foo" gives "artistFoo". It is compared with
     * AppConfig.cacheKey to tell whether the playing queue came from this list. If type
     * matches none of the five strings, body stays null and the task still runs.
     */
    private void loadSongs(){
        if(api.isNetworkAvailable()) {
            RequestBody body = null;
            if (type.equals(getString(R.string.categories))) {
                cacheKey = "cat" + name;
                body = api.getAPIRequest("cat_songs", page, "", "", "", "", id, "", "", "", "", "", "", "", "", AppConfig.session.getUserId(), "", null);
            } else if (type.equals(getString(R.string.albums))) {
                cacheKey = "albums" + name;
                body = api.getAPIRequest("album_songs", page, "", "", "", "", "2", id, "", "", "", "", "", "", "", AppConfig.session.getUserId(), "", null);
            } else if (type.equals(getString(R.string.artist))) {
                cacheKey = "artist" + name;
                // The artist request sends the name instead of the id, with spaces turned into
                // "%20"; for example, "Foo Bar" becomes "Foo%20Bar".
                body = api.getAPIRequest("artist_name_songs", page, "", "", "", "", "2", "", name.replace(" ", "%20"), "", "", "", "", "", "", AppConfig.session.getUserId(), "", null);
            } else if (type.equals(getString(R.string.playlist))) {
                cacheKey = "serverplay" + name;
                body = api.getAPIRequest("playlist_songs", page, "", "", "", "", "2", "", "", id, "", "", "", "", "", AppConfig.session.getUserId(), "", null);
            } else if (type.equals(getString(R.string.banner))) {
                cacheKey = "banner" + name;
                body = api.getAPIRequest("banner_songs", page, "", "", "", "", id, "", "", "", "", "", "", "", "", AppConfig.session.getUserId(), "", null);
            }
            new SongFetchTask(new SongFetchListener() {
                @Override
                public void onStart() {
                    // Only the very first load, while songs is still empty, hides the list and the
                    // error view and shows the spinner; later pages load behind the visible list.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String message, String error, ArrayList<Song> result) {
                    // Status "1" means the server answered. Message "-2" or "-1" is an error shown
                    // as a dialog, with error passed as the dialog text.
                    if (status.equals("1")) {
                        if (message.equals("-1") || message.equals("-2")) {
                            if (message.equals("-2")) {
                                api.showMessageDialog(error);
                            } else {
                                api.showErrorDialog(getString(R.string.error_unauth_access), error);
                            }
                        } else {
                            // An empty page marks the end of the list, and noVideos stops further
                            // paging. showEmptyState then shows the no-videos view only if nothing
                            // was loaded; with songs already listed it keeps the list.
                            if (result.size() != 0) {
                                songs.addAll(result);
                                // When the playing queue was built from this same list (cacheKey
                                // equal), each later page replaces the queue with the whole grown
                                // list and posts a SongEvent. The first load never does this,
                                // because reloading is still false.
                                if (reloading && AppConfig.cacheKey.equals(cacheKey)) {
                                    AppConfig.songQueue.clear();
                                    AppConfig.songQueue.addAll(songs);
                                    try {
                                        GlobalBus.getBus().post(new SongEvent("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Advanced only after the songs are appended: page 1 loads, page
                                // becomes 2, and the next scroll asks for page 2.
                                page++;
                                showAdapter();
                            } else {
                                noVideos = true;
                                errorMessage = getString(R.string.err_no_videos);
                                showEmptyState();
                            }
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        showEmptyState();
                    }
                    // Reached on every server answer, including the two dialog cases, so the
                    // spinner hides and another load-more is allowed.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, body).execute();
        }else{
            // With no network, no request is made. The error view only appears if no songs are
            // loaded yet, because showEmptyState keeps a non-empty list visible. loading is
            // cleared so a later scroll can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    /**
     * Builds the adapter only while reloading is false, which means the first successful load or a
     * retry before any load-more. Later pages only tell the existing adapter that its data
     * changed.
     */
    private void showAdapter(){

        if(!reloading) {
            adapter = new SongListAdapter(Mp4ByArtist.this, songs, new SongClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getApplicationContext(), PlayYoutubeActivity.class);
                    intent.putExtra("name", songs.get(position).getTitle());
                    intent.putExtra("url", songs.get(position).getUrl());
                    startActivity(intent);
                    api.showInterAd(position, "");
                }

                @Override
                public void onClick() {
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            showEmptyState();
            loadNativeAds();
        }else{
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * With songs present, this shows the list and hides the error view. Otherwise it rebuilds the
     * error view on each call, choosing the layout by which of three error strings errorMessage
     * holds. It wires three buttons: retry calls loadSongs again, and the other two open downloads
     * and the offline library.
     */
    public void showEmptyState(){
        if(songs.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view=null;
            if(errorMessage.equals(getString(R.string.err_no_videos))){
                view = li.inflate(R.layout.layout_error_no_video, null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                view = li.inflate(R.layout.layout_err_internet, null);
            }else if(errorMessage.equals(getString(R.string.err_server))){
                view = li.inflate(R.layout.layout_err_server, null);
            }
            TextView tvMsg = (TextView) view.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(errorMessage);
            View btnTry = view.findViewById(R.id.btn_empty_try);
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry keeps the current page and flags, so after a first-load failure it
                    // asks for page 1 again.
                    loadSongs();
                }
            });

            View btnDownload = view.findViewById(R.id.btn_empty_downloads);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Mp4ByArtist.this, DownloadActivity.class);
                    startActivity(i);
                }
            });

            View btnLibrary  = view.findViewById(R.id.btn_empty_music_lib);
            btnLibrary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Mp4ByArtist.this, OfflineMusicActivity.class);
                    startActivity(i);
                }
            });
            emptyContainer.addView(view);
        }
    }

    @Override
    public void onBackPressed(){
        // Back first collapses an expanded player panel, then closes an open dialog, and only then
        // leaves the screen. slidingPanel and dialog are inherited from BaseActivity. When isPush
        // is set, leaving starts MainActivity and finishes this screen.
        if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED) ){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }else if(dialog!= null && dialog.isShowing()){
            dialog.dismiss();
        }else{
            if (isPush) {
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                this.finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // The screen's layout goes into BaseActivity's content_frame, and the drawer stays locked
        // closed here.
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, contentFrameLayout);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        // type selects the request in loadSongs and id fills its parameters. name is a request
        // parameter for some types, titles the toolbar and forms the cache key.
        isPush = getIntent().getBooleanExtra("isPush", false);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");

        api = new AppHelper(this, new ActionListener() {
            @Override
            public void onAction(int id, String name) {
            }
        });

        api.applyWindowStyle(getWindow());

        mainToolbar.setTitle(name);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // songs must exist before loadSongs runs, because its callbacks and showEmptyState read
        // it.
        songs = new ArrayList<Song>();
        loadSongs();
        // The listener's own page argument is ignored; the field page decides what to request.
        // loading is set at once so further scroll callbacks are dropped until this fetch ends.
        // The zero-delay post runs the fetch on a later pass of the main loop, not inside the
        // scroll callback.
        recyclerView.addOnScrollListener(new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!noVideos && !loading) {
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction( menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    {
        // Built in an instance initializer, so the listener already exists when
        // onCreateOptionsMenu attaches it. Filtering runs only once the adapter exists and the
        // search box is expanded. Returning false from submit leaves the SearchView's default
        // submit handling in place.
        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if(adapter != null && !searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
    }
    /**
     * This is a sticky subscription on the main thread, so the last posted EqualizerEvent is
     * delivered even if it was posted earlier. The list is redrawn (once its adapter exists) before
     * the event is passed to removeStickyEvent.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        GlobalBus.getBus().removeStickyEvent(event);
    }

}
