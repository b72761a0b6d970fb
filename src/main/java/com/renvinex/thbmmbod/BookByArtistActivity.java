/*
 * Lists the items of one category, album, artist, playlist or banner, chosen by the "type" intent
 * extra, fetching them page by page from the server into a RecyclerView. onCreate reads the extras
 * and requests the first page through loadSongs. The endless scroll listener calls loadSongs again
 * for each later page. Each SongFetchTask result either appends to songs, advances page and calls
 * showSongs, or sets errorMessage and calls updateEmptyState. The shared flags isLoading,
 * noResults and isLoadMore decide whether another page may be fetched and whether the adapter is
 * built or only refreshed, and the search menu filters that adapter.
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
import com.renvinex.utils.EndlessScrollListener;
import com.renvinex.utils.GlobalBus;
import com.renvinex.utils.AppHelper;

import app.ui.adapters.SongListAdapter;
import app.ui.tasks.SongFetchTask;
import app.ui.listeners.ActionListener;
import app.ui.listeners.SongClickListener;
import app.ui.listeners.SongFetchListener;
import app.ui.models.Song;
import app.ui.models.SongEvent;

import androidx.core.view.MenuItemCompat;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class BookByArtistActivity extends BaseActivity {

	RecyclerView recyclerView;
	/**
	 * The single list behind the adapter; every fetched page is appended here, and openItem
	 * indexes it by adapter position.
	 */
	ArrayList<Song> songs;
	FrameLayout emptyLayout;
	/**
	 * errorMessage chooses the layout updateEmptyState inflates, by text equality with the
	 * resource strings it is compared against.
	 */
	String errorMessage, id = "",  name = "", type= "";
	SongListAdapter adapter;
	private NativeAdsManager nativeAdsManager;
	/**
	 * Set from the "isPush" extra; when true, leaving by back opens MainActivity and finishes
	 * instead of returning to the previous screen.
	 */
	Boolean isPush = false;
	AppHelper appHelper;
	/**
	 * Next page to request; it grows only after a non-empty page arrives, so a failed or empty
	 * fetch asks for the same page again.
	 */
	int page=1;
	/**
	 * Built as type tag plus name, e.g. albums named "Folk Tales" gives "albumsFolk Tales";
	 * equality with AppConfig.cacheKey tells whether the player's queue is this list.
	 */
	String cacheKey = "";
	/**
	 * Set once a page comes back empty; from then on the scroll listener requests nothing more.
	 */
	Boolean noResults = false;
	/**
	 * Set true by the scroll listener before the second and later fetches, and never reset, so
	 * showSongs only refreshes the existing adapter after that.
	 */
	Boolean isLoadMore = false;
	/**
	 * Prevents overlapping page requests; cleared in the result callback and in the no-network
	 * branch.
	 */
	Boolean isLoading = false;
	CircularProgressBar progressBar;
	SearchView searchView;
	/**
	 * Content type sent with the album, artist and playlist requests ("3", books), and the text
	 * of an empty list. SongByCatActivity lists songs ("1") with the same code.
	 */
	String contentType = "3";
	int emptyText = R.string.error_no_book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout fullLayout = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_song_by_cat, fullLayout);

		// The drawer stays closed on this screen; the toolbar's home button shows a back arrow
		// instead.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		isPush = getIntent().getBooleanExtra("isPush",false);
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");

		appHelper = new AppHelper(this, new ActionListener() {
			@Override
			public void onAction(int action, String message) {

			}
		});
		appHelper.applyWindowStyle(getWindow());

		mainToolbar.setTitle(name);
		setSupportActionBar(mainToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

		emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
		progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);

		recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_cat);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);

		songs = new ArrayList<>();

		// The first page is requested before the scroll listener is attached; isLoadMore is still
		// false, so its result builds the adapter.
		loadSongs();

		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(final int pageNumber, final int totalItemsCount) {
				// Skips the request when the list is known to be exhausted or a fetch is still in
				// flight; isLoading is set here, before the post, so repeated scroll callbacks
				// can't queue a second fetch.
				if (!noResults && !isLoading) {
					isLoading = true;
					// A zero delay still posts loadSongs to the looper queue, so it runs after the
					// current scroll callback has returned.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isLoadMore = true;
							loadSongs();
						}
					}, 0);
				}
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	private void loadSongs(){
		if (appHelper.isNetworkAvailable()) {
			RequestBody params = null;

			// Each type uses its own API action and puts id or name into a different argument
			// slot; the artist request sends the name with spaces as %20, e.g. "Folk Tales"
			// becomes "Folk%20Tales".
			if(type.equals(getString(R.string.categories))){
				cacheKey = "cat"+name;
				params = appHelper.getAPIRequest("cat_songs", page,"","","","", id,
						"","", "", "", "","",
						"", "", AppConfig.session.getUserId(),"",null);
			}else if(type.equals(getString(R.string.albums))){
				cacheKey = "albums"+name;
				params = appHelper.getAPIRequest("album_songs", page,"","","","", contentType,
						id,"", "", "", "","",
						"", "", AppConfig.session.getUserId(),"",null);
			}else if(type.equals(getString(R.string.artist))){
				cacheKey = "artist"+name;
				params = appHelper.getAPIRequest("artist_name_songs", page,"","","","", contentType,
						"",name.replace(" ","%20"), "", "", "","",
						"", "", AppConfig.session.getUserId(),"",null);
			}else if(type.equals(getString(R.string.playlist))){
				cacheKey = "serverplay"+name;
				params = appHelper.getAPIRequest("playlist_songs", page,"","","","", contentType,
						"","", id, "", "","",
						"", "", AppConfig.session.getUserId(),"",null);
			}else if(type.equals(getString(R.string.banner))){
				cacheKey = "banner"+name;
				params = appHelper.getAPIRequest("banner_songs", page,"","","","", id,
						"","", "", "", "","",
						"", "", AppConfig.session.getUserId(),"",null);
			}

			new SongFetchTask(new SongFetchListener() {
				@Override
				public void onResult(String responseCode, String message, String error, ArrayList<Song> items) {
					// Code "1" means the call succeeded; message "-2" shows the error text in a
					// plain dialog and "-1" as unauthorized access, and neither changes the list.
					if(responseCode.equals("1")) {
						if (message.equals("-1") || message.equals("-2")) {
							if (message.equals("-2")) {
								appHelper.showMessageDialog(error);
							} else {
								appHelper.showErrorDialog(getString(R.string.error_unauth_access), error);
							}
						} else {
							// An empty page marks the end; if earlier pages exist,
							// updateEmptyState still shows the list because songs is non-empty.
							if (items.size() != 0) {
								songs.addAll(items);

								// keep the player's queue in sync when the list being played grows
								if (isLoadMore && AppConfig.cacheKey.equals(cacheKey)) {
									AppConfig.songQueue.clear();
									AppConfig.songQueue.addAll(songs);
									try {
										// Posting is wrapped so that any exception is only logged
										// and the new page is still shown.
										GlobalBus.getBus().post(new SongEvent("", "", null));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								page++;
								showSongs();
							} else {
								noResults = true;
								errorMessage = getString(emptyText);
								updateEmptyState();
							}
						}
					}else{
						errorMessage = getString(R.string.err_server);
						updateEmptyState();
					}
					// Reached after every outcome, including the dialog branches, so the spinner
					// hides and a later scroll can fetch again.
					progressBar.setVisibility(View.GONE);
					isLoading = false;
				}

				@Override
				public void onStart() {
					// The spinner replaces the list only when nothing has loaded yet; later pages
					// load while the list stays visible.
					if (songs.size()==0){
						songs.clear();

						emptyLayout.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}, params).execute();
		}else{
			// Without network no task starts; isLoading is reset so a later scroll or the
			// try-again button can retry.
			errorMessage= getString(R.string.err_internet_not_conn);
			updateEmptyState();
			isLoading = false;
		}
	}

	private void showSongs() {
		// The first non-empty page binds a new adapter, updates the empty state and requests
		// native ads once; later pages only notify the adapter.
		if (!isLoadMore){
			adapter = new SongListAdapter(this, songs, new SongClickListener() {
				@Override
				public void onItemClick(int position) {
					openItem(position);
				}

				@Override
				public void onClick() {

				}
			}, "online");

			recyclerView.setAdapter(adapter);
			updateEmptyState();
			loadNativeAds();
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A tap on the row at position: opens the book in ViewPDFActivity.
	 */
	void openItem(int position) {
		// The tapped row's title, id and url are passed as the "name", "id" and "url" extras.
		Intent viewPdfIntent = new Intent(getApplicationContext(), ViewPDFActivity.class);
		viewPdfIntent.putExtra("name",songs.get(position).getTitle());
		viewPdfIntent.putExtra("id",songs.get(position).getId());
		viewPdfIntent.putExtra("url",songs.get(position).getUrl());
		startActivity(viewPdfIntent);
	}

	private void loadNativeAds() {

		// Ads are requested only when enabled and the first page has at least 10 items; adNetwork
		// "admob" uses the Google AdLoader and any other value the Facebook NativeAdsManager, both
		// asking for 5 ads.
		if (AppConfig.nativeAdsEnabled && songs.size()>=10) {
			if(AppConfig.adNetwork.equals("admob")){
				AdLoader adLoader = new AdLoader.Builder(this, AppConfig.nativeAdId)
						.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
							@Override
							public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
								try {
									// Each ad is handed to the adapter as it arrives; an exception
									// there is logged so the list keeps working.
									adapter.addNativeAd(unifiedNativeAd);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
						.build();

				adLoader.loadAds(new AdRequest.Builder().build(), 5);
			}else{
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

	public void updateEmptyState(){
		if (songs.size() > 0){
			recyclerView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}else{
			recyclerView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyLayout.removeAllViews();

			View emptyStateView = null;
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The layout is chosen by the exact message text; the three buttons below are then
			// looked up on whichever layout was inflated.
			if(errorMessage.equals(getString(emptyText))) {
				emptyStateView = inflater.inflate(R.layout.layout_error_no_video, null);
				TextView empty_msg = (TextView) emptyStateView.findViewById(R.id.tv_empty_msg);
				empty_msg.setText(errorMessage);
			}else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
				emptyStateView = inflater.inflate(R.layout.layout_err_internet, null);
			}else if(errorMessage.equals(getString(R.string.err_server))) {
				emptyStateView = inflater.inflate(R.layout.layout_err_server, null);
			}

			View btnTry = emptyStateView.findViewById(R.id.btn_empty_try);
			btnTry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Try again calls loadSongs with the current page and flags, so it repeats the
					// request that failed.
					loadSongs();
				}
			});

			View btnDownloads = emptyStateView.findViewById(R.id.btn_empty_downloads);
			btnDownloads.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(BookByArtistActivity.this, DownloadActivity.class);
					startActivity(intent);
				}
			});

			View btnMusicLib = emptyStateView.findViewById(R.id.btn_empty_music_lib);
			btnMusicLib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(BookByArtistActivity.this, OfflineMusicActivity.class);
					startActivity(intent);
				}
			});

			emptyLayout.addView(emptyStateView);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded player panel, then dismisses an open dialog, and only
		// then leaves the screen.
		if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}else if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		else {
			if (isPush){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}else{
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);

		MenuItem itemSearch = menu.findItem(R.id.menu_search);
		MenuItemCompat.setShowAsAction(itemSearch, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(queryListener);
		return super.onCreateOptionsMenu(menu);
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String query) {
			// Filtering runs only while the search view is expanded; text changes while it is
			// iconified are ignored.
			if (adapter != null && !searchView.isIconified()) {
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
