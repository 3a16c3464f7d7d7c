/*
 * Serves media bytes to ExoPlayer from a local file read through OLQInputStream, which receives
 * the GetAvailableBytes callback given to the constructor. open builds the stream from the
 * DataSpec path, skips to the requested position and works out how many bytes remain, with -1
 * meaning no limit. read then pulls from the stream and counts that total down until it reaches
 * zero. close drops the stream and path so the source can be opened again, and IOExceptions are
 * rethrown as IllegalStateException.
 */
package OLQ;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class OLQPlayerDataSource extends BaseDataSource {

    private OLQInputStream inputStream;
    private OLQInputStream.GetAvailableBytes getAvailableBytes;
    private boolean opened;
    /**
     * Bytes still to serve: -1 means unbounded, and 0 makes read report end of input (-1).
     */
    private long bytesRemaining;
    private String uriString;

    public OLQPlayerDataSource(OLQInputStream.GetAvailableBytes availableBytes, DataSpec dataSpec) {
        this(false);
        getAvailableBytes = availableBytes;
        uriString = dataSpec.uri.toString();
    }

    protected OLQPlayerDataSource(boolean isNetwork) {
        super(isNetwork);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        if (bytesRemaining == 0) {
            return -1;
        } else {
            int bytesRead = 0;
            try {
                // With 100 bytes left and readLength 4096, only 100 are asked for; the cast is
                // safe because the minimum never exceeds readLength.
                int bytesToRead = bytesRemaining == -1 ? readLength : (int) Math.min(bytesRemaining, readLength);
                bytesRead = inputStream.read(buffer, offset, bytesToRead);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (bytesRead > 0) {
                if (bytesRemaining != -1) {
                    bytesRemaining -= bytesRead;
                }
            }
            return bytesRead;
        }
    }

    @Override
    public Uri getUri() {
        return Uri.parse(uriString);
    }

    @Override
    public long open(DataSpec dataSpec) {
        try {
            uriString = dataSpec.uri.getPath();
            File tfnFile = new File(uriString);
            RandomAccessFile tfnRandomAccessFile = new RandomAccessFile(tfnFile, "r");
            inputStream = new OLQInputStream(getAvailableBytes, tfnRandomAccessFile);
            long skipped = inputStream.skip(dataSpec.position);
            // A short skip means the position lies past the file's end.
            if (skipped < dataSpec.position) {
                throw new EOFException();
            }
            if (dataSpec.length != -1) {
                bytesRemaining = dataSpec.length - skipped;
            } else {
                bytesRemaining = tfnFile.length();
                // A file length equal to Integer.MAX_VALUE switches to an unbounded read instead
                // of subtracting the skipped bytes.
                if (bytesRemaining == Integer.MAX_VALUE) {
                    bytesRemaining = -1;
                } else {
                    bytesRemaining -= skipped;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        opened = true;
        return bytesRemaining;
    }

    @Override
    public void close() {
        uriString = null;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            } finally {
                inputStream = null;
                if (opened) {
                    opened = false;
                }
            }
        }
    }

}
