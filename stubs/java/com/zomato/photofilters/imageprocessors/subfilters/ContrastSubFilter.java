// Stand-in for the photofilters library (not served): scales each colour channel's distance from mid-grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = SubFilter.argb(p >>> 24, (((p >> 16) & 0xff) - 128) * contrast + 128,
                    (((p >> 8) & 0xff) - 128) * contrast + 128, ((p & 0xff) - 128) * contrast + 128);
        }
    }
}
