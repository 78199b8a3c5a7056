// Stand-in for the photo filter library's Filter: applies its sub-filters in order to a copy.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Returns a new mutable ARGB_8888 bitmap; the input is left untouched. */
    public Bitmap processFilter(Bitmap input) {
        // Copies, whereas library filters edit the input.
        Bitmap out = input.copy(Bitmap.Config.ARGB_8888, true);
        for (SubFilter f : subFilters) {
            out = f.process(out);
        }
        return out;
    }
}
