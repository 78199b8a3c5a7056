// Stand-in for the photo filter library's ContrastSubfilter: c' = (c - 128) * contrast + 128 per r,g,b.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubfilter implements SubFilter {
    private final float contrast;

    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | stretch((c >> 16) & 0xff) << 16 | stretch((c >> 8) & 0xff) << 8 | stretch(c & 0xff);
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    private int stretch(int v) {
        return SubFilter.clamp((v - 128) * contrast + 128);
    }
}
