package com.ixletra.to.pdf.trial.upload.gdoc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixletra.to.pdf.trial.util.DocUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Encapsulates the POST to the Google ClientLogin endpoint to obtain the Auth token,
 * given a user name and password.
 */
public class GoogleDocsAuthenticator implements IAccountAuthenticator {

	/**
	 * The URL used to authenticate and obtain the Auth token.
	 */
	private static final String URL_GET_GTOKEN = "https://www.google.com/accounts/ClientLogin";

	/**
	 * Message.what values that authenticate sends to callbackHandler.
	 */
	public static final int SUCCESS_RESPONSE = 2;
	public static final int ERROR_RESPONSE = 3;

	/**
	 * The string that is passed to the GData service that provides our application
	 * string that is something like "companyName-applicationName-versionNumber".
	 */
	private final String sourceValue;

	/**
	 * Used to pass authentication results to the caller.
	 */
	private Handler callbackHandler;

	public GoogleDocsAuthenticator(Context context) {
		// If the version name cannot be read, getVersionName returns null and String.format writes
		// it as "null" in the source value.
		sourceValue = String.format("Document Scanner-Gdoc-api-%s", getVersionName(context, this.getClass()));
	}

	/**
	 * Returns a HttpURLConnection to the spcified URL.
	 * 
	 * @param url HttpURL to get a connection for.
	 * @return HttpUrlConnection to the specified URL.
	 * 
	 * @throws IOException
	 */
	private HttpURLConnection getUrlConnection(String url) throws IOException {
		// The cast means only https URLs work here. A plain http URL would throw
		// ClassCastException.
		return (HttpsURLConnection) new URL(url).openConnection();
	}

	/**
	 * Gets the version name of the package containing the specified class.
	 */
	public static String getVersionName(Context ctx, Class<?> clazz) {
		ComponentName comp = new ComponentName(ctx, clazz);
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			return pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Posts to the Google ClientLogin endpoint to obtain the Auth token.  If successful,
	 * sends a SUCCESS_RESPONSE Message to callbackHandler carrying the token; if reading
	 * the response fails, sends an ERROR_RESPONSE Message carrying the exception.
	 */
	public void authenticate(String userName, String password) throws IOException {
		StringBuffer sToPost = new StringBuffer();
		sToPost.append("accountType=HOSTED_OR_GOOGLE&");
		// userName is taken without a domain. The gmail suffix is always appended before encoding.
		sToPost.append(String.format("Email=%s&", URLEncoder.encode(userName + "@gmail.com", "UTF-8")));
		sToPost.append(String.format("Passwd=%s&", URLEncoder.encode(String.valueOf(password), "UTF-8")));
		sToPost.append(String.format("service=writely&"));
		sToPost.append(String.format("source=%s", sourceValue));

		HttpURLConnection httpConn = getUrlConnection(URL_GET_GTOKEN);

		httpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
		httpConn.setDoOutput(true);
		httpConn.setRequestMethod("POST");
		// The headers, doOutput and method must be set before this call, because opening the
		// output stream connects.
		OutputStream outpStr = httpConn.getOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(outpStr);
		writer.write(sToPost.toString());
		writer.flush();
		writer.close();

		// Any 2xx response will be considered a success. Otherwise, throw.
		int httpResponseCode = httpConn.getResponseCode();
		boolean isValidResponse = httpResponseCode >= 200 && httpResponseCode < 300;
		if (isValidResponse == false) {
			// Non-2xx responses and connection failures reach the caller as IOException. Only
			// failures while reading or parsing the body go to the handler as ERROR_RESPONSE.
			throw new IOException(String.format("Receieved response message '%s' (code %d) when POSTing to %s",
					httpConn.getResponseMessage(), httpResponseCode, httpConn.getURL()));
		} else {
			try {
				String sResp = DocUtil.convertToString(httpConn.getInputStream()); // stringify
				// The token is everything after the first "Auth=" up to the end of the body,
				// trimmed. For example, "SID=a\nLSID=b\nAuth=xyz\n" gives "xyz".
				int start = sResp.indexOf("Auth=") + "Auth=".length();
				int end = sResp.length();
				String authToken = sResp.substring(start,end).trim();
				// Without a handler, the token and any read error are dropped.
				if (callbackHandler != null) {
					Message msg = callbackHandler.obtainMessage(SUCCESS_RESPONSE, authToken);
					callbackHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				if (callbackHandler != null) {
					Message msg = callbackHandler.obtainMessage(ERROR_RESPONSE, e);
					callbackHandler.sendMessage(msg);
				}
			}
		}
	}
	
	public void setCallbackHandler(Handler handler) {
		callbackHandler = handler;
	}
}
