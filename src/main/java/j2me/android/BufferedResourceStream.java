/*
 * Wraps a raw resource stream in a read buffer of the caller's chosen size; reading works as for
 * any BufferedInputStream.
 */
package j2me.android;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered stream over a raw resource.
 */
public class BufferedResourceStream extends BufferedInputStream {

	public BufferedResourceStream(InputStream in, int size) {
		super(in, size);
	}
}
