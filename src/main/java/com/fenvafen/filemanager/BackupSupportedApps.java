/*
 * Builds the list of folders and installed apps that can be backed up, starting from fixed
 * parallel arrays. Each index across the BKP_APP_* arrays is one entry. setupSupportedApps first
 * turns the enabled entries into SupportedAppInfo records in m_AppList, expanding folder keywords
 * into absolute directories through calculateFolders. It then scans the installed packages to
 * enable app entries and swap in real icons, and finally drops every record still disabled.
 * GetAppDefaultBackup and GetAppDefaultDelayDelete answer per-entry default settings straight from
 * the arrays and need no setup.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CFileManager;
import OLQ.SupportedAppInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackupSupportedApps {

    /**
     * Values stored in SupportedAppInfo.type: entries whose BKP_APP_IS_APP flag is false get
     * TYPE_FOLDER, the others TYPE_APP.
     */
    private final static int TYPE_FOLDER = 0;
    private final static int TYPE_APP = 1;

    /**
     * The BKP_APP_* arrays are parallel, so index i in each of them describes the same entry, and
     * a new entry must be appended at the same index in all of them. ValidateAppDataList compares
     * the lengths of this array and the five after it, and the default-setting arrays are indexed
     * the same way.
     */
    private final String[] BKP_APP_INTERNAL_NAME = {"Camera", "Downloads","com.whatsapp", "com.youlinq.aez" };
    /**
     * Codes are unique and all at least 10, so at most one index matches a code and 0 can mean "no
     * match" in isSupportedFolder.
     */
    private final int[] BKP_APP_INTERNAL_CODE = {10, 11, 12, 13}; //10 (CAMERA) 11(Downloads) 12(Whatsapp) 13(AEZ)
    private final boolean[] BKP_APP_IS_APP = { false,  false, true, true  };
    /**
     * parseAppList skips an entry with false here (index 3), so it never reaches m_AppList.
     */
    private final boolean[] BKP_APP_ENABLED = { true,  true, true, false  };
    /**
     * Folder entries carry an empty package name; app entries are compared with installed package
     * names, ignoring case.
     */
    private final String[] BKP_APP_PACKAGE_NAME = {"",  "", "com.whatsapp", "com.youlinq.aez" };
    /**
     * Each spec begins with a keyword that calculateFolders expands into one or more absolute
     * directories.
     */
    private final String[] BKP_APP_FOLDERS = {"<CAMERA>", "<DOWNLOADS>", "<ALL>/WhatsApp", "<INTERNAL>/YouLinQ" };

    /**
     * Read by GetAppDefaultBackup and GetAppDefaultDelayDelete; among these six arrays only index
     * 0 (code 10) holds true, for image backup and image removal.
     */
    private final boolean[] BKP_APP_DEFAULT_BACKUP_SETTING_VALUE_ON_IMAGE = { true, false, false, false };
    private final boolean[] BKP_APP_DEFAULT_REMOVE_SETTING_VALUE_ON_IMAGE = { true, false, false, false };
    private final boolean[] BKP_APP_DEFAULT_BACKUP_SETTING_VALUE_ON_VIDEO = { false, false, false, false };
    private final boolean[] BKP_APP_DEFAULT_REMOVE_SETTING_VALUE_ON_VIDEO = { false,  false, false, false };
    private final boolean[] BKP_APP_DEFAULT_BACKUP_SETTING_VALUE_ON_AUDIO = { false,  false, false, false };
    private final boolean[] BKP_APP_DEFAULT_REMOVE_SETTING_VALUE_ON_AUDIO = { false,  false, false, false };

    private final String KEY_WORD_CAMERA = "<CAMERA>";
    private final String KEY_WORD_DOWNLOAD = "<DOWNLOADS>";
    private final String KEY_WORD_INTERNAL = "<INTERNAL>";
    private final String KEY_WORD_EXTERNAL = "<EXTERNAL>";
    private final String KEY_WORD_ALL = "<ALL>";
    /**
     * Installed packages whose launcher icon replaces the folder placeholder of the entry with the
     * code at the same index in BKP_FOLDERICON_CODE; five of them map to 10, so the last of them
     * met in the package list sets the icon.
     */
    private final String[] BKP_FOLDERICON_LIST = {"com.android.camera", "com.google.android.GoogleCamera", "com.sec.android.app.camera",
            "com.amazon.camera", "com.huawei.camera", "com.android.providers.downloads" };
    private final int[] BKP_FOLDERICON_CODE = {10, 10, 10, 10, 10, 11 };

    /**
     * Empty until setupSupportedApps runs; afterwards it holds only records whose enabled flag is
     * true.
     */
    public ArrayList<SupportedAppInfo> m_AppList = null;

    public BackupSupportedApps() {
        m_AppList = new ArrayList<>();

        // The result is only logged; construction continues even when the array lengths disagree.
        ValidateAppDataList();
    }

    /**
     * Returns false and logs an error when any of the five checked arrays differs in length from
     * BKP_APP_INTERNAL_NAME.
     */
    private boolean ValidateAppDataList() {
        boolean bStatus = true;
        if (BKP_APP_INTERNAL_NAME.length != BKP_APP_INTERNAL_CODE.length) { bStatus = false; }
        if (BKP_APP_INTERNAL_NAME.length != BKP_APP_IS_APP.length) { bStatus = false; }
        if (BKP_APP_INTERNAL_NAME.length != BKP_APP_ENABLED.length) { bStatus = false; }
        if (BKP_APP_INTERNAL_NAME.length != BKP_APP_PACKAGE_NAME.length) { bStatus = false; }
        if (BKP_APP_INTERNAL_NAME.length != BKP_APP_FOLDERS.length) { bStatus = false; }

        if (!bStatus) {
            Log.e("OLQ_BACKUP", "Supported App Data Mismatch.");
        }

        return bStatus;
    }

    /**
     * Primary shared storage root, used in place of <INTERNAL> and for the internal copy of an
     * <ALL> path.
     */
    private String rootInternal() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private String rootDownloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * Primary DCIM folder first, then a DCIM subfolder under each removable storage root; when the
     * removable list is null only the primary entry is returned.
     */
    private ArrayList<String> cameraDirs(Context context) {
        ArrayList<String> list = new ArrayList<>();

        list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());

        if (CCommonData.isSdCardAvailable(context)) {
            ArrayList<File> dirList = CFileManager.getRemovableStorageDir(context);
            if (dirList == null) return list;
            for (File file : dirList) {
                String dir = file.getAbsolutePath();
                list.add(new File(dir, "DCIM").getAbsolutePath());
            }
        }

        return list;
    }

    /**
     * Absolute roots of removable storage, or an empty list when no SD card is reported or the
     * removable list is null.
     */
    private ArrayList<String> getAllExternals(Context context) {
        ArrayList<String> list = new ArrayList<>();
        if (CCommonData.isSdCardAvailable(context)) {
            ArrayList<File> dirList = CFileManager.getRemovableStorageDir(context);
            if (dirList == null) return list;
            for (File file : dirList) {
                String dir = file.getAbsolutePath();
                list.add(dir);
            }
        }
        return list;
    }

    /**
     * Expands one folder spec into absolute directories, each ending in '/'. Example: "<ALL>/X"
     * gives rootInternal() + "/X/" plus one "/X/" path under each removable root, while a spec
     * without a keyword comes back unchanged apart from the trailing slash.
     */
    ArrayList<String> calculateFolders(Context context, String key) {

        Log.d("ASB", "calculateFolders: " + key);
        ArrayList<String> list = new ArrayList<>();

        // Keywords are tested in this order and only the first one found is used, so a spec
        // containing both <INTERNAL> and <ALL> is treated as internal.
        if (key.contains(KEY_WORD_CAMERA)) {
            list.addAll(cameraDirs(context));
        } else if (key.contains(KEY_WORD_DOWNLOAD)) {
            list.add(rootDownloads());
        } else if (key.contains(KEY_WORD_INTERNAL)) {
            // String.replace substitutes every occurrence of the keyword, not only the leading
            // one.
            list.add(key.replace(KEY_WORD_INTERNAL, rootInternal()));
        } else if (key.contains(KEY_WORD_EXTERNAL)) {
            ArrayList<String> externalList = getAllExternals(context);
            for (String external : externalList) {
                // One path per removable root; with no SD card this branch returns an empty list.
                list.add(key.replace(KEY_WORD_EXTERNAL, external));
            }
        } else if (key.contains(KEY_WORD_ALL)) {
            // The internal path comes first, then one path per removable root.
            list.add(key.replace(KEY_WORD_ALL, rootInternal()));
            ArrayList<String> exernalList = getAllExternals(context);
            for (String external : exernalList) {
                list.add(key.replace(KEY_WORD_ALL, external));
            }
        } else {
            list.add(key);
        }

        Log.d("ASB", "calculateFolders: " + list.toString());
        // Ensures each entry ends in '/': "R/X" becomes "R/X/", and a path that already ends in a
        // slash is left as it is.
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);

            if (!item.endsWith("/")) {
                list.set(i, item + "/");
            }
        }

        return list;
    }

    /**
     * True when pname equals any configured package name, ignoring case; setupSupportedApps uses
     * it to pick out installed packages that back an app entry.
     */
    private boolean isSupportedApp(String pname) {
        for (int i = 0; i < BKP_APP_PACKAGE_NAME.length; i++) {
            if (pname.equalsIgnoreCase(BKP_APP_PACKAGE_NAME[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the entry code whose icon this package supplies, or 0 when it supplies none; 0
     * cannot clash with a real code because every code is at least 10.
     */
    private int isSupportedFolder(String pname) {
        for (int i = 0; i < BKP_FOLDERICON_LIST.length; i++) {
            if (pname.equalsIgnoreCase(BKP_FOLDERICON_LIST[i])) {
                return BKP_FOLDERICON_CODE[i];
            }
        }

        return 0;
    }

    /**
     * Appends one record per enabled entry to m_AppList without clearing it, so it runs once per
     * instance through setupSupportedApps.
     */
    private void parseAppList(Context context) {
        SupportedAppInfo info;
        // One drawable is shared by every record as a placeholder; setupSupportedApps replaces it
        // for each record whose package is found.
        Drawable folderImg = context.getResources().getDrawable(R.drawable.folder);

        for (int i = 0; i < BKP_APP_INTERNAL_NAME.length; i++) {
            if (BKP_APP_ENABLED[i] == false) { continue; }

            info = new SupportedAppInfo();
            info.type = TYPE_APP;
            // A record becomes TYPE_FOLDER exactly when its entry is not an app.
            if (BKP_APP_IS_APP[i] == false) {
                info.type = TYPE_FOLDER;
            }

            info.code = BKP_APP_INTERNAL_CODE[i];
            info.name = BKP_APP_INTERNAL_NAME[i];
            info.pname = BKP_APP_PACKAGE_NAME[i];
            info.icon = folderImg;
            info.folders = calculateFolders(context, BKP_APP_FOLDERS[i]);

            // Folder records are always kept. App records keep the enabled value SupportedAppInfo
            // gives them until the package scan finds their package installed.
            if (BKP_APP_IS_APP[i] == false) { info.enabled = true; }//it is forcefully enabled
            m_AppList.add(info);
        }
    }

    /**
     * Linear, case-insensitive search of m_AppList by package name; returns the first match, or
     * null when none matches.
     */
    SupportedAppInfo fetchRecordForPackageName(String pname) {
        for (int i = 0; i < m_AppList.size(); i++) {
            if (m_AppList.get(i).pname.equalsIgnoreCase(pname)) {
                return m_AppList.get(i);
            }
        }

        return null;
    }

    /**
     * Runs once per instance: it builds the records, updates them from the installed packages, and
     * then prunes the disabled ones.
     */
    public void setupSupportedApps(Context context) {
        SupportedAppInfo info;
        // Must run before the package scan, which edits records that are already in m_AppList.
        parseAppList(context);

        List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageList.size(); i++) {
            PackageInfo packageInfo = packageList.get(i);

            // For an installed supported app, the record is enabled and takes the app's label and
            // icon in place of the static name and the placeholder.
            if (isSupportedApp(packageInfo.packageName) == true) {
                info = fetchRecordForPackageName(packageInfo.packageName);
                if (info != null) {
                    info.enabled = true;
                    info.name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    info.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                }
            }

            // A camera or downloads provider package lends its icon to every record carrying the
            // matching code, 10 or 11.
            int code = isSupportedFolder(packageInfo.packageName);
            if (code > 0) {
                setFolderIconByCode(code, packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
            }
        }

        //Backup options are created only for applications found on the device.
        //Statically defined applications which do not exist on the device are removed from the backup list
        for (Iterator<SupportedAppInfo> iterator = m_AppList.iterator(); iterator.hasNext(); ) {
            // Removal goes through the iterator so that m_AppList can shrink while it is being
            // walked.
            SupportedAppInfo cObj = iterator.next();
            if (!cObj.enabled) {
                iterator.remove();
            }
        }
    }

    /**
     * Sets the icon on every record with this code, not only on the first one.
     */
    private void setFolderIconByCode(int iconCode, Drawable icon) {
        for (int i = 0; i < m_AppList.size(); i++) {
            if (m_AppList.get(i).code == iconCode) {
                m_AppList.get(i).icon = icon;
            }
        }
    }

    // iType: 1 = image, 2 = video, 3 = audio
    public boolean GetAppDefaultBackup(int iCode, int iType) {
        // Stays false unless a matching code and a known iType select a true value.
        boolean bChange = false;

        // Codes are unique, so at most one index matches. Example: code 10 with iType 1 reads
        // index 0 and returns true, while code 11 with iType 1 returns false.
        for (int i = 0; i < BKP_APP_INTERNAL_CODE.length; i++) {
            if (iCode != BKP_APP_INTERNAL_CODE[i]) { continue; }

            if (iType == 1) {
                bChange = BKP_APP_DEFAULT_BACKUP_SETTING_VALUE_ON_IMAGE[i];
            } else if (iType == 2) {
                bChange = BKP_APP_DEFAULT_BACKUP_SETTING_VALUE_ON_VIDEO[i];
            } else if (iType == 3) {
                bChange = BKP_APP_DEFAULT_BACKUP_SETTING_VALUE_ON_AUDIO[i];
            }
        }

        return bChange;
    }

    // iType: 1 = image, 2 = video, 3 = audio
    public boolean GetAppDefaultDelayDelete(int iCode, int iType) {
        // Same lookup as GetAppDefaultBackup, but it reads the removal arrays.
        boolean bChange = false;

        // Example: code 10 with iType 1 returns true; any iType other than 1, 2 or 3, or an
        // unknown code, returns false.
        for (int i = 0; i < BKP_APP_INTERNAL_CODE.length; i++) {
            if (iCode != BKP_APP_INTERNAL_CODE[i]) { continue; }

            if (iType == 1) {
                bChange = BKP_APP_DEFAULT_REMOVE_SETTING_VALUE_ON_IMAGE[i];
            } else if (iType == 2) {
                bChange = BKP_APP_DEFAULT_REMOVE_SETTING_VALUE_ON_VIDEO[i];
            } else if (iType == 3) {
                bChange = BKP_APP_DEFAULT_REMOVE_SETTING_VALUE_ON_AUDIO[i];
            }
        }

        return bChange;
    }
}
