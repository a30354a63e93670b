/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnPageScrollListener, from a PDF library that no registry
 * here serves and that renders natively. It has only what the app's viewers use.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
