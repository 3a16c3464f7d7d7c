package RenleZa;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the AES record stream that CEZAESEncrypt writes and hands out the plain bytes.
 *
 * A record of L payload bytes is made of
 * - part 1: one 16-byte block holding [L as 4 bytes big-endian][first min(L,12) payload bytes]
 *   [padding];
 * - part 2, only when L > 12: the other L-12 payload bytes padded to a multiple of 16.
 * Each part is AES/CBC/NoPadding with the session key as key and as IV, and each part is a
 * chain of its own that starts again from the IV. Padding bytes carry no data and are dropped.
 * Records have nothing to do with packet boundaries, so the payload is one continuous stream.
 */
public class CEZAESDecrypt {
	private static final int AES_BLOCK_SIZE = 16;
	private static final int HEADER_LENGTH_SIZE = 4;
	private static final int HEADER_PAYLOAD_SIZE = 12;
	// The second part of a record is decrypted in pieces of at most this many bytes
	private static final int CHUNK_SIZE = 131072;

	private InputStream m_inStream;
	private Cipher m_cipher;
	private byte[] m_Key;
	private byte[] m_ivKey;
	private byte[] m_CipherData = new byte[CHUNK_SIZE];
	// A provider may hold back one block between update calls
	private byte[] m_PlainData = new byte[CHUNK_SIZE + AES_BLOCK_SIZE];
	// Plain bytes ready for the caller are m_PlainData[m_PlainIndex .. m_PlainCount)
	private int m_PlainIndex = 0;
	private int m_PlainCount = 0;
	// What is left of the second part of the current record
	private int m_PayloadLeft = 0;
	private long m_CipherLeft = 0;
	private volatile boolean m_Closed = false;

	public CEZAESDecrypt(InputStream stream, byte[] decryptKey, int iAESKeyLength) {
		m_inStream = stream;
		m_Key = new byte[iAESKeyLength];
		m_ivKey = new byte[iAESKeyLength];

		// The key is copied now because ENCRYPTION_KEY is overwritten by the next handshake.
		// The IV is a copy of the key.
		System.arraycopy(decryptKey, 0, m_Key, 0, iAESKeyLength);
		System.arraycopy(m_Key, 0, m_ivKey, 0, iAESKeyLength);

		try {
			SecretKeySpec skeyspec = new SecretKeySpec(m_Key, "AES");
			m_cipher = Cipher.getInstance("AES/CBC/NoPadding");
			m_cipher.init(Cipher.DECRYPT_MODE, skeyspec, new IvParameterSpec(m_ivKey));
		} catch (Throwable e) {
			m_cipher = null;
			System.out.println("CEZAESDecrypt init exception: " + e.toString());
		}
	}

	/**
	 * Blocks until len plain bytes have been copied or the stream ends. Returns the number of
	 * bytes copied, which is less than len only at the end of the stream, or -1 when the stream
	 * ended before any byte.
	 */
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		}
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		if (m_cipher == null) {
			throw new IOException("AES decryption is not initialised.");
		}

		int copied = 0;
		while (copied < len) {
			if (!FillPlainData()) {
				break;
			}
			int count = Math.min(len - copied, m_PlainCount - m_PlainIndex);
			System.arraycopy(m_PlainData, m_PlainIndex, b, off + copied, count);
			m_PlainIndex += count;
			copied += count;
		}
		return (copied == 0) ? -1 : copied;
	}

	/**
	 * Stops the decryptor. The underlying stream belongs to the caller and stays open.
	 */
	public void close() {
		m_Closed = true;
	}

	// Makes plain bytes available. Returns false at the end of the stream between two records.
	private boolean FillPlainData() throws IOException {
		while (m_PlainIndex >= m_PlainCount) {
			m_PlainIndex = 0;
			m_PlainCount = 0;
			if (m_CipherLeft == 0) {
				if (!ReadRecordHeader()) {
					return false;
				}
			} else {
				DecryptNextChunk();
			}
		}
		return true;
	}

	// Part 1 of a record: the length and up to 12 payload bytes in one block
	private boolean ReadRecordHeader() throws IOException {
		int bytesRead = ReadFully(m_CipherData, 0, AES_BLOCK_SIZE);
		if (bytesRead == 0) {
			return false;
		}
		if (bytesRead < AES_BLOCK_SIZE) {
			throw new EOFException("Connection closed inside an AES record header.");
		}
		try {
			m_cipher.doFinal(m_CipherData, 0, AES_BLOCK_SIZE, m_PlainData, 0);
		} catch (GeneralSecurityException e) {
			throw new IOException("AES decryption failed: " + e.toString(), e);
		}

		// The length is big-endian whatever byte order the session uses
		int recordLength = ((m_PlainData[0] & 0xFF) << 24)
				| ((m_PlainData[1] & 0xFF) << 16)
				| ((m_PlainData[2] & 0xFF) << 8)
				| (m_PlainData[3] & 0xFF);
		if (recordLength < 0) {
			throw new IOException("Invalid AES record length: " + recordLength);
		}

		// A record of length 0 (sent while the writer closes) has no payload at all
		int firstPart = Math.min(recordLength, HEADER_PAYLOAD_SIZE);
		m_PlainIndex = HEADER_LENGTH_SIZE;
		m_PlainCount = HEADER_LENGTH_SIZE + firstPart;
		m_PayloadLeft = recordLength - firstPart;
		// Rounded up to whole AES blocks
		m_CipherLeft = ((long) m_PayloadLeft + AES_BLOCK_SIZE - 1) / AES_BLOCK_SIZE * AES_BLOCK_SIZE;
		return true;
	}

	// Part 2 of a record, one piece at a time. The last piece ends the CBC chain.
	private void DecryptNextChunk() throws IOException {
		int chunk = (int) Math.min(m_CipherLeft, (long) CHUNK_SIZE);
		if (ReadFully(m_CipherData, 0, chunk) < chunk) {
			throw new EOFException("Connection closed inside an AES record.");
		}
		m_CipherLeft -= chunk;

		int produced;
		try {
			if (m_CipherLeft == 0) {
				produced = m_cipher.doFinal(m_CipherData, 0, chunk, m_PlainData, 0);
			} else {
				produced = m_cipher.update(m_CipherData, 0, chunk, m_PlainData, 0);
			}
		} catch (GeneralSecurityException e) {
			throw new IOException("AES decryption failed: " + e.toString(), e);
		}

		// Payload comes first, the padding after it is dropped
		int payload = Math.min(produced, m_PayloadLeft);
		m_PayloadLeft -= payload;
		m_PlainIndex = 0;
		m_PlainCount = payload;
	}

	// Reads until len bytes are in or the stream ends. Returns the number of bytes read.
	private int ReadFully(byte[] buffer, int offset, int len) throws IOException {
		int total = 0;
		while (total < len) {
			if (m_Closed) {
				throw new IOException("AES stream closed.");
			}
			int count;
			try {
				count = m_inStream.read(buffer, offset + total, len - total);
			} catch (SocketTimeoutException e) {
				// The handshake leaves a read timeout on the socket. A quiet channel is not an
				// error, so the read is tried again until the stream is closed.
				continue;
			}
			if (count < 0) {
				break;
			}
			total += count;
		}
		return total;
	}
}
