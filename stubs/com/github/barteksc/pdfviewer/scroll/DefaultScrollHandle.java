/*
 * Stand-in for com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle, from a PDF library that no registry
 * here serves and that renders natively. It has only what the app's viewers use.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/** The page-number handle beside the document; the stand-in shows none. */
public class DefaultScrollHandle {
    /**
     * Not a view, unlike the library's handle, a RelativeLayout.
     */
    public DefaultScrollHandle(Context context) {
    }
}
