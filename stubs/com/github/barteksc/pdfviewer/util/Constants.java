/*
 * Stand-in for com.github.barteksc.pdfviewer.util.Constants, from a PDF library that no registry
 * here serves and that renders natively. It has only what the app's viewers use.
 */
package com.github.barteksc.pdfviewer.util;

/** The library's tuning values with its defaults; the stand-in renders nothing, so none acts. */
public class Constants {
    public static boolean DEBUG_MODE = false;
    /** The colour of the page borders that DEBUG_MODE draws (the app's build of the library has it). */
    public static int BORDER_COLOR;
    public static float THUMBNAIL_RATIO = 0.3f;
    public static float PART_SIZE = 256;
    public static int PRELOAD_OFFSET = 20;

    public static class Cache {
        public static int CACHE_SIZE = 120;
        public static int THUMBNAILS_CACHE_SIZE = 8;
    }

    public static class Pinch {
        public static float MAXIMUM_ZOOM = 10;
        public static float MINIMUM_ZOOM = 1;
    }
}
