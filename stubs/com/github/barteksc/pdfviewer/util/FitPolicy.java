/*
 * Stand-in for com.github.barteksc.pdfviewer.util.FitPolicy, from a PDF library that no registry
 * here serves and that renders natively. It has only what the app's viewers use.
 */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    /**
     * No BOTH, unlike the library's FitPolicy.
     */
    WIDTH, HEIGHT
}
