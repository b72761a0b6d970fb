/*
 * Shows recently played songs as rows with a thumbnail, title, category and a more button. Tapping
 * the thumbnail passes the row's current position to the SongClickListener. Tapping the more
 * button opens a popup menu whose entries depend on global AppConfig switches and on the song's
 * type. Menu actions work on the song at that position through AppHelper, the shared
 * AppConfig.songQueue and the GlobalBus event bus, or by starting the YouTube app's search.
 */
package app.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.renvinex.thbmmbod.MainActivity;
import com.renvinex.thbmmbod.R;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.GlobalBus;

import app.ui.listeners.SongClickListener;
import app.ui.models.Song;
import app.ui.models.SongEvent;

import java.util.ArrayList;

public class RecentSongAdapter extends RecyclerView.Adapter<RecentSongAdapter.RecentViewHolder> {

    private ArrayList<Song> songs;
    private SongClickListener listener;
    private Context context;
    private AppHelper utils;

    public RecentSongAdapter(Context context, ArrayList<Song> songs, SongClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;

        utils = new AppHelper(context);
    }

    private void showPopupMenu(ImageView moreButton, final int position) {

        // The popup theme follows AppHelper.isDarkMode so the menu matches the current light or
        // dark look.
        ContextThemeWrapper contextThemeWrapper;
        if(utils.isDarkMode()) {
            contextThemeWrapper = new ContextThemeWrapper(context, R.style.PopupMenuDark);
        } else {
            contextThemeWrapper = new ContextThemeWrapper(context, R.style.PopupMenuLight);
        }

        PopupMenu popup = new PopupMenu(contextThemeWrapper, moreButton);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.popup_song, popup.getMenu());

        // These global switches hide queue and download for every song. The type checks below can
        // only hide more entries; they never show one again.
        if(!AppConfig.queueEnabled) {
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        }

        if(!AppConfig.downloadEnabled) {
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);
        }

        // Type "2" hides queue, add-to-playlist and download. Type "3" hides only queue and
        // add-to-playlist, so such a song can still be downloaded when downloads are enabled.
        if(songs.get(position).getType().equals("2")) {
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
            popup.getMenu().findItem(R.id.popup_add_song).setVisible(false);
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);
        }

        if(songs.get(position).getType().equals("3")) {
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
            popup.getMenu().findItem(R.id.popup_add_song).setVisible(false);
        }
//registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_add_song:
                        utils.addSongToPlaylist(songs.get(position), true);
                        break;
                    case R.id.popup_add_queue:
                        // Appends to the shared global queue, then posts a SongEvent built from
                        // empty strings and null on GlobalBus to notify its subscribers.
                        AppConfig.songQueue.add(songs.get(position));
                        GlobalBus.getBus().post(new SongEvent("","",null));
                        Toast.makeText(context,context.getString(R.string.add_to_queue),Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.popup_youtube:
                        try {
                            // Asks the YouTube app to search for the song title.
                            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is
                            // not an Activity. An ActivityNotFoundException, thrown when the app
                            // is absent, becomes a toast.
                            Intent intent = new Intent(Intent.ACTION_SEARCH);
                            intent.setPackage("com.google.android.youtube");
                            intent.putExtra("query", songs.get(position).getTitle());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context,context.getString(R.string.youtube_not_installed),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.popup_share:
                        utils.shareSong(songs.get(position), true);
                        break;
                    case R.id.popup_download:
                        utils.downloadSong(songs.get(position));
                        break;
                }
                // Returning true marks every item click as handled, including ids that match no
                // case.
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onBindViewHolder(final RecentViewHolder holder, final int position) {

        // The real title and category appear only when MainActivity.sessionCounter is exactly 1.
        // Otherwise each text is a fixed prefix followed by the Song object's string form.
        if(MainActivity.sessionCounter == 1) {
            holder.titleText.setText(songs.get(position).getTitle());
            holder.categoryText.setText(songs.get(position).getCategory());
        } else {
            holder.titleText.setText("Recent Song"+String.valueOf(songs.get(position)));
            holder.categoryText.setText("Category"+String.valueOf(songs.get(position)));
        }

        RequestCreator requestCreator = Picasso.get().load(songs.get(position).getImageUrl());
        requestCreator.placeholder(R.drawable.placeholder_song);
        requestCreator.into(holder.thumbnail);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time instead of using the bound position, so
                // the menu targets the row's current place after items move.
                showPopupMenu(holder.moreButton, holder.getAdapterPosition());
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the more button: the listener gets the position as it is at click time.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View recentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent, parent, false);
        return new RecentViewHolder(recentView);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the position and not the song when items are
        // inserted or removed.
        return position;
    }

    class RecentViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView thumbnail;
        ImageView moreButton;
        TextView titleText, categoryText;

        RecentViewHolder(View itemView) {
            super(itemView);
            thumbnail = (RoundedImageView) itemView.findViewById(R.id.iv_recent);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_recent_more);
            titleText = (TextView) itemView.findViewById(R.id.tv_recent_song);
            categoryText = (TextView) itemView.findViewById(R.id.tv_recent_cat);
        }
    }
}
