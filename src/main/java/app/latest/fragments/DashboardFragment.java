/*
 * Shows the two dashboard tabs, home and all songs, as pages of a ViewPager linked to a TabLayout.
 */
package app.latest.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvinex.thbmmbod.R;

import app.ui.adapters.MainPagerAdapter;

/**
 * Drawer entry "dashboard", the start screen: MainPagerAdapter's two tabs, home and all songs.
 */
public class DashboardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        ViewPager pager = view.findViewById(R.id.vp_dashboard);
        // The child fragment manager owns the page fragments, so they live and die with this
        // fragment.
        pager.setAdapter(new MainPagerAdapter(getActivity(), getChildFragmentManager(), 2));
        TabLayout tabs = view.findViewById(R.id.tab_dashboard);
        tabs.setupWithViewPager(pager);
        // Titles are set after setupWithViewPager, which rebuilds the tabs from the adapter; the
        // adapter is built with 2 pages, so tabs 0 and 1 are expected.
        tabs.getTabAt(0).setText(R.string.home);
        tabs.getTabAt(1).setText(R.string.all_songs);
        return view;
    }
}
