package OLQ;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Sends one HTTP(S) POST with a multipart/form-data body (RFC 7578): text fields and files, in the
 * order they are added, then returns the server's reply. The request is opened by the
 * constructor and the body is streamed as the parts are added (chunked, so a large file is never
 * held in memory); finish() ends it and reads the reply. Everything blocks, so use it off the main
 * thread. One object serves one request.
 */
public class MultipartUtility {

	private static final String LINE_FEED = "\r\n";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;
	/** Size of the chunks the body is sent in, and of the buffer a file is copied with. */
	private static final int CHUNK_SIZE = 8192;

	private final String m_boundary;
	private final String m_charset;
	private final HttpURLConnection m_httpConn;
	private final OutputStream m_outputStream;
	/** Writes the text of the body; flushed before file bytes go to m_outputStream directly. */
	private final PrintWriter m_writer;

	/**
	 * Opens the connection to requestURL (http or https) and starts the body.
	 * @param charset the encoding of the text fields and of the reply, e.g. "UTF-8"
	 * @param userAgent sent as the User-Agent header
	 */
	public MultipartUtility(String requestURL, String charset, String userAgent) throws IOException {
		m_charset = charset;
		// A boundary must not occur in any part; a random one cannot be guessed by file contents
		m_boundary = "----OLQFormBoundary" + UUID.randomUUID().toString().replace("-", "");

		URL url = new URL(requestURL);
		m_httpConn = (HttpURLConnection) url.openConnection();
		m_httpConn.setUseCaches(false);
		m_httpConn.setDoOutput(true);
		m_httpConn.setDoInput(true);
		m_httpConn.setConnectTimeout(CONNECT_TIMEOUT);
		m_httpConn.setReadTimeout(READ_TIMEOUT);
		m_httpConn.setRequestMethod("POST");
		m_httpConn.setChunkedStreamingMode(CHUNK_SIZE);
		m_httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + m_boundary);
		if (userAgent != null)
			m_httpConn.setRequestProperty("User-Agent", userAgent);

		m_outputStream = m_httpConn.getOutputStream();
		m_writer = new PrintWriter(new OutputStreamWriter(m_outputStream, charset), true);
	}

	/**
	 * Adds a text field. A write error is not thrown here; finish() reports it.
	 */
	public void addFormField(String name, String value) {
		m_writer.append("--").append(m_boundary).append(LINE_FEED);
		m_writer.append("Content-Disposition: form-data; name=\"").append(quoted(name)).append("\"").append(LINE_FEED);
		m_writer.append("Content-Type: text/plain; charset=").append(m_charset).append(LINE_FEED);
		m_writer.append(LINE_FEED);
		m_writer.append(value == null ? "" : value).append(LINE_FEED);
		m_writer.flush();
	}

	/**
	 * Adds the contents of uploadFile as a file field; the file's name is sent as its filename
	 * and the content type is guessed from that name.
	 */
	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		if (contentType == null)
			contentType = "application/octet-stream";

		m_writer.append("--").append(m_boundary).append(LINE_FEED);
		m_writer.append("Content-Disposition: form-data; name=\"").append(quoted(fieldName))
				.append("\"; filename=\"").append(quoted(fileName)).append("\"").append(LINE_FEED);
		m_writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
		m_writer.append(LINE_FEED);
		m_writer.flush();
		checkWriter();

		InputStream inputStream = new FileInputStream(uploadFile);
		try {
			byte[] buffer = new byte[CHUNK_SIZE];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				m_outputStream.write(buffer, 0, bytesRead);
			}
			m_outputStream.flush();
		}
		finally {
			inputStream.close();
		}

		m_writer.append(LINE_FEED);
		m_writer.flush();
	}

	/**
	 * Ends the body, waits for the reply and returns its text (trimmed). Throws when the body could
	 * not be sent or the server answers with a status other than 2xx.
	 */
	public String finish() throws IOException {
		try {
			m_writer.append("--").append(m_boundary).append("--").append(LINE_FEED);
			m_writer.flush();
			checkWriter();
			m_writer.close();

			int status = m_httpConn.getResponseCode();
			if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE)
				throw new IOException("Server returned non-OK status: " + status);

			InputStream in = m_httpConn.getInputStream();
			try {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[CHUNK_SIZE];
				int bytesRead;
				while ((bytesRead = in.read(buffer)) != -1) {
					reply.write(buffer, 0, bytesRead);
				}
				return new String(reply.toByteArray(), m_charset).trim();
			}
			finally {
				in.close();
			}
		}
		finally {
			m_httpConn.disconnect();
		}
	}

	/**
	 * PrintWriter keeps its write errors to itself; turn them into the IOException callers expect.
	 */
	private void checkWriter() throws IOException {
		if (m_writer.checkError())
			throw new IOException("Error writing the request body");
	}

	/**
	 * A name as it may stand between the quotes of a Content-Disposition header: quotes and line
	 * breaks are percent-encoded, as browsers do.
	 */
	private static String quoted(String name) {
		if (name == null)
			return "";
		return name.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
	}
}
