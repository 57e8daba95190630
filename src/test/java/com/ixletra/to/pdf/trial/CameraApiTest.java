/*
 * Tests the two ways a new document starts from a photo. One is the in-app camera: shutter, flash,
 * retake, done, cancel and the no-card hint. The other is the phone's own camera app, chosen by a
 * preference. Helpers start the camera activity and raise its preview surface as the platform
 * would, then press the shutter and answer autofocus, running the main looper so posted work
 * finishes. Each test mounts the card first, because storage state is shared and one test unmounts
 * it.
 */
package com.ixletra.to.pdf.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixletra.to.pdf.trial.camera.FlashButton;
import com.ixletra.to.pdf.trial.camera.ShutterButton;
import com.ixletra.to.pdf.trial.util.DocUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** A new document from the in-app camera or from the phone's own camera app. */
@RunWith(RobolectricTestRunner.class)
public class CameraApiTest {
    /**
     * The two actions the camera is started with: a new document or a page added to one. The
     * editor must receive the same action back.
     */
    private static final String ADD_DOC = "com.ixletra.to.pdf.trial.ADD_DOC";
    private static final String ADD_PAGE = "com.ixletra.to.pdf.trial.ADD_PAGE";

    /**
     * Kept so the built-in camera test can deliver the camera app's result to the same list
     * activity.
     */
    private DocumentScanner list;

    /** The list's camera button; returns the intent it sends. */
    private Intent clickCameraButton() {
        list = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        list.findViewById(R.id.new_doc_from_camera).performClick();
        // Returns the next started intent and removes it from the queue, so each call sees a new
        // one.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Starts the camera as Android does, then the host's part: its preview surface comes up. */
    private static CameraApi openCamera(Intent intent) {
        CameraApi camera = Robolectric.buildActivity(CameraApi.class, intent).setup().get();
        // A real Surface gives the camera somewhere to draw its preview.
        final Surface surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        SurfaceView view = camera.findViewById(R.id.surfaceview);
        // Each callback the activity registered on the view gets an 800x480 surface change, which
        // is what starts its preview.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, 800, 480);
        }
        // Runs the work the activity posted in reaction to the surface.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    private static Camera device(CameraApi camera) {
        // Reads the activity's private field so the tests can drive the camera shadow directly.
        return ReflectionHelpers.getField(camera, "mCameraDevice");
    }

    /** A finger on the shutter: press (focus), click, release; then the lens reports focus. */
    private static void snap(CameraApi camera) {
        ShutterButton shutter = camera.findViewById(R.id.shutter_button);
        // Pressing reports focus, the click asks for a picture, and releasing queues a second
        // focus report behind the click, so the order matches a real finger.
        shutter.setPressed(true);
        shutter.performClick();
        shutter.setPressed(false);
        // Autofocus succeeds only when the activity asked for it; the no-card test depends on no
        // request being made.
        if (shadowOf(device(camera)).hasRequestedAutoFocus()) {
            shadowOf(device(camera)).invokeAutoFocusCallback(true, device(camera));
        }
        // Delivers the queued release and the camera's picture callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int panel(CameraApi camera, int id) {
        // The done and retake buttons are shown and hidden through their parent panels, so the
        // parent's visibility is read.
        return ((View) camera.findViewById(id).getParent()).getVisibility();
    }

    @Test
    public void cameraButtonTakesAPictureAndDoneOpensTheImageEditor() {
        TestSupport.mountCard();
        Intent intent = clickCameraButton();
        assertEquals(CameraApi.class.getName(), intent.getComponent().getClassName());
        assertEquals(ADD_DOC, intent.getAction());

        CameraApi camera = openCamera(intent);
        snap(camera);
        // After a shot the shutter is hidden and the done panel offers to keep the picture.
        assertEquals(View.VISIBLE, panel(camera, R.id.capture_btn_done));
        assertEquals(View.GONE, camera.findViewById(R.id.shutter_button).getVisibility());

        camera.findViewById(R.id.capture_btn_done).performClick();
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ADD_DOC, edit.getAction());
        // The "camera" extra tells the editor the image came from the in-app camera.
        assertTrue(edit.getBooleanExtra("camera", false));
        File stored = new File(edit.getData().getPath());
        assertEquals("file", edit.getData().getScheme());
        // The picture is written as a file Uri in the images folder under DIR_TEMP.
        assertEquals(new File(DocUtil.DIR_TEMP, "images"), stored.getParentFile());
        // Robolectric's camera hands the picture callback an empty JPEG: those are the bytes kept.
        assertTrue(stored.exists());
        assertEquals(0, stored.length());
        // For a new document the camera finishes as soon as the editor starts.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void fromADocumentFlashRetakeAndTheEditorResultPassedBack() {
        TestSupport.mountCard();
        // Nothing opens the list first here, so the folders are created by hand.
        DocUtil.initDir();
        CameraApi camera = openCamera(new Intent(ADD_PAGE, null,
                RuntimeEnvironment.getApplication(), CameraApi.class));
        Camera device = device(camera);

        FlashButton flash = camera.findViewById(R.id.flash_button);
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking "on" in the popup must set the camera's flash mode and the button's own mode,
        // then close the popup.
        popup.getContentView().findViewById(R.id.CheckedTextView_on).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device.getParameters().getFlashMode());
        assertEquals(FlashButton.FLASH_MODE_ON, flash.getMode());
        assertFalse(popup.isShowing());

        snap(camera);
        File first = new File((String) ReflectionHelpers.getField(camera, "mPhotoPath"));
        assertTrue(first.exists());
        // Retake deletes the kept file and returns both panels to INVISIBLE, not GONE, with the
        // shutter shown again.
        camera.findViewById(R.id.capture_btn_retake).performClick();
        assertFalse(first.exists());
        assertEquals(View.INVISIBLE, panel(camera, R.id.capture_btn_done));
        assertEquals(View.INVISIBLE, panel(camera, R.id.capture_btn_retake));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.shutter_button).getVisibility());

        snap(camera);
        camera.findViewById(R.id.capture_btn_done).performClick();
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ADD_PAGE, edit.getAction());
        assertTrue(edit.getBooleanExtra("camera", false));
        // When adding a page the camera stays open, because it waits for the editor's result.
        assertFalse(camera.isFinishing());

        Intent page = new Intent().setData(Uri.parse("content://page/1"));
        // The editor's result arrives at the camera, which must pass the same intent and code to
        // its own caller and then finish.
        shadowOf(camera).receiveResult(edit, Activity.RESULT_OK, page);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(page, shadowOf(camera).getResultIntent());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void withoutACardTheHintShowsAndNoPictureIsTakenUntilItComesBack() {
        TestSupport.mountCard();
        Intent intent = clickCameraButton();
        // The card goes away after the list has started the camera, so the camera itself finds no
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        CameraApi camera = openCamera(intent);
        ShadowWindowManagerImpl windows = Shadow.extract(camera.getWindowManager());
        List<View> shown = windows.getViews();
        // The hint is the window added last, on top of the activity's own.
        View hint = shown.get(shown.size() - 1);
        assertEquals(camera.getString(R.string.no_storage),
                ((TextView) hint.findViewById(R.id.message)).getText().toString());

        snap(camera);
        // With no storage the shutter starts neither autofocus nor a file, and the shutter stays
        // visible.
        assertFalse(shadowOf(device(camera)).hasRequestedAutoFocus());
        assertEquals(null, ReflectionHelpers.getField(camera, "mPhotoPath"));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.shutter_button).getVisibility());

        TestSupport.mountCard();
        // Mounting the card again is announced by broadcast; the activity's receiver must take the
        // hint down.
        camera.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(windows.getViews().contains(hint));

        // Cancel ends the camera with RESULT_CANCELED.
        camera.findViewById(R.id.capture_btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void builtInCameraResultOpensTheImageEditor() {
        TestSupport.mountCard();
        Robolectric.setupContentProvider(TestSupport.PhoneMediaStore.class, MediaStore.AUTHORITY);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("key_use_builtin_camera", true).commit();
        Intent capture = clickCameraButton();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app names a file in its folder; the platform hands the camera app the store's Uri for it.
        File output = new File(TestSupport.PhoneMediaStore.scanned);
        assertEquals(new File(DocUtil.DIR_TEMP), output.getParentFile());
        assertEquals(TestSupport.PhoneMediaStore.STORED, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The result carries no data, so the list must open the editor on the file it chose
        // itself.
        shadowOf(list).receiveResult(capture, Activity.RESULT_OK, null);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ADD_DOC, edit.getAction());
        assertEquals(Uri.fromFile(output), edit.getData());
    }
}
