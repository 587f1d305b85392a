package at.gv.egovernment.moa.sig.tsl.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Passes the TSL bytes on to the reader while it digests them and writes them to a copy. close
 * reads the rest of the input, so digest and copy always cover the complete TSL.
 */
public class DigestCopyTSLInputStream extends FilterInputStream {

	private final MessageDigest digest;
	private final File copy;
	private final OutputStream out;
	private byte[] result;

	public DigestCopyTSLInputStream(InputStream in, MessageDigest digest, File copy) throws FileNotFoundException {
		super(in);
		this.digest = digest;
		this.copy = copy;
		// The copy file is created or truncated here, even if the stream is never read.
		this.out = new FileOutputStream(copy);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		// The end-of-stream value -1 is neither digested nor written.
		if (b >= 0) {
			digest.update((byte) b);
			out.write(b);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		// A read may return 0 or -1, and neither of these changes the digest or the copy.
		if (n > 0) {
			digest.update(b, off, n);
			out.write(b, off, n);
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skipped bytes are read, not skipped, so they still reach the digest and the copy. Each
		// call reads at most 8192 bytes and returns 0 at the end of the stream.
		return n <= 0 ? 0 : Math.max(0, read(new byte[(int) Math.min(n, 8192)]));
	}

	@Override
	public boolean markSupported() {
		// A reset would feed the re-read bytes into the digest and the copy a second time.
		return false;
	}

	/**
	 * Reads the remaining bytes, then closes input and copy. Calling it again does nothing.
	 */
	@Override
	public void close() throws IOException {
		// result is set only in close, so it marks the stream as closed.
		if (result != null)
			return;
		try {
			byte[] buf = new byte[8192];
			while (read(buf) >= 0);
		} finally {
			// The nested finally blocks close the copy and take the digest even if closing the
			// input fails.
			try {
				in.close();
			} finally {
				out.close();
				result = digest.digest();
			}
		}
	}

	/**
	 * The digest over all bytes; valid after close.
	 */
	public byte[] digest() {
		// This is null until close has run.
		return result;
	}

	/**
	 * The copy of the TSL; complete after close.
	 */
	public File getImportedTSL() {
		return copy;
	}
}
