package com.dorrito.freecamerafiltersandeffects.Adapters.adjustments;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur of the given radius, run across and then down (plain Java, no RenderScript).
 * A radius below 1 leaves the image as it is.
 */
public class BlurBuilder {

    public static Bitmap applyBlur(Context context, Bitmap image, Float radius) {
        int width = image.getWidth();
        int height = image.getHeight();
        int r = (int) radius.floatValue();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] across = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, across, y * width, 1, width, r);
        }
        for (int x = 0; x < width; x++) {
            blurLine(across, pixels, x, width, height, r);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /** Averages each pixel of one row or column with its r neighbours on each side, the edges repeated. */
    private static void blurLine(int[] in, int[] out, int start, int step, int length, int r) {
        int window = 2 * r + 1;
        long[] sum = new long[4];
        for (int i = -r; i <= r; i++) {
            add(sum, in[start + clamp(i, length) * step], 1);
        }
        for (int i = 0; i < length; i++) {
            out[start + i * step] = (int) (sum[0] / window) << 24 | (int) (sum[1] / window) << 16
                    | (int) (sum[2] / window) << 8 | (int) (sum[3] / window);
            add(sum, in[start + clamp(i + r + 1, length) * step], 1);
            add(sum, in[start + clamp(i - r, length) * step], -1);
        }
    }

    private static void add(long[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    private static int clamp(int i, int length) {
        return Math.min(length - 1, Math.max(0, i));
    }
}
