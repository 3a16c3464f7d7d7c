/*
 * Holds a folder path and three integer state fields, each starting at null or -1 until set.
 */
package OLQ;

public class BackupFolderDetails {

	public String m_folderPath;
	public int m_folderType;
	public int m_opn_state;
	public int m_selection_pass;

	public BackupFolderDetails()
	{
		m_folderPath = null;
		m_folderType = -1;
		m_opn_state = -1;
		m_selection_pass = -1;
	}
}
