// Stand-in for the photo filter library's BrightnessSubfilter: c' = c + value per r,g,b.
package com.zomato.photofilters.imageprocessors.subfilters;

import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubfilter implements SubFilter {
    private final int value;

    public BrightnessSubfilter(int value) {
        this.value = value;
    }

    @Override
    public Bitmap process(Bitmap b) {
        return SubFilter.mapPixels(b, (c, x, y) -> SubFilter.rgb(red(c) + value, green(c) + value, blue(c) + value));
    }
}
