/*
 * Holds one app entry as public mutable fields. The constructor resets the initializer defaults,
 * which leaves folders and the unset icon null, so callers must null-check both.
 */
package OLQ;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class SupportedAppInfo {

    public int type = 0;
    public int code = 0;
    public boolean enabled = false;
    public String name = "";
    public String pname = "";
    public ArrayList<String> folders = null;
    public Drawable icon;

    public SupportedAppInfo() {
        this.type = 0;
        this.code = 0;
        this.enabled = false;
        this.name = "";
        this.pname = "";
        this.folders = null;
    }
}
