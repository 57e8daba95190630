/*
 * Tests the GoogleDocs sign-in and upload flow against the GoogleStandIn, started in setUp and
 * stopped in tearDown. startUpload sends a PDF the way the list's upload action does, and signIn
 * fills the login dialog. On success, GoogleDocs stores the username and an encrypted password in
 * the Documents.Account row and starts GoogleDocsUpLoadService with the auth token. Later uploads
 * reuse that row without showing the login dialog. The service is run by hand, and its progress
 * broadcasts drive whichever GoogleDocs instance is watching. The last test leaves a half-finished
 * session for GoogleDocsUploader to complete.
 */
package com.ixletra.to.pdf.trial;

import static com.ixletra.to.pdf.trial.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.ixletra.to.pdf.trial.providers.Documents;
import com.ixletra.to.pdf.trial.upload.gdoc.GoogleDocsUpLoadService;
import com.ixletra.to.pdf.trial.upload.gdoc.GoogleDocsUploader;
import com.ixletra.to.pdf.trial.util.Encryption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import standin.GoogleStandIn;

/** Upload a document's PDF to Google Docs, against the sign-in and Docs stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDocsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GoogleStandIn standIn;
    private File pdf;

    @Before
    public void setUp() throws Exception {
        TestSupport.mountCard();
        // Sign-in succeeds only with the username and password given here. Stopping in tearDown
        // means the GoogleStandIn never outlives a test.
        standIn = new GoogleStandIn("alice", "secret");
        standIn.start();
        // Each test writes its own content to this path before starting an upload.
        pdf = new File(Environment.getExternalStorageDirectory(), "scan.pdf");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Starts GoogleDocs the way DocumentScanner's upload action does. */
    private ActivityController<GoogleDocs> startUpload() {
        Intent intent = new Intent(app, GoogleDocs.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pdf.getPath()));
        // The intent matches what the upload action sends: ACTION_SEND, the PDF MIME type and the
        // file URI as EXTRA_STREAM.
        return Robolectric.buildActivity(GoogleDocs.class, intent).setup();
    }

    /** Types the account into the login dialog that is showing and signs in. */
    private static Dialog signIn(String user, String password) {
        Dialog login = ShadowDialog.getLatestDialog();
        // The login dialog must be the latest dialog and showing, or the test fails here.
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.user_text_field)).setText(user);
        ((EditText) login.findViewById(R.id.pw_text_field)).setText(password);
        login.findViewById(R.id.google_login_sign_in_btn).performClick();
        return login;
    }

    /** Username and stored password of the accounts row GoogleDocs reads. */
    private String[] account() {
        // Rows are ordered by _ID ascending so the first row is read. In PROJECTIONS, column 1 is
        // the username and column 2 the stored password.
        Cursor cursor = app.getContentResolver().query(Documents.Account.CONTENT_URI,
                GoogleDocs.PROJECTIONS, null, null, "_ID ASC");
        assertTrue(cursor.moveToFirst());
        String[] row = {cursor.getString(1), cursor.getString(2)};
        cursor.close();
        return row;
    }

    @Test
    public void signsInKeepsCredentialsEncryptedAndUploadsWithProgress() throws Exception {
        byte[] bytes = new byte[700 * 1024];
        // The fixed seed gives the same 700 KiB every run, so the stored document can be compared
        // byte for byte.
        new Random(13).nextBytes(bytes);
        Files.write(pdf.toPath(), bytes);

        ActivityController<GoogleDocs> first = startUpload();
        signIn("alice", "secret");
        // Sign-in completes off the main thread, and the activity finishes only after starting the
        // upload service.
        idleUntil(() -> first.get().isFinishing());
        // The first instance is destroyed before the watcher is built, so only the watcher
        // receives progress.
        first.pause().stop().destroy();

        String[] row = account();
        assertEquals("alice", row[0]);
        assertNotEquals("secret", row[1]);
        // The stored password is not the plain text. It decrypts back to the plain text with the
        // username as the key.
        assertEquals("secret", Encryption.decrypt("alice", row[1]));

        // The started service is only recorded here and has not run.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(GoogleDocsUpLoadService.class.getName(), upload.getComponent().getClassName());

        // GoogleDocs as the progress notification opens it, mid-upload.
        ActivityController<GoogleDocs> watcher = Robolectric.buildActivity(GoogleDocs.class,
                new Intent(app, GoogleDocs.class).putExtra("progress", 40)).setup();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress extra of 40 is shown in the dialog at once, before any broadcast arrives.
        assertEquals(40, progress.getProgress());

        // Started services do not run by themselves in Robolectric: run it as Android would.
        GoogleDocsUpLoadService service = Robolectric.buildService(GoogleDocsUpLoadService.class, upload)
                .create().get();
        // The service gets the recorded intent with start id 1, as Android would deliver it.
        service.onStart(upload, 1);
        idleUntil(() -> shadowOf(service).isStoppedBySelf());

        // Progress broadcasts reached the watcher, which moved its dialog to 100, dismissed it and
        // finished.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(watcher.get().isFinishing());
        watcher.pause().stop().destroy();
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GoogleDocsUpLoadService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.notification_gdocs_upload_finished),
                String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // The token in the service's intent lists exactly one document, and its content must equal
        // the written bytes.
        List<String> ids = new GoogleDocsUploader(upload.getStringExtra(GoogleDocs.KEY_AUTH_TOKEN)).getDocumentList();
        assertEquals(1, ids.size());
        assertArrayEquals(bytes, standIn.document(ids.get(0)));

        // The next upload signs in with the stored credentials, without the login dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        ActivityController<GoogleDocs> second = startUpload();
        idleUntil(() -> second.get().isFinishing());
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            // None of the new dialogs holds the username field, so the stored credentials were
            // used.
            assertNull(dialog.findViewById(R.id.user_text_field));
        }
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedSignInShowsFailureAndLoginAgain() throws Exception {
        Files.write(pdf.toPath(), new byte[] {'%', 'P', 'D', 'F'});

        ActivityController<GoogleDocs> docs = startUpload();
        Dialog login = signIn("alice", "wrong");
        // After the sign-in click, a working dialog appears on top of the login dialog.
        Dialog working = ShadowDialog.getLatestDialog();
        assertTrue(working.isShowing());

        String failed = app.getString(R.string.auth_failed);
        // The refusal arrives asynchronously as the auth_failed toast.
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        assertFalse(working.isShowing());
        // A refused sign-in stores no username and starts no upload.
        assertEquals("", account()[0]);
        assertNull(shadowOf(app).getNextStartedService());

        // Another upload's progress reaches this signing-in instance, which shows none and stays.
        app.sendBroadcast(new Intent(GoogleDocsUpLoadService.BROADCAST_ACTION).putExtra("progress", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isShowing());
        assertFalse(docs.get().isFinishing());
        docs.pause().stop().destroy();
    }

    @Test
    public void withoutAnAccountRowTheSignInIsStored() throws Exception {
        Files.write(pdf.toPath(), new byte[] {'%', 'P', 'D', 'F'});
        // With every account row deleted, a successful sign-in must insert a new row instead of
        // updating one.
        app.getContentResolver().delete(Documents.Account.CONTENT_URI, null, null);

        ActivityController<GoogleDocs> docs = startUpload();
        signIn("alice", "secret");
        idleUntil(() -> docs.get().isFinishing());
        String[] row = account();
        assertEquals("alice", row[0]);
        assertEquals("secret", Encryption.decrypt("alice", row[1]));
        assertNotNull(shadowOf(app).getNextStartedService());

        // Started with nothing to upload, it ends without asking for an account.
        assertTrue(Robolectric.buildActivity(GoogleDocs.class).setup().get().isFinishing());
    }

    @Test
    public void interruptedUploadResumesAfterTheBytesTheServerHas() throws Exception {
        byte[] bytes = new byte[1000];
        new Random(9).nextBytes(bytes);
        Files.write(pdf.toPath(), bytes);
        HttpURLConnection login = (HttpURLConnection) new URL("https://www.google.com/accounts/ClientLogin").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("Email=alice%40gmail.com&Passwd=secret".getBytes(StandardCharsets.UTF_8));
        // The token is what is left after the first five characters of the trimmed response body.
        String token = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().substring(5);

        // The first 100 bytes reached the server before the upload stopped.
        HttpURLConnection start = feed(token, "https://docs.google.com/feeds/upload/create-session/default/private/full", "POST");
        // Creating the session sends the title entry, and the Location header gives the session
        // URL to send bytes to.
        start.getOutputStream().write("<entry><title>scan.pdf</title></entry>".getBytes(StandardCharsets.UTF_8));
        String session = start.getHeaderField("Location");
        HttpURLConnection part = feed(token, session, "PUT");
        // The range sends bytes 0 to 99 of 1000, so 100 bytes reach the server.
        part.setRequestProperty("Content-Range", "bytes 0-99/1000");
        part.getOutputStream().write(bytes, 0, 100);
        // A 308 reply means the session is still open with only part of the file.
        assertEquals(308, part.getResponseCode());

        GoogleDocsUploader uploader = new GoogleDocsUploader(token);
        // The uploader posts its callbacks to the main looper's handler.
        uploader.setCallbackHandler(new Handler(Looper.getMainLooper()));
        uploader.setFilePath(pdf.getPath());
        // Given the existing session URL, the uploader continues that upload rather than creating
        // a new one.
        uploader.setFileUploadUrl(session);
        uploader.upload();
        // The stored document equals all 1000 bytes, so the upload went on from byte 100 without
        // losing or repeating any.
        assertArrayEquals(bytes, standIn.document(uploader.getResourceId()));
    }

    private static HttpURLConnection feed(String token, String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        // Every request made by this helper carries the token in the GoogleLogin authorization
        // header. setDoOutput lets it send a body.
        connection.setRequestProperty("Authorization", "GoogleLogin auth=" + token);
        return connection;
    }
}
