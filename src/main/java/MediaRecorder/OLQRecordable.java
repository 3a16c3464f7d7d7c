package MediaRecorder;

import android.graphics.Bitmap;

/**
 * Something whose picture can be recorded frame by frame: a recorder asks it for the current
 * frame whenever it wants one. OffScreenBuffer (the remote desktop's off-screen buffer) is one.
 */
public interface OLQRecordable {

	/**
	 * The current frame, or null while there is none yet. The bitmap is the source's own buffer,
	 * not a copy, so a recorder that keeps it past the call must copy it first.
	 */
	Bitmap readBitmapData();
}
