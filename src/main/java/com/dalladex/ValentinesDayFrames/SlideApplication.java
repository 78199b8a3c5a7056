package com.dalladex.ValentinesDayFrames;

/**
 * Values shared between the screens. Not an android Application: nothing registers it, it only
 * holds static fields.
 */
public class SlideApplication {

    // True once the DP screen has been opened.
    public static boolean isDpCat;
    // Size of the frame area of the current screen, in pixels.
    public static int bit_width, bit_height;
    // Which screen set the values above ("dp", "dual", "image_editor").
    public static String name;
}
