package com.mimeren.dpaylib;

import java.io.Closeable;
import java.io.IOException;

public class IOUtilities {

	/**
	 * Closes the stream, passing over null and errors.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				// Close errors are logged, not thrown, so this can run in a finally block.
				stream.close();
			} catch (IOException e) {
				android.util.Log.e("IOUtilities", "could not close the stream", e);
			}
		}
	}
}
