package OLQ;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class Signout {

    private Context ctxt;

    public Signout(Context ctxt) {
        this.ctxt = ctxt;
    }

    //sign out from backup means only local-user-pw will be cleared for annonymous connection purpose

    public void nowSignoutFromBackup() {
        // The cache is cleared before the stored credentials are changed.
        clearCacheFiles();

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences settings = ctxt.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        CCommonData.m_AppSetting.OLQSettingsUserEmailId = null;
        CCommonData.m_AppSetting.OLQSettingsUserPassword = null;
        CCommonData.m_AppSetting.OLQSettingsLoggedUserName = null;
        //now store the cleared values in the shared preferences
        editor.putString("UserEmail", CCommonData.m_AppSetting.OLQSettingsUserEmailId);
        editor.putString("UserPass", CCommonData.m_AppSetting.OLQSettingsUserPassword);
        editor.putString("LoggedUserName", CCommonData.m_AppSetting.OLQSettingsLoggedUserName);
        editor.putBoolean("firstTimeOnTheScreen",true);
        editor.putBoolean("first_login",false);
        // apply updates memory at once and writes to disk in the background without reporting
        // failure.
        editor.apply();
        //Read again and store into local variable
        CCommonData.m_AppSetting.OLQSettingsUserEmailId = settings.getString("UserEmail", CCommonData.m_AppSetting.OLQSettingsUserEmailId);
        CCommonData.m_AppSetting.OLQSettingsUserPassword = settings.getString("UserPass", CCommonData.m_AppSetting.OLQSettingsUserPassword);
        CCommonData.m_AppSetting.OLQSettingsLoggedUserName = settings.getString("LoggedUserName", CCommonData.m_AppSetting.OLQSettingsLoggedUserName);
    }

    //sign out from Display means auto-connect flag will be cleared and
    //local-user-pw will be cleared for annonymous connection

    public void nowSignoutFromDisplay() {
        //get access to shared preferences
        SharedPreferences settings = ctxt.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The auto-connect flag is applied on its own before the shared backup sign-out runs.
        editor.putBoolean("autoConnectFlag", false);
        editor.apply();
        LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : SignOut.nowSignoutFromDisplay()"," setting flag autoConnectFlag = false and raData = \"\"");
        nowSignoutFromBackup();
    }

    /**
     * Any failure while deleting is ignored, so sign-out continues regardless.
     */
    private void clearCacheFiles() {
        try {
            File cacheDirectory = ctxt.getCacheDir();
            if (cacheDirectory != null && cacheDirectory.isDirectory()) {
                deleteDir(cacheDirectory);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Deletes children depth first and stops at the first child that reports failure. A file is
     * deleted directly; returns false for a null argument.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else {
            return dir != null && dir.delete();
        }
    }
}
