// Stand-in for the photo filter library's sub-filter type: one pixel operation of a Filter.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    /** Edits the given mutable ARGB_8888 bitmap in place and returns it. */
    Bitmap process(Bitmap bitmap);

    /** A pixel's new red, green and blue (packed by rgb()) from its colour at x, y. */
    interface PixelMap {
        int map(int color, int x, int y);
    }

    /** Runs map over every pixel of the bitmap in place; alpha stays as it was. */
    static Bitmap mapPixels(Bitmap b, PixelMap map) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            px[i] = (px[i] & 0xff000000) | (map.map(px[i], i % w, i / w) & 0xffffff);
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    static int rgb(float r, float g, float b) {
        return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    static int clamp(float v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : Math.round(v);
    }
}
