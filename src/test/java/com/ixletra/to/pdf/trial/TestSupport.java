/*
 * Static helpers shared by the Robolectric tests: storage reported as mounted with free space,
 * pictures written with the JVM's ImageIO, a polling wait on the main looper, and crude PDF checks
 * by text matching. PhoneMediaStore is a stub provider whose call records its argument and always
 * answers with one fixed content Uri.
 */
package com.ixletra.to.pdf.trial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The host's part shared by the tests: a mounted card with free space, pictures on it, waiting. */
final class TestSupport {
    private TestSupport() {}

    /** A mounted SD card and phone storage, each with 400 MB free. */
    static void mountCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Total, free and available block counts are equal, so neither storage path reports as
        // full.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    /** Writes a picture in the given format ("jpg", "png", "bmp"): dark left half, light right half. */
    static File picture(File file, int width, int height, String format) throws Exception {
        // TYPE_INT_RGB has no alpha, which JPEG and BMP writers need; ImageIO.write returns false
        // when no writer handles the format, which the assertion turns into a failure.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For width 400, columns 0 to 199 get 0x40 grey and 200 to 399 get 0xC0.
                image.setRGB(x, y, x < width / 2 ? 0x404040 : 0xC0C0C0);
            }
        }
        // Creates missing folders so nested names like pages/p1.jpg can be written.
        file.getParentFile().mkdirs();
        assertTrue(ImageIO.write(image, format, file));
        return file;
    }

    /** Runs the main looper, letting background threads post to it, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        // A 20-second wall-clock limit turns a condition that never holds into a failed assertion
        // rather than a hang.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping between idles gives background threads time to finish and post to the main
            // looper.
            SystemClock.sleep(10);
        }
    }

    /** Waits until the latest dialog, the PDF's progress, is gone. */
    static void waitForPdf() {
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The PDF file's bytes as text. */
    static String pdf(String path) throws Exception {
        // ISO-8859-1 maps each byte to one character, so binary streams survive and text markers
        // can be matched.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
    }

    static int pdfPages(String path) throws Exception {
        // [^s] keeps the /Pages tree node from counting, so only page objects are counted.
        Matcher m = Pattern.compile("/Type\\s*/Page[^s]").matcher(pdf(path));
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    /**
     * The phone's media store, as far as a camera request needs it: for an app of an old target the
     * platform has it scan a file: output (kept in {@link #scanned}) and hands the camera app the
     * content Uri it answers. Register it under MediaStore.AUTHORITY.
     */
    public static class PhoneMediaStore extends ContentProvider {
        static final Uri STORED = Uri.parse("content://media/external/images/media/1");
        /**
         * Static, so it holds the last argument passed to call across instances and tests.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            // Every call answers with the same STORED Uri, whatever its argument.
            out.putParcelable(Intent.EXTRA_STREAM, STORED);
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
