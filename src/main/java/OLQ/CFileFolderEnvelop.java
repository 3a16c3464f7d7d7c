/*
 * Groups a list of CFileFolder entries with its path, parent path, count, flag and the location
 * the listing comes from.
 */
package OLQ;

import java.util.ArrayList;

public class CFileFolderEnvelop {
	public enum FileFolderLocationEnum
    {
        FFEET_NONE,
        FFEET_LOCAL,
        FFEET_FENVAFEN
    }
	
    public int m_flag;
    public int m_count;
	public String m_path;
	public String m_parent;
    public FileFolderLocationEnum m_location;
    public ArrayList<CFileFolder> m_fs;

}
