/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnErrorListener, from a PDF library that no registry
 * here serves and that renders natively. It has only what the app's viewers use.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
