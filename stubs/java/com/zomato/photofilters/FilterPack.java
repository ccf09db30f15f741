// Stand-in for the photofilters library (not served): a pack of named filters made of its sub-filters.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.util.Arrays;
import java.util.List;

public class FilterPack {

    /**
     * Builds five filters of its own, while the library's pack is a longer list with other filter
     * names.
     */
    public static List<Filter> getFilterPack(Context context) {
        Filter sunny = new Filter("Sunny");
        sunny.addSubFilter(new BrightnessSubFilter(30));
        sunny.addSubFilter(new SaturationSubfilter(1.3f));
        Filter mono = new Filter("Mono");
        mono.addSubFilter(new SaturationSubfilter(0f));
        Filter vivid = new Filter("Vivid");
        vivid.addSubFilter(new SaturationSubfilter(1.8f));
        vivid.addSubFilter(new ContrastSubFilter(1.2f));
        Filter faded = new Filter("Faded");
        faded.addSubFilter(new ContrastSubFilter(0.7f));
        faded.addSubFilter(new BrightnessSubFilter(20));
        Filter dusk = new Filter("Dusk");
        dusk.addSubFilter(new BrightnessSubFilter(-30));
        dusk.addSubFilter(new VignetteSubfilter(context, 160));
        return Arrays.asList(sunny, mono, vivid, faded, dusk);
    }
}
