/*
 * Gives Java access to the native PDF library "scantopdfpdf", loaded by the static initialiser,
 * for creating a canvas, drawing images with text, saving a PDF file and releasing the canvas.
 * getInstance returns one lazily created shared instance.
 */
package com.valririx.docscanner.pdf;

public class PDFManager {

    static PDFManager pdfManager;

    static {
        System.loadLibrary("scantopdfpdf");
    }

    public native int createCanvas();

    public native void releaseCanvas();

    public native int drawImage(String image, String text, float x, float y, float imwidth, float imheight, float width,
                                float height, int orientation);

    public native int save2PdfFile(String filePath);

    public static PDFManager getInstance() {
        if (pdfManager == null) {
            pdfManager = new PDFManager();
        }
        return pdfManager;
    }

}
