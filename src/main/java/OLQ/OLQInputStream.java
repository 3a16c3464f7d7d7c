package OLQ;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

/**
 * Reads a local file that is still being written by a download from the host, so that a player
 * (OLQPlayerDataSource) can start before the whole file is here.
 * 
 * The file is read from its start. A read or skip that asks for bytes the download has not
 * written yet waits until they are there; only when the download is complete does the stream end
 * (read returns -1) at the real end of the file. The waiting ends early when the stream is closed
 * (from any thread) or the reading thread is interrupted; both give an IOException.
 */
public class OLQInputStream extends InputStream {

	/**
	 * Told by whoever downloads the file: how far the download has got. The stream asks again on
	 * every read, so the answers may change between calls (from any thread).
	 */
	public interface GetAvailableBytes {
		/**
		 * The number of bytes of the file written so far, counted from its start.
		 */
		long getAvailableBytes();

		/**
		 * True once the download has ended, whether it ended well or not: no more bytes will come,
		 * and the file's present length is its end.
		 */
		boolean isDownloadComplete();
	}

	/** How long a read waits before asking the downloader again, in milliseconds. */
	private static final long WAIT_FOR_BYTES_INTERVAL = 50;

	/** Null means there is no download: the file is taken as complete. */
	private final GetAvailableBytes m_availableBytes;
	private final RandomAccessFile m_file;
	/** Offset in the file of the next byte to read. */
	private long m_position = 0;
	private volatile boolean m_closed = false;

	public OLQInputStream(OLQInputStream.GetAvailableBytes availableBytes, RandomAccessFile file) {
		m_availableBytes = availableBytes;
		m_file = file;
		m_position = 0;
	}

	@Override
	public int read() throws IOException {
		byte[] oneByte = new byte[1];
		int count = read(oneByte, 0, 1);
		if (count <= 0)
			return -1;
		return oneByte[0] & 0xFF;
	}

	/**
	 * Reads up to len bytes, at least one unless the end of the file has been reached. Waits while
	 * the next byte has not been downloaded yet. Returns -1 at the end of a complete file.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null)
			throw new NullPointerException();
		if (off < 0 || len < 0 || len > b.length - off)
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return 0;

		while (true) {
			long end = waitForBytes(m_position + 1);
			if (end <= m_position)
				return -1;

			int toRead = (int) Math.min((long) len, end - m_position);
			int count;
			synchronized (this) {
				checkNotClosed();
				m_file.seek(m_position);
				count = m_file.read(b, off, toRead);
			}
			if (count > 0) {
				m_position += count;
				return count;
			}
			// The downloader counted bytes that are not in the file yet: wait for them
			pause();
		}
	}

	/**
	 * Skips n bytes, waiting until they have been downloaded. Skips fewer only when the complete
	 * file ends before; returns the number skipped.
	 */
	@Override
	public long skip(long n) throws IOException {
		if (n <= 0)
			return 0;

		long end = waitForBytes(m_position + n);
		long skipped = Math.max(0, Math.min(n, end - m_position));
		m_position += skipped;
		return skipped;
	}

	/**
	 * The number of bytes that can be read now without waiting.
	 */
	@Override
	public int available() throws IOException {
		checkNotClosed();
		long ready = readableEnd() - m_position;
		if (ready <= 0)
			return 0;
		return (int) Math.min(ready, (long) Integer.MAX_VALUE);
	}

	/**
	 * Closes the file. A read waiting on another thread then ends with an IOException.
	 */
	@Override
	public void close() throws IOException {
		m_closed = true;
		synchronized (this) {
			m_file.close();
		}
	}

	/**
	 * Waits until the file can be read up to wantedEnd (exclusive) or the download is complete,
	 * and returns how far it can be read then: at least wantedEnd, or less only at the end of a
	 * complete file.
	 */
	private long waitForBytes(long wantedEnd) throws IOException {
		while (true) {
			checkNotClosed();
			boolean complete = isComplete();
			long end = readableEnd();
			if (end >= wantedEnd || complete)
				return end;
			pause();
		}
	}

	/**
	 * How far the file can be read now: what the downloader reports, but never past what is on
	 * disk; the file's own length once the download is complete.
	 */
	private long readableEnd() throws IOException {
		long fileLength;
		synchronized (this) {
			checkNotClosed();
			fileLength = m_file.length();
		}
		if (isComplete())
			return fileLength;
		return Math.min(m_availableBytes.getAvailableBytes(), fileLength);
	}

	private boolean isComplete() {
		return m_availableBytes == null || m_availableBytes.isDownloadComplete();
	}

	private void pause() throws IOException {
		try {
			Thread.sleep(WAIT_FOR_BYTES_INTERVAL);
		}
		catch (InterruptedException e) {
			// Keep the flag for the caller; the read gives up
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while waiting for the download");
		}
	}

	private void checkNotClosed() throws IOException {
		if (m_closed)
			throw new IOException("Stream closed");
	}
}
