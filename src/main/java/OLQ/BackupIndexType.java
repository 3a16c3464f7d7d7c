/*
 * Describes one indexed folder or app in a backup, counting files and bytes both in total and as
 * backed up. Further records can nest in appFolderIndex, and -1 or null marks values not yet set.
 */
package OLQ;

import java.util.ArrayList;

public class BackupIndexType {
	public String folderPath = null;
	public int fromIndex = -1;
	public int toIndex = -1;
	public int fileCount = 0;
	public int backedUpFileCount = 0;
	public long folderSize = 0;
	public long backedUpFolderSize = 0;
	public int tempCount = 0;
	public long tempSize = 0;

	public IndexType type = IndexType.FOLDER;

	public ArrayList<BackupIndexType> appFolderIndex = null;

	public SupportedAppInfo appInfo = null;
	public boolean doBackup = false, doBackupAndDelete = false;




	public enum IndexType {
		FOLDER,
		APP
	}
}
