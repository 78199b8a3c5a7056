// Stand-in for the photo filter library's Point (a knot of a tone curve, 0..255 on both axes).
package com.zomato.photofilters.geometry;

public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
