/*
 * Feeds a carousel of banner pages, each inflated from layout_home_banner with a title, a
 * description and a background image loaded by Picasso. For every page, a BannerColorTask
 * downloads the same image again in the background, picks its vibrant color with Palette and
 * paints a gradient on an overlay view. Pages are plain views that are added to and removed from
 * the container. Every page is rebuilt when the data set changes.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.renvinex.thbmmbod.MainActivity;
import com.renvinex.thbmmbod.R;
import com.renvinex.thbmmbod.SongByCatActivity;
import com.renvinex.utils.AppHelper;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import app.ui.listeners.ActionListener;
import app.ui.model.Banner;

import java.util.ArrayList;

public class BannerPagerAdapter extends EnchantedViewPagerAdapter {

    private Context context;
    private AppHelper utils;
    private LayoutInflater inflater;
    private ArrayList<Banner> banners;
    /**
     * Treats its int argument as an index into banners, not as a type code. It starts
     * SongByCatActivity with that banner's id, title and song total, plus the banner string
     * resource as the "type" extra.
     */
    ActionListener bannerListener = new ActionListener() {
        @Override
        public void onAction(int type, String path) {
            Intent intent = new Intent(context, SongByCatActivity.class);
            intent.putExtra("type", context.getString(R.string.banner));
            intent.putExtra("id",banners.get(type).getId());
            intent.putExtra("name",banners.get(type).getTitle());
            intent.putExtra("songs",banners.get(type).getTotalSongs());
            context.startActivity(intent);
        }
    };

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners) {
        super(banners);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.banners = banners;
        // bannerListener is passed to AppHelper here, and each page calls utils.showInterAd with
        // its position.
        utils = new AppHelper(context, bannerListener);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View pagerView = inflater.inflate(R.layout.layout_home_banner, container, false);

        TextView title = (TextView) pagerView.findViewById(R.id.tv_home_banner);
        TextView desc = (TextView) pagerView.findViewById(R.id.tv_home_banner_desc);
        TextView total = (TextView) pagerView.findViewById(R.id.tv_home_banner_total);
        ImageView background = (ImageView) pagerView.findViewById(R.id.iv_home_banner);
        ImageView imageView3 = (ImageView) pagerView.findViewById(R.id.iv3);
        View view = pagerView.findViewById(R.id.view_home_banner);


        // Tints the iv3 icon white whatever the banner image is.
        imageView3.setColorFilter(Color.WHITE);

        // The real title and description appear only when MainActivity.sessionCounter is exactly
        // 1. Otherwise the page shows its position, e.g. "Title2" and "Desc2" for position 2.
        if(MainActivity.sessionCounter == 1) {
            title.setText(banners.get(position).getTitle());
            desc.setText(banners.get(position).getDescription());
        } else {
            title.setText("Title"+position);
            desc.setText("Desc"+position);
        }

        RequestCreator requestCreator = Picasso.get().load(banners.get(position).getImage());
        requestCreator.placeholder(R.drawable.placeholder_song);
        requestCreator.into(background);

        // A new task starts each time a page is instantiated, downloading the image separately
        // from the Picasso load above.
        new BannerColorTask(view,title).execute(banners.get(position).getImage());

        pagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.showInterAd(position,"");
            }
        });

        // Each page is tagged with its position appended, e.g. "ENCHANTED_VIEWPAGER_POSITION2" for
        // position 2.
        pagerView.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);

        container.addView(pagerView);
        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that no existing page keeps its place, so
        // notifyDataSetChanged destroys and re-instantiates every page.
        return POSITION_NONE;
    }

    public class BannerColorTask extends AsyncTask<String, String, String> {

        Bitmap bitmap;
        View container;
        TextView title;

        BannerColorTask(View container, TextView title) {
            this.container = container;
            this.title = title;
        }

        @Override
        protected String doInBackground(String... strings) {

            // The network fetch blocks, so it runs here off the UI thread. The bitmap is stored in
            // a field for onPostExecute instead of being returned.
            bitmap = utils.getBitmapFromURL(strings[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Any exception thrown while starting palette generation is printed, and the overlay
            // keeps its previous background.
            try {

                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // Fallback for when the palette finds no vibrant swatch. 0x000000 has
                            // zero alpha, so it is fully transparent black.
                            int defaultColor = 0x000000;
                            int color = palette.getVibrantColor(defaultColor);
                            // The gradient runs from the vibrant color to fully transparent and is
                            // built by AppHelper.getGradientDrawable.
                            container.setBackground(utils.getGradientDrawable(color, Color.parseColor("#00000000")));

                        }
                    });

                super.onPostExecute(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
