/*
 * Stores connection profiles for remote machines, backup bookkeeping (per-file copy records,
 * selected folders, folders queued for removal, run logs), a keyed text cache and per-folder time
 * stamps in one SQLite file. Nearly every public method calls openOLQ, runs one statement, then
 * calls closeOLQ. openOLQ builds the DatabaseHelper once and points the shared db field at its
 * writable connection; closeOLQ leaves that connection open. The batch methods and getBkbIdForFile
 * skip the open step, so db must already be set by batchOpenDB or an earlier call.
 * readMachineFirst and readMachineNext share the m_cr cursor between calls, and two methods
 * repoint db at another named file.
 */
package OLQ;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Each instance keeps its own helper, connection reference and machine cursor, so two instances do
 * not share m_cr or serialize against each other through synchronized.
 */
public class OLQDataHelper {

    private static final String DATABASE_NAME = "YouLinQ.db";
    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * drops every table and recreates it empty, so all stored machines, backup records, cache and
     * time-track rows are lost.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String TABLE_NAME_USER_MACHINE = "OLQUserMachine";
    /**
     * Several SQL strings below (the CREATE statements, totalMachines, returnFileDetails,
     * searchBackupDb, scrubExportedDb) spell table names literally, so renaming a constant here
     * does not rename the table those strings touch.
     */
    private static final String TABLE_NAME_BACKUP_FILES = "OLQBackupFiles";
    private static final String TABLE_NAME_SELECTED_FOLDERS = "OLQSelectedFolders";
    private static final String TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE = "OLQFoldersToBeRemoved";
    private static final String TABLE_NAME_BACKUP_LOG_HISTORY = "OLQBackupLogHistory";
    private static final String TABLE_NAME_CACHE_META_DATA = "CacheMetaData";
    private static final String TABLE_NAME_TIME_TRACK = "TimeTrack";
    /**
     * The CREATE INDEX statements spell the index names themselves; these two constants are not
     * referenced by the shown statements.
     */
    private static final String INDEX_NAME_BACKUP_FILES_IDX1 = "OLQBackupFilesIndex1";
    private static final String INDEX_NAME_DELETE_FILES_IDX1 = "OLQBackupDeleteIndex1";

    /**
     * Kept only so openOLQ and openOLQ(databaseName) can hand it to SQLiteOpenHelper, which uses
     * it to locate the database files.
     */
    private final Context context;

    /**
     * Built lazily on the first openOLQ() and then reused, so getWritableDatabase hands back the
     * same open connection on later calls instead of reopening the file.
     */
    private DatabaseHelper mDbHelper = null;
    /**
     * The connection every query uses; openOLQ() sets it to the default file,
     * openOLQ(databaseName) to a named file, and it stays on whichever was set last until the next
     * open call.
     */
    private SQLiteDatabase db;

    /**
     * Readers fetch this table through an explicit column list and read fields by position 0 to
     * 40, so a new column must be added to CREATE, insertMachines, updateMachines, each projection
     * list and each positional reader together.
     */
    private static final String TABLE_CREATE_USER_MACHINE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER_MACHINE + " ("
                    + "ID"					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    // what to display in the record and how to connect to certain machine
                    + "MachineID"			+ " VARCHAR(100), "
                    + "MachineName" 		+ " VARCHAR(100), "
                    + "GeneratedId" 		+ " VARCHAR(100), "
                    + "IpAddressList" 		+ " VARCHAR(500), "		// list of IP addresses
                    + "HostPassword" 		+ " VARCHAR(100), "
                    + "WinUserList" 		+ " VARCHAR(500), "
                    + "WinName" 			+ " VARCHAR(100), "
                    + "WinPassword" 		+ " VARCHAR(100), "
                    + "Bookmarks"  			+ " VARCHAR(500), "
                    + "History"	 			+ " VARCHAR(500), "
                    // ens related data
                    + "EnsHostName"			+ " VARCHAR(100), "
                    + "Description" 		+ " VARCHAR(100), "
                    + "Ensport"				+ " VARCHAR(100), "
                    + "EnsMode"				+ " INTEGER, "
                    + "HostGroup"			+ " INTEGER, "			// 1 for ONS added
                    // monitor related data
                    + "Last_used_monitor_no"    	+ " INTEGER, "
                    + "Scaling_monitor1"     		+ " REAL, "
                    + "Offset_top_monitor1"     	+ " INTEGER, "
                    + "Offset_left_monitor1"     	+ " INTEGER, "
                    + "Resolution_w_monitor1"     	+ " INTEGER, "
                    + "Resolution_h_monitor1"     	+ " INTEGER, "
                    + "Scaling_monitor2"     		+ " REAL, "
                    + "Offset_top_monitor2"     	+ " INTEGER, "
                    + "Offset_left_monitor2"     	+ " INTEGER, "
                    + "Resolution_w_monitor2"     	+ " INTEGER, "
                    + "Resolution_h_monitor2"     	+ " INTEGER, "
                    + "Scaling_monitor3"     		+ " REAL , "
                    + "Offset_top_monitor3"     	+ " INTEGER, "
                    + "Offset_left_monitor3"     	+ " INTEGER, "
                    + "Resolution_w_monitor3"     	+ " INTEGER, "
                    + "Resolution_h_monitor3"     	+ " INTEGER, "
                    + "Scaling_monitor4"     		+ " REAL, "
                    + "Offset_top_monitor4"     	+ " INTEGER, "
                    + "Offset_left_monitor4"     	+ " INTEGER, "
                    + "Resolution_w_monitor4"     	+ " INTEGER, "
                    + "Resolution_h_monitor4"     	+ " INTEGER, "
                    + "AddMonitorSupportStatus"	+ " INTEGER, "
                    + "ConnectAsSeparateMonitor"	+ " INTEGER, "
                    + "LastSeenOnUAM"				+ " INTEGER, "
                    + "LastSeenOnLAN"				+ " INTEGER"
                    + ");";

    /**
     * returnFileDetails reads this table with SELECT * and positional getters 0 to 14, so the
     * column order written here must stay the same as the projection used by
     * readBackedUpFileDetails.
     */
    private static final String TABLE_CREATE_BACKUP_FILES = "CREATE TABLE IF NOT EXISTS OLQBackupFiles (ID INTEGER PRIMARY KEY AUTOINCREMENT, currentPass INTEGER, localFileName VARCHAR(100), localFileFolder VARCHAR(100), localFilePath VARCHAR(100), localFileHashCode VARCHAR(100), localFileSize INTEGER, localFileDateModified INTEGER, fileCopyStartTime VARCHAR(100), fileCopyEndTime VARCHAR(100), remoteTempFileName VARCHAR(100), remoteFinalFileName VARCHAR(100), remoteFileFolder VARCHAR(100), copyStatus INTEGER, copyStatusDetail VARCHAR(100));";
    /**
     * One row per folderPath and folderType pair is kept by
     * insertUpdateUserSelectedFoldersDetails, which updates an existing pair instead of inserting
     * it again.
     */
    private static final String TABLE_CREATE_USER_SELECTED_FOLDERS = "CREATE TABLE IF NOT EXISTS OLQSelectedFolders (ID INTEGER PRIMARY KEY AUTOINCREMENT, folderPath VARCHAR(100), folderType INTEGER, opnType INTEGER, selectionPass INTEGER);";
    /**
     * Rows here are appended by insertFolderPathToBeRemoved without a duplicate check, so the same
     * path and type can appear more than once.
     */
    private static final String TABLE_CREATE_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE = "CREATE TABLE IF NOT EXISTS OLQFoldersToBeRemoved (ID INTEGER PRIMARY KEY AUTOINCREMENT, removeFolderPath VARCHAR(100), removeFolderType INTEGER);";
    /**
     * readLogFiles returns these rows reversed, and deleteSelectedLogFile removes them by
     * bkpFilePath.
     */
    private static final String TABLE_CREATE_LOG_HISTORY_LIST = "CREATE TABLE IF NOT EXISTS OLQBackupLogHistory (ID INTEGER PRIMARY KEY AUTOINCREMENT, bkpCount INTEGER, bkpSize VARCHAR(100), bkpTime VARCHAR(100), bkpStatus VARCHAR(100), bkpFilePath VARCHAR(100), bkpFailedCount INTEGER, bkpFailedSize VARCHAR(100));";
    /**
     * cacheDBGet uses SELECT * and reads positions 1 to 4 as SourceID, SubSource, Reference and
     * Data, so these columns must stay in this order right after ID.
     */
    private static final String TABLE_CREATE_CACHE_META_DATA = "CREATE TABLE IF NOT EXISTS CacheMetaData (ID INTEGER PRIMARY KEY AUTOINCREMENT, SourceID INTEGER, SubSource VARCHAR(100), Reference INTEGER, Data VARCHAR(100));";
    /**
     * timeTrackGet uses SELECT * and reads positions 1 to 5 as source, folder, time, file and
     * data, so this column order is relied on.
     */
    private static final String TABLE_CREATE_TIME_TRACK = "CREATE TABLE IF NOT EXISTS TimeTrack (ID INTEGER PRIMARY KEY AUTOINCREMENT, source INTEGER, folder VARCHAR(256), time INTEGER, file VARCHAR(256), data VARCHAR(256));";
    /**
     * Supports the equality lookups on localFilePath made by searchBackupDb, batchSearchBackupDb
     * and getBkbIdForFile.
     */
    private static final String TABLE_CREATE_INDEX_FOR_BACKUP_FILES = "CREATE INDEX IF NOT EXISTS OLQBackupFilesIndex1 ON OLQBackupFiles (localFilePath);";
    /**
     * Supports the equality and LIKE-prefix lookups and deletes on removeFolderPath for the
     * removal queue.
     */
    private static final String TABLE_CREATE_INDEX_FOR_DELAY_DELETE_FILES = "CREATE INDEX IF NOT EXISTS OLQBackupDeleteIndex1 ON OLQFoldersToBeRemoved (removeFolderPath);";

    /**
     * Creates the schema on first open and rebuilds it on a version change; each instance is tied
     * to one file name chosen at construction.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Binds the helper to the default file name; openOLQ() uses this form.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        DatabaseHelper(Context context, String databaseName) {
            // Used by openOLQ(databaseName); the same version and the same onCreate and onUpgrade
            // apply, so a named file at an older version is also wiped and rebuilt when opened.
            super(context, databaseName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE_USER_MACHINE);
            db.execSQL(TABLE_CREATE_BACKUP_FILES);
            db.execSQL(TABLE_CREATE_USER_SELECTED_FOLDERS);
            db.execSQL(TABLE_CREATE_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE);
            db.execSQL(TABLE_CREATE_LOG_HISTORY_LIST);
            db.execSQL(TABLE_CREATE_CACHE_META_DATA);
            db.execSQL(TABLE_CREATE_TIME_TRACK);
            // Index creation follows the tables because each CREATE INDEX needs its table to exist
            // already.
            Log.d("ATIME", "Goinf to Create Index");
            // Create index for delay delete and removing files from local device
            db.execSQL(TABLE_CREATE_INDEX_FOR_BACKUP_FILES);
            db.execSQL(TABLE_CREATE_INDEX_FOR_DELAY_DELETE_FILES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("YouLinQ", "Upgrading database, this will drop tables and recreate.");
            if (oldVersion != newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_USER_MACHINE);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BACKUP_FILES);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SELECTED_FOLDERS);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BACKUP_LOG_HISTORY);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CACHE_META_DATA);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TIME_TRACK);
                // Rebuilds the schema in the same upgrade transaction that SQLiteOpenHelper opens
                // around onUpgrade, so a failure here rolls back the drops as well.
                onCreate(db);
            }
        }
    }

    //---opens the database---
    private OLQDataHelper openOLQ() throws SQLException {
        // The helper is created once per instance; later calls reuse it so its cached connection
        // is handed back.
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(context);
        }
        // Also moves db back to the default file after openOLQ(databaseName) had pointed it
        // elsewhere. Failures while opening come from getWritableDatabase as unchecked SQLite
        // exceptions, so the java.sql.SQLException catch blocks in callers do not see them and
        // they reach the caller.
        db = mDbHelper.getWritableDatabase();
        return this;
    }

    //---opens the database---
    private OLQDataHelper openOLQ(String databaseName) throws SQLException {
        Log.d("DBCRASH", "database opened parameter");

        // A separate helper is built for the named file each time, so db points to that file and
        // mDbHelper stays bound to the default database for later calls.
        DatabaseHelper namedHelper = new DatabaseHelper(context, databaseName);
        // Nothing keeps namedHelper after this method returns; db alone holds the named
        // connection, and scrubExportedDb and deletePasswordFieldsFromGivenDB decide whether that
        // connection is closed.
        db = namedHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    private void closeOLQ() {
        // The database is kept open between calls.
    }

    // Cursor to be used for sequential access of PRs from the OLQUserMachine table
    private Cursor m_cr = null;

    // Public constructor
    public OLQDataHelper(Context ctx) {
        // Only stores the context; no file is opened until the first method that calls openOLQ.
        this.context = ctx;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // Caching functions
    public synchronized boolean cacheDBAdd(int sourceID, String select,
                                           int reference, String data) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Insert-only: the row is keyed by SourceID, SubSource and Reference, and an existing key
        // is left untouched. For example, add(5, "x", 1, "a") returns true, then add(5, "x", 1,
        // "b") finds the row, skips the insert and returns false, and Data stays "a".
        boolean status = false;
        Cursor mCursor = null;
        int rowID = -1;
        boolean flag = false;

        try {

            // ---look for an existing entry---
            String sSql = "SourceID= '" + sourceID
                    + "' and SubSource="
                    + DatabaseUtils.sqlEscapeString(select)
                    + " and Reference= '" + reference + "'";

            mCursor = db.query(TABLE_NAME_CACHE_META_DATA, new String[]{"ID"},
                    sSql, null, null, null, null);
            if (mCursor != null) {
                flag = mCursor.moveToFirst();
            }
            if (flag) {
                // Only the ID of the first matching row is kept; it serves purely as the proof
                // that the key already exists.
                rowID = mCursor.getInt(0);
            }

            if (mCursor != null) {
                mCursor.close();
            }

            // initialize the
            // ContentValues
            // class

            ContentValues record = new ContentValues();
            // Only insert when no entry exists yet
            if (!flag || rowID <= -1) {

                // The key is written as sourceID while the column is SourceID; SQLite column names
                // are case-insensitive, so this still fills SourceID.
                record.put("sourceID", sourceID);
                record.put("SubSource", select);
                record.put("Reference", reference);
                record.put("Data", data);
                // insert returns the new row ID, or -1 when the insert fails; AUTOINCREMENT IDs
                // start at 1, so any value above zero means a row was written.
                if (db.insert(TABLE_NAME_CACHE_META_DATA, null,
                        record) > 0) {
                    status = true;
                }
            }
        } catch (Exception e) {
            // Any failure in the lookup or the insert is logged here and the method returns false
            // instead of throwing; the other cache methods have no such catch, so their SQLite
            // errors reach the caller.
            LoggingThread.getLogger().LogInfo("cacheDBAdd", "Exception e = " + e.toString());
        }

        closeOLQ();
        return status;

    }

    /**
     * Update-or-create on the same three-part key as cacheDBAdd. An existing row gets all four
     * columns rewritten by its ID; with no row, a new one is inserted only when bCreate is true.
     * For example, update(5, "x", 1, "b", false) on an empty table returns false and writes
     * nothing, while the same call with true inserts the row.
     */
    public synchronized boolean cacheDBUpdate(int sourceID, String select,
                                              int reference, String data, boolean bCreate) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean status = false;
        Cursor mCursor = null;
        int rowID = -1;
        boolean flag = false;

        // ---look for an existing entry---
        String sSql = "SourceID= '" + sourceID + "' and SubSource="
                + DatabaseUtils.sqlEscapeString(select)
                + " and Reference= '" + reference + "'";
        mCursor = db.query(TABLE_NAME_CACHE_META_DATA, new String[]{"ID"}, sSql,
                null, null, null, null);
        if (mCursor != null) {
            flag = mCursor.moveToFirst();
        }
        if (flag) {
            rowID = mCursor.getInt(0);
        }

        if (mCursor != null) {
            mCursor.close();
        }
        // initialize the ContentValues class
        ContentValues record = new ContentValues();

        if (flag && rowID > -1) {
            record.put("sourceID", sourceID);
            record.put("SubSource", select);
            record.put("Reference", reference);
            record.put("Data", data);
            String whereClause = "ID=" + rowID;

            // rowID is reused to hold update's count of changed rows, so a value above zero here
            // means the single matched row was written.
            rowID = db.update(TABLE_NAME_CACHE_META_DATA, record, whereClause, null);
            if (rowID > 0) {
                status = true;
            }
        } else if (bCreate) {
            record.put("sourceID", sourceID);
            record.put("SubSource", select);
            record.put("Reference", reference);
            record.put("Data", data);
            if (db.insert(TABLE_NAME_CACHE_META_DATA, null, record) > 0) {
                status = true;
            }
        }

        closeOLQ();
        return status;

    }

    /**
     * Returns every cache row for the source in the order the query yields them, or an empty list
     * when none match; the ID at position 0 is not copied into the result.
     */
    public synchronized ArrayList<CacheMetaDataDetails> cacheDBGet(
            int sourceID) {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        int ii = 0;
        ArrayList<CacheMetaDataDetails> cacheRcdsList = new ArrayList<CacheMetaDataDetails>();

        Cursor cacheCursor = db.rawQuery(
                "SELECT * FROM CacheMetaData WHERE SourceID= '" + sourceID + "'", null);

        try {
            while (cacheCursor.moveToNext()) {
                CacheMetaDataDetails mcCacheRcds = new CacheMetaDataDetails();
                // Get the data from that row
                mcCacheRcds.sourceID = cacheCursor.getInt(1);
                mcCacheRcds.select = cacheCursor.getString(2);
                mcCacheRcds.reference = cacheCursor.getInt(3);
                mcCacheRcds.data = cacheCursor.getString(4);

                // ii always equals the list size at this point, so add(ii, …) appends and keeps
                // query order.
                cacheRcdsList.add(ii, mcCacheRcds);
                ii++;
            }
        } finally {
            cacheCursor.close();
        }
        closeOLQ();
        return cacheRcdsList;
    }

    /**
     * Same as the one-key form but also matches SubSource exactly; the escaped literal makes the
     * comparison case-sensitive text equality.
     */
    public synchronized ArrayList<CacheMetaDataDetails> cacheDBGet(
            int sourceID, String select) {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        int ii = 0;
        ArrayList<CacheMetaDataDetails> cacheRcdsList = new ArrayList<CacheMetaDataDetails>();

        Cursor cacheCursor = db.rawQuery("SELECT * FROM CacheMetaData WHERE SourceID= '"
                + sourceID + "' and SubSource="
                + DatabaseUtils.sqlEscapeString(select), null);

        try {
            while (cacheCursor.moveToNext()) {
                CacheMetaDataDetails mcCacheRcds = new CacheMetaDataDetails();
                // Get the data from that row
                mcCacheRcds.sourceID = cacheCursor.getInt(1);
                mcCacheRcds.select = cacheCursor.getString(2);
                mcCacheRcds.reference = cacheCursor.getInt(3);
                mcCacheRcds.data = cacheCursor.getString(4);

                cacheRcdsList.add(ii, mcCacheRcds);
                ii++;
            }
        } finally {
            cacheCursor.close();
        }
        closeOLQ();
        return cacheRcdsList;
    }

    /**
     * Narrows to the full three-part key that cacheDBAdd and cacheDBUpdate check before inserting,
     * so rows written only through them give at most one match per key.
     */
    public synchronized ArrayList<CacheMetaDataDetails> cacheDBGet(
            int sourceID, String select, int reference) {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        int ii = 0;
        ArrayList<CacheMetaDataDetails> cacheRcdsList = new ArrayList<CacheMetaDataDetails>();

        Cursor cacheCursor = db.rawQuery("SELECT * FROM CacheMetaData WHERE SourceID= '"
                + sourceID
                + "' and SubSource="
                + DatabaseUtils.sqlEscapeString(select)
                + " and Reference= '" + reference + "'", null);

        try {
            while (cacheCursor.moveToNext()) {
                CacheMetaDataDetails mcCacheRcds = new CacheMetaDataDetails();
                // Get the data from that row
                mcCacheRcds.sourceID = cacheCursor.getInt(1);
                mcCacheRcds.select = cacheCursor.getString(2);
                mcCacheRcds.reference = cacheCursor.getInt(3);
                mcCacheRcds.data = cacheCursor.getString(4);

                cacheRcdsList.add(ii, mcCacheRcds);
                ii++;
            }
        } finally {
            cacheCursor.close();
        }
        closeOLQ();
        return cacheRcdsList;
    }

    /**
     * Clears the whole cache table for every source; the result is true only when delete reports
     * that rows were removed.
     */
    public synchronized boolean cacheDBDelete() {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean flag = false;
        int rowID = -1;
        rowID = db.delete(TABLE_NAME_CACHE_META_DATA, null, null);
        if (rowID > 0) {
            flag = true;
        }
        closeOLQ();
        return flag;
    }

    /**
     * Removes all cache rows of one source, over every SubSource and Reference; returns false when
     * the source had none.
     */
    public synchronized boolean cacheDBDelete(int sourceID) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean flag = false;
        int rowID = -1;
        rowID = db.delete(TABLE_NAME_CACHE_META_DATA, "SourceID= '"
                + sourceID + "'", null);
        if (rowID > 0) {
            flag = true;
        }
        closeOLQ();
        return flag;
    }

    /**
     * Removes every Reference under one source and SubSource pair.
     */
    public synchronized boolean cacheDBDelete(int sourceID, String select) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean flag = false;
        int rowID = -1;
        rowID = db.delete(
                TABLE_NAME_CACHE_META_DATA,
                "SourceID= '" + sourceID + "' and SubSource="
                        + DatabaseUtils.sqlEscapeString(select), null);
        if (rowID > 0) {
            flag = true;
        }
        closeOLQ();
        return flag;
    }

    /**
     * Removes the single key written by cacheDBAdd or cacheDBUpdate; returns false when the key is
     * absent.
     */
    public synchronized boolean cacheDBDelete(int sourceID, String select,
                                              int reference) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean flag = false;
        int rowID = -1;
        rowID = db.delete(
                TABLE_NAME_CACHE_META_DATA,
                "SourceID= '" + sourceID + "' and SubSource="
                        + DatabaseUtils.sqlEscapeString(select)
                        + " and Reference= '" + reference + "'", null);
        if (rowID > 0) {
            flag = true;
        }
        closeOLQ();
        return flag;
    }

    /**
     * Runs the same key lookup as cacheDBAdd without writing, so it returns true exactly when
     * cacheDBAdd with this key would skip its insert.
     */
    public synchronized boolean cacheDBIsPresent(int sourceID, String select,
                                                 int reference) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean status = false;
        Cursor mCursor = null;
        int rowID = -1;
        boolean flag = false;

        // ---look for an existing entry---
        String sSql = "SourceID= '" + sourceID + "' and SubSource="
                + DatabaseUtils.sqlEscapeString(select)
                + " and Reference= '" + reference + "'";
        mCursor = db.query(TABLE_NAME_CACHE_META_DATA, new String[]{"ID"}, sSql,
                null, null, null, null);
        if (mCursor != null) {
            flag = mCursor.moveToFirst();
        }
        if (flag) {
            rowID = mCursor.getInt(0);
        }

        if (mCursor != null) {
            mCursor.close();
        }

        if (flag && rowID > -1) {
            status = true;
        }

        closeOLQ();
        return status;

    }

    /**
     * Always appends a new row; nothing checks for an existing MachineID, so two calls with the
     * same profile leave two rows, and readMachine, isMachinePresent and updateMachines then act
     * on rows matched by that MachineID. Returns the new row ID, or -1 when the insert fails.
     */
    public synchronized long insertMachines(ProfileRecord pr) {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // ---insert a machine into the database---

        ContentValues initialValues = new ContentValues();
        initialValues.put("MachineID", pr.m_MachineId);
        initialValues.put("MachineName", pr.m_MachineName);
        initialValues.put("GeneratedId", pr.m_genId);
        initialValues.put("IpAddressList", pr.m_IpList);
        initialValues.put("HostPassword", pr.m_HostPassword);
        initialValues.put("WinUserList", pr.m_WinUserList);
        initialValues.put("WinName", pr.m_WinName);
        initialValues.put("WinPassword", pr.m_WinPassword);
        initialValues.put("Bookmarks", pr.m_OLQBookmarks);
        initialValues.put("History", pr.m_OLQHistory);
        initialValues.put("EnsHostName", pr.m_Enshostname);
        initialValues.put("Description", pr.m_Description);
        initialValues.put("Ensport", pr.m_EnsPort);
        initialValues.put("EnsMode", pr.m_Mode);
        initialValues.put("HostGroup", pr.m_HostGroup);
        initialValues.put("Last_used_monitor_no", pr.m_last_used_monitor_no);
        initialValues.put("Scaling_monitor1", pr.m_scaling_monitor1);
        initialValues.put("Offset_top_monitor1", pr.m_offset_top_monitor1);
        initialValues.put("Offset_left_monitor1", pr.m_offset_left_monitor1);
        initialValues.put("Resolution_w_monitor1", pr.m_resolution_w_monitor1);
        initialValues.put("Resolution_h_monitor1", pr.m_resolution_h_monitor1);
        initialValues.put("Scaling_monitor2", pr.m_scaling_monitor2);
        initialValues.put("Offset_top_monitor2", pr.m_offset_top_monitor2);
        initialValues.put("Offset_left_monitor2", pr.m_offset_left_monitor2);
        initialValues.put("Resolution_w_monitor2", pr.m_resolution_w_monitor2);
        initialValues.put("Resolution_h_monitor2", pr.m_resolution_h_monitor2);
        initialValues.put("Scaling_monitor3", pr.m_scaling_monitor3);
        initialValues.put("Offset_top_monitor3", pr.m_offset_top_monitor3);
        initialValues.put("Offset_left_monitor3", pr.m_offset_left_monitor3);
        initialValues.put("Resolution_w_monitor3", pr.m_resolution_w_monitor3);
        initialValues.put("Resolution_h_monitor3", pr.m_resolution_h_monitor3);
        initialValues.put("Scaling_monitor4", pr.m_scaling_monitor4);
        initialValues.put("Offset_top_monitor4", pr.m_offset_top_monitor4);
        initialValues.put("Offset_left_monitor4", pr.m_offset_left_monitor4);
        initialValues.put("Resolution_w_monitor4", pr.m_resolution_w_monitor4);
        initialValues.put("Resolution_h_monitor4", pr.m_resolution_h_monitor4);
        initialValues.put("AddMonitorSupportStatus", pr.m_add_monitor_support_status);
        initialValues.put("ConnectAsSeparateMonitor", pr.m_connect_as_separate_monitor);
        initialValues.put("LastSeenOnUAM", pr.m_LastSeenOnUAM);
        initialValues.put("LastSeenOnLAN", pr.m_LastSeenOnLAN);

        // Every column, monitor data included, is written from the record as it stands;
        // updateMachines is the path that keeps stored values for null fields.
        long id = db.insert(TABLE_NAME_USER_MACHINE, null, initialValues);
        closeOLQ();
        return id;
    }

    /**
     * Appends one copy record and returns its row ID or -1; nothing checks for an existing
     * localFilePath, which is why searchBackupDb matches on path, size and status together.
     */
    public synchronized long insertBackupFileDetails(BackupFilesDetails pr) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // ---insert a file entry into the database---
        ContentValues initialValues = new ContentValues();
        initialValues.put("currentPass", pr.m_currentPass);
        initialValues.put("localFileName", pr.m_localFileName);
        initialValues.put("localFileFolder", pr.m_localFileFolder);
        initialValues.put("localFilePath", pr.m_localFilePath);
        initialValues.put("localFileHashCode", pr.m_localFileHashCode);
        initialValues.put("localFileSize", pr.m_localFileSize);
        initialValues.put("localFileDateModified", pr.m_localFileDateModified);
        initialValues.put("fileCopyStartTime", pr.m_fileCopyStartTime);
        initialValues.put("fileCopyEndTime", pr.m_fileCopyEndTime);
        initialValues.put("remoteTempFileName", pr.m_remoteTempFileName);
        initialValues.put("remoteFinalFileName", pr.m_remoteFinalFileName);
        initialValues.put("remoteFileFolder", pr.m_remoteFileFolder);
        initialValues.put("copyStatus", pr.m_copyStatus);
        initialValues.put("copyStatusDetail", pr.m_copyStatusDetail);
        long id = db.insert(TABLE_NAME_BACKUP_FILES, null, initialValues);
        closeOLQ();
        return id;
    }

    /**
     * Reads every copy record but keeps only those whose copyStatus is 2, filtering in Java after
     * the full scan instead of in the query; the same status test picks rows in
     * readAllBackedUpFiles.
     */
    public synchronized ArrayList<BackupFilesDetails> readBackedUpFileDetails() {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        int ii = 0;
        ArrayList<BackupFilesDetails> bkpFileList = new ArrayList<BackupFilesDetails>();
        Cursor bdbCursor = db.query(TABLE_NAME_BACKUP_FILES, new String[]{"ID",
                        "currentPass", "localFileName", "localFileFolder", "localFilePath",
                        "localFileHashCode", "localFileSize",
                        "localFileDateModified", "fileCopyStartTime",
                        "fileCopyEndTime", "remoteTempFileName",
                        "remoteFinalFileName", "remoteFileFolder", "copyStatus",
                        "copyStatusDetail"}, null, null, null, null,
                null);
        try {
            while (bdbCursor.moveToNext()) {
                BackupFilesDetails mcNbkpRcds = new BackupFilesDetails();
                // Get the data from that row
                mcNbkpRcds.m_bkpID = bdbCursor.getInt(0);
                mcNbkpRcds.m_currentPass = bdbCursor.getInt(1);
                mcNbkpRcds.m_localFileName = bdbCursor.getString(2);
                mcNbkpRcds.m_localFileFolder = bdbCursor.getString(3);
                mcNbkpRcds.m_localFilePath = bdbCursor.getString(4);
                mcNbkpRcds.m_localFileHashCode = bdbCursor.getString(5);
                mcNbkpRcds.m_localFileSize = bdbCursor.getInt(6);
                mcNbkpRcds.m_localFileDateModified = bdbCursor.getLong(7);
                mcNbkpRcds.m_fileCopyStartTime = bdbCursor.getString(8);
                mcNbkpRcds.m_fileCopyEndTime = bdbCursor.getString(9);
                mcNbkpRcds.m_remoteTempFileName = bdbCursor.getString(10);
                mcNbkpRcds.m_remoteFinalFileName = bdbCursor.getString(11);
                mcNbkpRcds.m_remoteFileFolder = bdbCursor.getString(12);
                mcNbkpRcds.m_copyStatus = bdbCursor.getInt(13);
                mcNbkpRcds.m_copyStatusDetail = bdbCursor.getString(14);
                // Rows with any other status are read and dropped, and ii counts only kept rows so
                // add(ii, …) still appends.
                if (mcNbkpRcds.m_copyStatus == 2) {
                    bkpFileList.add(ii, mcNbkpRcds);
                    ii++;
                }
            }
        } finally {
            bdbCursor.close();
        }
        closeOLQ();
        return bkpFileList;
    }

    /**
     * Looks up one copy record by its primary key. When no row has that ID the loop never runs and
     * the caller gets the object built by BackupFilesDetails' constructor, never null.
     */
    public synchronized BackupFilesDetails returnFileDetails(int id) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The ID is an int, so concatenating it cannot break the statement; the positional reads
        // below depend on the column order in TABLE_CREATE_BACKUP_FILES.
        Cursor bdbCursor = db.rawQuery(
                "SELECT * FROM OLQBackupFiles WHERE ID=" + id, null);
        BackupFilesDetails mcNbkpRcds = new BackupFilesDetails();
        try {
            // ID is the primary key, so this loop body runs at most once.
            while (bdbCursor.moveToNext()) {
                // Get the data from that row
                mcNbkpRcds.m_bkpID = bdbCursor.getInt(0);
                mcNbkpRcds.m_currentPass = bdbCursor.getInt(1);
                mcNbkpRcds.m_localFileName = bdbCursor.getString(2);
                mcNbkpRcds.m_localFileFolder = bdbCursor.getString(3);
                mcNbkpRcds.m_localFilePath = bdbCursor.getString(4);
                mcNbkpRcds.m_localFileHashCode = bdbCursor.getString(5);
                mcNbkpRcds.m_localFileSize = bdbCursor.getInt(6);
                mcNbkpRcds.m_localFileDateModified = bdbCursor.getLong(7);
                mcNbkpRcds.m_fileCopyStartTime = bdbCursor.getString(8);
                mcNbkpRcds.m_fileCopyEndTime = bdbCursor.getString(9);
                mcNbkpRcds.m_remoteTempFileName = bdbCursor.getString(10);
                mcNbkpRcds.m_remoteFinalFileName = bdbCursor.getString(11);
                mcNbkpRcds.m_remoteFileFolder = bdbCursor.getString(12);
                mcNbkpRcds.m_copyStatus = bdbCursor.getInt(13);
                mcNbkpRcds.m_copyStatusDetail = bdbCursor.getString(14);
            }
        } finally {
            bdbCursor.close();
        }
        closeOLQ();
        return mcNbkpRcds;
    }

    /**
     * FileType 1, 2 and 3 select image, video and audio files by the MIME type of their extension;
     * any other value returns every record with copyStatus 2. For example, "Photo.JPG" yields
     * "jpg", whose MIME type starts with "image/", so it is kept for FileType 1 and dropped for 2.
     */
    public synchronized ArrayList<BackupOperationType> readAllBackedUpFiles(int FileType) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String fPrefix = "";
        boolean filterOn = false;
        int ii = 0;
        switch (FileType) {
            case 1: {
                filterOn = true;
                fPrefix = "image/";
                break;
            }
            case 2: {
                filterOn = true;
                fPrefix = "video/";
                break;
            }
            case 3: {
                filterOn = true;
                fPrefix = "audio/";
                break;
            }
            default: {
                filterOn = false;
                fPrefix = "";
            }

        }

        ArrayList<BackupOperationType> bkpFileList = new ArrayList<BackupOperationType>();
        // Only the columns needed for the result and the status test are fetched; the filter is
        // applied in Java per row.
        Cursor bdbCursor = db.query(TABLE_NAME_BACKUP_FILES, new String[]{"ID",
                        "localFileName", "localFileFolder", "localFilePath",
                        "localFileSize", "copyStatus"}, null, null, null, null,
                null);

        try {
            while (bdbCursor.moveToNext()) {
                BackupOperationType mcNbkpRcds = new BackupOperationType();
                // Get the data from that row
                mcNbkpRcds.m_bkpID = bdbCursor.getInt(0);
                mcNbkpRcds.sourceFileName = bdbCursor.getString(1);
                mcNbkpRcds.sourceFolderPath = bdbCursor.getString(2);
                mcNbkpRcds.sourceFilePath = bdbCursor.getString(3);
                mcNbkpRcds.sourceFileSize = bdbCursor.getInt(4);

                // Only files that were copied successfully
                if (bdbCursor.getInt(5) == 2) {
                    boolean bContinue = true;
                    if (filterOn) {
                        bContinue = false;

                        String fileExt = "";
                        char[] fn = mcNbkpRcds.sourceFileName.toCharArray();
                        // Scans backward for the last dot and stops before index 0, so a name like
                        // ".nomedia" or "README" yields no extension, gets an empty MIME type and
                        // is excluded whenever a filter is on.
                        for (int i = (fn.length - 1); i > 0; i--) {
                            if (fn[i] == '.') {
                                fileExt = mcNbkpRcds.sourceFileName.substring(i + 1, mcNbkpRcds.sourceFileName.length());
                                break;
                            }
                        }
                        // MimeTypeMap keys its table by lowercase extension, so "JPG" must become
                        // "jpg" before the lookup.
                        fileExt = fileExt.toLowerCase();

                        String fileType = "";
                        // An unknown extension leaves fileType empty, and an empty string never
                        // starts with the "image/", "video/" or "audio/" prefixes, so such files
                        // are filtered out.
                        if (MimeTypeMap.getSingleton().hasExtension(fileExt)) {
                            fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
                        }
                        if (fileType.startsWith(fPrefix)) {
                            bContinue = true;
                        }
                    }
                    if (bContinue) {
                        bkpFileList.add(ii, mcNbkpRcds);
                        ii++;
                    }

                }

            }
        } finally {
            bdbCursor.close();
        }
        closeOLQ();
        return bkpFileList;
    }

    /**
     * Returns fileCopyEndTime from whichever row the unordered query yields last, with no status
     * test, so a failed or pending copy can supply the value. On an empty table the returned value
     * is the field's initial value from BackupFilesDetails.
     */
    public synchronized String getCopyEndTimeOfLastBackedUpFile() {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        BackupFilesDetails mcNbkpRcds = new BackupFilesDetails();
        Cursor bdbCursor = db.query(TABLE_NAME_BACKUP_FILES, new String[]{"ID",
                        "currentPass", "localFileName", "localFileFolder", "localFilePath",
                        "localFileHashCode", "localFileSize",
                        "localFileDateModified", "fileCopyStartTime",
                        "fileCopyEndTime", "remoteTempFileName",
                        "remoteFinalFileName", "remoteFileFolder", "copyStatus",
                        "copyStatusDetail"}, null, null, null, null,
                null);
        try {
            // Only the ID, name and end time are copied; the other projected columns are fetched
            // but not used.
            if (bdbCursor.moveToLast()) {
                mcNbkpRcds.m_bkpID = bdbCursor.getInt(0);
                mcNbkpRcds.m_localFileName = bdbCursor.getString(2);
                mcNbkpRcds.m_fileCopyEndTime = bdbCursor.getString(9);
            }
        } finally {
            bdbCursor.close();
        }
        closeOLQ();

        return mcNbkpRcds.m_fileCopyEndTime;
    }

    /**
     * Returns true when at least one copy record matches path, size and status all at once. For
     * example, ("/a/b.jpg", 1200, 2) does not match a row holding size 1199, so a changed file is
     * reported as not yet backed up with that status.
     */
    public synchronized boolean searchBackupDb(String filePath, long fileSize,
                                               int copyStatus) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean flag = false;
        Cursor mCursor = db.rawQuery("SELECT * FROM OLQBackupFiles WHERE "
                + DatabaseUtils.sqlEscapeString(filePath)
                + "=localFilePath and '" + fileSize
                + "'=localFileSize and '" + copyStatus + "'=copyStatus", null);
        if (mCursor != null) {
            flag = mCursor.moveToFirst();
        }
        if (mCursor != null) {
            mCursor.close();
        }
        closeOLQ();
        return flag;
    }

    /**
     * Opens or reuses the default connection ahead of a run of batch calls; the batch methods
     * never open it themselves, so this, or any other open call, must come first or db is still
     * null.
     */
    public synchronized void batchOpenDB() {
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * closeOLQ leaves the connection open, so this returns without releasing anything and later
     * calls reuse the same connection.
     */
    public synchronized void batchCloseDB() {
        closeOLQ();
    }

    /**
     * Same test as searchBackupDb without the open step, for tight loops after batchOpenDB; it
     * runs on whichever file db last pointed at.
     */
    public synchronized boolean batchSearchBackupDb(String filePath, long fileSize, int copyStatus) {
        boolean flag = false;
        Cursor mCursor = db.rawQuery("SELECT * FROM OLQBackupFiles WHERE "
                + DatabaseUtils.sqlEscapeString(filePath)
                + "=localFilePath and '" + fileSize
                + "'=localFileSize and '" + copyStatus + "'=copyStatus", null);
        if (mCursor != null) {
            flag = mCursor.moveToFirst();
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return flag;
    }

    /**
     * Returns the ID of one row matching path, size and status, or -1 when none does. Like the
     * batch methods it does not call openOLQ, so db must already be set.
     */
    public synchronized int getBkbIdForFile(String filePath, long fileSize,
                                            int copyStatus) {

        String sFilter = DatabaseUtils.sqlEscapeString(filePath)
                + "=localFilePath and '" + fileSize
                + "'=localFileSize and '" + copyStatus + "'=copyStatus";

        Cursor mCursor = db.query(TABLE_NAME_BACKUP_FILES,
                new String[]{"ID"}, sFilter, null, null, null, null);
        boolean flag = false;
        if (mCursor != null) {
            flag = mCursor.moveToFirst();
        }
        int id = -1;
        if (flag) {
            id = mCursor.getInt(0);
        }
        if (mCursor != null) {
            mCursor.close();
        }

        return id;
    }

    ///////////////////////////////////////////////////////////////////
    public void dumpAllFolderSelectionToBeRemoved() {
        // Debug dump of the removal queue: logs each row's type and path, then the closing marker.
        // Unlike its neighbours it is not synchronized.
        Log.d("ASBBX","*************** DUMPING SETTING FOR REMOVE FOLDERS ");

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean flag = false;
        Cursor theCur = db.query(
                TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE,
                new String[]{"removeFolderPath", "removeFolderType"}, null, null, null, null, null);
        if (theCur != null) {
            flag = theCur.moveToFirst();
        }

        // flag starts as moveToFirst's result, so an empty table skips the loop and logs only the
        // two markers.
        while (flag) {
            String st = theCur.getString(0);
            Log.d("ASBBX","Setting: " + theCur.getInt(1) + " - " + st);
            flag = theCur.moveToNext();
        }

        if (theCur != null) {
            theCur.close();
        }

        // ---closes the database---
        closeOLQ();

        Log.d("ASBBX","*************** DUMPING SETTING FOR REMOVE FOLDERS ------------- DONE -----------");

    }
    ///////////////////////////////////////////////////////////////////

    public synchronized boolean insertUpdateUserSelectedFoldersDetails(BackupFolderDetails fd) {
        // ---opens the database---
        try {
            // Upsert keyed by folderPath and folderType: an existing pair gets opnType and
            // selectionPass rewritten by its ID, otherwise a new row is inserted. Returns true
            // when either write succeeds, so calling it twice for one folder leaves one row.
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean status = false;
        Cursor mCursor = null;
        int rowID = -1;
        boolean flag = false;

        // ---look for an existing entry---
        String sSql = "folderPath=" + DatabaseUtils.sqlEscapeString(String.valueOf(fd.m_folderPath))
                + " AND folderType=" + fd.m_folderType;
        mCursor = db.query(TABLE_NAME_SELECTED_FOLDERS, new String[]{
                        "ID"}, sSql, null,
                null, null, null);
        if (mCursor != null) {
            flag = mCursor.moveToFirst();
        }
        if (flag) {
            rowID = mCursor.getInt(0);
        }

        if (mCursor != null) {
            mCursor.close();
        }
        // initialize the ContentValues class

        ContentValues initialValues = new ContentValues();
        if (flag && rowID > -1) {
            initialValues.put("folderPath", fd.m_folderPath);
            initialValues.put("folderType", fd.m_folderType);
            initialValues.put("opnType", fd.m_opn_state);
            initialValues.put("selectionPass", fd.m_selection_pass);
            String whereClause = "ID=" + rowID;
            // rowID now holds update's changed-row count, which is 1 for the matched ID.
            rowID = db.update(TABLE_NAME_SELECTED_FOLDERS, initialValues,
                    whereClause, null);
            if (rowID > 0) {
                status = true;
            }
        } else {

            initialValues.put("folderPath", fd.m_folderPath);
            initialValues.put("folderType", fd.m_folderType);
            initialValues.put("opnType", fd.m_opn_state);
            initialValues.put("selectionPass", fd.m_selection_pass);
            if (db.insert(TABLE_NAME_SELECTED_FOLDERS, null, initialValues) > 0) {
                status = true;
            }

        }

        // ---closes the database---
        closeOLQ();
        return status;

    }

    /**
     * Exact test on path and type against the removal queue; a path stored with a trailing slash
     * does not match one without it.
     */
    public synchronized boolean isFolderToBeRemovedPresent(String folderPath, int folderType) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean flag = false;
        Cursor mCursor = db.rawQuery("SELECT * FROM "
                + TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE + " WHERE "
                + DatabaseUtils.sqlEscapeString(folderPath)
                + "=removeFolderPath and '" + folderType
                + "'=removeFolderType", null);
        if (mCursor != null) {
            flag = mCursor.moveToFirst();
        }
        if (mCursor != null) {
            mCursor.close();
        }
        closeOLQ();
        return flag;
    }

    /**
     * Prefix test: the LIKE pattern is folderPath followed by %, so "/sd/DCIM" also matches
     * "/sd/DCIM/Camera" and "/sd/DCIMX". SQLite's LIKE ignores ASCII case by default, and any % or
     * _ already inside folderPath acts as a wildcard.
     */
    public synchronized boolean isFolderToBeRemovedPresentLike(String folderPath, int folderType) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean flag = false;
        String sFilter = "removeFolderPath LIKE " + DatabaseUtils.sqlEscapeString(folderPath + "%")
                + " AND removeFolderType=" + folderType;
        Cursor mCursor = db.query(TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE,
                new String[]{"ID"}, sFilter, null, null, null, null);

        if (mCursor != null) {
            flag = mCursor.moveToFirst();
        }
        if (mCursor != null) {
            mCursor.close();
        }
        closeOLQ();
        return flag;
    }


    /**
     * Same exact test as isFolderToBeRemovedPresent without the open step; db must already be set
     * by batchOpenDB or an earlier call.
     */
    public synchronized boolean batchIsFolderToBeRemovedPresent(String folderPath, int folderType) {
        boolean flag = false;
        Cursor mCursor = db.rawQuery("SELECT * FROM "
                + TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE + " WHERE "
                + DatabaseUtils.sqlEscapeString(folderPath)
                + "=removeFolderPath and '" + folderType
                + "'=removeFolderType", null);
        if (mCursor != null) {
            flag = mCursor.moveToFirst();
        }
        if (mCursor != null) {
            mCursor.close();
        }

        return flag;
    }

    /**
     * Appends one run summary and returns true when the insert gives a row ID; every field is
     * written as given.
     */
    public synchronized boolean insertLogHistoryDetails(BackupLogFileDetails pr) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // ---insert a log entry into the database---
        ContentValues initialValues = new ContentValues();
        initialValues.put("bkpCount", pr.m_bkpCount);
        initialValues.put("bkpSize", pr.m_bkpSize);
        initialValues.put("bkpTime", pr.m_bkpTime);
        initialValues.put("bkpStatus", pr.m_bkpStatus);
        initialValues.put("bkpFilePath", pr.m_bkpFilePath);
        initialValues.put("bkpFailedCount", pr.m_bkpFailedCount);
        initialValues.put("bkpFailedSize", pr.m_bkpFailedSize);
        boolean status = false;
        long id = db
                .insert(TABLE_NAME_BACKUP_LOG_HISTORY, null, initialValues);
        if (id > 0) {
            status = true;
        }
        closeOLQ();
        return status;
    }

    /**
     * Rows come back in query order and are then reversed, so the last row the query yields is
     * first in the list.
     */
    public synchronized ArrayList<BackupLogFileDetails> readLogFiles() {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        int ii = 0;
        ArrayList<BackupLogFileDetails> LogFileList = new ArrayList<BackupLogFileDetails>();
        Cursor bdbCursor = db.query(TABLE_NAME_BACKUP_LOG_HISTORY, new String[]{"bkpCount",
                        "bkpSize", "bkpTime", "bkpStatus",
                        "bkpFilePath", "bkpFailedCount", "bkpFailedSize"}, null, null, null, null,
                null);
        try {
            while (bdbCursor.moveToNext()) {
                BackupLogFileDetails mcNbklogRcds = new BackupLogFileDetails();
                // Get the data from that row
                mcNbklogRcds.m_bkpCount = bdbCursor.getInt(0);
                mcNbklogRcds.m_bkpSize = bdbCursor.getString(1);
                mcNbklogRcds.m_bkpTime = bdbCursor.getString(2);
                mcNbklogRcds.m_bkpStatus = bdbCursor.getString(3);
                mcNbklogRcds.m_bkpFilePath = bdbCursor.getString(4);
                mcNbklogRcds.m_bkpFailedCount = bdbCursor
                        .getInt(5);
                mcNbklogRcds.m_bkpFailedSize = bdbCursor.getString(6);
                LogFileList.add(ii, mcNbklogRcds);
                ii++;
            }
        } finally {
            bdbCursor.close();

        }
        closeOLQ();
        // Reversal happens after the cursor is closed; it works on the in-memory list only.
        Collections.reverse(LogFileList);
        return LogFileList;
    }

    /**
     * Removes every log row whose bkpFilePath equals the argument exactly and returns true when at
     * least one went.
     */
    public synchronized boolean deleteSelectedLogFile(String logFilePath) {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        int id = -1;
        boolean flag = false;

        id = db.delete(TABLE_NAME_BACKUP_LOG_HISTORY,
                DatabaseUtils.sqlEscapeString(logFilePath) + "=bkpFilePath",
                null);
        if (id > 0) {
            flag = true;
        }

        closeOLQ();
        return flag;
    }

    /**
     * Appends the path and type without a duplicate check; a second call for the same pair adds a
     * second row, and deleteFolderPathToBeRemoved later removes both.
     */
    public synchronized boolean insertFolderPathToBeRemoved(String folderPath, int folderType) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean status = false;

        // ---insert a folder into the database---
        ContentValues initialValues = new ContentValues();

        initialValues.put("removeFolderPath", folderPath);
        initialValues.put("removeFolderType", folderType);

        long id = -1;
        id = db
                .insert(TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE,
                        null, initialValues);
        if (id > 0) {
            status = true;
        }

        // ---closes the database---
        closeOLQ();

        return status;
    }

    /**
     * Blanks the HostPassword and WinPassword columns in a named database file. Each update has no
     * where clause, so one non-null password in any row writes "" into that column for every row.
     * initValues keeps its entries across rows, so the update repeats on later rows, and status
     * reflects the last update.
     */
    public synchronized boolean deletePasswordFieldsFromGivenDB(
            String databaseName) {
        boolean status = false;
        try {
            // After this db points at the named file; the db.close() at the end releases it, and
            // the next openOLQ() switches back to the default connection.
            openOLQ(databaseName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ContentValues initValues = new ContentValues();

        // This projection needs OLQUserMachine in the named file; scrubExportedDb drops that
        // table, so for a given file this method must run before scrubExportedDb.
        Cursor theCur = db.query(
                TABLE_NAME_USER_MACHINE,
                new String[]{"ID", "MachineID", "MachineName", "GeneratedId",
                        "IpAddressList", "HostPassword", "WinUserList",
                        "WinName", "WinPassword", "Bookmarks", "History",
                        "EnsHostName", "Description", "Ensport", "EnsMode",
                        "HostGroup",
                        "Last_used_monitor_no",
                        "Scaling_monitor1",
                        "Offset_top_monitor1",
                        "Offset_left_monitor1",
                        "Resolution_w_monitor1",
                        "Resolution_h_monitor1",
                        "Scaling_monitor2",
                        "Offset_top_monitor2",
                        "Offset_left_monitor2",
                        "Resolution_w_monitor2",
                        "Resolution_h_monitor2",
                        "Scaling_monitor3",
                        "Offset_top_monitor3",
                        "Offset_left_monitor3",
                        "Resolution_w_monitor3",
                        "Resolution_h_monitor3",
                        "Scaling_monitor4",
                        "Offset_top_monitor4",
                        "Offset_left_monitor4",
                        "Resolution_w_monitor4",
                        "Resolution_h_monitor4",
                        "AddMonitorSupportStatus",
                        "ConnectAsSeparateMonitor",
                        "LastSeenOnUAM",
                        "LastSeenOnLAN"}, null, null, null, null, null);

        // An empty table skips every update, so status stays false, and the file is still closed
        // below.
        if (theCur.moveToFirst()) {
            boolean anythingToUpdate = false;
            if (theCur.getString(theCur.getColumnIndex("HostPassword")) != null) {
                initValues.put("HostPassword", "");
                anythingToUpdate = true;
            }

            if (theCur.getString(theCur.getColumnIndex("WinPassword")) != null) {
                initValues.put("WinPassword", "");
                anythingToUpdate = true;
            }

            // status reflects the result of the last update performed
            if (anythingToUpdate && (initValues.size() > 0)) {
                status = db.update(TABLE_NAME_USER_MACHINE, initValues, null, null) > 0;
            }
            // For each row
            while (theCur.moveToNext()) {
                // Set before the checks, so the update runs for every row after the first as long
                // as initValues holds any entry from earlier rows.
                anythingToUpdate = true;

                if (theCur.getString(theCur.getColumnIndex("HostPassword")) != null) {
                    initValues.put("HostPassword", "");
                    anythingToUpdate = true;
                }

                if (theCur.getString(theCur.getColumnIndex("WinPassword")) != null) {
                    initValues.put("WinPassword", "");
                    anythingToUpdate = true;
                }

                if (anythingToUpdate && (initValues.size() > 0)) {
                    status = db.update(TABLE_NAME_USER_MACHINE, initValues, null, null) > 0;
                }

            }

        }// End if(theCur.moveToFirst())

        theCur.close();
        // Unlike closeOLQ, this really closes the connection to the named file; the next openOLQ
        // points db back at the default database through getWritableDatabase.
        db.close();
        return status;
    }

    /**
     * Removes every queued row with exactly this path and type, duplicates included, and returns
     * true when any were removed.
     */
    public synchronized boolean deleteFolderPathToBeRemoved(String folderPath, int folderType)
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        boolean status = false;

        int id = -1;
        id = db.delete(TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE,
                DatabaseUtils.sqlEscapeString(folderPath) + "=removeFolderPath and " +
                        "'" + folderType + "'=removeFolderType",
                null);
        if (id > 0)
        {
            status = true;
        }

        // ---closes the database---
        closeOLQ();

        return status;

    }

    /**
     * Removes the folder and everything whose path starts with it, under the same LIKE rules as
     * isFolderToBeRemovedPresentLike: "/a/b" removes "/a/b", "/a/b/c" and "/a/bc", with ASCII case
     * ignored.
     */
    public synchronized boolean deleteFolderPathToBeRemovedLike(String folderPath, int folderType) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean status = false;

        int id = -1;
        String sFilter = "removeFolderPath LIKE " + DatabaseUtils.sqlEscapeString(folderPath + "%")
                + " AND '" + folderType + "'=removeFolderType";
        id = db.delete(TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE, sFilter, null);
        if (id > 0) {
            status = true;
        }

        // ---closes the database---
        closeOLQ();

        return (status);

    }

    /**
     * Clears the removal queue for one folder type and leaves the other types' rows in place.
     */
    public synchronized boolean deleteAllFolderPathToBeRemoved(int folderType) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean status = false;

        int id = -1;
        id = db.delete(TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE,
                "removeFolderType='" + folderType + "'", null);
        if (id > 0) {
            status = true;
        }

        // ---closes the database---
        closeOLQ();

        return status;
    }

    /**
     * Clears the whole removal queue for every type.
     */
    public synchronized boolean deleteAllFolderPathToBeRemoved() {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean status = false;

        int id = -1;
        id = db.delete(TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE,
                null, null);
        if (id > 0) {
            status = true;
        }

        // ---closes the database---
        closeOLQ();

        return status;
    }

    /**
     * Exact test on path and type against the selected folders, the same key
     * insertUpdateUserSelectedFoldersDetails uses.
     */
    public synchronized boolean searchFolderPath(String folderPath, int folderType)
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        boolean flag = false;
        Cursor mCursor = db.rawQuery("SELECT * FROM "
                + TABLE_NAME_SELECTED_FOLDERS + " WHERE "
                + DatabaseUtils.sqlEscapeString(folderPath)
                + "=folderPath and '" + folderType + "'=folderType", null);
        if (mCursor != null)
        {
            flag = mCursor.moveToFirst();
        }
        if (mCursor != null)
        {
            mCursor.close();
        }
        closeOLQ();
        return flag;
    }


    /**
     * Returns the paths of every selected folder of one type, whatever their opnType, in query
     * order; an empty list when none.
     */
    public synchronized ArrayList<String> readAllBackupSelections(int folderType) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ArrayList<String> FileList = new ArrayList<String>();
        Cursor bdbCursor = db.query(TABLE_NAME_SELECTED_FOLDERS, new String[]{"folderPath"},
                "folderType=" + folderType, null, null, null,
                null);

        try {
            while (bdbCursor.moveToNext()) {
                // Get the data from that row
                String sFilePath = bdbCursor.getString(0);
                FileList.add(sFilePath);
            }
        } finally {
            bdbCursor.close();
        }
        closeOLQ();
        return FileList;
    }

    /**
     * Returns the stored opnType for the exact path and type, or -1 when the folder is not
     * selected; a stored opnType of -1 is indistinguishable from absence.
     */
    public synchronized int opnTypeForSelectedFolders(String folderPath, int folderType)
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        String SQLWhereClause = "folderPath=" + DatabaseUtils.sqlEscapeString(String.valueOf(folderPath))
                + " AND folderType=" + folderType;
        Cursor bdbCursor = db.query(TABLE_NAME_SELECTED_FOLDERS, new String[]{"opnType"},
                SQLWhereClause, null, null, null,
                null);
        boolean flag = false;
        if (bdbCursor != null)
        {
            flag = bdbCursor.moveToFirst();
        }
        int opnType = -1;
        if (flag)
        {
            opnType = bdbCursor.getInt(0);
        }
        if (bdbCursor != null)
        {
            bdbCursor.close();
        }
        closeOLQ();
        return (opnType);
    }

    /**
     * Returns the opnType of the first row whose path starts with folderPath, or -1. A parent path
     * can therefore return a child folder's opnType, and with several matches the choice follows
     * query order.
     */
    public synchronized int opnTypeForSelectedFoldersLike(String folderPath, int folderType)
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        String SQLWhereClause = "folderPath LIKE " + DatabaseUtils.sqlEscapeString(folderPath + "%")
                + " AND folderType=" + folderType;
        Cursor bdbCursor = db.query(TABLE_NAME_SELECTED_FOLDERS, new String[]{"opnType"},
                SQLWhereClause, null, null, null,
                null);
        boolean flag = false;
        if (bdbCursor != null) {
            flag = bdbCursor.moveToFirst();
        }
        int retVal = -1;
        if (flag) {
            retVal = bdbCursor.getInt(0);
        }
        if (bdbCursor != null) {
            bdbCursor.close();
        }
        closeOLQ();
        return retVal;
    }


    /**
     * Removes the exact path and type from the selected folders; child folders stored as separate
     * rows stay.
     */
    public synchronized boolean deleteFolderPath(String folderPath, int folderType)
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        boolean status = false;

        int id = -1;
        id = db.delete(TABLE_NAME_SELECTED_FOLDERS,
                DatabaseUtils.sqlEscapeString(folderPath) + "=folderPath and '" + folderType + "'=folderType",
                null);
        if (id > 0)
        {
            status = true;
        }

        // ---closes the database---
        closeOLQ();

        return status;
    }


    /**
     * Clears every selected folder of every type, leaving the copy records and the removal queue
     * as they are.
     */
    public synchronized boolean deleteAllFolderPathInSelectedFoldersForBackup()
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        boolean status = false;

        int id = -1;
        id = db.delete(TABLE_NAME_SELECTED_FOLDERS,
                null, null);
        if (id > 0)
        {
            status = true;
        }

        // ---closes the database---
        closeOLQ();

        return status;
    }

    // Reads the first PR and keeps the Cursor open for readMachineNext()
    public synchronized ProfileRecord readMachineFirst() {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Make sure the Cursor from a previous call to readMachineFirst() was terminated
        if (m_cr != null) {
            // Closing the old cursor first means calling readMachineFirst again restarts the walk
            // without leaving the previous cursor open.
            m_cr.close();
            m_cr = null;
        }

        // The order of this column list defines the positions 0 to 40 read below and in
        // readMachineNext, which reads the same cursor.
        m_cr = db.query(TABLE_NAME_USER_MACHINE, new String[]{"ID",
                        "MachineID", "MachineName", "GeneratedId",
                        "IpAddressList", "HostPassword", "WinUserList",
                        "WinName", "WinPassword", "Bookmarks", "History",
                        "EnsHostName", "Description", "Ensport", "EnsMode",
                        "HostGroup",
                        "Last_used_monitor_no",
                        "Scaling_monitor1",
                        "Offset_top_monitor1",
                        "Offset_left_monitor1",
                        "Resolution_w_monitor1",
                        "Resolution_h_monitor1",
                        "Scaling_monitor2",
                        "Offset_top_monitor2",
                        "Offset_left_monitor2",
                        "Resolution_w_monitor2",
                        "Resolution_h_monitor2",
                        "Scaling_monitor3",
                        "Offset_top_monitor3",
                        "Offset_left_monitor3",
                        "Resolution_w_monitor3",
                        "Resolution_h_monitor3",
                        "Scaling_monitor4",
                        "Offset_top_monitor4",
                        "Offset_left_monitor4",
                        "Resolution_w_monitor4",
                        "Resolution_h_monitor4",
                        "AddMonitorSupportStatus",
                        "ConnectAsSeparateMonitor",
                        "LastSeenOnUAM",
                        "LastSeenOnLAN"}, null, null, null, null, null);

        ProfileRecord pr = null;

        // On an empty table this returns null, but m_cr stays assigned; the next readMachineNext
        // finds no row, closes it and sets it to null.
        if ((m_cr != null) && (m_cr.moveToFirst())) {

            pr = new ProfileRecord();

            pr.m_ID = m_cr.getInt(0);
            pr.m_MachineId = m_cr.getString(1);
            pr.m_MachineName = m_cr.getString(2);
            pr.m_genId = m_cr.getString(3);
            pr.m_IpList = m_cr.getString(4);
            pr.m_HostPassword = m_cr.getString(5);
            pr.m_WinUserList = m_cr.getString(6);
            pr.m_WinName = m_cr.getString(7);
            pr.m_WinPassword = m_cr.getString(8);
            pr.m_OLQBookmarks = m_cr.getString(9);
            pr.m_OLQHistory = m_cr.getString(10);
            pr.m_Enshostname = m_cr.getString(11);
            pr.m_Description = m_cr.getString(12);
            pr.m_EnsPort = m_cr.getString(13);
            pr.m_Mode = m_cr.getInt(14);
            // The 0x10 bit is set on the returned mode whatever is stored; passing the record back
            // to updateMachines writes the bit into the row.
            pr.m_Mode |= 0x10;
            pr.m_HostGroup = m_cr.getInt(15);
            pr.m_last_used_monitor_no = m_cr.getInt(16);
            pr.m_scaling_monitor1 = m_cr.getFloat(17);
            pr.m_offset_top_monitor1 = m_cr.getInt(18);
            pr.m_offset_left_monitor1 = m_cr.getInt(19);
            pr.m_resolution_w_monitor1 = m_cr.getInt(20);
            pr.m_resolution_h_monitor1 = m_cr.getInt(21);
            pr.m_scaling_monitor2 = m_cr.getFloat(22);
            pr.m_offset_top_monitor2 = m_cr.getInt(23);
            pr.m_offset_left_monitor2 = m_cr.getInt(24);
            pr.m_resolution_w_monitor2 = m_cr.getInt(25);
            pr.m_resolution_h_monitor2 = m_cr.getInt(26);
            pr.m_scaling_monitor3 = m_cr.getFloat(27);
            pr.m_offset_top_monitor3 = m_cr.getInt(28);
            pr.m_offset_left_monitor3 = m_cr.getInt(29);
            pr.m_resolution_w_monitor3 = m_cr.getInt(30);
            pr.m_resolution_h_monitor3 = m_cr.getInt(31);
            pr.m_scaling_monitor4 = m_cr.getFloat(32);
            pr.m_offset_top_monitor4 = m_cr.getInt(33);
            pr.m_offset_left_monitor4 = m_cr.getInt(34);
            pr.m_resolution_w_monitor4 = m_cr.getInt(35);
            pr.m_resolution_h_monitor4 = m_cr.getInt(36);
            pr.m_add_monitor_support_status = m_cr.getInt(37);
            pr.m_connect_as_separate_monitor = m_cr.getInt(38);
            pr.m_LastSeenOnUAM = m_cr.getLong(39);
            pr.m_LastSeenOnLAN = m_cr.getLong(40);
        }
        // m_cr outlives this call because closeOLQ does not close the connection; a later
        // openOLQ(databaseName) call and deletePasswordFieldsFromGivenDB's db.close() touch a
        // separate connection.
        closeOLQ();
        return pr;
    }

    /**
     * Returns the row after the one last returned by readMachineFirst or this method, or null at
     * the end. Without a prior readMachineFirst, or after the end, m_cr is null and the result is
     * null.
     */
    public synchronized ProfileRecord readMachineNext() {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ProfileRecord pr = null;

        if (m_cr != null) {
            if (m_cr.moveToNext()) {
                pr = new ProfileRecord();

                pr.m_ID = m_cr.getInt(0);
                pr.m_MachineId = m_cr.getString(1);
                pr.m_MachineName = m_cr.getString(2);
                pr.m_genId = m_cr.getString(3);
                pr.m_IpList = m_cr.getString(4);
                pr.m_HostPassword = m_cr.getString(5);
                pr.m_WinUserList = m_cr.getString(6);
                pr.m_WinName = m_cr.getString(7);
                pr.m_WinPassword = m_cr.getString(8);
                pr.m_OLQBookmarks = m_cr.getString(9);
                pr.m_OLQHistory = m_cr.getString(10);
                pr.m_Enshostname = m_cr.getString(11);
                pr.m_Description = m_cr.getString(12);
                pr.m_EnsPort = m_cr.getString(13);
                pr.m_Mode = m_cr.getInt(14);
                // Same forced 0x10 bit as in readMachineFirst, so every record from the walk
                // carries it.
                pr.m_Mode |= 0x10;
                pr.m_HostGroup = m_cr.getInt(15);
                pr.m_last_used_monitor_no = m_cr.getInt(16);
                pr.m_scaling_monitor1 = m_cr.getFloat(17);
                pr.m_offset_top_monitor1 = m_cr.getInt(18);
                pr.m_offset_left_monitor1 = m_cr.getInt(19);
                pr.m_resolution_w_monitor1 = m_cr.getInt(20);
                pr.m_resolution_h_monitor1 = m_cr.getInt(21);
                pr.m_scaling_monitor2 = m_cr.getFloat(22);
                pr.m_offset_top_monitor2 = m_cr.getInt(23);
                pr.m_offset_left_monitor2 = m_cr.getInt(24);
                pr.m_resolution_w_monitor2 = m_cr.getInt(25);
                pr.m_resolution_h_monitor2 = m_cr.getInt(26);
                pr.m_scaling_monitor3 = m_cr.getFloat(27);
                pr.m_offset_top_monitor3 = m_cr.getInt(28);
                pr.m_offset_left_monitor3 = m_cr.getInt(29);
                pr.m_resolution_w_monitor3 = m_cr.getInt(30);
                pr.m_resolution_h_monitor3 = m_cr.getInt(31);
                pr.m_scaling_monitor4 = m_cr.getFloat(32);
                pr.m_offset_top_monitor4 = m_cr.getInt(33);
                pr.m_offset_left_monitor4 = m_cr.getInt(34);
                pr.m_resolution_w_monitor4 = m_cr.getInt(35);
                pr.m_resolution_h_monitor4 = m_cr.getInt(36);
                pr.m_add_monitor_support_status = m_cr.getInt(37);
                pr.m_connect_as_separate_monitor = m_cr.getInt(38);
                pr.m_LastSeenOnUAM = m_cr.getLong(39);
                pr.m_LastSeenOnLAN = m_cr.getLong(40);
            } else {
                // Closing here ends the walk; further calls keep returning null until
                // readMachineFirst starts a new one.
                m_cr.close();
                m_cr = null;
            }
        }

        closeOLQ();
        return pr;
    }

    /**
     * Counts rows by materializing the ID column and taking getCount, so an empty table gives 0.
     */
    public synchronized int totalMachines() {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Cursor theCur = null;
        theCur = db.rawQuery("SELECT ID FROM OLQUserMachine", null);

        int nEntries = theCur.getCount();
        theCur.close();

        closeOLQ();

        Log.d("ASD","Machine Count in DB: " + nEntries);
        return (nEntries);

    }

    /**
     * Returns the first row whose MachineID equals sSelect, or null when none does. String.valueOf
     * turns a null argument into the text "null", which is then matched as an ordinary value.
     */
    public synchronized ProfileRecord readMachine(String sSelect) {

        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Cursor theCur;
        boolean flag = false;
        String sFilter = "MachineID=" + DatabaseUtils.sqlEscapeString(String.valueOf(sSelect));
        ProfileRecord pr = null;

        theCur = db.query(TABLE_NAME_USER_MACHINE, new String[]{
                        "ID", "MachineID", "MachineName", "GeneratedId",
                        "IpAddressList", "HostPassword", "WinUserList",
                        "WinName", "WinPassword", "Bookmarks", "History",
                        "EnsHostName", "Description", "Ensport", "EnsMode",
                        "HostGroup",
                        "Last_used_monitor_no",
                        "Scaling_monitor1",
                        "Offset_top_monitor1",
                        "Offset_left_monitor1",
                        "Resolution_w_monitor1",
                        "Resolution_h_monitor1",
                        "Scaling_monitor2",
                        "Offset_top_monitor2",
                        "Offset_left_monitor2",
                        "Resolution_w_monitor2",
                        "Resolution_h_monitor2",
                        "Scaling_monitor3",
                        "Offset_top_monitor3",
                        "Offset_left_monitor3",
                        "Resolution_w_monitor3",
                        "Resolution_h_monitor3",
                        "Scaling_monitor4",
                        "Offset_top_monitor4",
                        "Offset_left_monitor4",
                        "Resolution_w_monitor4",
                        "Resolution_h_monitor4",
                        "AddMonitorSupportStatus",
                        "ConnectAsSeparateMonitor",
                        "LastSeenOnUAM",
                        "LastSeenOnLAN"}, sFilter,
                null, null, null, null);

        if (theCur != null) {
            flag = theCur.moveToFirst();
        }
        if (flag) {

            pr = new ProfileRecord();
            pr.m_ID = theCur.getInt(0);
            pr.m_MachineId = theCur.getString(1);
            pr.m_MachineName = theCur.getString(2);
            pr.m_genId = theCur.getString(3);
            pr.m_IpList = theCur.getString(4);
            pr.m_HostPassword = theCur.getString(5);
            pr.m_WinUserList = theCur.getString(6);
            pr.m_WinName = theCur.getString(7);
            pr.m_WinPassword = theCur.getString(8);
            // When the stored user name is an empty string, the stored WinPassword is replaced by
            // "" in the returned record; a null user name leaves the password as stored. The row
            // itself is not changed.
            if (
                    (pr.m_WinName != null)
                            && ( pr.m_WinName.length() == 0)
                    )
            {
                pr.m_WinName = "";
                pr.m_WinPassword = "";
            }
            pr.m_OLQBookmarks = theCur.getString(9);
            pr.m_OLQHistory = theCur.getString(10);
            pr.m_Enshostname = theCur.getString(11);
            pr.m_Description = theCur.getString(12);
            pr.m_EnsPort = theCur.getString(13);
            pr.m_Mode = theCur.getInt(14);
            // Same forced 0x10 bit as in the cursor walk.
            pr.m_Mode |= 0x10;
            pr.m_HostGroup = theCur.getInt(15);
            pr.m_last_used_monitor_no = theCur.getInt(16);
            pr.m_scaling_monitor1 = theCur.getFloat(17);
            pr.m_offset_top_monitor1 = theCur.getInt(18);
            pr.m_offset_left_monitor1 = theCur.getInt(19);
            pr.m_resolution_w_monitor1 = theCur.getInt(20);
            pr.m_resolution_h_monitor1 = theCur.getInt(21);
            pr.m_scaling_monitor2 = theCur.getFloat(22);
            pr.m_offset_top_monitor2 = theCur.getInt(23);
            pr.m_offset_left_monitor2 = theCur.getInt(24);
            pr.m_resolution_w_monitor2 = theCur.getInt(25);
            pr.m_resolution_h_monitor2 = theCur.getInt(26);
            pr.m_scaling_monitor3 = theCur.getFloat(27);
            pr.m_offset_top_monitor3 = theCur.getInt(28);
            pr.m_offset_left_monitor3 = theCur.getInt(29);
            pr.m_resolution_w_monitor3 = theCur.getInt(30);
            pr.m_resolution_h_monitor3 = theCur.getInt(31);
            pr.m_scaling_monitor4 = theCur.getFloat(32);
            pr.m_offset_top_monitor4 = theCur.getInt(33);
            pr.m_offset_left_monitor4 = theCur.getInt(34);
            pr.m_resolution_w_monitor4 = theCur.getInt(35);
            pr.m_resolution_h_monitor4 = theCur.getInt(36);
            pr.m_add_monitor_support_status = theCur.getInt(37);
            pr.m_connect_as_separate_monitor = theCur.getInt(38);
            pr.m_LastSeenOnUAM = theCur.getLong(39);
            pr.m_LastSeenOnLAN = theCur.getLong(40);
        }

        if (theCur != null) {
            theCur.close();
        }

        // ---closes the database---
        closeOLQ();
        return pr;
    }


    /**
     * Despite the parameter name the argument is a MachineID value: it is escaped and compared
     * with MachineID, and the ID of the first match comes back as a string, or null when no row
     * matches.
     */
    public synchronized String isMachinePresent(String sWhereClause) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // just check on the first one
        boolean flag = false;
        String id = null;
        Cursor theCur = db.query(TABLE_NAME_USER_MACHINE,
                new String[]{"ID"}, "MachineID="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(sWhereClause)),
                null, null, null, null);
        if (theCur != null) {
            flag = theCur.moveToFirst();
        }
        if (flag) {
            id = theCur.getString(0);
        }

        if (theCur != null) {
            theCur.close();
        }

        // ---closes the database---
        closeOLQ();
        return id;
    }

    /**
     * Removes a machine only when both its row ID matches and HostGroup is 1, so rows in any other
     * group survive even with a matching ID. Double-quoted "1" works because no column has that
     * name, so SQLite reads it as a string and INTEGER affinity compares it as 1.
     */
    public synchronized boolean deleteONSMachineForId(int devID)
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        boolean flag = false;
        int id = -1;
        id = db.delete(TABLE_NAME_USER_MACHINE, "(ID=\"" + devID + "\") AND (HostGroup = \"1\")",
                null);
        if (id > 0)
        {
            flag = true;
        }

        // ---closes the database---
        closeOLQ();
        return flag;
    }

    /**
     * Removes every machine whose HostGroup is 1 and leaves all others.
     */
    public synchronized boolean deleteAllONSMachines()
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        boolean flag = false;
        int id = -1;
        id = db.delete(TABLE_NAME_USER_MACHINE, "HostGroup=\"1\"",
                null);
        if (id > 0)
        {
            flag = true;
        }

        // ---closes the database---
        closeOLQ();
        return flag;
    }


    /**
     * Clears the four backup tables: copy records, selected folders, removal queue and log
     * history. Machines, cache and time-track rows are kept.
     */
    public synchronized void deleteBackupDb()
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        db.delete(TABLE_NAME_BACKUP_FILES, null, null);
        db.delete(TABLE_NAME_SELECTED_FOLDERS, null, null);
        db.delete(TABLE_NAME_FOLDERS_TO_BE_DELETED_FROM_LOCAL_DEVICE, null, null);
        db.delete(TABLE_NAME_BACKUP_LOG_HISTORY, null, null);

        // ---closes the database---
        closeOLQ();
    }

    /**
     * Clears only the copy records, so later searchBackupDb calls report every file as not backed
     * up while folder selections stay.
     */
    public synchronized void deleteBackedUpFilesDb()
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        db.delete(TABLE_NAME_BACKUP_FILES, null, null);

        // ---closes the database---
        closeOLQ();

    }

    /**
     * Removes every machine row regardless of group; an empty table returns false.
     */
    public synchronized boolean deleteAllMachines() {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean flag = false;
        int id = -1;
        id = db.delete(TABLE_NAME_USER_MACHINE, null, null);

        if (id > 0) {
            flag = true;
        }

        // ---closes the database---
        closeOLQ();
        return flag;
    }

    /**
     * Removes every row with this MachineID, so duplicates left by insertMachines all go at once.
     */
    public synchronized boolean deleteMachine(String mId) {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // ---deletes a particular machine---
        boolean flag = false;
        int id = -1;
        String filter = "MachineID=" + DatabaseUtils.sqlEscapeString(String.valueOf(mId));
        id = db.delete(TABLE_NAME_USER_MACHINE, filter,
                null);
        if (id > 0) {
            flag = true;
        }
        closeOLQ();
        return flag;
    }

    /**
     * Updates the rows with pr's MachineID and never inserts, so it returns false when no such row
     * exists. A null string field keeps the stored value, so clearing a column needs "" rather
     * than null. With skipMonitorData true the monitor and last-seen columns stay untouched;
     * otherwise a negative status or last-seen value keeps the stored one, for example
     * m_LastSeenOnLAN = -1.
     */
    public synchronized boolean updateMachines(ProfileRecord pr, boolean skipMonitorData)
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        boolean status = false;
        // initialize the ContentValues class
        ContentValues initialValues = new ContentValues();

        // MachineID is also the key of the where clause below, so writing it sets the matched rows
        // to the value they already hold.
        initialValues.put("MachineID", pr.m_MachineId);
        if (pr.m_MachineName != null)
            initialValues.put("MachineName", pr.m_MachineName);
        if (pr.m_genId != null)
            initialValues.put("GeneratedId", pr.m_genId);
        if (pr.m_IpList != null)
            initialValues.put("IpAddressList", pr.m_IpList);
        if (pr.m_HostPassword != null)
            initialValues.put("HostPassword", pr.m_HostPassword);
        if (pr.m_WinUserList != null)
            initialValues.put("WinUserList", pr.m_WinUserList);
        if (pr.m_WinName != null)
            initialValues.put("WinName", pr.m_WinName);
        if (pr.m_WinPassword != null)
            initialValues.put("WinPassword", pr.m_WinPassword);
        if (pr.m_OLQBookmarks != null)
            initialValues.put("Bookmarks", pr.m_OLQBookmarks);
        if (pr.m_OLQHistory != null)
            initialValues.put("History", pr.m_OLQHistory);
        if (pr.m_Enshostname != null)
            initialValues.put("EnsHostName", pr.m_Enshostname);
        if (pr.m_Description != null)
            initialValues.put("Description", pr.m_Description);
        if (pr.m_EnsPort != null)
            initialValues.put("Ensport", pr.m_EnsPort);
        // EnsMode and HostGroup are always written, so a record read through readMachine carries
        // the forced 0x10 bit into the row.
        initialValues.put("EnsMode", pr.m_Mode);
        initialValues.put("HostGroup", pr.m_HostGroup);
        if (!skipMonitorData) {
            initialValues.put("Last_used_monitor_no", pr.m_last_used_monitor_no);
            initialValues.put("Scaling_monitor1", pr.m_scaling_monitor1);
            initialValues.put("Offset_top_monitor1", pr.m_offset_top_monitor1);
            initialValues.put("Offset_left_monitor1", pr.m_offset_left_monitor1);
            initialValues.put("Resolution_w_monitor1", pr.m_resolution_w_monitor1);
            initialValues.put("Resolution_h_monitor1", pr.m_resolution_h_monitor1);
            initialValues.put("Scaling_monitor2", pr.m_scaling_monitor2);
            initialValues.put("Offset_top_monitor2", pr.m_offset_top_monitor2);
            initialValues.put("Offset_left_monitor2", pr.m_offset_left_monitor2);
            initialValues.put("Resolution_w_monitor2", pr.m_resolution_w_monitor2);
            initialValues.put("Resolution_h_monitor2", pr.m_resolution_h_monitor2);
            initialValues.put("Scaling_monitor3", pr.m_scaling_monitor3);
            initialValues.put("Offset_top_monitor3", pr.m_offset_top_monitor3);
            initialValues.put("Offset_left_monitor3", pr.m_offset_left_monitor3);
            initialValues.put("Resolution_w_monitor3", pr.m_resolution_w_monitor3);
            initialValues.put("Resolution_h_monitor3", pr.m_resolution_h_monitor3);
            initialValues.put("Scaling_monitor4", pr.m_scaling_monitor4);
            initialValues.put("Offset_top_monitor4", pr.m_offset_top_monitor4);
            initialValues.put("Offset_left_monitor4", pr.m_offset_left_monitor4);
            initialValues.put("Resolution_w_monitor4", pr.m_resolution_w_monitor4);
            initialValues.put("Resolution_h_monitor4", pr.m_resolution_h_monitor4);
            if (pr.m_add_monitor_support_status >= 0)
                initialValues.put("AddMonitorSupportStatus", pr.m_add_monitor_support_status);
            if (pr.m_connect_as_separate_monitor >= 0)
                initialValues.put("ConnectAsSeparateMonitor", pr.m_connect_as_separate_monitor);
            if (pr.m_LastSeenOnUAM >= 0)
                initialValues.put("LastSeenOnUAM", pr.m_LastSeenOnUAM);
            if (pr.m_LastSeenOnLAN >= 0)
                initialValues.put("LastSeenOnLAN", pr.m_LastSeenOnLAN);
        }

        // Every row with this MachineID is updated, so duplicate rows all receive the same values.
        String whereClause = "MachineID=" + DatabaseUtils.sqlEscapeString(String.valueOf(pr.m_MachineId));

        if (db.update(TABLE_NAME_USER_MACHINE, initialValues, whereClause, null) > 0) {
            status = true;
        }

        closeOLQ();

        return status;
    }

    /**
     * Returns true when the machine table holds at least one row of any kind; no column is tested,
     * and fetching the full projection is only used to see whether a first row exists.
     */
    public synchronized boolean isLocalMachinePresent() {
        // ---opens the database---
        try {
            openOLQ();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // just check on the first one
        Cursor theCur = db.query(TABLE_NAME_USER_MACHINE, new String[]{
                        "ID", "MachineID", "MachineName", "GeneratedId",
                        "IpAddressList", "HostPassword", "WinUserList",
                        "WinName", "WinPassword", "Bookmarks", "History",
                        "EnsHostName", "Description", "Ensport", "EnsMode",
                        "HostGroup",
                        "Last_used_monitor_no",
                        "Scaling_monitor1",
                        "Offset_top_monitor1",
                        "Offset_left_monitor1",
                        "Resolution_w_monitor1",
                        "Resolution_h_monitor1",
                        "Scaling_monitor2",
                        "Offset_top_monitor2",
                        "Offset_left_monitor2",
                        "Resolution_w_monitor2",
                        "Resolution_h_monitor2",
                        "Scaling_monitor3",
                        "Offset_top_monitor3",
                        "Offset_left_monitor3",
                        "Resolution_w_monitor3",
                        "Resolution_h_monitor3",
                        "Scaling_monitor4",
                        "Offset_top_monitor4",
                        "Offset_left_monitor4",
                        "Resolution_w_monitor4",
                        "Resolution_h_monitor4",
                        "AddMonitorSupportStatus",
                        "ConnectAsSeparateMonitor",
                        "LastSeenOnUAM",
                        "LastSeenOnLAN"}, null, null, null, null, null);
        boolean flag = theCur.moveToFirst();
        if (theCur != null) {
            theCur.close();
        }
        closeOLQ();
        return flag;
    }

    /**
     * Debug dump of every machine using the shared readMachineFirst and readMachineNext walk, with
     * passwords printed as ****. It is not synchronized, so the walk can interleave with another
     * thread's use of m_cr.
     */
    public void dumpAllPRs()
    {
        ProfileRecord oPR = readMachineFirst();
        int ii = 0;
        // m_cr is set here because readMachineFirst always assigns its query cursor; on an empty
        // table the count is 0 and the loop below is skipped.
        int nCntr = m_cr.getCount();

        Log.d("DATABASE", "------------------------------");
        Log.d("DATABASE", "COUNT = " + nCntr);

        while (oPR != null)
        {
            ii++;
            Log.d("DATABASE", "Record: " + ii);
            if (oPR.m_MachineId != null)
                Log.d("DATABASE", "  m_MachineId: " + oPR.m_MachineId);
            if (oPR.m_MachineName != null)
                Log.d("DATABASE", "  m_MachineName: " + oPR.m_MachineName);
            if (oPR.m_IpList != null)
                Log.d("DATABASE", "  m_IpList: " + oPR.m_IpList);
            Log.d("DATABASE", "  m_ConnectionType: " + oPR.m_ConnectionType);
            if (oPR.m_HostPassword != null)
                Log.d("DATABASE", "  m_HostPassword: ****");
            if ((oPR.m_WinName != null)
                    && (oPR.m_WinPassword != null))
            {
                Log.d("DATABASE", "  m_MachineId: " + oPR.m_WinName + " / ****");
            }
            Log.d("DATABASE", "  m_MachineId: " + oPR.m_MachineId);
            Log.d("DATABASE", "  m_HostGroup: " + oPR.m_HostGroup);
            Log.d("DATABASE", "  m_last_used_monitor_no: " + oPR.m_last_used_monitor_no);
            Log.d("DATABASE", "  m_scaling_monitor1: " + oPR.m_scaling_monitor1);
            Log.d("DATABASE", "  m_offset_top_monitor1: " + oPR.m_offset_top_monitor1);
            Log.d("DATABASE", "  m_offset_left_monitor1: " + oPR.m_offset_left_monitor1);
            Log.d("DATABASE", "  m_resolution_w_monitor1: " + oPR.m_resolution_w_monitor1);
            Log.d("DATABASE", "  m_resolution_h_monitor1: " + oPR.m_resolution_h_monitor1);
            Log.d("DATABASE", "  m_scaling_monitor2: " + oPR.m_scaling_monitor2);
            Log.d("DATABASE", "  m_offset_top_monitor2: " + oPR.m_offset_top_monitor2);
            Log.d("DATABASE", "  m_offset_left_monitor2: " + oPR.m_offset_left_monitor2);
            Log.d("DATABASE", "  m_resolution_w_monitor2: " + oPR.m_resolution_w_monitor2);
            Log.d("DATABASE", "  m_resolution_h_monitor2: " + oPR.m_resolution_h_monitor2);
            Log.d("DATABASE", "  m_scaling_monitor3: " + oPR.m_scaling_monitor3);
            Log.d("DATABASE", "  m_offset_top_monitor3: " + oPR.m_offset_top_monitor3);
            Log.d("DATABASE", "  m_offset_left_monitor3: " + oPR.m_offset_left_monitor3);
            Log.d("DATABASE", "  m_resolution_w_monitor3: " + oPR.m_resolution_w_monitor3);
            Log.d("DATABASE", "  m_resolution_h_monitor3: " + oPR.m_resolution_h_monitor3);
            Log.d("DATABASE", "  m_scaling_monitor4: " + oPR.m_scaling_monitor4);
            Log.d("DATABASE", "  m_offset_top_monitor4: " + oPR.m_offset_top_monitor4);
            Log.d("DATABASE", "  m_offset_left_monitor4: " + oPR.m_offset_left_monitor4);
            Log.d("DATABASE", "  m_resolution_w_monitor4: " + oPR.m_resolution_w_monitor4);
            Log.d("DATABASE", "  m_resolution_h_monitor4: " + oPR.m_resolution_h_monitor4);
            Log.d("DATABASE", "  m_add_monitor_support_status: " + oPR.m_add_monitor_support_status);
            Log.d("DATABASE", "  m_connect_as_separate_monitor: " + oPR.m_connect_as_separate_monitor);
            Log.d("DATABASE", "  m_LastSeenOnUAM: " + oPR.m_LastSeenOnUAM);
            Log.d("DATABASE", "  m_LastSeenOnLAN: " + oPR.m_LastSeenOnLAN);

            // The loop ends when readMachineNext returns null, which also closes m_cr and sets it
            // to null.
            oPR = readMachineNext();
        }

        Log.d("DATABASE", "------------------------------");
        Log.d("DATABASE", "");

    }

    /**
     * Drops OLQUserMachine from the named database file that openOLQ(databaseName) opens. onCreate does not run
     * again for an existing file at the same version, so the table stays absent in that file
     * afterwards.
     */
    public synchronized void scrubExportedDb(String databaseName)
    {
        try
        {
            openOLQ(databaseName);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        // A single-quoted table name is accepted by SQLite here as the identifier; IF EXISTS makes
        // a second call on the same file a no-op.
        db.execSQL("DROP TABLE IF EXISTS 'OLQUserMachine'");

        // closeOLQ leaves db pointing at the named file; until the next openOLQ() call, a batch
        // method would run against that file.
        closeOLQ();
    }


    //////////////////////////////////////////////////////////
    public synchronized boolean timeTrackAddUpdate(int sourceID, String Folder, long Time, String File, String Data)
    {
        // ---opens the database---
        try
        {
            // Upsert keyed by folder and source: an existing row gets time, file and data
            // overwritten by its ID, otherwise a new row is inserted. For example, two calls for
            // ("/a", 3) with times 100 then 200 leave one row holding 200.
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        boolean status = false;
        Cursor mCursor = null;
        int rowID = -1;
        boolean flag = false;

        // ---look for an existing entry---
        String sSql = "folder= " + DatabaseUtils.sqlEscapeString(Folder)
                + " and source = " +sourceID;
        mCursor = db.query(TABLE_NAME_TIME_TRACK, new String[]{"ID"}, sSql,
                null, null, null, null);
        if (mCursor != null)
        {
            flag = mCursor.moveToFirst();
        }
        if (flag)
        {
            rowID = mCursor.getInt(0);
        }

        if (mCursor != null)
        {
            mCursor.close();
        }
        // initialize the ContentValues class

        ContentValues record = new ContentValues();
        if (flag && rowID > -1)
        {
            record.put("source", sourceID);
            record.put("folder", Folder);
            record.put("time", Time);
            record.put("file", File);
            record.put("data", Data);
            String whereClause = "ID=" + rowID;

            // rowID is reused for update's changed-row count.
            rowID = db.update(TABLE_NAME_TIME_TRACK, record, whereClause, null);
            if (rowID > 0)
            {
                status = true;
            }
        } else
        {
            record.put("source", sourceID);
            record.put("folder", Folder);
            record.put("time", Time);
            record.put("file", File);
            record.put("data", Data);
            if (db.insert(TABLE_NAME_TIME_TRACK, null, record) > 0)
            {
                status = true;
            }
        }
        closeOLQ();
        return status;

    }


    /**
     * Returns the first row for source and folder as a five-element list of Integer source, String
     * folder, Long time, String file and String data, or null when no row exists.
     */
    public synchronized ArrayList<Object> timeTrackGet( int sourceID, String Folder)
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        ArrayList<Object> retVal = null;

        Cursor Curr = db.rawQuery(
                "SELECT * FROM " + TABLE_NAME_TIME_TRACK + " WHERE source= " + sourceID
                        + " and folder= " + DatabaseUtils.sqlEscapeString(Folder), null);
        try
        {
            // The break makes this loop act as a single if: only the first row is read even when
            // several match.
            while (Curr.moveToFirst())
            {
                retVal = new ArrayList<Object>();

                retVal.add(Curr.getInt(1));
                retVal.add(Curr.getString(2));
                retVal.add(Curr.getLong(3));
                retVal.add(Curr.getString(4));
                retVal.add(Curr.getString(5));
                break;
            }
        } finally
        {
            Curr.close();
        }
        closeOLQ();
        return retVal;
    }

    /**
     * Removes every row for source and folder and returns true when any was removed; afterwards
     * timeTrackGet returns null for that pair.
     */
    public synchronized boolean timeTrackDelete( int sourceID, String Folder)
    {
        // ---opens the database---
        try
        {
            openOLQ();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        boolean flag = false;
        int rowID = -1;
        rowID = db.delete(TABLE_NAME_TIME_TRACK,
                "source= " + sourceID + " and folder= " + DatabaseUtils.sqlEscapeString(Folder),
                null);
        if (rowID > 0)
        {
            flag = true;
        }
        closeOLQ();
        return flag;
    }


    //////////////////////////////////////////////////////////
}
