/*
 * Stand-in for android-pdf-viewer 3.x (com.github.barteksc, not served here): drawing callback.
 * The stand-in draws nothing, so it is never called.
 */
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
