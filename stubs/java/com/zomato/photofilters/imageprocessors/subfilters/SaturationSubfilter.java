// Stand-in for the photofilters library (not served): scales each pixel's distance from its own grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float saturation;

    public SaturationSubfilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int red = (p >> 16) & 0xff;
            int green = (p >> 8) & 0xff;
            int blue = p & 0xff;
            float grey = 0.299f * red + 0.587f * green + 0.114f * blue;
            pixels[i] = SubFilter.argb(p >>> 24, grey + (red - grey) * saturation,
                    grey + (green - grey) * saturation, grey + (blue - grey) * saturation);
        }
    }
}
