/*
 * Holds per-file state for one backup copy, pairing what is known about the local source with the
 * remote names it is written under and the outcome of the copy. Numbers start at 0 and strings at
 * null until a caller fills them in.
 */
package OLQ;

public class BackupFilesDetails {
	 
    public int m_bkpID;
    public int m_currentPass;    
    public String m_localFileName; 
    public String m_localFileFolder;
    public String m_localFilePath;
    public String m_localFileHashCode;
    public long m_localFileSize;
    public long m_localFileDateModified;
    public String m_fileCopyStartTime;
    public String m_fileCopyEndTime;
    public String m_remoteTempFileName;
    public String m_remoteFinalFileName;
    public String m_remoteFileFolder;
    public int m_copyStatus;
    public String m_copyStatusDetail;    
    
	
	public BackupFilesDetails()
	{
		m_bkpID = 0;
		m_currentPass = 0;
		m_localFileName = null; 
		m_localFileFolder = null;	
		m_localFilePath = null;
		m_localFileHashCode = null; 
		m_localFileSize = 0;  
		m_localFileDateModified = 0; 
		m_fileCopyStartTime = null;
		m_fileCopyEndTime = null; 
		m_remoteTempFileName = null;
		m_remoteFinalFileName = null; 
		m_remoteFileFolder = null; 	
		m_copyStatus = 0; 
		m_copyStatusDetail = null; 
	}
}
