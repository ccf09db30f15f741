// Stand-in for the photofilters library (not served): darkens towards the corners, by strength 0..255.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubfilter implements SubFilter {
    private final int alpha;

    /**
     * The context is ignored here. The library uses it to load a vignette picture, which it
     * overlays.
     */
    public VignetteSubfilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        float halfWidth = width / 2f;
        float halfHeight = height / 2f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f - halfWidth) / halfWidth;
                float dy = (y + 0.5f - halfHeight) / halfHeight;
                // 0 at the centre, 1 in the corners
                float keep = 1 - alpha / 255f * (dx * dx + dy * dy) / 2;
                int p = pixels[y * width + x];
                pixels[y * width + x] = SubFilter.argb(p >>> 24, ((p >> 16) & 0xff) * keep,
                        ((p >> 8) & 0xff) * keep, (p & 0xff) * keep);
            }
        }
    }
}
