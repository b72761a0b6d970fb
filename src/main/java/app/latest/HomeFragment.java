/*
 * Builds the home tab: a banner pager, filled by one "banners" request, sits above the parent's
 * song list, which becomes a horizontal row held to its first page. The parent's onCreateView must
 * run first because it creates recyclerView, which the row layout and the card adapter then reuse;
 * a "latest" label opens the full list.
 */
package app.latest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renvinex.thbmmbod.MainActivity;
import com.renvinex.thbmmbod.R;
import com.renvinex.utils.AppConfig;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.data.tasks.ApiTask;
import app.ui.adapters.BannerPagerAdapter;
import app.ui.adapters.RecentSongAdapter;
import app.ui.model.Banner;

/**
 * First tab of MainPagerAdapter: the banners, and the first page of the recently played songs
 * (LatestFragment's list, with its states) in RecentSongAdapter's row. "Latest" lists them all.
 */
public class HomeFragment extends LatestFragment {

    {
        // Setting noMoreSongs before any load keeps the list to its first page, with no further
        // paging.
        category = "home";
        noMoreSongs = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout home = (LinearLayout) inflater.inflate(R.layout.fragment_home, container, false);
        // The parent's view goes after the home layout's own children, with home passed as the
        // container for its layout parameters.
        home.addView(super.onCreateView(inflater, home, savedInstanceState));
        setHasOptionsMenu(false);
        // recyclerView exists only after the super call above, so this line has to follow it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        home.findViewById(R.id.tv_home_latest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                activity.showFragment(new LatestFragment(), getString(R.string.latest), activity.getSupportFragmentManager());
            }
        });
        final EnchantedViewPager pager = home.findViewById(R.id.vp_home_banner);
        // Asks for page 1 of "banners" with no ApiCallback, so only the onPostExecute below sees
        // the answer.
        new ApiTask(helper.getAPIRequest("banners", 1, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.session.getUserId(), "", null)) {
            @Override
            protected void onPostExecute(JSONObject answer) {
                JSONArray data = answer == null ? null : answer.optJSONArray("data");
                ArrayList<Banner> banners = new ArrayList<>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    banners.add(new Banner(data.optJSONObject(i)));
                }
                // The fragment may have been detached while the request ran, and then the pager is
                // left alone.
                if (getActivity() != null) {
                    pager.setAdapter(new BannerPagerAdapter(getActivity(), banners));
                    // No answer, or no "data" array, leaves banners empty and hides the pager.
                    pager.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        }.execute();
        return home;
    }

    /**
     * The songs show as RecentSongAdapter's cards, with LatestFragment's tap.
     */
    @Override
    protected void setupAdapter() {
        // The parent's setup runs first, so the card adapter set next replaces whatever adapter it
        // installed, over the same songs list.
        super.setupAdapter();
        recyclerView.setAdapter(new RecentSongAdapter(getActivity(), songs, songClick));
    }
}
