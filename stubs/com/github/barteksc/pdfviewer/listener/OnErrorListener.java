/*
 * Stand-in for android-pdf-viewer 3.x (com.github.barteksc, not served here): called when the
 * document cannot be read.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
