/*
 * Contract for uploading a file by path, reporting through a Handler.
 */
package com.ixletra.to.pdf.trial.upload.gdoc;

import android.os.Handler;

public interface IAccountUpload {
	public void setFilePath(String filePath);
	public void setCallbackHandler(Handler callbackHandler);
	public void upload();
}
