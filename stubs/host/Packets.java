/*
 * Part of the STAND-IN host program (see HostStandIn.java): the packet types of the session and
 * how the host reads the ones the app sends (field by field, because the app's size fields are
 * not reliable). Layout letters: i = int, o = object (String, null or nested packet),
 * b = int length + that many bytes, M = 16 ints.
 */
package stubs.host;

import java.util.HashMap;
import java.util.Map;

public final class Packets {
    private Packets() {}

    public static final int DISPLAY_CHANGE = 3, MOVE_POINTER = 30;
    public static final int CONNECT = 131090, DISCONNECT = 131091, ERROR_INFO = 131092, MOUSE = 131094,
            REFRESH = 131095, RESPONSE = 131096, SESSION_PAUSE = 131097, SESSION_RESUME = 131098,
            SESSION_START = 131099, SYSTEM_INFO = 131101, USER_SETTINGS = 131102, STUFF_KEY_COMBO = 131103,
            ZLIB_TILE = 131108, MULTI_MON_INFO = 131112, AUTH = 131117, FILE_LIST_QUERY = 131127,
            FILE_TRANSFER_START = 131131, FILE_TRANSFER_RESPONSE = 131132, FILE_TRANSFER_X = 131133,
            KEEP_ALIVE = 131134, KBD_EVENT = 131135, WIN_USER_DETAILS = 131137, REQ_WIN_USER_DETAILS = 131138,
            START_STOP_FILE_MANAGER = 131139, VERSION = 131141, GENERIC = 131145, AUTH_EXT = 131146,
            VERSION1 = 131147, AUTH1 = 131148;

    private static final Map<Integer, String> NAMES = new HashMap<>();
    private static final Map<Integer, String> LAYOUTS = new HashMap<>();

    private static void def(int type, String name, String layout) {
        NAMES.put(type, name);
        if (layout != null) LAYOUTS.put(type, layout);
    }

    static {
        def(CONNECT, "Connect", "iiii");
        def(DISCONNECT, "Disconnect", "");
        def(ERROR_INFO, "ErrorInfo", "iioi");
        def(MOUSE, "MouseEvents", "iiii");
        def(REFRESH, "Refresh", "iiii");
        def(RESPONSE, "Response", "iiio");
        def(SESSION_PAUSE, "SessionPause", "iii");
        def(SESSION_RESUME, "SessionResume", "iii");
        def(SESSION_START, "SessionStart", "oii");
        def(SYSTEM_INFO, "SystemInfo", "iiiiii");
        def(STUFF_KEY_COMBO, "StuffKeyCombo", "i");
        def(MULTI_MON_INFO, "MultiMonInfo", "iiMMi");
        def(AUTH, "SessionStartAuthentication", "iiioooooi");
        def(FILE_LIST_QUERY, "FileListQuery", "ooooooiiooo");
        def(FILE_TRANSFER_START, "FileTransferStart", "ooo");
        def(FILE_TRANSFER_RESPONSE, "FileTransferResponse", "oii");
        def(FILE_TRANSFER_X, "FileTransferX", null); // read by the files feature when it comes
        def(KEEP_ALIVE, "KeepAlive", "");
        def(KBD_EVENT, "KbdEvent_New", "ii");
        def(WIN_USER_DETAILS, "WinUserDetails", null);
        def(REQ_WIN_USER_DETAILS, "ReqHostForWinUserDetails", "i");
        def(START_STOP_FILE_MANAGER, "StartStopFileManagerOnHost", "ioo");
        def(VERSION, "Version", "iiii");
        def(GENERIC, "GenericPacket", "ib");
        def(AUTH_EXT, "SessionStartAuthenticationExt", "iiioooooioo");
        def(VERSION1, "Version1", "iiiio");
        def(AUTH1, "SessionStartAuthentication1", "iiioooooioooo");
        def(USER_SETTINGS, "UserSettings", null);
        def(ZLIB_TILE, "DrvZLIBCompress", null);
    }

    /** How the host reads a packet of this type from the app, or null when it does not know. */
    static String layout(int type) { return LAYOUTS.get(type); }

    /** Lets a feature teach the reader a packet type. */
    static void defineLayout(int type, String name, String layout) { def(type, name, layout); }

    public static String name(int type) {
        String n = NAMES.get(type);
        return n != null ? n : "type " + type;
    }
}
