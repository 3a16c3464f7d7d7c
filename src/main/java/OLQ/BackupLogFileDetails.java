/*
 * Plain record of a backup's path, status, time, counts and sizes, with the sizes held as text.
 */
package OLQ;

public class BackupLogFileDetails {
	public String m_bkpFilePath;
	public String m_bkpStatus;
	public String m_bkpTime;
    public int m_bkpCount;
    public int m_bkpFailedCount;
    public String m_bkpFailedSize;
    public String m_bkpSize;
}
