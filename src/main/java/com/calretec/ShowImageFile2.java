package com.calretec;

/**
 * The image viewer that ShowImage2 opens for a file path when the SDK 29 route is not taken. It is
 * ShowImageFile29 itself: that screen's document-path conversion leaves a plain file path as it
 * is, and its menus and back key return to ShowImage2 with the same extras.
 */
public class ShowImageFile2 extends ShowImageFile29 {
}
