// Stand-in for the photo filter library's sub-filter type: one pixel operation of a Filter.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    /** Edits the given mutable ARGB_8888 bitmap in place and returns it. */
    Bitmap process(Bitmap bitmap);

    static int clamp(float v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : Math.round(v);
    }
}
