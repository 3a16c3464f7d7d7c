/*
 * Translates integer message codes into localized text from a resource bundle named
 * "MessagesBundle". A static initializer fills the shared table m_errStr with each code's bundle
 * key, and put can add or replace entries at runtime. getErrorKey reads that table directly.
 * getMsgStr and getFormattedMsgStr first keep only the low 16 bits of the code, then load the
 * bundle into the shared field RenleZaResource on first use and fetch the text. Dialog-type and
 * severity constants live above those 16 bits, so they can be combined with a message code without
 * changing which key is found.
 */
package RenleZa;

import java.util.Hashtable;
import java.util.ResourceBundle;

public class CEZErrorFlag
{
    // Declare constants for types of messages to be displayed as messages to client.
    // eg..,
    // Information
    // Error
    // Warning
    // Question, which normally need "Yes" or "No" as a answer.

    public final static int HOST_RESOLUTION_CHANGED            = 0x0000002E; // 46

    // Other errors
    public final static int ALL_OK     = 0x00000000; // 0

    public final static int FAILED_TO_LOGOFF_CURRENT_USER = 0x00000007; // 7

    public final static int CHANGED_DISPLAY_AREA           = 0x0000003E; //62

    public final static int CONNECTING_TO_SERVER = 0x00000009; // 9
    public final static int INITIALIZING	     = 0x0000003C; //60
    /**
     * The RESPONSE_* values 0 to 4 reuse the numbers of ALL_OK, DDUM_NOT_FOUND, SESSION_FAILED,
     * LOGOFF_CURRENT_USER and SESSION_REQ_OUT_OF_SEQUENCE, so passing one to the lookups returns
     * that message's key.
     */
    public final static int RESPONSE_C = 0x00000004; // 4
    public final static int RESPONSE_N = 0x00000002; // 2
    public final static int RESPONSE_NA = 0x00000003; // 3
    public final static int RESPONSE_OY = 0x00000000; // 0
    public final static int RESPONSE_YA = 0x00000001; // 1
    public final static int STARTING_SESSION = 0x00000011; // 17
    public final static int STOPPING_SESSION = 0x00000016; // 22
    public final static int CONNECTED_TO		 = 0x0000003B; // 59
    public final static int DISCONNECTED_FROM	 	 = 0x0000003D; // 61
    public final static int DISCONNECTED	 = 0x00000039; // 57

    /**
     * Dialog types use bits 16 to 18 and severities use bits 20 to 22, both cleared by the 0xFFFF
     * mask, so WARNING | DLG_TYPE_YES_NO | SESSION_LOST = 0x210029 still resolves as 0x29, key
     * "7041"; QUESTION equals ERROR | WARNING, so a test with & ERROR also matches it.
     */
    public final static int DLG_TYPE_OK		                        = 0x00000;
    public final static int DLG_TYPE_OK_CANCEL                      = 0x20000;
    public final static int DLG_TYPE_YES_NO                         = 0x10000;
    public final static int DLG_TYPE_YES_NO_CANCEL                  = 0x30000;
    public final static int DLG_TYPE_YES_YESALL_NO_NOALL_CANCEL     = 0x50000;
    public final static int DLG_TYPE_YES_YESALL_NO_CANCEL	        = 0x40000;
    public final static int DLG_TYPE_CONTINUE_CANCEL                = 0x60000;
    public final static int INFO					                =  0x400000;
    public final static int WARNING			                        =  0x200000;
    public final static int ERROR				                    =  0x100000;
    public final static int QUESTION			                    =  0x300000;

    public final static int SECONDS                 = 67; // 67

    public final static int CONNECTION_TIMER_MSG_DEFAULT   = 0x40; // 64
    public final static int CONNECTION_TIMER_MSG_INFINITE  = 0x41; // 65
    public final static int CONNECTION_TIMER_MSG_MANUAL_TIMER = 0x42; // 66

    public final static int EZ_FILECOPY_NOT_AVAILABLE = 0x00000044; // 68
    public final static int EZ_HOST_IN_HIBERNATION_MODE = 0x00000045; // 69
    public final static int EZ_FILE_TRANSFER_IN_PROCESS = 0x00000046; // 70
    public final static int HOST_EXPIRED = 0x00000047;
    public final static int FILE_SELECTION_CANCELED_BY_USER = 0x00000048;
    public final static int MEETING_INVITATION_EXPIRED = 0x00000049;

    public final static int FAILED_TO_STUFF_KBD         = 0x0000001E;   // 30
    public final static int FAILED_TO_STUFF_MOUSE       = 0x0000001F;
    public final static int ERROR_IN_SENDING_CMD        = 0x0000001B;   // 27
    public final static int NO_SESSION                  = 0x00000014;   // 20
    public final static int DDUM_NOT_FOUND              = 0x00000001;
    public final static int SERVER_DOWN                 = 0x00000006;
    /**
     * As an int this is negative and its low 16 bits are zero, so after masking it becomes ALL_OK
     * and the lookups yield null or an empty string.
     */
    public final static int FATAL_ERROR                 = 0xFF000000;
    public final static int SESSION_FAILED              = 0x00000002;
    public final static int SESSION_REQ_OUT_OF_SEQUENCE = 0x00000004;
    public final static int EXCEPTION_IN_SETTING_TIMEOUT= 0x0000001D;   //29
    public final static int SESSION_IS_BEING_PAUSED     = 0x00000010;   // 16
    public final static int SESSION_REQ_PROCESSING_DISABLED = 0x00000021;   // 33
    public final static int CONNECTION_FAILED           = 0x0000001C;   // 28
    public final static int PDA_ALREADY_CONNECTED       = 0x0000002C;   // 44
    public final static int DDIM_DOWN                   = 0x00000018;


    public final static int DEFAULT_TLK_NOT_ACCESSIBLE = 0x00000019;
    public final static int SESSION_RESUMED            = 0x00000013;   // 19
    public final static int SESSION_STOPPED            = 0x0000000F;   // 15
    public final static int ALREADY_CONNECTED          = 0x0000000B;   // 11

    public final static int CONNECTION_CLOSED          = 0x00000008;
    public final static int PASSWORD_INCORRECT         = 0x00000024;   // 36
    public final static int CONNECTED_TO_SERVER        = 0x0000000A;   // 10
    public final static int SESSION_ESTABLISHED        = 0x0000000E;
    public final static int USER_DISCONNECTED_BY_SERVER = 0x00000028;   // 40
    public final static int DISCONNNECT_CLIENT         = 0x00000020;
    public final static int REBOOT_HOST_WARNING      = 0x00000037;
    public final static int USER_SWITCHED_TO_NON_PRIMARY         = 0x00000027;  //39
    public final static int SESSION_LOST         = 0x00000029;  //41
    public final static int DESKTOP_CONSOLE_NOT_PRIMARY         = 0x00000026;  //38
    public final static int FILE_TRANSFER_RIGHTS_NA         = 0x00000025;  //37
    public final static int RDA_UNLOCKED_BY_HOST = 0x00000065; // 101
    public final static int START_REMOTE_MEETING = 0x0000006A; // 106

    public final static int RECONNECT_WARNING	= 0x00000069; // 105
    public final static int PROXY_AUTHENTICATION_REQUIRED =0x0000066; // 102

    public final static int FILE_TRANSFER_STR1 = 0x0000002F;   // 47
    public final static int FILE_TRANSFER_STR2 = 0x00000030;   // 48
    public final static int RENLEZA_COMPONENT_NOT_LOADED = 0x00000035;    // 53
    public final static int HOST_REFUSED_CONNECTION = 0x00000036;   // 54
    public static final int HOST_REQUIRE_REBOOT = 0x00000034;
    public static final int MULTI_MON_SWITCH_WARNING = 0x00000070; //112
    public static final int ERROR_IN_NETWORK_INIT    = 0x00000054;
    public final static int FILE_TRANSFER_CANCELED = 0x0000002B;
    public final static int REMOTE_FILE_SELECTION_ERROR = 0x00000056;
    public final static int LOCAL_FILE_SELECTION_ERROR  = 0x00000057;
    /**
     * Both names share 0x71 and cannot be told apart by value; neither has an entry in the static
     * table.
     */
    public final static int WIN_USER_MISMATCH_ERROR			 = 0x00000071;
    public final static int WM_WTS_USER_DIFFERENT_THAN_REQUESTED_ON_HOST   = 0x00000071;
    public static final int HOST_USER_LOGGED_OFF = 0x00000072;
    public static final int INCOMPATIBLE_JRE_VERSION_INSTALLED = 0x00000073;
    public final static int HOST_TO_GUEST_FILE_TRANSFER_ERROR = 0x00000059;
    public final static int CLIENT_IDLE_TIMEOUT = 0x0000002A;
    public final static int START_SESSION_MEETING_ROOM_FULL_ERROR = 0x00000060;

    public final static int INVALID_FILE_PATH             = 0x00000061;
    public final static int HOST_EJECT_ATTENDEE         = 0x00000062;
    public final static int RDA_WITH_SELF_ERROR = 0x00000063;
    public final static int FILE_ALREADY_EXISTS = 0x00000064;
    public final static int PROXY_TYPE_NOTSUPPORTED = 0x00000067;
    public final static int HOST_NOT_READY = 0x00000068;
    public final static int MAX_FILEMANAGER_GUESTS_LIMIT_REACHED = 0x00000074; // 116
    public final static int MAX_KBDMOUSE_GUESTS_LIMIT_REACHED = 0x00000075; // 117
    public final static int DA_NOT_ALLOWED_AS_MEETING_IS_RUNNING = 0x00000076; // 118
    public final static int MAX_DISPLAY_ONLY_GUESTS_LIMIT_REACHED = 0x00000077; // 119
    public final static int DISPLAY_ONLY_NOT_ALLOWED_AS_MEETING_IS_RUNNING = 0x00000078; // 120
    public final static int DISPLAY_ONLY_NOT_ALLOWED_AS_RDA_IS_RUNNING = 0x00000079; // 121
    public final static int RDA_NOT_ALLOWED_AS_DISPLAY_ONLY_IS_RUNNING = 0x0000007A; // 122
    public final static int USER_CHANGED_ON_HOST = 0x0000007B; // 123

    public final static int MAX_SHARECODE_CONNECTIONS_EXCEEDED = 0x00000087; // 135

    /**
     * Masked with 0xFFFF, -1 becomes 0xFFFF (65535), which has no entry in the table.
     */
    public final static int CMD_ID_NONE_WAITING = -1;
    public final static int LOGOFF_CURRENT_USER = 0x00000003; // 3
    public final static int MAX_SESSIONS = 0x00000005; // 5
    public final static int RESUMING_SESSION = 0x00000012; // 18
    public final static int TO_START_SESSION_FIRST_CONNECT_TO_SERVER = 0x00000015; // 21
    public final static int SESSION_NOT_PAUSED = 0x00000017; // 23
    public final static int SESSION_ALREADY_STARTED = 0x0000001A; // 26
    public final static int AUTH_ERROR = 0x00000022; // 34
    public final static int HOST_DISABLED = 0x00000023; // 35
    public final static int BROWSER_ALREADY_CONNECTED = 0x0000002D; // 45
    public final static int SERVER_IS_GOING_TO_RESTART = 0x00000031; // 49
    public final static int SINGLE_CLIENT_MODE = 0x00000032; // 50
    public final static int CLIENT_KBDDISABLE_MODE = 0x00000033; // 51
    public final static int SESSION_START_TYPE_MANUAL_WARNING = 0x00000038; // 56
    public final static int CONNECTING_TO = 0x0000003A; // 58
    public final static int SESSION_IS_PAUSED = 0x0000003F; // 63
    public final static int UNABLE_TO_SEND_CMD = 0x00000050; // 80
    public final static int UNABLE_TO_SEND_DATA = 0x00000051; // 81
    public final static int UNABLE_TO_READ_CMD = 0x00000052; // 82
    public final static int UNABLE_TO_READ_DATA = 0x00000053; // 83
    public final static int SYSTEM_RAM_MSG = 0x00000055; // 85
    public final static int FILE_READ_ERROR = 0x00000058; // 88

    /**
     * Keyed by the unmasked code as put stores it, valued by bundle key strings; Hashtable rejects
     * null keys and values and synchronizes each single call.
     */
    public static Hashtable<Integer,String> m_errStr = new Hashtable<Integer,String>( 100 );

    // Maps each error code to its message key in the resource bundle.
    static
    {
        // Up to code 73 each key is "70" followed by the two-digit code, e.g.
        // HOST_RESOLUTION_CHANGED 46 becomes "7046"; later codes break this, so keys must always
        // be read from the table.
        m_errStr.put( new Integer( ALL_OK ), "7000" );
        m_errStr.put( new Integer( DDUM_NOT_FOUND ), "7001" );
        m_errStr.put( new Integer( SESSION_FAILED ), "7002" );
        m_errStr.put( new Integer( LOGOFF_CURRENT_USER ), "7003" );
        m_errStr.put( new Integer( SESSION_REQ_OUT_OF_SEQUENCE ), "7004" );
        m_errStr.put( new Integer( MAX_SESSIONS ), "7005" );
        m_errStr.put( new Integer( SERVER_DOWN ), "7006" );
        m_errStr.put( new Integer( FAILED_TO_LOGOFF_CURRENT_USER ), "7007" );
        m_errStr.put( new Integer( CONNECTION_CLOSED ), "7008" );
        m_errStr.put( new Integer( CONNECTING_TO_SERVER ), "7009" );
        m_errStr.put( new Integer( CONNECTED_TO_SERVER ), "7010" );
        m_errStr.put( new Integer( ALREADY_CONNECTED ), "7011" );

        // No constant has value 12 or 13, so keys "7012" and "7013" are never assigned.
        m_errStr.put( new Integer( SESSION_ESTABLISHED ), "7014" );
        m_errStr.put( new Integer( SESSION_STOPPED ), "7015" );
        m_errStr.put( new Integer( SESSION_IS_BEING_PAUSED ), "7016" );
        m_errStr.put( new Integer( STARTING_SESSION ), "7017" );
        m_errStr.put( new Integer( RESUMING_SESSION ), "7018" );
        m_errStr.put( new Integer( SESSION_RESUMED ), "7019" );

        m_errStr.put( new Integer( NO_SESSION ), "7020" );
        m_errStr.put( new Integer( TO_START_SESSION_FIRST_CONNECT_TO_SERVER ), "7021" );
        m_errStr.put( new Integer( STOPPING_SESSION ), "7022" );
        m_errStr.put( new Integer( SESSION_NOT_PAUSED ), "7023" );
        m_errStr.put( new Integer( DDIM_DOWN ), "7024" );
        m_errStr.put( new Integer( DEFAULT_TLK_NOT_ACCESSIBLE ), "7025" );
        m_errStr.put( new Integer( SESSION_ALREADY_STARTED ), "7026" );

        m_errStr.put( new Integer( ERROR_IN_SENDING_CMD ), "7027" );
        m_errStr.put( new Integer( CONNECTION_FAILED ), "7028" );
        m_errStr.put( new Integer( EXCEPTION_IN_SETTING_TIMEOUT ), "7029" );
        m_errStr.put( new Integer( FAILED_TO_STUFF_KBD ), "7030" );
        m_errStr.put( new Integer( FAILED_TO_STUFF_MOUSE ), "7031" );
        m_errStr.put( new Integer( DISCONNNECT_CLIENT ), "7032" );
        m_errStr.put( new Integer( SESSION_REQ_PROCESSING_DISABLED ), "7033" );
        m_errStr.put( new Integer( AUTH_ERROR ), "7034" );
        m_errStr.put( new Integer( HOST_DISABLED ), "7035" );
        m_errStr.put( new Integer( PASSWORD_INCORRECT ), "7036" );
        m_errStr.put( new Integer( FILE_TRANSFER_RIGHTS_NA ), "7037" ); //37
        m_errStr.put( new Integer( DESKTOP_CONSOLE_NOT_PRIMARY), "7038" ); //38
        m_errStr.put( new Integer( USER_SWITCHED_TO_NON_PRIMARY ), "7039" ); // 39
        m_errStr.put( new Integer( USER_DISCONNECTED_BY_SERVER ), "7040" );   // 40
        m_errStr.put( new Integer( SESSION_LOST ), "7041" );                 //41
        m_errStr.put( new Integer( CLIENT_IDLE_TIMEOUT ), "7042" ); // 42
        m_errStr.put( new Integer( FILE_TRANSFER_CANCELED ), "7043" ); // 43
        m_errStr.put( new Integer( PDA_ALREADY_CONNECTED ), "7044" );   // 44
        m_errStr.put( new Integer( BROWSER_ALREADY_CONNECTED ), "7045" );
        m_errStr.put( new Integer( HOST_RESOLUTION_CHANGED ), "7046" );
        m_errStr.put( new Integer( FILE_TRANSFER_STR1 ), "7047" );  // FILE_TRANSFER_STR1= 47
        m_errStr.put( new Integer( FILE_TRANSFER_STR2 ), "7048" );  // FILE_TRANSFER_STR2= 48
        m_errStr.put( new Integer( SERVER_IS_GOING_TO_RESTART ), "7049" );
        m_errStr.put( new Integer( SINGLE_CLIENT_MODE ), "7050" );

        m_errStr.put( new Integer( CLIENT_KBDDISABLE_MODE ), "7051" );
        m_errStr.put( new Integer( HOST_REQUIRE_REBOOT ), "7052" );
        m_errStr.put( new Integer( RENLEZA_COMPONENT_NOT_LOADED ), "7053" ); // 53
        m_errStr.put( new Integer( HOST_REFUSED_CONNECTION ), "7054" );  // 54
        m_errStr.put( new Integer( REBOOT_HOST_WARNING ), "7055" );  // 55

        m_errStr.put( new Integer( SESSION_START_TYPE_MANUAL_WARNING ), "7056" ); // 56
        m_errStr.put( new Integer( DISCONNECTED ), "7057" ); // 57

        m_errStr.put( new Integer( CONNECTING_TO ), "7058" );
        m_errStr.put( new Integer( CONNECTED_TO ), "7059" );
        m_errStr.put( new Integer( INITIALIZING ), "7060" );
        m_errStr.put( new Integer( DISCONNECTED_FROM ), "7061" );
        m_errStr.put( new Integer( CHANGED_DISPLAY_AREA ), "7062" );
        m_errStr.put( new Integer( SESSION_IS_PAUSED ), "7063" );

       //Strings for connection timer..

        m_errStr.put( new Integer( CONNECTION_TIMER_MSG_DEFAULT ), "7064" );
        m_errStr.put( new Integer( CONNECTION_TIMER_MSG_INFINITE ), "7065" );
        m_errStr.put( new Integer( CONNECTION_TIMER_MSG_MANUAL_TIMER ), "7066" );
        m_errStr.put( new Integer( SECONDS ), "7067" );

        m_errStr.put( new Integer( EZ_FILECOPY_NOT_AVAILABLE ), "7068" );
        m_errStr.put( new Integer( EZ_HOST_IN_HIBERNATION_MODE ), "7069" );
        m_errStr.put( new Integer( EZ_FILE_TRANSFER_IN_PROCESS ), "7070" );
        m_errStr.put( new Integer( HOST_EXPIRED ), "7071" );
        m_errStr.put( new Integer( FILE_SELECTION_CANCELED_BY_USER ), "7072" );
        m_errStr.put( new Integer( MEETING_INVITATION_EXPIRED ), "7073" );


        // From here the key is no longer 7000 plus the code: UNABLE_TO_SEND_CMD is 80 but maps to
        // "7074", and at the end MULTI_MON_SWITCH_WARNING, 112, maps to "7094".
        m_errStr.put( new Integer( UNABLE_TO_SEND_CMD ), "7074" );   // 80
        m_errStr.put( new Integer( UNABLE_TO_SEND_DATA ), "7075" );  // 81
        m_errStr.put( new Integer( UNABLE_TO_READ_CMD ), "7076" );   // 82
        m_errStr.put( new Integer( UNABLE_TO_READ_DATA ), "7077" );  // 83

        m_errStr.put( new Integer( ERROR_IN_NETWORK_INIT ), "7078" ); // 84
        m_errStr.put( new Integer( SYSTEM_RAM_MSG ), "7079" );
        m_errStr.put( new Integer( REMOTE_FILE_SELECTION_ERROR ), "7080" ); // 86
        m_errStr.put( new Integer( LOCAL_FILE_SELECTION_ERROR ), "7081" ); // 87
        m_errStr.put( new Integer( FILE_READ_ERROR ), "7082" ); // 88
        m_errStr.put( new Integer( HOST_TO_GUEST_FILE_TRANSFER_ERROR ), "7083" ); // 89
        m_errStr.put( new Integer( START_SESSION_MEETING_ROOM_FULL_ERROR ), "7084" );
		m_errStr.put( new Integer( INVALID_FILE_PATH ), "7085" );
		m_errStr.put( new Integer( HOST_EJECT_ATTENDEE ), "7086" );
		m_errStr.put( new Integer( RDA_WITH_SELF_ERROR ), "7087" );
		m_errStr.put( new Integer( FILE_ALREADY_EXISTS ), "7088" );

		m_errStr.put( new Integer( RDA_UNLOCKED_BY_HOST ), "7089" );
		m_errStr.put( new Integer( PROXY_AUTHENTICATION_REQUIRED ), "7090" );
		m_errStr.put( new Integer( PROXY_TYPE_NOTSUPPORTED ), "7091" );
		m_errStr.put( new Integer( HOST_NOT_READY ), "7092" );
		m_errStr.put( new Integer( RECONNECT_WARNING ), "7093" );


		// Codes such as START_REMOTE_MEETING (0x6A), 0x72 to 0x7B and
		// MAX_SHARECODE_CONNECTIONS_EXCEEDED get no key here, so they resolve only after a put
		// call registers one.
		m_errStr.put( new Integer( MULTI_MON_SWITCH_WARNING ), "7094" );

    }

    /**
     * Replaces any key already stored for errCode in the shared static table, so the change
     * affects every later lookup. A null msgKey makes Hashtable throw NullPointerException. The
     * code is stored unmasked, while getMsgStr and getFormattedMsgStr look up only the low 16
     * bits, so codes above 0xFFFF are reachable only through getErrorKey.
     */
    public static void put( int errCode, String msgKey )
    {
        m_errStr.put( new Integer( errCode ), msgKey );
    }

    /**
     * Does no masking, so callers must pass the bare message code. ALL_OK returns null before the
     * table is read, so its stored "7000" is never returned; a code with no entry also returns
     * null.
     */
    public static String getErrorKey( int errCode )
    {
        String strToRet = null;
        if( errCode != ALL_OK )
        {
            strToRet = m_errStr.get( new Integer( errCode ) );
        }
        return( strToRet );
    }

    /**
     * Public and shared by both text lookups; it stays null until the first lookup successfully
     * loads the bundle, and any code may replace it.
     */
    public static ResourceBundle RenleZaResource;

    /**
     * Returns the bundle text for the message part of errCode, or an empty string whenever the
     * key, the bundle or the entry is missing, since every exception is swallowed.
     */
    public static String getMsgStr( int errCode )
    {
        String strToRet = "";
        try
        {
            // The mask drops dialog and severity bits, e.g. ERROR | CONNECTION_FAILED = 0x10001C
            // becomes 0x1C, key "7028"; ERROR alone becomes 0 and yields null.
            String msgKey = getErrorKey(errCode & 0xFFFF);
            if( RenleZaResource == null )
                RenleZaResource = ResourceBundle.getBundle("MessagesBundle");

            // A null key, a missing bundle or a missing entry all throw here, and the empty catch
            // turns each into an empty string. If the bundle fails to load, RenleZaResource stays
            // null and the next call tries again.
            strToRet = RenleZaResource.getString(msgKey);
        }
        catch(Exception e)
        {

        }
        return strToRet;
    }


    /**
     * msgKey is fallback text rather than a bundle key: it is returned unchanged when msgCode has
     * no key or the lookup throws. It must not be null in that case, or the endsWith call below
     * throws.
     */
    public static String getFormattedMsgStr( String msgKey, int msgCode, int param )
    {
        String strToRet = msgKey;
        try
        {
            String msgCodeStr = getErrorKey(msgCode & 0xFFFF);
            if( RenleZaResource == null )
                RenleZaResource = ResourceBundle.getBundle("MessagesBundle");
            // This null check keeps the fallback text when the code has no key; getMsgStr has no
            // such check and returns an empty string instead.
            if(msgCodeStr!=null)
            {
                strToRet = RenleZaResource.getString(msgCodeStr);
            }
        }
        catch(Exception e)
        {
        }

        // Append the parameters..
        if(strToRet.endsWith(", "))
        {
            // The number and a closing parenthesis are added only when the text ends in ", ", so
            // text "Retrying (" + ", " with param 30 becomes "Retrying (, 30)"; any other ending
            // returns the text without param.
            strToRet += (Integer.toString(param) + ")");
        }

        return strToRet;
    }

}
