/*
 * Describes one file operation by source path, name, folder and size; opnType stays -1 and strings
 * null until set.
 */
package OLQ;

public class BackupOperationType {

	public int m_bkpID;
	public String sourceFilePath;
	public long sourceFileSize;
	public int opnType;
	public String sourceFolderPath;
	public String sourceFileName;

	public BackupOperationType()
	{
		m_bkpID = 0;
		sourceFilePath = null;
		sourceFileSize = 0;
		opnType = -1;
		sourceFolderPath = null;
		sourceFileName = null;
	}
}
