// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer), which is not served for
// android.support apps here, with only the members this app calls (it only declares a field of this type).
package com.github.barteksc.pdfviewer;

/**
 * Not a View in this stub, unlike the library's PDFView, which extends RelativeLayout.
 */
public class PDFView {

    private PDFView() {
    }
}
