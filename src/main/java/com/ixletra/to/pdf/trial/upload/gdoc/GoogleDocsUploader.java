/*
 * Uploads a local file to Google Docs with the GData resumable-upload protocol over HTTPS, signing
 * each request with a GoogleLogin token. upload() drives the work: with no stored session URL it
 * posts Atom metadata (title, MIME type, size) to open a session, reports that URL with
 * START_MESSAGE, then streams the file from byte 0; with a stored URL it asks the server how many
 * bytes arrived and resumes after them. Progress, the resource ID parsed from the reply XML, or
 * the exception go to the callback Handler. The file path, and the handler for the byte transfer,
 * must be set before upload(); a set resource ID turns the metadata step into an update of that
 * document.
 */
package com.ixletra.to.pdf.trial.upload.gdoc;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixletra.to.pdf.trial.util.DocUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the state of one upload session; fileUploadUrl and resourceId can be restored through
 * their setters so that upload() resumes instead of starting over.
 */
public class GoogleDocsUploader implements IAccountUpload {
	/**
     * Atom XML data used to upload file metadata to Google Docs.
     */
    private static final String ATOM_FORMAT =
        "<?xml version='1.0' encoding='UTF-8'?>" +
        " <entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:docs=\"http://schemas.google.com/docs/2007\">" +
        " <category scheme=\"http://schemas.google.com/g/2005#kind\"" +
        " term=\"http://schemas.google.com/docs/2007#document\"/>" +
        " <title>%s</title> <docs:writersCanInvite value=\"false\" /> </entry>";
    /**
     * Address used in the POST to start uploading a new file to Google Docs.
     */
    private static final String INITIAL_UPLOAD_URL = "https://docs.google.com/feeds/upload/create-session" +
        "/default/private/full?convert=false";
    /**
     * Address (followed by the resource ID) used in the PUT to start uploading
     * a new version of an existing document to Google Docs.
     */
    private static final String INITIAL_UPDATE_URL = "https://docs.google.com/feeds/upload/create-session" +
        "/default/private/full/document%3A";
    /**
     * Address used in the GET to retrieve user's document list.
     */
    private static final String GET_DOCUMENT_LIST_URL = "https://docs.google.com/feeds/default/private/full";

    private static final String TAG = "GoogleDocsUploader";
    /**
     * 512 KiB, used both as the HTTP chunk length and as the file read buffer, so each progress
     * message covers at most this many more bytes.
     */
    private static final int CHUNK_SIZE = 512 * 1024;
    /**
     * Sentinel meaning fileSize has not been measured yet; setFileSize only reads the file length
     * while this value is set.
     */
    private static final int UNKNOWN_SIZE = -1;
    
    /**
     * Message codes for callbackHandler: START carries a HashMap with filePath and fileUploadUrl,
     * PROGRESS carries bytes sent so far in arg1 and bytes due in this request in arg2, SUCCESS
     * carries the resource ID string and ERROR carries the Exception.
     */
    public static final int START_MESSAGE = 0;
    public static final int PROGRESS_MESSAGE = 1;
    public static final int SUCCESS_RESPONSE = 2;
    public static final int ERROR_RESPONSE = 3;

    private final String authToken; // The authentication token to use.
    private String title;           // The title of the document.
    private String filePath;        // The path to the file to upload.
    private int fileSize;           // Size of the file for upload.
    private String resourceId;      // The resource ID of the document.
    private String fileUploadUrl;   // The URL where to upload the file.
    /**
     * Volatile so that a write from interruptUpload on another thread is seen by the read loop in
     * uploadFile.
     */
    private volatile boolean isStopSignaled; // Flag indicating if upload should be interrupted.

    private Handler callbackHandler;

	public GoogleDocsUploader(String authToken) {
        this.authToken = authToken;
        // Starts unknown so that the first setFileSize call measures the file.
        this.fileSize = UNKNOWN_SIZE;
        this.isStopSignaled = false;
    }

    /**
     * A malformed address raises MalformedURLException, which is an IOException.
     */
    private HttpURLConnection getUrlConnection(final String url) throws IOException {
        return getUrlConnection(new URL(url));
    }

    /**
     * The cast requires an https address. Every request carries GData protocol version 3.0 and the
     * GoogleLogin auth header built from authToken.
     */
    private HttpsURLConnection getUrlConnection(URL url) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestProperty("Host", "docs.google.com");
        conn.setRequestProperty("GData-Version", "3.0");
        conn.setRequestProperty("Authorization", String.format("GoogleLogin auth=%s", this.authToken));
        return conn;
    }

    /**
     * Escapes the XML special characters of the given text; null stays null.
     */
    private static String escapeXml(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            // Example: the title 'A & B' becomes 'A &amp; B', so it cannot break the <title>
            // element of the Atom template.
            switch (c) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&apos;");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }
    
    /**
     * Returns the text of the first gd:resourceId element after its first colon, e.g.
     * 'document:abc123' gives 'abc123'. With no such element, item(0) is null and a
     * NullPointerException follows; text without a colon gives ArrayIndexOutOfBoundsException.
     */
    private String parseDocumentGuid(final InputStream inputStream) throws ParserConfigurationException,
            SAXException, IOException {
        // The default factory is not namespace-aware, so the element is matched by its literal
        // prefixed name 'gd:resourceId'.
        final DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        final Document doc = documentBuilder.parse(inputStream);
        final Node node = doc.getElementsByTagName("gd:resourceId").item(0).getFirstChild();

        final String documentGuid = node.getNodeValue().split(":")[1];
        Log.d(TAG, documentGuid);
        if (documentGuid == null) {
            throw new IllegalStateException(
                "No <entry> element with \"gd:etag\" attribute found in response XML.");
        }

        return documentGuid;
    }

    private String resumeFileUpload() throws IOException, ParserConfigurationException, SAXException {
        final HttpURLConnection httpURLConnection = getUrlConnection(this.fileUploadUrl);
        httpURLConnection.setRequestProperty("Content-Range", "bytes */*");
        httpURLConnection.setRequestMethod("PUT");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);
        // Zero-length body: the status query sends no file bytes.
        httpURLConnection.setFixedLengthStreamingMode(0);
        // Static call: it sets the follow-redirects default for HttpURLConnection objects created
        // afterwards, process-wide.
        HttpURLConnection.setFollowRedirects(false);
        
        httpURLConnection.connect();
        
        final int responseCode = httpURLConnection.getResponseCode();
        String documentGuid = null;
        if (responseCode < 300 || responseCode >= 400) {
            if ((responseCode >= 200) && (responseCode < 300)) {
                documentGuid = parseDocumentGuid(httpURLConnection.getInputStream());
            } else {
            	throw new IOException(String.format("Unexpected response for POST to %s: %s (code %d)",
                        this.fileUploadUrl, httpURLConnection.getResponseMessage(), responseCode));
            }
        } else {
            final String RANGE_FIELD = "Range";
            // Stays 0 when no usable Range header comes back, so the whole file is sent again.
            int nextByteToUpload = 0;
            String range = httpURLConnection.getHeaderField(RANGE_FIELD);
            if (range == null) {
                Log.d(TAG, String.format("POST/PUT to %s did not return '%s' header.", this.fileUploadUrl,
                    RANGE_FIELD));
            } else {
                Log.d(TAG, String.format("%s header is '%s'.", RANGE_FIELD, range));
                // "bytes=0-1023" means bytes 0 to 1023 were received, so the upload goes on at 1024.
                String[] components = range.split("-");
                // A header without '-' also leaves nextByteToUpload at 0.
                if (components.length > 1) {
                    nextByteToUpload = Integer.parseInt(components[1]) + 1;
                }
            }
            
            documentGuid = uploadFile(nextByteToUpload);
        }
        
        return documentGuid;
    }

    /**
     * Measures the file once and caches the size; later calls keep it even if filePath changes.
     * Lengths above Integer.MAX_VALUE are rejected because the size is kept in an int and written
     * into headers and progress messages.
     */
    private void setFileSize(final File file) {
        if (this.fileSize == UNKNOWN_SIZE) {
            final long length = file.length();
            if (length > Integer.MAX_VALUE) {
                throw new IllegalStateException("File is too big.");
            }
            
            this.fileSize = (int) length;
            Log.d(TAG, String.format("File size of %s is %d", this.filePath, this.fileSize));
        }
    }

    private String startFileUpload() throws IOException, ParserConfigurationException, SAXException {
        // A new session's transfer starts at byte 0.
        return uploadFile(0);
    }

    /**
     * Streams the file from offset to its end in one chunked PUT to the session URL and returns
     * the resource ID from a 2xx reply. Example: a 2,000,000-byte file resumed at 1,048,576 sends
     * 'bytes 1048576-1999999/2000000' and reports progress against 951,424 bytes.
     */
    private String uploadFile(final int offset) throws IOException, ParserConfigurationException, SAXException {
    	// Only a hint to the VM, made before the 512 KiB buffer is allocated.
    	System.gc();
    	
    	final File file = new File(this.filePath);
    	setFileSize(file);
    	
    	final int finalByteRangeValue = this.fileSize - offset;
        final HttpURLConnection httpURLConnection = getUrlConnection(this.fileUploadUrl);
        httpURLConnection.setRequestMethod("PUT");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDefaultUseCaches(false);
        httpURLConnection.setChunkedStreamingMode(CHUNK_SIZE);
        httpURLConnection.setRequestProperty("Transfer-Encoding", "chunked");
        httpURLConnection.setRequestProperty("Content-Length", Integer.toString(this.fileSize));
        // Content-Type is set only for a new document; an update sends none here.
        if (this.resourceId == null) {
        	httpURLConnection.setRequestProperty("Content-Type", DocUtil.getMimeType(file.getName()));
        }
        final String contentRange = String.format("bytes %d-%d/%d", offset, this.fileSize - 1, this.fileSize);
        httpURLConnection.setRequestProperty("Content-Range", contentRange);
        
        final OutputStream outputStream = httpURLConnection.getOutputStream();
        final FileInputStream fileInputStream = new FileInputStream(file);
        try {
            // Positions the stream at offset, the first byte the server lacks.
            fileInputStream.skip(offset);

            final byte[] buffer = new byte[CHUNK_SIZE];
            int actuallyRead = 0;
            int totallyRead = 0;
            // The stop flag is checked after each read, so after interruptUpload the chunk just
            // read is not written and the body ends.
            while ((-1 != (actuallyRead = fileInputStream.read(buffer, 0, buffer.length))) && !this.isStopSignaled) {
                totallyRead += actuallyRead;
                outputStream.write(buffer, 0, actuallyRead);

                // callbackHandler must be non-null here, since it is used without a check.
                final Message message = this.callbackHandler.obtainMessage(PROGRESS_MESSAGE, totallyRead, finalByteRangeValue);
                this.callbackHandler.sendMessage(message);
            }
        } finally {
            // Closes the file even if a write fails, before the response is read.
            fileInputStream.close();
        }
        
        outputStream.close();
        
        // Reading the status completes the request; a 2xx body holds the entry with its
        // gd:resourceId.
        final int responseCode = httpURLConnection.getResponseCode();
        if ((responseCode >= 200) && (responseCode < 300)) {
            InputStream inputStream = httpURLConnection.getInputStream();
            return parseDocumentGuid(inputStream);
        } else {
            throw new IOException(String.format("Receieved response message '%s' (code %d) when POST/PUTing to %s",
                httpURLConnection.getResponseMessage(), responseCode, httpURLConnection.getURL()));
        }
    }

	/**
	 * Opens a resumable-upload session and returns the session URL from the Location header. With
	 * no resourceId it POSTs a new entry; with one it PUTs to that document's create-session
	 * address to update it. The X-Upload headers announce the file's MIME type and size before any
	 * file bytes are sent.
	 */
	private String uploadMetadata() throws IOException {
        String uploadUrl = null;
        
        if (resourceId == null) {
            uploadUrl = INITIAL_UPLOAD_URL;
        } else {
        	uploadUrl = INITIAL_UPDATE_URL + this.resourceId;
        }
        
        final File file = new File(this.filePath);
        // Measured here so that X-Upload-Content-Length has the size; uploadFile reuses the cached
        // value.
        setFileSize(file);
        
        final HttpURLConnection httpURLConnection = getUrlConnection(uploadUrl);
        if (resourceId == null) {
            // Uploading a new file, so use POST
        	httpURLConnection.setRequestMethod("POST");
        } else {
            // Updating an existing file, hence use PUT
        	httpURLConnection.setRequestMethod("PUT");
        	// If-Match '*' matches any current version of the document.
        	httpURLConnection.setRequestProperty("If-Match", "*");
        }
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestProperty("Content-Type", "application/atom+xml");
        String mimeType = DocUtil.getMimeType(new File(this.filePath).getName());
        httpURLConnection.setRequestProperty("X-Upload-Content-Type", mimeType);
        httpURLConnection.setRequestProperty("X-Upload-Content-Length", Integer.toString(this.fileSize));
        
        final OutputStream outputStream = httpURLConnection.getOutputStream();
        // Uses the platform default charset, which is UTF-8 on Android and matches the XML
        // declaration.
        final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
        outputStreamWriter.write(String.format(ATOM_FORMAT, escapeXml(this.title)));
        // Closing the writer flushes and closes the request body.
        outputStreamWriter.close();
        
        final int responseCode = httpURLConnection.getResponseCode();
        if ((responseCode >= 200) && (responseCode < 300)) {
            // Later PUTs send the file bytes to this session URL.
            return httpURLConnection.getHeaderField("Location");
        } else {
            throw new IOException(String.format("Receieved response message '%s' (code %d) when POSTing to %s",
                httpURLConnection.getResponseMessage(), responseCode, httpURLConnection.getURL()));
        }
    }

    public Handler getCallbackHandler() {
		return callbackHandler;
	}

	/**
     * Retrieves the list of account's Google Docs.
     * @return list of strings containing the resource ids of the documents.
     */
    public ArrayList<String> getDocumentList() throws IOException, ParserConfigurationException, SAXException {
        final HttpURLConnection httpURLConnection = getUrlConnection(GET_DOCUMENT_LIST_URL);
        httpURLConnection.setRequestMethod("GET");
        // No body: with output enabled the request would go out as a POST.
        httpURLConnection.setDoOutput(false);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);
        
        httpURLConnection.connect();
        
        final DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        final InputStream inputStream = httpURLConnection.getInputStream();
        final Document document = documentBuilder.parse(inputStream);
        
        final ArrayList<String> resourcesList = new ArrayList<String>();
        // Each gd:resourceId in the feed contributes the part after its first colon; a feed with
        // no entries gives an empty list.
        final NodeList nodesList = document.getElementsByTagName("gd:resourceId");
        final int nodesListLength = nodesList.getLength();
        for (int i = 0; i < nodesListLength; i++) {
        	final String documentGuid = nodesList.item(i).getFirstChild().getNodeValue().split(":")[1];
        	resourcesList.add(documentGuid);
        }
        
        httpURLConnection.disconnect();
        
        return resourcesList;
    }

	public String getFilePath() {
		return filePath;
	}

	public String getFileUploadUrl() {
		return fileUploadUrl;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getTitle() {
		return title;
	}

	/**
     * Interrupts the upload operation.
     */
    public void interruptUpload() {
        // Nothing in the class sets the flag back to false.
        this.isStopSignaled = true;
    }

	/**
	 * A non-null URL makes upload() resume that session instead of opening a new one.
	 */
	public void setFileUploadUrl(final String fileUploadUrl) {
		this.fileUploadUrl = fileUploadUrl;
	}

	/**
	 * A non-null ID makes the next metadata step update that document.
	 */
	public void setResourceId(final String documentGuid) {
		this.resourceId = documentGuid;
	}

	public void setTitle(final String title) {
		this.title = title;
	}
	
	@Override
	public void setCallbackHandler(final Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	@Override
	public void setFilePath(final String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void upload() {
		try {
			if (this.fileUploadUrl == null) {
                // The session URL is stored before any file bytes go out, so a failure during the
                // transfer leaves it set and the next upload() resumes. START_MESSAGE hands it to
                // the caller, who can restore it later with setFileUploadUrl.
                this.fileUploadUrl = uploadMetadata();
                
                if (this.callbackHandler != null) {
                	final HashMap<String, String> map = new HashMap<String, String>();
                	map.put("filePath", this.filePath);
                	map.put("fileUploadUrl", this.fileUploadUrl);
                	
            		final Message message = this.callbackHandler.obtainMessage(GoogleDocsUploader.START_MESSAGE, map);
            		this.callbackHandler.sendMessage(message);
                }
                
                // Replaces any earlier resourceId with the ID of the uploaded document.
                this.resourceId = startFileUpload();
            } else {
                // If the file upload url was stored, the upload has been
                // interrupted, hence resume it
                this.resourceId = resumeFileUpload();
            }
			
			if (this.callbackHandler != null) {
				final Message msg = this.callbackHandler.obtainMessage(GoogleDocsUploader.SUCCESS_RESPONSE, this.resourceId);
				this.callbackHandler.sendMessage(msg);
			}
		} catch (final Exception e) {
			// getMessage may be null; String.valueOf logs it as 'null'.
			Log.e("", String.valueOf(e.getMessage()));
			
			if (this.callbackHandler != null) {
				final Message mess = this.callbackHandler.obtainMessage(GoogleDocsUploader.ERROR_RESPONSE, e);
				this.callbackHandler.sendMessage(mess);						
			}
		} 
	}
}
