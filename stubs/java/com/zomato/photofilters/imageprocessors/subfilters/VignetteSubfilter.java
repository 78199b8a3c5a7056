// Stand-in for the photo filter library's VignetteSubfilter: c' = c * (1 - alpha/255 * (d/dMax)^2),
// d = distance from the centre, dMax = distance of a corner.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubfilter implements SubFilter {
    private final float strength;

    public VignetteSubfilter(Context context, int alpha) {
        // Context is ignored, while the library overlays its vignette image at this alpha.
        strength = Math.max(0, Math.min(255, alpha)) / 255f;
    }

    @Override
    public Bitmap process(Bitmap b) {
        float cx = (b.getWidth() - 1) / 2f, cy = (b.getHeight() - 1) / 2f;
        float maxSq = Math.max(cx * cx + cy * cy, 1e-6f);
        return SubFilter.mapPixels(b, (c, x, y) -> {
            float f = 1 - strength * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxSq;
            return SubFilter.rgb(red(c) * f, green(c) * f, blue(c) * f);
        });
    }
}
