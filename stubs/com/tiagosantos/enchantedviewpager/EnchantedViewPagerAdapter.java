/*
 * Stand-in for EnchantedViewPager 1.1.0 (com.tiagosantos, not served here): the adapter base
 * class, re-based on androidx's PagerAdapter. One page per list item; a page's view is its key.
 */
package com.tiagosantos.enchantedviewpager;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class EnchantedViewPagerAdapter extends PagerAdapter {

    private final List<?> list;

    public EnchantedViewPagerAdapter(List<?> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
