// Stand-in for the photo filter library's BrightnessSubfilter: c' = c + value per r,g,b.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubfilter implements SubFilter {
    private final int value;

    public BrightnessSubfilter(int value) {
        this.value = value;
    }

    @Override
    public Bitmap process(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | SubFilter.clamp(((c >> 16) & 0xff) + value) << 16
                    | SubFilter.clamp(((c >> 8) & 0xff) + value) << 8 | SubFilter.clamp((c & 0xff) + value);
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }
}
