/*
 * Stand-in for the PDF viewer library's OnRenderListener (2.x API that the app calls).
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Called once the document is first shown.
 */
public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
