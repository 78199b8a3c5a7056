// Stand-in for the photo filter library's ColorOverlaySubfilter: c' = c + depth * fraction per r,g,b.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubfilter implements SubFilter {
    private final float addRed, addGreen, addBlue;

    public ColorOverlaySubfilter(int depth, float red, float green, float blue) {
        addRed = depth * red;
        addGreen = depth * green;
        addBlue = depth * blue;
    }

    @Override
    public Bitmap process(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | SubFilter.clamp(((c >> 16) & 0xff) + addRed) << 16
                    | SubFilter.clamp(((c >> 8) & 0xff) + addGreen) << 8 | SubFilter.clamp((c & 0xff) + addBlue);
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }
}
