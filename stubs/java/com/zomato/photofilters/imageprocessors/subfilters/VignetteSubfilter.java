// Stand-in for the photo filter library's VignetteSubfilter: c' = c * (1 - alpha/255 * (d/dMax)^2),
// d = distance from the centre, dMax = distance of a corner.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubfilter implements SubFilter {
    private final float strength;

    public VignetteSubfilter(Context context, int alpha) {
        strength = Math.max(0, Math.min(255, alpha)) / 255f;
    }

    @Override
    public Bitmap process(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        float cx = (w - 1) / 2f, cy = (h - 1) / 2f, maxSq = Math.max(cx * cx + cy * cy, 1e-6f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, c = px[i];
                float f = 1 - strength * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxSq;
                px[i] = (c & 0xff000000) | SubFilter.clamp(((c >> 16) & 0xff) * f) << 16
                        | SubFilter.clamp(((c >> 8) & 0xff) * f) << 8 | SubFilter.clamp((c & 0xff) * f);
            }
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }
}
