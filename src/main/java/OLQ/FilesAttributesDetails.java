/*
 * Describes one remote file to download: its type, name, date, size, remote and local paths,
 * download status and a priority value. Since compareTo returns 0 for every pair, m_priority has
 * no effect on the order in which DownloadManager's queue hands out entries.
 */
package OLQ;

import java.util.Date;

public class FilesAttributesDetails implements Comparable<FilesAttributesDetails>
{
    public FileType m_type;
    public String m_name;
    public Date m_date;
    public long m_size;
    public String m_remote_path;
    public String m_local_path;
    public FileDownloadStatus m_file_download_status;
    public int m_priority;

    public FilesAttributesDetails()
    {

    }

    public enum FileType
    {
        UNKNOWN,
        IMAGE_FILE,
        AUDIO_VIDEO_FILE,
    }

    public enum FileDownloadStatus {
        DOWNLOADED,
        NOT_DOWNLOADED
    }

    // all entries are treated as equal priority
    @Override
    public int compareTo(FilesAttributesDetails another) {

            return 0;
    }
}
