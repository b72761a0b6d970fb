/*
 * Supplies the main screen's tab fragments: position 0 builds a HomeFragment, position 1 an
 * AllSongsFragment, and any other position falls back to a new HomeFragment. The page count is the
 * tab count given to the constructor, and the Context argument is not kept.
 */
package app.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.latest.HomeFragment;
import app.latest.fragments.AllSongsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    int count;

    public MainPagerAdapter(Context context, FragmentManager supportFragmentManager, int tabs) {
        super(supportFragmentManager);
        this.count = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0: return new HomeFragment();
            case 1: return new AllSongsFragment();
            default: return new HomeFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
