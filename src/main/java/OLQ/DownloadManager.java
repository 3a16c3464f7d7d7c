/*
 * Runs a background thread that takes download entries from a PriorityBlockingQueue and passes
 * each one to CCommonData.m_remoteAlbumMethods.downloadViaThread, one at a time.
 * startDownloadingUsingQueue adds every entry of the list given to the constructor.
 * shutDownDownload empties the queue, cancels the current transfer and sets the flag that ends the
 * loop.
 */
package OLQ;

import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;

public class DownloadManager extends Thread {

    PriorityBlockingQueue<FilesAttributesDetails> PriorityBlockingQueue;
    ArrayList<FilesAttributesDetails> downloadPaths;
    int currentFileIndex;
    volatile boolean m_shuttingDownDownload = false; // set once the download thread is shutting down
    boolean queueInWait = false;

    /**
     * The thread starts at the end of construction, after the queue has been created.
     */
    public DownloadManager(ArrayList<FilesAttributesDetails> downloadPathsCopy, int currentFileIndexCopy) {

        downloadPaths = downloadPathsCopy;
        currentFileIndex = currentFileIndexCopy;

        PriorityBlockingQueue = new PriorityBlockingQueue<FilesAttributesDetails>();

        start();
    }

    /**
     * Does nothing once shutdown has begun. Each call adds the whole list again, so two calls
     * queue every entry twice.
     */
    public void startDownloadingUsingQueue() {

        if (m_shuttingDownDownload) {
            return;
        }

        if (queueInWait) {
            synchronized (this) {
                notify();
            }
        }

        PriorityBlockingQueue.addAll(downloadPaths);
    }

    public void run() {

        try {
            // While the queue is empty, the loop repeats the size check without blocking.
            while (!m_shuttingDownDownload) {

                if (PriorityBlockingQueue != null && PriorityBlockingQueue.size() > 0) {

                    // The size check just above keeps take from blocking, since this thread is the
                    // only one taking entries.
                    final FilesAttributesDetails item = PriorityBlockingQueue.take();

                    final String remote_path = item.m_remote_path;
                    final Long filesize = item.m_size;
                    final String filename = item.m_name;
                    final String local_path = item.m_local_path;

                    CCommonData.m_remoteAlbumMethods.downloadViaThread(filename, remote_path, local_path, filesize);
                }
            }
        } catch (InterruptedException e) {
            // interrupted while taking from the queue; the wait below still follows
        }
        finally {
            // Once the loop ends, unless shutting down, the thread parks here until notified, then run() returns.
            queueInWait = true;
            try {
                synchronized (this) {
                    if (!m_shuttingDownDownload) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void shutDownDownload() {

        clearQueue();
        cancelCurrentDownload();
        m_shuttingDownDownload = true;
    }

    public void clearQueue() {

        PriorityBlockingQueue.clear();
    }

    public void cancelCurrentDownload() {

        ((CFileManager) CCommonData.m_FileManager).setParamforCancelOpn();
    }
}
