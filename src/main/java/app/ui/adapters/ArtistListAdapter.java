/*
 * Shows a list of artists as circular image cards in a RecyclerView, with null entries in the list
 * drawn as loading spinners. The adapter keeps two references: artists, the list currently shown,
 * and allArtists, the full list the filter searches; both start as the same list object passed to
 * the constructor. ArtistFilter either builds a new list of matching artists or restores
 * allArtists when the query is empty, then redraws every row. getItemViewType picks 1 for a real
 * artist and 0 for a null entry, and onCreateViewHolder and onBindViewHolder branch on that
 * choice.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.renvinex.thbmmbod.MainActivity;
import com.renvinex.thbmmbod.R;
import com.renvinex.utils.AppHelper;

import app.ui.models.Artist;

import java.util.ArrayList;

public class ArtistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows currently displayed. publishResults replaces this list as a whole, so getArtist,
     * isLoadingPosition and binding all index into the filtered list, not allArtists.
     */
    private ArrayList<Artist> artists;
    /**
     * Shares the constructor's list object, so changes the caller makes to that list appear in
     * both fields until a filter result replaces artists.
     */
    private ArrayList<Artist> allArtists; //backup of all artists
    /**
     * Created lazily by getFilter and reused after that, so every search goes through the same
     * instance.
     */
    private ArtistFilter artistFilter;
    private int imageSize = 0;

    /**
     * The list is kept by reference, not copied, and any null entries in it become spinner rows.
     */
    public ArtistListAdapter(Context context, ArrayList<Artist> artists) {
        this.artists = artists;
        this.allArtists = artists;
        // imageSize is the side length of each square artist image and card. Half of it is used as
        // the corner radius.
        imageSize = new AppHelper(context).getColumnWidth(3, 20);
    }

    /**
     * Returns the same ArtistFilter on every call. Calling filter(query) on it runs
     * performFiltering on a worker thread and publishResults on the UI thread.
     */
    public Filter getFilter() {
        if (artistFilter == null) {
            artistFilter = new ArtistFilter();
        }
        return artistFilter;
    }

    private class ArtistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing both the query and each name makes the match case-insensitive. The
            // constraint must be non-null, because toString is called on it directly.
            constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();
            // Names that contain the query anywhere match. For example, "Ad" becomes "ad" and
            // keeps both "Paradise" and "Road Band". Null loading entries are skipped, so a
            // filtered list never shows a spinner.
            if (constraint.toString().length() > 0) {
                ArrayList<Artist> filteredItems = new ArrayList<>();
                //Add artists from all artists to filtered artists if matching the constraint
                for (int i = 0, l = allArtists.size(); i < l; i++) {
                    if (allArtists.get(i) != null && allArtists.get(i).getName().toLowerCase().contains(constraint))
                        filteredItems.add(allArtists.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = allArtists;
                    result.count = allArtists.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The whole list is swapped and fully redrawn, so no per-item
            // animations run.
            artists = (ArrayList<Artist>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds the spinner row for a null entry. progressBar is static, so it refers only to the bar
     * of the most recently created holder.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private static ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

    }


    /**
     * The position is in the currently shown list, which may be filtered. This returns null at a
     * loading row.
     */
    public Artist getArtist(int position) {
        return artists.get(position);
    }

    /**
     * True for a null entry, the same test getItemViewType uses to choose the spinner layout.
     */
    public boolean isLoadingPosition(int position) {
        return artists.get(position) == null;
    }

    /**
     * Wraps layout_cat. Binding hides its background and divider views and resizes its card and
     * image.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RoundedImageView image;
        ImageView background;
        CardView card;
        LinearLayout container;
        View divider;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_cat);
            image = itemView.findViewById(R.id.iv_cat);
            background = itemView.findViewById(R.id.iv);
            card = itemView.findViewById(R.id.cv_cat);
            container = itemView.findViewById(R.id.ll);
            divider = itemView.findViewById(R.id.view_cat);
        }
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    /**
     * Ids are just positions, so the same id can name a different artist after the filter changes
     * the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 1 means an artist card and 0 means a spinner. onCreateViewHolder inflates a layout based on
     * these two values.
     */
    @Override
    public int getItemViewType(int position) {
        if (artists.get(position) != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_cat, viewGroup, false);
            return new CategoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The image and card are imageSize pixels square with radius imageSize / 2, which makes
        // them circular. With imageSize 301, integer division gives radius 150.
        if (holder instanceof CategoryViewHolder) {
            // Remove view decorations
            ((CategoryViewHolder) holder).background.setVisibility(View.GONE);
            ((CategoryViewHolder) holder).divider.setVisibility(View.GONE);

            // Change dimensions according to imageSize
            ((CategoryViewHolder) holder).image.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            ((CategoryViewHolder) holder).card.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            ((CategoryViewHolder) holder).card.setRadius(imageSize / 2);
            ((CategoryViewHolder) holder).image.setCornerRadius(imageSize / 2);

            // When sessionCounter is 1 the artist's name is shown. Any other value shows a label
            // built from the position, such as "Artist 4" for position 4.
            if(MainActivity.sessionCounter == 1) {
                ((CategoryViewHolder) holder).titleText.setText(artists.get(position).getName());
            }else
            {
                ((CategoryViewHolder) holder).titleText.setText("Artist " + position);
            }

            ((CategoryViewHolder) holder).image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder shows while the URL loads, so a recycled holder does not keep
            // showing the previous artist's picture.
            RequestCreator requestCreator = Picasso.get().load(artists.get(position).getImageUrl());
            requestCreator.placeholder(R.drawable.placeholder_artist);
            requestCreator.into(((CategoryViewHolder) holder).image);
        }
    }
}
