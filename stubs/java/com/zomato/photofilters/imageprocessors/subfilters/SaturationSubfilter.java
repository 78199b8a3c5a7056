// Stand-in for the photo filter library's SaturationSubfilter: c' = luma + (c - luma) * level,
// luma = 0.299 r + 0.587 g + 0.114 b.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, bl = c & 0xff;
            float luma = 0.299f * r + 0.587f * g + 0.114f * bl;
            px[i] = (c & 0xff000000) | SubFilter.clamp(luma + (r - luma) * level) << 16
                    | SubFilter.clamp(luma + (g - luma) * level) << 8 | SubFilter.clamp(luma + (bl - luma) * level);
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }
}
