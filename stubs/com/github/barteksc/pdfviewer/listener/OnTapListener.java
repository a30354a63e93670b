/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnTapListener, from a PDF library that no registry
 * here serves and that renders natively. It has only what the app's viewers use.
 */
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
