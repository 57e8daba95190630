/*
 * Gives Java access to the native library "scantopdfimage", which the static initialiser loads
 * before any native method can be called. Loading a source file, cropping, contrast changes,
 * saving and thumbnail creation all run in native code. A single shared instance comes from
 * getInstance. An optional ProcessListener receives step names and percentages through changeStep
 * and progress.
 */
package com.valririx.docscanner.imageprocessing;

public class ImageProcessor {

    private static final String TAG = ImageProcessor.class.getSimpleName();

    private ProcessListener processListener;

    private static ImageProcessor imageProcessor;

    static {
        System.loadLibrary("scantopdfimage");
    }

    public native int allocate(String sourceFileName);

    public native int saveImage(String destFileName);

    public native void cropImage(int x1, int y1, int x2, int y2);

    public native int adjustContrast();

    public native int deallocate();

    public native int enhanceContrast(String fileName);

    // Writes a small JPEG thumbnail, turned upright by the EXIF orientation and the rotation in degrees.
    public static native int makeThumbnail(String sourceFileName, String destFileName, int orientation, int rotation);

    private void callback(int percent, String operation) {
    }

    /**
     * Both forwarders drop the event when no listener is set, so registering a listener is
     * optional.
     */
    private void changeStep(String step) {
        if (processListener != null) {
            processListener.onStepChanged(step);
        }
    }

    private void progress(int percent) {
        if (processListener != null) {
            processListener.onProgress(percent);
        }
    }


    /**
     * The instance is created on the first call, then kept in the static field and returned on
     * every later call.
     */
    public static ImageProcessor getInstance() {
        if (imageProcessor == null) {
            imageProcessor = new ImageProcessor();
        }
        return imageProcessor;
    }

    public void setProcessListener(ProcessListener listener) {
        processListener = listener;
    }

    /**
     * Receives a step name when the processing step changes and a percentage as work advances.
     */
    public interface ProcessListener {
        void onStepChanged(String step);

        void onProgress(int percentage);
    }
}
