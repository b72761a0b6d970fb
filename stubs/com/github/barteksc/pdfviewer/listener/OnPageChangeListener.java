/*
 * Stand-in for android-pdf-viewer 3.x (com.github.barteksc, not served here): called when the
 * current page changes (page is 0-based).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
