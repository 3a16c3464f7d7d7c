package OLQ;

import java.util.ArrayList;

/**
 * The Windows users of the host PC, built by COlqManager.ProcessLoginData from a series of
 * CEZCmdWinUserDetails packets (one user per packet) and read by the Windows login screens.
 * The host-wide fields are copied from the packets; each user packet adds one WinUserInfo to
 * m_WinUsersArrayList through fillArray.
 */
public class WindowUserDetails {

	public String m_HostName;
	public int m_FUSStatus;
	public String m_LastLoggedOnUserName;
	public String m_LastLoggedToLocalMCOrDomain;
	public String m_LocalMcOrDomainLogin;
	/** Set only when a packet carries a domain name; m_IsOnDomain is then true. */
	public String m_DomainName;
	public boolean m_IsOnDomain;
	/** Number of users the host announced for the series. */
	public int m_MaxUser;
	/** Folder of the user tile images, each file named after the login name; null until known. */
	public String m_ImageIconPath;
	/** Users in the order the packets arrived; never null, empty until the first user packet. */
	public ArrayList<WinUserInfo> m_WinUsersArrayList;

	/**
	 * One Windows user of the host.
	 */
	public static class WinUserInfo {

		public String m_UserLoginName;
		public String m_UserDisplayName;
		/** 2 = the user currently logged in on the host. */
		public int m_loginStatus;
		public String m_LocalMcOrDomainLogin;
	}

	/**
	 * No host, domain or users yet; 0 for the counts and the status.
	 */
	public WindowUserDetails()
	{
		m_HostName = null;
		m_FUSStatus = 0;
		m_LastLoggedOnUserName = null;
		m_LastLoggedToLocalMCOrDomain = null;
		m_LocalMcOrDomainLogin = null;
		m_DomainName = null;
		m_IsOnDomain = false;
		m_MaxUser = 0;
		m_ImageIconPath = null;
		m_WinUsersArrayList = new ArrayList<WinUserInfo>();
	}

	/**
	 * Appends one user to m_WinUsersArrayList. A null name is stored as "", because the readers
	 * compare the names with equals without a null check.
	 */
	public void fillArray(int loginStatus, String displayName, String loginName, String localMcOrDomainLogin)
	{
		WinUserInfo user = new WinUserInfo();
		user.m_loginStatus = loginStatus;
		user.m_UserDisplayName = (displayName != null) ? displayName : "";
		user.m_UserLoginName = (loginName != null) ? loginName : "";
		user.m_LocalMcOrDomainLogin = (localMcOrDomainLogin != null) ? localMcOrDomainLogin : "";
		m_WinUsersArrayList.add(user);
	}
}
