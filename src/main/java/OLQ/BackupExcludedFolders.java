/*
 * Builds the list of storage folders that a backup should skip, with one entry per row of the
 * parallel BKP_APP_* arrays. Construction creates the app's skip folders on external storage and
 * checks the array lengths, while setupExcludedFolders fills m_ExclusionList. In that call
 * parseAppList turns each enabled row into a BackupExcludedFoldersInfo and expands its placeholder
 * keyword into concrete paths through calculateFolders. An installed-package scan then updates the
 * names and icons of matching entries. Entries still disabled at the end are dropped, so
 * m_ExclusionList holds the result only after setupExcludedFolders has run.
 */
package OLQ;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackupExcludedFolders {

	//Defines: Begin

		private static final int TYPE_FOLDER = 0;
		private static final int TYPE_APP = 1;

	//Defines: End

	//Constants: Begin

		private final String[] BKP_APP_INTERNAL_NAME = new String[] {
			"Ringtones",
			"skipBackupPic",
			"skipBackupVid",
			"skipBackupAud",
			"media"
		};

		/**
		 * Row i of BKP_APP_INTERNAL_NAME, this array, BKP_APP_IS_APP, BKP_APP_ENABLED,
		 * BKP_APP_PACKAGE_NAME and BKP_APP_FOLDERS together describe one entry, and parseAppList
		 * indexes them all up to the name array's length, so a row must be added or removed in
		 * every array at once. These codes are also matched against BKP_FOLDERICON_CODE.
		 */
		private final int[] BKP_APP_INTERNAL_CODE = new int[] {
			100,
			101,
			102,
			103,
			104
		};

		/**
		 * A true value makes the entry TYPE_APP and leaves it disabled until a matching installed
		 * package is found.
		 */
		private final boolean[] BKP_APP_IS_APP = new boolean[] {
			false,
			false,
			false,
			false,
			false
		};

		/**
		 * parseAppList skips rows set to false, so they never reach m_ExclusionList.
		 */
		private final boolean[] BKP_APP_ENABLED = new boolean[] {
			true,
			true,
			true,
			true,
			true
		};

		/**
		 * Compared with installed package names, ignoring case, by isSupportedApp and
		 * fetchRecordForPackageName.
		 */
		private final String[] BKP_APP_PACKAGE_NAME = new String[] {
			"",		// Ringtones
			"",		// skipBackupPic
			"",		// skipBackupVid
			"",		// skipBackupAud
			""		// media
		};

		private final String KEY_WORD_RINGTONES = "<RINGTONES>";
		private final String KEY_WORD_SKIP_P = "<SKIP_P>";
		private final String KEY_WORD_SKIP_V = "<SKIP_V>";
		private final String KEY_WORD_SKIP_A = "<SKIP_A>";
		private final String KEY_WORD_SKIP_M = "<SKIP_M>";

		/**
		 * Placeholder keywords rather than paths; calculateFolders replaces each one with the
		 * directories it stands for.
		 */
		private final String[] BKP_APP_FOLDERS = new String[] {
			KEY_WORD_RINGTONES,
			KEY_WORD_SKIP_P,
			KEY_WORD_SKIP_V,
			KEY_WORD_SKIP_A,
			KEY_WORD_SKIP_M
		};

		/**
		 * Installed packages whose icon is borrowed for folder entries; BKP_FOLDERICON_CODE at the
		 * same index gives the code of the entry that receives the icon.
		 */
		private final String[] BKP_FOLDERICON_LIST = new String[] {
			"com.android.camera",
			"com.android.providers.downloads"
		};

		/**
		 * Example: if "com.android.camera" is installed, isSupportedFolder returns 100, and
		 * setFolderIconByCode puts that icon on the entry with code 100, the Ringtones row.
		 */
		private final int[] BKP_FOLDERICON_CODE = new int[] {
			100,
			101
		};

	//Constants: End

	//Properties: Begin

		public ArrayList<BackupExcludedFoldersInfo> m_ExclusionList;

	//Properties: End

	//NestedClasses: Start

		public class BackupExcludedFoldersInfo {
			/**
			 * Holds TYPE_FOLDER or TYPE_APP.
			 */
			int type;
			int code;
			/**
			 * parseAppList enables folder rows at once, and app rows become enabled only when
			 * setupExcludedFolders finds their package installed; entries still false afterwards
			 * are removed from the list.
			 */
			private boolean enabled;
			String name;
			String pname;
			Drawable icon;
			/**
			 * Absolute paths produced by calculateFolders; null until parseAppList sets it.
			 */
			public ArrayList<String> folders;

			public BackupExcludedFoldersInfo() {
				type = TYPE_FOLDER;
				code = 0;
				enabled = false;
				name = "";
				pname = "";
				folders = null;
			}
		}

	//NestedClasses: End

	//Constructor: Begin

		public BackupExcludedFolders() {
			// Starts empty; setupExcludedFolders only appends to it.
			m_ExclusionList = new ArrayList<BackupExcludedFoldersInfo>();
			createDirectoryOnDeviceIfNotExist();
			ValidateExcludeDataList();
		}

	//Constructor: End
		private void createDirectoryOnDeviceIfNotExist()
		{
			// Any exception is caught and ignored, so the constructor still completes.
			try
			{
				String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				File folder_app = new File(sdcardPath, "BackupHub");
				if(!folder_app.exists()){
					folder_app.mkdirs();
				}
				String appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BackupHub";
				// These names match the internal paths that skipDirsPic, skipDirsVid and
				// skipDirsAud return as their first entry.
				File folder_skipImg = new File(appPath, "skipBackupPic");
				if(!folder_skipImg.exists()){
					folder_skipImg.mkdirs();
				}
				File folder_skipVid = new File(appPath, "skipBackupVid");
				if(!folder_skipVid.exists()){
					folder_skipVid.mkdirs();
				}
				File folder_skipAud = new File(appPath, "skipBackupAud");
				if(!folder_skipAud.exists()){
					folder_skipAud.mkdirs();
				}
			}
			catch(Exception e)
			{
			}
		}
	//Logical Methods: Begin
		private boolean ValidateExcludeDataList() {
			// Compares only the name, code and folder arrays; a mismatch logs an error and returns
			// false.
			if(
				(BKP_APP_INTERNAL_NAME.length != BKP_APP_INTERNAL_CODE.length) ||
				(BKP_APP_INTERNAL_NAME.length != BKP_APP_FOLDERS.length)
			) {
				Log.e("OLQ_BACKUP", "Supported App Data Mismatch.");
				return false;
			}
			return true;
		}

	//Logical Methods: End

	//Sub Routines: Begin

		private ArrayList<String> ringtoneDirs(Context ctxt) {
			ArrayList<String> dirs;

			dirs = new ArrayList<String>();

			// The Context is not used, and the result is always the single public ringtones
			// directory.
			dirs.add(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_RINGTONES
			).getAbsolutePath());

			return dirs;
		}
		
		private ArrayList<String> skipDirsPic(Context ctxt) {
			ArrayList<String> dirs;
			ArrayList<File> external;

			dirs = new ArrayList<String>();

			// The internal storage path always comes first, whether or not it exists on disk.
			dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/BackupHub/skipBackupPic");
			
			

			// Removable volumes are added only when CCommonData reports a card, and each adds
			// "<volume root>/skipBackupPic" directly under the volume root rather than under the
			// app folder.
			if (CCommonData.isSdCardAvailable(ctxt))
			{
				external = CFileManager.getRemovableStorageDir(ctxt);
				if (external != null)
				{
					for (File dir : external)
					{
						dirs.add(new File(dir.getAbsolutePath(), "skipBackupPic").getAbsolutePath());
					}
				}
			}

			return dirs;
		}
		
		private ArrayList<String> skipDirsVid(Context ctxt) {
			ArrayList<String> dirs;
			ArrayList<File> external;

			dirs = new ArrayList<String>();

			// Follows the same pattern as skipDirsPic, using the video folder name.
			dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/BackupHub/skipBackupVid");
			
			

			if (CCommonData.isSdCardAvailable(ctxt))
			{
				external = CFileManager.getRemovableStorageDir(ctxt);
				if (external != null)
				{
					for (File dir : external)
					{
						dirs.add(new File(dir.getAbsolutePath(), "skipBackupVid").getAbsolutePath());
					}
				}
			}

			return dirs;
		}
		
		private ArrayList<String> skipDirsAud(Context ctxt) {
			ArrayList<String> dirs;
			ArrayList<File> external;

			dirs = new ArrayList<String>();

			// Follows the same pattern as skipDirsPic, using the audio folder name.
			dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/BackupHub/skipBackupAud");
			
			

			if (CCommonData.isSdCardAvailable(ctxt))
			{
				external = CFileManager.getRemovableStorageDir(ctxt);
				if (external != null)
				{
					for (File dir : external)
					{
						dirs.add(new File(dir.getAbsolutePath(), "skipBackupAud").getAbsolutePath());
					}
				}
			}

			return dirs;
		}
		
		private ArrayList<String> skipDirsMedia(Context ctxt) {
			ArrayList<String> dirs;
			ArrayList<File> external;

			dirs = new ArrayList<String>();

			// The internal entry is Android/media under the storage root, while each removable
			// volume adds "<volume root>/media".
			dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/media");
			
			

			if (CCommonData.isSdCardAvailable(ctxt))
			{
				external = CFileManager.getRemovableStorageDir(ctxt);
				if (external != null)
				{
					for (File dir : external)
					{
						dirs.add(new File(dir.getAbsolutePath(), "media").getAbsolutePath());
					}
				}
			}

			return dirs;
		}

		private ArrayList<String> walk( File root ) {
			ArrayList<String> result = new ArrayList<String>();
			if( root.isDirectory() ) {
				result.add(root.getAbsolutePath());
			}

			File[] fileList = root.listFiles();
			if( fileList == null ) return result;

			for( File file : fileList ) {
				if( file.isDirectory() ) {
					result.addAll( walk( file ) );
				}
			}

			return result;
		}

		/**
		 * Maps one BKP_APP_FOLDERS value to absolute paths. Keywords are tested with contains in
		 * the order below and the first match wins; a string with no keyword comes back unchanged
		 * as a one-element list. Example: "<SKIP_P>" with one removable volume yields two paths,
		 * the internal skipBackupPic folder and the volume's skipBackupPic folder.
		 */
		ArrayList<String> calculateFolders(Context ctxt, String folder) {
			ArrayList<String> results;

			Log.d("ASB", "calculateFolders: "+folder);

			results = new ArrayList<String>();

			if (folder.contains(KEY_WORD_RINGTONES)) {
				results.addAll(ringtoneDirs(ctxt));
			} else if (folder.contains(KEY_WORD_SKIP_P)) {
				results.addAll(skipDirsPic(ctxt));
			} else if (folder.contains(KEY_WORD_SKIP_V)) {
				results.addAll(skipDirsVid(ctxt));
			} else if (folder.contains(KEY_WORD_SKIP_A)) {
				results.addAll(skipDirsAud(ctxt));
			} else if (folder.contains(KEY_WORD_SKIP_M)) {
				results.addAll(skipDirsMedia(ctxt));
			} else {
				results.add(folder);
			}

			Log.d("ASB", "calculateFolders: "+results.toString());

			return results;
		}

		/**
		 * Returns true when pName equals any BKP_APP_PACKAGE_NAME entry, ignoring case.
		 */
		private boolean isSupportedApp(String pName) {
			for (int iPtr = 0; iPtr < BKP_APP_PACKAGE_NAME.length; iPtr++) {
				if (pName.equalsIgnoreCase(BKP_APP_PACKAGE_NAME[iPtr])) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns the BKP_FOLDERICON_CODE at the matching index, or 0 when the package is not
		 * listed; the caller treats only values above 0 as a match, so these codes must stay
		 * positive.
		 */
		private int isSupportedFolder(String pName) {
			for (int iPtr = 0; iPtr < BKP_FOLDERICON_LIST.length; iPtr++) {
				if (pName.equalsIgnoreCase(BKP_FOLDERICON_LIST[iPtr])) {
					return BKP_FOLDERICON_CODE[iPtr];
				}
			}
			return 0;
		}

		/**
		 * Appends and never clears, so a second call adds a second copy of every enabled row.
		 */
		private void parseAppList(Context ctxt) {
			BackupExcludedFoldersInfo bkpLst;

			for (int iPtr = 0; iPtr < BKP_APP_INTERNAL_NAME.length; iPtr++) {
				if(BKP_APP_ENABLED[iPtr]) {
					bkpLst = new BackupExcludedFoldersInfo();

					bkpLst.type = (BKP_APP_IS_APP[iPtr] ? TYPE_APP : TYPE_FOLDER);
					bkpLst.code = BKP_APP_INTERNAL_CODE[iPtr];
					bkpLst.name = BKP_APP_INTERNAL_NAME[iPtr];
					bkpLst.pname = BKP_APP_PACKAGE_NAME[iPtr];
					bkpLst.folders = calculateFolders(ctxt, BKP_APP_FOLDERS[iPtr]);

					// Folder rows need no installed package, so they are enabled at once.
					if (!BKP_APP_IS_APP[iPtr]) {
						bkpLst.enabled = true;
					}

					m_ExclusionList.add(bkpLst);
				}
			}
		}

		/**
		 * Returns the first entry whose pname matches, ignoring case, or null; only entries
		 * already added by parseAppList can be found.
		 */
		BackupExcludedFoldersInfo fetchRecordForPackageName(String packageName) {
			for (int iPtr = 0; iPtr < m_ExclusionList.size(); iPtr++) {
				if (m_ExclusionList.get(iPtr).pname.equalsIgnoreCase(packageName)) {
					return m_ExclusionList.get(iPtr);
				}
			}
			return null;
		}

		public void setupExcludedFolders(Context ctxt) {
			BackupExcludedFoldersInfo info;
			List<PackageInfo> pckList;
			PackageInfo pInfo;
			int iPtr;
			int folderIconCode;

			// Must run first, because the package loop below only updates entries that already
			// exist in m_ExclusionList.
			parseAppList(ctxt);

			pckList  = ctxt.getPackageManager()
				.getInstalledPackages(0);

			for (iPtr = 0; iPtr < pckList.size(); iPtr++) {
				pInfo = pckList.get(iPtr);

				if (isSupportedApp(pInfo.packageName)) {
					info = fetchRecordForPackageName(pInfo.packageName);
					if (info != null) {
						info.enabled = true;
						// Replaces the internal row name with the installed app's label.
						info.name = pInfo.applicationInfo.loadLabel(ctxt.getPackageManager()).toString();
						info.icon = pInfo.applicationInfo.loadIcon(ctxt.getPackageManager());
					}
				}

				// Independent of the app check above, so one package can update both an app entry
				// and a folder icon.
				folderIconCode = isSupportedFolder(pInfo.packageName);
				if (folderIconCode > 0) {
					setFolderIconByCode(
						folderIconCode,
						pInfo.applicationInfo.loadIcon(ctxt.getPackageManager())
					);
				}
			}

			// Drops entries that were never enabled; Iterator.remove avoids the skipped elements
			// that removing by index inside a forward loop would cause.
			Iterator<BackupExcludedFoldersInfo> iter = m_ExclusionList.iterator();
			while(iter.hasNext()) {
				if (!iter.next().enabled) {
					iter.remove();
				}
			}
		}

		/**
		 * Sets the icon on every entry with that code, not just the first one.
		 */
		private void setFolderIconByCode(int code, Drawable iconDraw) {
			for (int iPtr = 0; iPtr < m_ExclusionList.size(); iPtr++) {
				if (m_ExclusionList.get(iPtr).code == code) {
					m_ExclusionList.get(iPtr).icon = iconDraw;
				}
			}
		}

	//Sub Routines: End

}
