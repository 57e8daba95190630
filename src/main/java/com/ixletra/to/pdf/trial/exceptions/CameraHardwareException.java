/*
 * A checked exception for camera setup failures, built from either a message or a wrapped cause.
 */
package com.ixletra.to.pdf.trial.exceptions;

public class CameraHardwareException extends Exception{
	private static final long serialVersionUID = -4453804913829319918L;


	public CameraHardwareException(Throwable throwable){
		super(throwable);
	}
	public CameraHardwareException(String msg){
		super(msg);
	}
}
