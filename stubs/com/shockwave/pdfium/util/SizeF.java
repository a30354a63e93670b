/*
 * Stand-in for com.shockwave.pdfium.util.SizeF, the page size type of the PDF library's native
 * renderer (pdfium), which no registry here serves.
 */
package com.shockwave.pdfium.util;

/**
 * Lacks the equals and hashCode that pdfium's SizeF overrides.
 */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
