/*
 * Stand-in for android-pdf-viewer 3.x (com.github.barteksc, not served here): called once the
 * document is read, with its page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
