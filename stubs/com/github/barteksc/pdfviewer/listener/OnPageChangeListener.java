/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener, from a PDF library that no registry
 * here serves and that renders natively. It has only what the app's viewers use.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
