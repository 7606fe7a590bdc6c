package com.elvolio.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {
	/**
	 * Reads the stream to its end and decodes the bytes in encode. An unknown charset name throws
	 * UnsupportedEncodingException.
	 */
	public static String inputStreamToString(InputStream inputStream, String encode) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		// read returns -1 only at the end of the stream. This method does not close the stream;
		// the caller still owns it.
		while ((length = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		// All bytes are decoded at once, so a multi-byte character split across two reads still
		// decodes.
		return out.toString(encode);
	}
}
