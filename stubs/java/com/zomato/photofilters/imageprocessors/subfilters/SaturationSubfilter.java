// Stand-in for the photo filter library's SaturationSubfilter: c' = luma + (c - luma) * level,
// luma = 0.299 r + 0.587 g + 0.114 b.
package com.zomato.photofilters.imageprocessors.subfilters;

import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap b) {
        return SubFilter.mapPixels(b, (c, x, y) -> {
            float luma = 0.299f * red(c) + 0.587f * green(c) + 0.114f * blue(c);
            return SubFilter.rgb(luma + (red(c) - luma) * level, luma + (green(c) - luma) * level,
                    luma + (blue(c) - luma) * level);
        });
    }
}
