// Stand-in for the photo filter library's ContrastSubfilter: c' = (c - 128) * contrast + 128 per r,g,b.
package com.zomato.photofilters.imageprocessors.subfilters;

import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubfilter implements SubFilter {
    private final float contrast;

    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap b) {
        return SubFilter.mapPixels(b, (c, x, y) -> SubFilter.rgb(stretch(red(c)), stretch(green(c)), stretch(blue(c))));
    }

    private float stretch(int v) {
        return (v - 128) * contrast + 128;
    }
}
