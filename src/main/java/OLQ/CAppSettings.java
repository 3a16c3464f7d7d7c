/*
 * Holds connection, user and input settings as per-instance fields, alongside static logging and
 * compatibility flags. By default the connection points at a fixed gateway over HTTPS on port 443.
 */
package OLQ;

public class CAppSettings {

	//====================================================================================================
	
	
	public final static int  CONNECTION_TYPE_HTTP = 0;
	public final static int  CONNECTION_TYPE_HTTPS = 1;
	public final static String  CONNECTION_DEFAULT_ONS = "www.app-gateway.example";
	public  String  OLQSettingsConnGateway = CONNECTION_DEFAULT_ONS;
	/**
	 * Takes CONNECTION_TYPE_HTTP or CONNECTION_TYPE_HTTPS; the port below is set separately, so
	 * changing the type alone leaves port 443 in place.
	 */
	public  int OLQSettingsConnType = CONNECTION_TYPE_HTTPS;
	public  int OLQSettingsConnPort = 443;
	
	public String OLQSettingsUserEmailId = null;
	public String OLQSettingsUserPassword = null;
	public String OLQSettingsUserName = null;
	public float  OLQSettingsMouseSensitivity = 5.0f;
	public float  OLQSettingsJoyStickSensitivity = 10.0f;
	public String OLQSettingsLoggedUserName = null;
	
	public int OLQSettingsTrackpadImageDisplayMode = 0;
	public static boolean m_LogDebugOnDefault = false;
	public static boolean m_LogProtocolOnDefault = false;
	public static boolean m_LogScreenUpdateOnDefault = false;
	/**
	 * Copied from the Default flags once, when the class loads; changing a Default later does not
	 * change these.
	 */
	public static boolean m_LogDebugOn = m_LogDebugOnDefault;
	public static boolean m_LogProtocolOn = m_LogProtocolOnDefault;
	public static boolean m_LogScreenUpdateOn = m_LogScreenUpdateOnDefault;
	
	//******************************************************************************************
	
	//****************************************************************************************** 
	public static boolean m_autoResetKeyboardSettingEnabled = true;
	
	public static boolean m_optimizationEnabled = false;
	public static boolean m_DrawOnSyncPktOnDefault = false;
	/**
	 * Receives the same one-time copy from m_DrawOnSyncPktOnDefault at class load.
	 */
	public static boolean m_DrawOnSyncPktOn = m_DrawOnSyncPktOnDefault;
	//Compatibility with win7 server
	public static boolean m_win7SupportOnDefault = false;
	
	//****************************************************************************************** 
}
