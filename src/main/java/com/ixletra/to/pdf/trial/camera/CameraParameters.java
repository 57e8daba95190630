package com.ixletra.to.pdf.trial.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.ixletra.to.pdf.trial.exceptions.CameraHardwareException;
import com.ixletra.to.pdf.trial.util.DocUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Applies preview size and format to a camera through reflection, so it also works where
 * Camera.Parameters lacks some methods.
 */
public class CameraParameters {
	/**
	 * Camera.Parameters methods that may be missing on some platforms are
	 * looked up by reflection; a null field means the method is unavailable.
	 */
	private static Method getSupportedPreviewSizes = null;
	private static Method getSupportedPreviewFormats = null;
	private static Method Parameters_getFlashMode = null;
	private static Method Parameters_setFlashMode = null;

	/**
	 * Looks up the optional methods by reflection once, when the class is
	 * loaded.
	 */
	static {
		initCompatibility();
	}

	private static void initCompatibility() {
		try {
			getSupportedPreviewSizes = Camera.Parameters.class.getMethod(
					"getSupportedPreviewSizes", new Class[] {});
		} catch (NoSuchMethodException nsme) {
			// Method not available on this platform
		}

		try {
			getSupportedPreviewFormats = Camera.Parameters.class.getMethod(
					"getSupportedPreviewFormats", new Class[] {});
		} catch (NoSuchMethodException nsme) {
			// Method not available on this platform
		}

		try {
			Parameters_getFlashMode = Camera.Parameters.class
					.getMethod("getFlashMode");
		} catch (NoSuchMethodException nsme) {
			// Method not available on this platform
		}

		try {
			Parameters_setFlashMode = Camera.Parameters.class.getMethod(
					"setFlashMode", String.class);
		} catch (NoSuchMethodException nsme) {
			// Method not available on this platform
		}
	}

	/**
	 * Reads the parameters again before each step, so the format step starts from whatever size
	 * the camera actually accepted.
	 */
	public static void setCameraParameters(Camera camera, int width, int height)
			throws CameraHardwareException {
		Camera.Parameters params;
		if (getSupportedPreviewSizes != null) {
			params = camera.getParameters();
			Object previewObjects = null;
			try {
				previewObjects = getSupportedPreviewSizes.invoke(params,
						new Object[] {});
				if (previewObjects instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<Camera.Size> previewSizes = (List<Camera.Size>) previewObjects;
					Camera.Size previewSize = DocUtil.getOptimalPreviewSize(
							previewSizes, width, height);
					Camera.Size size = params.getPreviewSize();
					// setParameters runs only when the size differs from the current one.
					if (previewSize.height != size.height
							|| previewSize.width != size.width) {
						params.setPreviewSize(previewSize.width,
								previewSize.height);
						try {
							// A rejected size is logged and ignored, and the camera keeps its
							// previous size.
							camera.setParameters(params);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			// Supported sizes can't be queried; fall back to a fixed default
			// preview size.
			params = camera.getParameters();
			Camera.Size size = params.getPreviewSize();

			// Default
			final int minHeight = 160;
			final int minWidth = 240;

			// Fallback preview is 240 wide by 160 high.
			if (minHeight != size.height || minWidth != size.width) {
				params.setPreviewSize(minWidth, minHeight);
				try {
					camera.setParameters(params);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		if (getSupportedPreviewFormats != null) {
			params = camera.getParameters();
			List<Integer> supportedPreviewFormats = null;
			try {
				supportedPreviewFormats = (List<Integer>) getSupportedPreviewFormats
						.invoke(params, new Object[] {});

				// Throw if none of the supported pixel formats can be used.
				int format = DocUtil
						.getBestSupportedFormat(supportedPreviewFormats);
				// The reflection catches below don't catch this exception, so it reaches the
				// caller.
				if (format == -1) {
					throw new CameraHardwareException("Unkown pixel format");
				}
				params.setPreviewFormat(format);
				try {
					camera.setParameters(params);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Camera.Parameters parameters = camera.getParameters();

			// Supported formats can't be queried; fall back to NV21.
			int format = parameters.getPreviewFormat();
			if (format != ImageFormat.NV21) {
				parameters.setPreviewFormat(ImageFormat.NV21);
				try {
					camera.setParameters(parameters);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when getFlashMode is unavailable or cannot be accessed.
	 */
	public static String getFlashMode(Camera.Parameters parameters) {
		String flashMode = null;
		try {
			flashMode = Parameters_getFlashMode != null ? (String) Parameters_getFlashMode
					.invoke(parameters) : null;
		} catch (InvocationTargetException ite) {
			// Get the underlying exception
			Throwable cause = ite.getCause();
			// Rethrows the cause unwrapped, so callers see the camera's own exception; a checked
			// cause is wrapped in a RuntimeException.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(ite);
			}
		} catch (IllegalAccessException ie) {
			// We've already tested the method at start up.
		}
		return flashMode;
	}

	/**
	 * Does nothing when setFlashMode is unavailable.
	 */
	public static void setFlashMode(Camera.Parameters parameters,
			String flashMode) {
		try {
			if (Parameters_setFlashMode != null)
				Parameters_setFlashMode.invoke(parameters, flashMode);
		} catch (InvocationTargetException ite) {
			// Get the underlying exception
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(ite);
			}
		} catch (IllegalAccessException ie) {
			// We've already tested the method at start up.
		}
	}
}
