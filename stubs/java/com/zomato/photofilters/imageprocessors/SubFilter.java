// Stand-in for the photofilters library (not served): the part of a Filter that changes pixels.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {

    /** Changes the ARGB pixels, row by row, in place. */
    void process(int[] pixels, int width, int height);

    /** Packs the channels into one ARGB pixel, each colour channel kept within 0..255. */
    static int argb(int alpha, float red, float green, float blue) {
        return alpha << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
