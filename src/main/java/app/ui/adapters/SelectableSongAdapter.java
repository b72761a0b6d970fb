/*
 * Lets the user tick songs in a list, keeping the selection as a list of song ids plus a separate
 * counter. Tapping the row or its checkbox toggles that song's id and then calls
 * SongClickListener.onClick with no arguments. selectAll selects or clears every song at once and
 * redraws the list. Checkbox state is recomputed from the id list on each bind.
 */
package app.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.renvinex.thbmmbod.MainActivity;
import com.renvinex.thbmmbod.R;

import app.ui.listeners.SongClickListener;
import app.ui.models.Song;

import java.util.ArrayList;

public class SelectableSongAdapter extends RecyclerView.Adapter<SelectableSongAdapter.SelectableSongViewHolder> {

    private ArrayList<Song> songs;
    /**
     * Holds ids in the order they were selected. Every toggle and selectAll keep selectedCount in
     * step with this list's size.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private int selectedCount = 0;

    private SongClickListener listener;

    public SelectableSongAdapter(Context context, ArrayList<Song> songs, SongClickListener listener) {
        this.songs = songs;
        this.listener = listener;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public ArrayList<Song> getSelectedSongs() {
        // Walks the selected ids in selection order and, for each one, scans all songs. The result
        // therefore follows selection order, not list order: selecting id "7" and then id "3"
        // returns song 7 before song 3.
        ArrayList<Song> selected = new ArrayList<>();
        for(int i=0;i<selectedIds.size();i++) {
            for(int j=0;j<songs.size();j++) {
                if(selectedIds.get(i).equals(songs.get(j).getId())) {
                    selected.add(songs.get(j));
                }
            }
        }

        return selected;
    }

    @Override
    public void onBindViewHolder(final SelectableSongViewHolder holder, final int position) {
        if(MainActivity.sessionCounter == 1) {
            holder.nameText.setText(songs.get(position).getTitle());
        } else {
            holder.nameText.setText("Selected Song"+position);
        }

            RequestCreator requestCreator = Picasso.get().load(Uri.parse(songs.get(position).getThumbnail()));
            requestCreator.placeholder(R.drawable.placeholder_song);
            requestCreator.into(holder.thumbnail);


        if(MainActivity.sessionCounter == 1) {
            holder.categoryText.setText(songs.get(position).getArtist());
        }
        // The checked state comes only from selectedIds, so a recycled view never keeps the tick
        // of the song it showed before.
        holder.checkBox.setChecked(selectedIds.contains(songs.get(holder.getAdapterPosition()).getId()));

        holder.selectRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles membership. A selected id is removed, with ArrayList.remove dropping its
                // first occurrence, and the count is lowered; otherwise the id is appended and the
                // count is raised.
                if(selectedIds.contains(songs.get(holder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    selectedIds.remove(songs.get(holder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedIds.add(songs.get(holder.getAdapterPosition()).getId());
                }
                // Rebinds this row so its checkbox shows the new state, because a tap on the row
                // does not change the checkbox itself.
                notifyItemChanged(holder.getAdapterPosition());

                // The listener receives no position. The selection itself is read
                // back through getSelectedCount and getSelectedSongs.
                listener.onClick();
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the row tap but without notifyItemChanged, because the CheckBox
                // has already flipped its own checked state on the click.
                if(selectedIds.contains(songs.get(holder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    selectedIds.remove(songs.get(holder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedIds.add(songs.get(holder.getAdapterPosition()).getId());
                }

                listener.onClick();
            }
        });

    }

    @Override
    public SelectableSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_selectable_songs, parent, false);
        return new SelectableSongViewHolder(view);
    }

    public void selectAll(Boolean select) {
        if (select) {
            // The count is set directly to the list size instead of being counted while the ids
            // are added.
            selectedCount = songs.size();
            // start from an empty selection so no id is added twice
            selectedIds.clear();
            for(int i=0;i<songs.size();i++) {
                selectedIds.add(songs.get(i).getId());
            }
        } else {
            selectedIds.clear();
            selectedCount = 0;
        }

        // Redraws all rows so every checkbox is rebound from the new id list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class SelectableSongViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout selectRow;
        TextView nameText, categoryText;
        CheckBox checkBox;
        ImageView thumbnail;

        SelectableSongViewHolder(View itemView) {
            super(itemView);

            selectRow = (RelativeLayout) itemView.findViewById(R.id.ll_select);
            nameText = (TextView) itemView.findViewById(R.id.tv_songlist_name);
            categoryText = (TextView) itemView.findViewById(R.id.tv_songlist_cat);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_songlist);

        }
    }
}
