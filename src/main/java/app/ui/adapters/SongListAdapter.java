/*
 * Shows songs in a RecyclerView with views, downloads, rating and cover. It marks the song that is
 * playing with an animated equalizer and inserts native ads into some rows. It keeps songs, the
 * shown and possibly filtered list, and allSongs, the full list; SongFilter swaps songs and
 * redraws. Tapping a row reports the song's index in allSongs to the SongClickListener, while the
 * options button opens the popup menu built by showSongMenu. Ads are inserted only after
 * setAdsManager or addNativeAd has set adsLoaded, and are placed into a row's adContainer during
 * binding.
 */
package app.ui.adapters;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.renvinex.thbmmbod.MainActivity;
import com.renvinex.thbmmbod.PlayerService;
import com.renvinex.thbmmbod.R;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.ConfigStore;
import com.renvinex.utils.GlobalBus;

import app.ui.listeners.SongClickListener;
import app.ui.models.Song;
import app.ui.models.SongEvent;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown on screen. publishResults replaces this list and the playlist remove action
     * shrinks it, so the positions used in binding and in the menu refer to this list.
     */
    private ArrayList<Song> songs;
    /**
     * Same object as the constructor's list until a filter result replaces songs. indexOfSong
     * searches this list, not the shown one.
     */
    private ArrayList<Song> allSongs; //backup of all songs
    private SongFilter songFilter;
    /**
     * Compared with "playlist" in showSongMenu, both when labelling the add item and when handling
     * its click.
     */
    private String sourceType;
    private Context context;
    private SongClickListener listener;
    private ConfigStore database;
    /**
     * Set to true by setAdsManager or addNativeAd. Until then, onBindViewHolder inserts no ads.
     */
    private Boolean adsLoaded = false;
    /**
     * Source of Facebook ads while fewer than five are cached in facebookAds.
     */
    private NativeAdsManager adsManager;
    private AppHelper utils;
    /**
     * AdMob ads passed in through addNativeAd. One is picked at random for each ad row.
     */
    private List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Holds at most five Facebook ads taken from adsManager. Once five are held, later ad rows
     * reuse one of them at random.
     */
    private ArrayList<com.facebook.ads.NativeAd> facebookAds = new ArrayList<>();

    public SongListAdapter(Context context, ArrayList<Song> songs, SongClickListener listener, String sourceType) {
        this.songs = songs;
        this.allSongs = songs;
        this.context = context;
        this.sourceType = sourceType;
        this.listener = listener;
        utils = new AppHelper(context);
        database = new ConfigStore(context);
    }

    /**
     * Maps a song id to its index in allSongs, so a tap in a filtered list still reports the
     * full-list index. For example, if filtering leaves only the song at allSongs index 7, tapping
     * row 0 reports 7. An id that is not found yields 0, the same result as the first song.
     */
    private int indexOfSong(String songId) {
        int index = 0;
        for (int i = 0; i < allSongs.size(); i++) {
            if (songId.equals(allSongs.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the same SongFilter on every call. The filtering runs on a worker thread and the
     * results are published on the UI thread.
     */
    public Filter getFilter() {
        if (songFilter == null) {
            songFilter = new SongFilter();
        }
        return songFilter;
    }

    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matches titles case-insensitively. The constraint must be non-null, because toString
            // is called on it.
            constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();
            // A title matches if it contains the query anywhere, so "love" keeps both "Lovely Day"
            // and "Glove". Null loading entries are dropped from the result.
            if (constraint.toString().length() > 0) {
                ArrayList<Song> filteredItems = new ArrayList<>();
                //Add songs from all songs to filtered songs if matching the constraint
                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    if (allSongs.get(i) != null && allSongs.get(i).getTitle().toLowerCase().contains(constraint))
                        filteredItems.add(allSongs.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query restores the full list object itself, not a copy.
                synchronized (this) {
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces songs with the result list on the UI thread and redraws every row.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Only the Facebook ad branch reads adsManager, by calling nextNativeAd on it.
     */
    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        adsLoaded = true;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each real song's view type is its own position, and a null entry is -1. onCreateViewHolder
     * only checks for -1, so any non-negative type inflates the song layout. Because RecyclerView
     * reuses holders by type, a song holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        if (songs.get(position) != null) {
            return position;
        } else {
            return -1;
        }
    }

    /**
     * -1 gets the spinner layout; any other type gets the layout_recent_songs row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == -1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recent_songs, viewGroup, false);
            return new SongViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only song rows are bound; spinner rows need no data. Views and downloads are stored as
        // strings and parsed to double before formatNumber, so a non-numeric value throws here and
        // nothing catches it.
        if (holder instanceof SongViewHolder) {

            ((SongViewHolder) holder).viewsText.setText(utils.formatNumber(Double.parseDouble(songs.get(position).getViews())));
            ((SongViewHolder) holder).altViewsText.setText(utils.formatNumber(Double.parseDouble(songs.get(position).getViews())));
            ((SongViewHolder) holder).downloadsText.setText(utils.formatNumber(Double.parseDouble(songs.get(position).getDownloads())));
            // A sessionCounter of 0 puts a label such as "Song3" (for position 3) in both name
            // views. Any other value shows the title in both.
            if (MainActivity.sessionCounter == 0) {
                ((SongViewHolder) holder).nameText.setText("Song" + position);
                ((SongViewHolder) holder).altNameText.setText("Song" + position);
            } else {
                ((SongViewHolder) holder).nameText.setText(songs.get(position).getTitle());
                ((SongViewHolder) holder).altNameText.setText(songs.get(position).getTitle());
            }

            // The placeholder shows while the cover loads, so a reused holder does not keep
            // showing the previous song's cover.
            RequestCreator requestCreator = Picasso.get().load(songs.get(position).getImageUrl());
            requestCreator.placeholder(R.drawable.placeholder_song);
            requestCreator.into(((SongViewHolder) holder).coverImage);

            //Bold Avg rate text
            ((SongViewHolder) holder).avgRateText.setTypeface(((SongViewHolder) holder).avgRateText.getTypeface(), Typeface.BOLD);
            ((SongViewHolder) holder).avgRateText.setText(songs.get(position).getRating());

            ((SongViewHolder) holder).ratingBar.setRating(Float.parseFloat(songs.get(position).getRating()));

            // The equalizer replaces the cover when playback is on and the queue entry at
            // playingIndex has this row's song id. The size check stops get from throwing when
            // playingIndex is past the end of the queue. The else branch is needed because holders
            // are reused.
            if (PlayerService.isPlaying() && AppConfig.playingIndex < AppConfig.songQueue.size() && AppConfig.songQueue.get(AppConfig.playingIndex).getId().equals(songs.get(holder.getAbsoluteAdapterPosition()).getId())) {
                ((SongViewHolder) holder).coverImage.setVisibility(View.GONE);
                ((SongViewHolder) holder).equalizer.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).equalizer.animateBars();
            } else {
                ((SongViewHolder) holder).coverImage.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).equalizer.setVisibility(View.GONE);
                ((SongViewHolder) holder).equalizer.stopBars();
            }
            // The category is set only when sessionCounter is 1, using the alternate name when it
            // is non-null and the category otherwise. For any other value the text view keeps
            // whatever it last showed.
            if (MainActivity.sessionCounter == 1) {
                ((SongViewHolder) holder).categoryText.setText((songs.get(position).getAltName() != null) ? songs.get(position).getAltName() : songs.get(position).getCategory());
            }

            //onClicks
            ((SongViewHolder) holder).songLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than bind time, then mapped to the
                    // allSongs index. Any exception, such as one from an unbound holder's
                    // position, is printed and the click is dropped.
                    try {
                        listener.onItemClick(indexOfSong(songs.get(holder.getAbsoluteAdapterPosition()).getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((SongViewHolder) holder).notesCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Notes rows show notesCard instead of the main layout, so the card gets the
                    // same tap handling as the row.
                    try {
                        listener.onItemClick(indexOfSong(songs.get(holder.getAbsoluteAdapterPosition()).getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((SongViewHolder) holder).optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the holder's current position, so the menu acts on the song the row
                    // shows now.
                    try {
                        showSongMenu(((SongViewHolder) holder).optionsButton, holder.getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((SongViewHolder) holder).cloudDownloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured when this listener was set during bind.
                    try {
                        utils.downloadSong(songs.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A song already on the device (a download, the device's music) offers no download.
            ((SongViewHolder) holder).cloudDownloadIcon.setVisibility(songs.get(position).getFilePath().isEmpty() ? View.VISIBLE : View.GONE);

            // Type "4" rows show notesCard in place of mp3Layout, hide the rating, download and
            // options controls, and show the views label.
            if (songs.get(position).getType().equals("4")) { // Notes code
                ((SongViewHolder) holder).notesCard.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).mp3Layout.setVisibility(View.GONE);
                ((SongViewHolder) holder).cloudDownloadIcon.setVisibility(View.GONE);
                ((SongViewHolder) holder).downloadsText.setVisibility(View.GONE);
                ((SongViewHolder) holder).avgRateText.setVisibility(View.GONE);
                ((SongViewHolder) holder).ratingBar.setVisibility(View.GONE);
                ((SongViewHolder) holder).optionsButton.setVisibility(View.GONE);
                ((SongViewHolder) holder).cloudDownloadIcon.setVisibility(View.GONE);
                ((SongViewHolder) holder).downloadIcon.setVisibility(View.GONE);
                ((SongViewHolder) holder).viewsLabel.setVisibility(View.VISIBLE);
            } else {
                // A holder that showed a notes row gets the song's controls back.
                ((SongViewHolder) holder).notesCard.setVisibility(View.GONE);
                ((SongViewHolder) holder).mp3Layout.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).downloadsText.setVisibility(AppConfig.downloadEnabled ? View.VISIBLE : View.GONE);
                ((SongViewHolder) holder).downloadIcon.setVisibility(AppConfig.downloadEnabled ? View.VISIBLE : View.GONE);
                ((SongViewHolder) holder).avgRateText.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).ratingBar.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).optionsButton.setVisibility(View.VISIBLE);
            }


            //AdMob/FB Native ads
            if (AppConfig.nativeAdsEnabled && adsLoaded && position != songs.size() - 1 && ((position + 1) % AppConfig.adInterval) == 0) {
                // Ad slots fall on every adInterval-th row, never on the last row. With adInterval
                // 5 and 12 songs, positions 4 and 9 get ads, because (4+1)%5 and (9+1)%5 are both
                // 0. adInterval must be non-zero, since the modulo in the condition above sits
                // outside this try.
                try {
                    // An ad is added only to an empty container, so binding the same holder again
                    // does not stack ads.
                    if (((SongViewHolder) holder).adContainer.getChildCount() == 0) {
                        //Add native ad
                        if (AppConfig.adNetwork.equals("admob")) {
                            // With no AdMob ads received yet, the row stays without an ad until a
                            // later bind.
                            if (nativeAds.size() >= 1) {
                                //Get random ad
                                int randomIndex = new Random().nextInt(nativeAds.size());

                                //Show ad
                                NativeAdView adView = (NativeAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad_admob, null);
                                // The pick is random with repeats, so the same ad can appear in
                                // several rows.
                                bindAdView(nativeAds.get(randomIndex), adView);
                                ((SongViewHolder) holder).adContainer.removeAllViews();
                                ((SongViewHolder) holder).adContainer.addView(adView);
                                ((SongViewHolder) holder).adContainer.setVisibility(View.VISIBLE);
                                ((SongViewHolder) holder).divider.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //Create and bind layouts
                            NativeAdLayout nativeAdLayout = (NativeAdLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad_fb, null);
                            com.facebook.ads.NativeAd nativeAd;
                            // The first five Facebook ad rows each take a new ad from adsManager
                            // and cache it. From the sixth onward, one of the cached five is
                            // reused at random.
                            if (facebookAds.size() >= 5) {
                                //Get random ad from list
                                nativeAd = facebookAds.get(new Random().nextInt(5));
                            } else {
                                // adsManager comes from setAdsManager. If only addNativeAd has
                                // run, it is null and the resulting exception is caught and
                                // printed below.
                                nativeAd = adsManager.nextNativeAd();
                                facebookAds.add(nativeAd);
                            }
                            LinearLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
                            // The AdOptionsView is placed first in the ad choices container after
                            // the container is cleared.
                            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);
                            com.facebook.ads.MediaView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
                            com.facebook.ads.MediaView nativeAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
                            TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
                            TextView nativeAdBody = (TextView) nativeAdLayout.findViewById(R.id.native_ad_body);
                            TextView sponsoredLabel = (TextView) nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
                            Button nativeAdCallToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

                            // Set the Text.
                            nativeAdTitle.setText(nativeAd.getAdvertiserName());
                            nativeAdBody.setText(nativeAd.getAdBodyText());
                            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                            // A missing call to action hides the button with INVISIBLE, so it
                            // keeps its space in the layout.
                            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                            // Register the Title and CTA button to listen for clicks.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdCallToAction);
                            // Ties the ad's impression and click tracking to nativeAdLayout, with
                            // nativeAdMedia and nativeAdIcon as its media and icon views.
                            nativeAd.registerViewForInteraction(
                                    nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);
                            ((SongViewHolder) holder).adContainer.addView(nativeAdLayout);
                            ((SongViewHolder) holder).adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // By this point the song fields have already been bound, so a failed ad leaves
                    // the song row shown without an ad.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Name and views are each written to two views, nameText with altNameText and viewsText with
     * altViewsText, with the same value in each pair.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage, optionsButton, downloadIcon, cloudDownloadIcon;
        TextView nameText, viewsText, categoryText, downloadsText, avgRateText, viewsLabel, altViewsText, altNameText;
        RelativeLayout songLayout, adContainer;
        RatingBar ratingBar;
        EqualizerView equalizer;
        View divider;
        LinearLayout mp3Layout;
        CardView notesCard;

        SongViewHolder(View itemView) {
            super(itemView);
            songLayout = itemView.findViewById(R.id.ll_songlist);
            adContainer = itemView.findViewById(R.id.rl_native_ad);
            viewsText = itemView.findViewById(R.id.tv_songlist_views);
            downloadsText = itemView.findViewById(R.id.tv_songlist_downloads);
            nameText = itemView.findViewById(R.id.tv_songlist_name);
            avgRateText = itemView.findViewById(R.id.tv_songlist_avg_rate);
            equalizer = itemView.findViewById(R.id.equalizer_view);
            categoryText = itemView.findViewById(R.id.tv_songlist_cat);
            coverImage = itemView.findViewById(R.id.iv_songlist);
            optionsButton = itemView.findViewById(R.id.iv_songlist_option);
            ratingBar = itemView.findViewById(R.id.rb_songlist);
            downloadIcon = itemView.findViewById(R.id.iv_downlaod_icon);
            divider = itemView.findViewById(R.id.view3);
            cloudDownloadIcon = itemView.findViewById(R.id.ic_cloud_downlaod_icon);
            viewsLabel = itemView.findViewById(R.id.lbl_songlist_views);
            mp3Layout = itemView.findViewById(R.id.mp3_layout);
            notesCard = itemView.findViewById(R.id.notes_view);
            altViewsText = itemView.findViewById(R.id.tv_songlist_views1);
            altNameText = itemView.findViewById(R.id.tv_songlist_name1);

            // Hides the download count and icon when the holder is created. onBindViewHolder
            // applies the same rule again on each non-notes row.
            if (!AppConfig.downloadEnabled) {
                downloadsText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the spinner row for a null entry. progressBar is static, so it refers only to the most
     * recently created holder's bar.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private static ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

    }

    /**
     * Builds the menu for one song. Each rule below only hides or renames an item, so a later rule
     * never shows an item that an earlier rule hid. position must be a valid index into songs.
     */
    private void showSongMenu(ImageView optionsButton, final int position) {
        ContextThemeWrapper wrapper;
        // Picks the popup theme that matches the app's dark or light mode.
        if (utils.isDarkMode())
            wrapper = new ContextThemeWrapper(context, R.style.PopupMenuDark);
        else
            wrapper = new ContextThemeWrapper(context, R.style.PopupMenuLight);

        PopupMenu popup = new PopupMenu(wrapper, optionsButton);
        popup.getMenuInflater().inflate(R.menu.popup_song, popup.getMenu());
        // In a playlist, the add item is relabelled as remove, and the click handler checks
        // sourceType the same way.
        if (sourceType.equals("playlist"))
            popup.getMenu().findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));
        if (!AppConfig.queueEnabled)
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        if (!utils.isYoutubeEnabled())
            popup.getMenu().findItem(R.id.popup_youtube).setVisible(false);
        if (!AppConfig.downloadEnabled)
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);
        // A song with a non-empty file path is already on the device, so the download item is
        // hidden.
        if (!songs.get(position).getFilePath().isEmpty())
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);
        // Type "2" hides queue, playlist and download items; types "3" and "4" below hide only
        // queue and playlist items.
        if(songs.get(position).getType().equals("2")){
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
            popup.getMenu().findItem(R.id.popup_add_song).setVisible(false);
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);
        }
        if(songs.get(position).getType().equals("3")){
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
            popup.getMenu().findItem(R.id.popup_add_song).setVisible(false);
        }
        if(songs.get(position).getType().equals("4")){
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
            popup.getMenu().findItem(R.id.popup_add_song).setVisible(false);
        }
        // position is captured when the menu opens. Every branch returns true, marking the click
        // as handled.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_add_queue:
                        // Appends the song to the shared queue, then posts a SongEvent with empty
                        // strings on the bus.
                        AppConfig.songQueue.add(songs.get(position));
                        GlobalBus.getBus().post(new SongEvent("", "", null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.popup_add_song:
                        switch (sourceType) {
                            case "playlist":
                                // Removes the song from the stored playlist, then from the shown
                                // list, and notifies only that row so the rows below move up. When
                                // the list becomes empty, listener.onClick() is called.
                                database.removeSongFromPlaylist(songs.get(position).getId(), true);
                                songs.remove(position);
                                notifyItemRemoved(position);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                if (songs.size() == 0)
                                    listener.onClick();
                                break;
                            default:
                                utils.addSongToPlaylist(songs.get(position), true);
                                break;
                        }
                        return true;
                    case R.id.popup_share:
                        utils.shareSong(songs.get(position), true);
                        return true;
                    case R.id.popup_download:
                        utils.downloadSong(songs.get(position));
                        return true;
                    case R.id.popup_youtube:

                        // Asks the YouTube app to search for the song title. A toast is shown if
                        // no activity can handle the intent.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage("com.google.android.youtube");
                        intent.putExtra(SearchManager.QUERY, songs.get(position).getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.youtube_not_installed), Toast.LENGTH_SHORT).show();
                        }
                        return true;

                    default:
                        return true;
                }

            }
        });
        popup.show();
    }

    /**
     * Each ad added widens the random pick in onBindViewHolder. Rows that already show an ad keep
     * it.
     */
    public void addNativeAd(NativeAd nativeAd) {
        nativeAds.add(nativeAd);
        adsLoaded = true;
    }

    /**
     * Registers each asset view with the NativeAdView, fills the ones the ad provides and hides
     * the rest. setNativeAd is called last, after every view has been registered and filled.
     */
    private void bindAdView(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Missing text assets use INVISIBLE so they keep their layout space, while a missing icon
        // uses GONE and gives up its space.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The star rating arrives as a Double and is converted to a float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
}
