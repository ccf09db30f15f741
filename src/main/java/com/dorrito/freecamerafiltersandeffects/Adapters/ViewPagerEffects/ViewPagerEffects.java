package com.dorrito.freecamerafiltersandeffects.Adapters.ViewPagerEffects;

import androidx.fragment.app.FragmentManager;

/** The effects pager: the same adapter as the filters pager. */
public class ViewPagerEffects extends ViewPagerFilters {

    public ViewPagerEffects(FragmentManager manager) {
        super(manager);
    }
}
