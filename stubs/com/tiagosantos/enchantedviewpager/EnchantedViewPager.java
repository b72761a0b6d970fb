/*
 * Stand-in for EnchantedViewPager 1.1.0 (com.tiagosantos, not served here): a plain androidx
 * ViewPager without the library's scale/alpha page effects. Pages are tagged with
 * ENCHANTED_VIEWPAGER_POSITION followed by their position.
 */
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    public static final String ENCHANTED_VIEWPAGER_POSITION = "ENCHANTED_VIEWPAGER_POSITION";

    public EnchantedViewPager(Context context) {
        super(context);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
