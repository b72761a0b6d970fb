/*
 * Stand-in for android-pdf-viewer 3.x (com.github.barteksc, not served here): called once the
 * document is first shown, with its page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {

    void onInitiallyRendered(int nbPages);
}
