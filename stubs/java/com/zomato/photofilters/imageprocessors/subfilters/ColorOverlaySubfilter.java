// Stand-in for the photo filter library's ColorOverlaySubfilter: c' = c + depth * fraction per r,g,b.
package com.zomato.photofilters.imageprocessors.subfilters;

import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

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
        return SubFilter.mapPixels(b, (c, x, y) -> SubFilter.rgb(red(c) + addRed, green(c) + addGreen, blue(c) + addBlue));
    }
}
