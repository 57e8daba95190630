/*
 * Wraps the platform's EXIF reader and writer behind a small class: opening reads a JPEG's tags,
 * getters read them, and setters stage changes that saveAttributes writes to the file.
 */
package com.valririx.docscanner;

import java.io.IOException;

/**
 * Reads and writes the EXIF tags of a JPEG file, handing on to the platform's
 * android.media.ExifInterface.
 */
public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        // Opens and parses the file immediately, so a missing or unreadable file fails here.
        exif = new android.media.ExifInterface(filename);
    }

    /**
     * The default is returned when the tag is missing or cannot be read as an integer.
     */
    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }

    /**
     * Changes only the copy in memory until saveAttributes is called.
     */
    public void setAttribute(String tag, String value) {
        exif.setAttribute(tag, value);
    }

    /**
     * Writes the tags set so far back into the file.
     */
    public void saveAttributes() throws IOException {
        exif.saveAttributes();
    }
}
