/*
 * Contract for a login-and-password sign-in that reports results through an Android Handler.
 */
package com.ixletra.to.pdf.trial.upload.gdoc;

import android.os.Handler;

import java.io.IOException;

public interface IAccountAuthenticator {
	public void authenticate(String aLogin, String aPassword) throws IOException;
    public void setCallbackHandler(Handler aCallbackHandler);
}
