// Stand-in for the photo filter library's ToneCurveSubfilter: each channel goes through a 256-entry
// table built by monotone cubic (Fritsch-Carlson) interpolation through the knots, rgb curve first.
package com.zomato.photofilters.imageprocessors.subfilters;

import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

import android.graphics.Bitmap;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;
import java.util.Arrays;
import java.util.TreeMap;

public class ToneCurveSubfilter implements SubFilter {
    private final int[] lutR, lutG, lutB;

    /** Each curve may be null (left out); rgb applies to all channels, then red, green, blue. */
    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        int[] rgb = lut(rgbKnots);
        lutR = compose(rgb, lut(redKnots));
        lutG = compose(rgb, lut(greenKnots));
        lutB = compose(rgb, lut(blueKnots));
    }

    @Override
    public Bitmap process(Bitmap b) {
        return SubFilter.mapPixels(b, (c, x, y) -> lutR[red(c)] << 16 | lutG[green(c)] << 8 | lutB[blue(c)]);
    }

    private static int[] compose(int[] first, int[] second) {
        int[] out = new int[256];
        for (int v = 0; v < 256; v++) {
            int u = first == null ? v : first[v];
            out[v] = second == null ? u : second[u];
        }
        return out;
    }

    /** Lookup table through the knots (sorted by x, flat outside them), or null for fewer than 2 knots. */
    static int[] lut(Point[] knots) {
        if (knots == null) {
            return null;
        }
        TreeMap<Float, Float> sorted = new TreeMap<>();
        for (Point p : knots) {
            if (p != null) {
                sorted.put(p.x, p.y);
            }
        }
        int n = sorted.size();
        if (n < 2) {
            return null;
        }
        float[] x = new float[n], y = new float[n], d = new float[n - 1], m = new float[n];
        int k = 0;
        for (java.util.Map.Entry<Float, Float> e : sorted.entrySet()) {
            x[k] = e.getKey();
            y[k++] = e.getValue();
        }
        // The curve between knots is monotone cubic here, while the library builds it from Bezier
        // splines, so in-between values can differ.
        for (k = 0; k < n - 1; k++) {
            d[k] = (y[k + 1] - y[k]) / (x[k + 1] - x[k]);
        }
        m[0] = d[0];
        m[n - 1] = d[n - 2];
        for (k = 1; k < n - 1; k++) {
            m[k] = d[k - 1] * d[k] <= 0 ? 0 : (d[k - 1] + d[k]) / 2;
        }
        for (k = 0; k < n - 1; k++) {
            if (d[k] == 0) {
                m[k] = m[k + 1] = 0;
            } else {
                float a = m[k] / d[k], bb = m[k + 1] / d[k], s = a * a + bb * bb;
                if (s > 9) {
                    float t = (float) (3 / Math.sqrt(s));
                    m[k] = t * a * d[k];
                    m[k + 1] = t * bb * d[k];
                }
            }
        }
        int[] out = new int[256];
        for (int v = 0; v < 256; v++) {
            if (v <= x[0]) {
                out[v] = SubFilter.clamp(y[0]);
            } else if (v >= x[n - 1]) {
                out[v] = SubFilter.clamp(y[n - 1]);
            } else {
                k = Arrays.binarySearch(x, v);
                k = k >= 0 ? k : -k - 2;
                float hk = x[k + 1] - x[k], t = (v - x[k]) / hk, t2 = t * t, t3 = t2 * t;
                out[v] = SubFilter.clamp((2 * t3 - 3 * t2 + 1) * y[k] + (t3 - 2 * t2 + t) * hk * m[k]
                        + (-2 * t3 + 3 * t2) * y[k + 1] + (t3 - t2) * hk * m[k + 1]);
            }
        }
        return out;
    }
}
