/*
 * Plain data holder for one directory-listing entry: its kind, name, date, size and a flag, all
 * public fields set directly by callers.
 */
package OLQ;

import java.util.Date;

public class CFileFolder {

	public enum FileFolderEnum
    {
        FFE_NONE,
        FFE_FILE,
        FFE_FOLDER,
        FFE_CDDRIVE,
        FFE_FLOPPYDRIVE,
        FFE_HARDDRIVE,
        FEE_NETWORKDRIVE,
        FEE_UNKNOWNDRIVE,
        FEE_ROOTLIST
    }
	
    public int m_flag;
    public FileFolderEnum m_type;

	public String m_name;
    public Date m_date;
    public long m_Size;
}
