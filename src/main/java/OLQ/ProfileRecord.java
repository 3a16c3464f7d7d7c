/*
 * Holds one remote host's connection profile as public fields, plus static helpers that build and
 * test an integer bit set of connection states. Int2Mode maps a host-group code to a set of mode
 * bits, and Str2Mode does the same from a string. The is... helpers each test bits of that set,
 * and setStatusConnectedLAN adds one bit. Dump renders the decoded mode flags and every field as
 * multi-line text.
 */
package OLQ;

public class ProfileRecord {
    /**
     * Host-group codes; these are the values Int2Mode switches on and the default of m_HostGroup.
     */
    public static final int HOST_GROUP_NONE = 0;
    public static final int HOST_GROUP_ONS = 1;
    public static final int HOST_GROUP_OTHER_LAN = 2;
    public static final int HOST_GROUP_SHARE_CODE = 3;

    /**
     * Mode values are distinct powers of two (1, 2, 4, 8, 16), so they can be ORed together in
     * m_Mode; MODE_NONE is the empty set.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_HOST_CONNECTED_ONS = 1;
    public static final int MODE_HOST_CONNECTED_MEETING = 2;
    public static final int MODE_HOST_DISABLED = 4;
    public static final int MODE_HOST_FROM_CACHE = 16;
    public static final int MODE_HOST_LAN = 8;

    /**
     * Connection-type codes for m_ConnectionType, which starts at MACHINE_ENS.
     */
    public static final int MACHINE_DIRECT = 0;
    public static final int MACHINE_ENS = 1;
    public static final int MACHINE_UPNP = 2;

    public int m_ID = 0;
    public int m_OrderNO = 0;
    public int m_ConnectionType= MACHINE_ENS;
    public String m_HostName = null;
    public int m_HostPort = -1;
    public String m_HostPassword = null;
    public String m_WinName = null;
    public String m_WinPassword = null;
    public String m_MachineName = null;
    public String m_EmailID = null;
    public String m_WinUserList = null;
    public String m_IpList = null;
    public String m_genId = null;
    public String m_MachineId = null;
    public String m_OLQBookmarks = null;
    public String m_OLQHistory = null;
    public String m_Description = null;
    public String m_Enshostname = null;
    public String m_EnsPort = null;
    /**
     * Bit set of MODE_ constants. Read it through the static is... helpers rather than comparing
     * it to one constant, since several bits can be set at once.
     */
    public int m_Mode = MODE_NONE;
    public int m_ClientIndex = 0;
    /**
     * Boxed Boolean, so unlike the primitive fields it can hold null, which Dump would print as
     * "null".
     */
    public Boolean m_isUpnpAvailable = false;
    public int m_add_monitor_support_status = -1;
    public int m_connect_as_separate_monitor = -1;
    public int m_last_used_monitor_no = 1;
    /**
     * Four parallel groups of scaling, top and left offset, and width and height, one group per
     * monitor number 1 to 4; all start at zero.
     */
    public float m_scaling_monitor1 = 0;
    public int m_offset_top_monitor1 = 0;
    public int m_offset_left_monitor1 = 0;
    public int m_resolution_w_monitor1 = 0;
    public int m_resolution_h_monitor1 = 0;
    public float m_scaling_monitor2 = 0;
    public int m_offset_top_monitor2 = 0;
    public int m_offset_left_monitor2 = 0;
    public int m_resolution_w_monitor2 = 0;
    public int m_resolution_h_monitor2 = 0;
    public float m_scaling_monitor3 = 0;
    public int m_offset_top_monitor3 = 0;
    public int m_offset_left_monitor3 = 0;
    public int m_resolution_w_monitor3 = 0;
    public int m_resolution_h_monitor3 = 0;
    public float m_scaling_monitor4 = 0;
    public int m_offset_top_monitor4 = 0;
    public int m_offset_left_monitor4 = 0;
    public int m_resolution_w_monitor4 = 0;
    public int m_resolution_h_monitor4 = 0;
    public int m_HostGroup = HOST_GROUP_NONE;
    public long m_LastSeenOnUAM = 0L;
    public long m_LastSeenOnLAN = 0L;
    public int m_UAMStatus = -1;
    public int m_LANStatus = 0;
    public int m_HostPCStatus = 1;
    public boolean m_ShareCode = false;

    public static  int Int2Mode (int mode) {
        int retVal = ProfileRecord.MODE_NONE;

        // Switches on host-group codes even though the parameter is named mode. The results are
        // NONE 1, ONS 3, OTHER_LAN 5 and SHARE_CODE 7, and any other value keeps MODE_NONE 0.
        switch (mode) {
            case HOST_GROUP_NONE:
                retVal = ProfileRecord.MODE_HOST_CONNECTED_ONS;
            break;

            case HOST_GROUP_ONS:
                retVal = ProfileRecord.MODE_HOST_CONNECTED_ONS | ProfileRecord.MODE_HOST_CONNECTED_MEETING;
            break;

            case HOST_GROUP_OTHER_LAN:
                retVal = ProfileRecord.MODE_HOST_CONNECTED_ONS | ProfileRecord.MODE_HOST_DISABLED;
            break;
            
            case HOST_GROUP_SHARE_CODE:
                retVal = ProfileRecord.MODE_HOST_CONNECTED_ONS | ProfileRecord.MODE_HOST_CONNECTED_MEETING | ProfileRecord.MODE_HOST_DISABLED;
            break;
        }

        return retVal;
    }

    public static  int Str2Mode (String strMode) {
        int retVal = ProfileRecord.MODE_NONE;

        // The if governs the whole try, so null or empty input skips parsing and returns
        // MODE_NONE. A non-numeric string such as "x" is caught and also gives 0, while "2" gives
        // 5.
        if ((strMode != null) && (strMode.equals("") == false))
        try {
            retVal = Int2Mode (Integer.parseInt(strMode));
        } catch (NumberFormatException e) {
        }

        return retVal;
    }

    public static int setStatusConnectedLAN (int mode) {
        // ORs in the LAN bit without touching the others: mode 1 becomes 9.
        return (mode | MODE_HOST_LAN);
    }

    public static  boolean isStatusConnectedLAN (int mode) {
        // Each status test masks a single bit, so other bits don't affect it; for example,
        // isStatusConnectedONS(7) is true.
        return ((mode & MODE_HOST_LAN) != 0);
    }

    public static  boolean isStatusConnectedONS (int mode) {

        return ((mode & MODE_HOST_CONNECTED_ONS) != 0);
    }

    public static  boolean isStatusConnectedMeeting (int mode) {
        return ((mode & MODE_HOST_CONNECTED_MEETING) != 0);
    }

    public static  boolean isStatusHostDisabled (int mode) {
        return ((mode & MODE_HOST_DISABLED) != 0);
    }

    public static  boolean isSleepingOrUnknown (int mode) {
        // True only when both the ONS bit 1 and the LAN bit 8 are clear. For example, mode 4
        // (disabled only) counts as sleeping or unknown, while mode 8 does not.
        return (((mode & MODE_HOST_CONNECTED_ONS) == 0) && ((mode & MODE_HOST_LAN) == 0));
    }

    public static  boolean isStatusFromCache (int mode) {
        return ((mode & MODE_HOST_FROM_CACHE) != 0);
    }


    public String Dump() {
        // Starts with the decoded flag checks, then appends each field's raw value, one per line,
        // in declaration order.
        String ret = "Profile Record Dump";
        ret += "\nisStatusConnectedLAN: " + isStatusConnectedLAN(m_Mode);
        ret += "\nisStatusConnectedONS: " + isStatusConnectedONS(m_Mode);
        ret += "\nm_isUpnpAvailable: " + m_isUpnpAvailable;
        ret += "\nisStatusHostDisabled: " + isStatusHostDisabled(m_Mode);
        ret += "\nisStatusFromCache: " + isStatusFromCache(m_Mode);
        ret += "\nisSleepingOrUnknown: " + isSleepingOrUnknown(m_Mode);

        ret += "\nm_ID: " + m_ID;
        ret += "\nm_OrderNO: " + m_OrderNO;
        ret += "\nm_ConnectionType: " + m_ConnectionType;
        ret += "\nm_HostName: " + m_HostName;
        ret += "\nm_HostPort: " + m_HostPort;
        ret += "\nm_HostPassword: " + m_HostPassword;
        ret += "\nm_WinName: " + m_WinName;
        ret += "\nm_WinPassword: " + m_WinPassword;
        ret += "\nm_MachineName: " + m_MachineName;
        ret += "\nm_EmailID: " + m_EmailID;
        ret += "\nm_WinUserList: " + m_WinUserList;
        ret += "\nm_IpList: " + m_IpList;
        ret += "\nm_genId: " + m_genId;
        ret += "\nm_MachineId: " + m_MachineId;
        ret += "\nm_OLQBookmarks: " + m_OLQBookmarks;
        ret += "\nm_OLQHistory: " + m_OLQHistory;
        ret += "\nm_Description: " + m_Description;
        ret += "\nm_Enshostname: " + m_Enshostname;
        ret += "\nm_EnsPort: " + m_EnsPort;
        ret += "\nm_Mode: " + m_Mode;
        ret += "\nm_ClientIndex: " + m_ClientIndex;
        ret += "\nm_isUpnpAvailable: " + m_isUpnpAvailable;
        ret += "\nm_add_monitor_support_status: " + m_add_monitor_support_status;
        ret += "\nm_connect_as_separate_monitor: " + m_connect_as_separate_monitor;
        ret += "\nm_last_used_monitor_no: " + m_last_used_monitor_no;
        ret += "\nm_scaling_monitor1: " + m_scaling_monitor1;
        ret += "\nm_offset_top_monitor1: " + m_offset_top_monitor1;
        ret += "\nm_offset_left_monitor1: " + m_offset_left_monitor1;
        ret += "\nm_resolution_w_monitor1: " + m_resolution_w_monitor1;
        ret += "\nm_resolution_h_monitor1: " + m_resolution_h_monitor1;
        ret += "\nm_scaling_monitor2: " + m_scaling_monitor2;
        ret += "\nm_offset_top_monitor2: " + m_offset_top_monitor2;
        ret += "\nm_offset_left_monitor2: " + m_offset_left_monitor2;
        ret += "\nm_resolution_w_monitor2: " + m_resolution_w_monitor2;
        ret += "\nm_resolution_h_monitor2: " + m_resolution_h_monitor2;
        ret += "\nm_scaling_monitor3: " + m_scaling_monitor3;
        ret += "\nm_offset_top_monitor3: " + m_offset_top_monitor3;
        ret += "\nm_offset_left_monitor3: " + m_offset_left_monitor3;
        ret += "\nm_resolution_w_monitor3: " + m_resolution_w_monitor3;
        ret += "\nm_resolution_h_monitor3: " + m_resolution_h_monitor3;
        ret += "\nm_scaling_monitor4: " + m_scaling_monitor4;
        ret += "\nm_offset_top_monitor4: " + m_offset_top_monitor4;
        ret += "\nm_offset_left_monitor4: " + m_offset_left_monitor4;
        ret += "\nm_resolution_w_monitor4: " + m_resolution_w_monitor4;
        ret += "\nm_resolution_h_monitor4: " + m_resolution_h_monitor4;
        ret += "\nm_HostGroup: " + m_HostGroup;
        ret += "\nm_LastSeenOnUAM: " + m_LastSeenOnUAM;
        ret += "\nm_LastSeenOnLAN: " + m_LastSeenOnLAN;
        ret += "\nm_UAMStatus: " + m_UAMStatus;
        ret += "\nm_LANStatus: " + m_LANStatus;
        ret += "\nm_HostPCStatus: " + m_HostPCStatus;
        ret += "\nm_ShareCode: " + m_ShareCode;

        return ret;
    }
}
