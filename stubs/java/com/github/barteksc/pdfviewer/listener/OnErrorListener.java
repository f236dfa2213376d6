/*
 * Stand-in for the PDF viewer library's OnErrorListener (2.x API that the app calls).
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Called when the document cannot be loaded.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
