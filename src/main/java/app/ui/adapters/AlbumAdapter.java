/*
 * Shows a grid of albums in a RecyclerView, followed by one extra footer row that holds a progress
 * bar. The adapter always reports one more item than the album list holds. getItemViewType marks
 * the last position as the footer (type 0), so onCreateViewHolder inflates the progress layout for
 * it and the album layout (type 1) for every other row. Filtering swaps the displayed list between
 * a newly built filtered list and the full list kept in allAlbums, then redraws every row. Album
 * images are loaded with Picasso into square views whose side is computed once in the constructor.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.renvinex.thbmmbod.MainActivity;
import com.renvinex.thbmmbod.R;
import com.renvinex.utils.AppHelper;

import app.ui.model.Album;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * albums is what is displayed, while allAlbums keeps the list given to the constructor so that
     * an empty filter can restore it. Both start as the same list object.
     */
    private ArrayList<Album> albums,allAlbums;
    private int imageSize = 0;
    private AlbumFilter filter;

    public AlbumAdapter(Context context, ArrayList<Album> albums) {
        this.albums = albums;
        this.allAlbums = albums;

        AppHelper utils = new AppHelper(context);
        // This side length is used as both width and height of each album image, computed once
        // here by AppHelper.getColumnWidth(2,5).
        imageSize = utils.getColumnWidth(2,5);
    }

    public Filter getFilter() {
        // Created on the first call and reused afterwards, so every caller shares one filter.
        if(filter == null) {
            filter = new AlbumFilter();
        }

        return filter;
    }

    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            // Layout params are replaced on every bind, so each image is an imageSize by imageSize
            // square.
            albumViewHolder.albumImage.setLayoutParams(new RelativeLayout.LayoutParams(imageSize,imageSize));

            // Real album names are shown only when MainActivity.sessionCounter is exactly 1.
            // Otherwise the row shows its position, e.g. position 3 reads "Song 3".
            if(MainActivity.sessionCounter == 1) {
                albumViewHolder.albumName.setText(albums.get(position).getName());
            } else {
                albumViewHolder.albumName.setText("Song " + position);
            }

            albumViewHolder.albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator requestCreator = Picasso.get()
                    .load(albums.get(position).getImage());

            requestCreator.placeholder(R.drawable.placeholder_song);
            requestCreator.into(albumViewHolder.albumImage);

            albumViewHolder.albumName.setTypeface(albumViewHolder.albumName.getTypeface(), Typeface.BOLD);

        } else {
                // A count of 1 means the album list is empty and only the footer is present, so
                // the spinner is hidden instead of staying visible.
                if (getItemCount() == 1) {
                    ProgressViewHolder.progressBar.setVisibility(View.GONE);
                }
            }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
            viewHolder = new AlbumViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

    public boolean isFooter(int position) {
        // The footer sits just past the last album: with 3 albums, positions 0 to 2 are albums and
        // position 3 is the footer.
        return position == albums.size();
    }

    @Override
    public int getItemCount() {
        // Plus one for the footer row.
        return albums.size()+1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? 0 : 1;
    }

    public void hideProgress() {
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView albumName;
        RoundedImageView albumImage;

        AlbumViewHolder(View itemView) {
            super(itemView);

            albumName = (TextView) itemView.findViewById(R.id.tv_album_name);
            albumImage = (RoundedImageView) itemView.findViewById(R.id.iv_albums);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it points at the bar of the most recently created progress holder. Both
         * hideProgress and the empty-list case in onBindViewHolder act on that bar.
         */
        private static ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    private class AlbumFilter extends Filter {

        /**
         * Runs on the Filter's worker thread and only reads allAlbums; the result is applied on
         * the UI thread in publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased once so that matching ignores case: "Rock" becomes "rock" and matches an
            // album named "Classic ROCK".
            constraint = constraint.toString().toLowerCase();
            final FilterResults results = new FilterResults();

            final ArrayList<Album> filterList;
            // A non-empty constraint builds a new list, in allAlbums order, of the albums whose
            // lowercased name contains it. An empty constraint returns allAlbums itself.
            if (constraint.toString().length() > 0) {
                filterList = new ArrayList<>();
                for (int i = 0, l = allAlbums.size(); i < l; i++) {
                    if (allAlbums.get(i).getName().toLowerCase().contains(constraint))
                        filterList.add(allAlbums.get(i));
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                synchronized (this) {
                    results.values = allAlbums;
                    results.count = allAlbums.size();
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list and redraws every row, including the footer, because the
            // count and every position may change.
            albums = (ArrayList<Album>) results.values;
            notifyDataSetChanged();
        }
    }
}
