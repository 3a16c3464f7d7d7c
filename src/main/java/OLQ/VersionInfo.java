package OLQ;

/**
 * Protocol version of the host, as reported by CEZCmdVersion / CEZCmdVersion1.
 */
public class VersionInfo {

	private final int m_Major;
	private final int m_FrontLine;
	private final int m_Build;
	private final int m_Revision;
	// May be null when the host sent no version string
	private final String m_LobbyVersion;

	public VersionInfo(int major, int frontLine, int build, int revision, String lobbyVersion) {
		m_Major = major;
		m_FrontLine = frontLine;
		m_Build = build;
		m_Revision = revision;
		m_LobbyVersion = lobbyVersion;
	}

	/**
	 * The front line is the second number of the host version. Below 3 the host only knows the
	 * old authentication packet.
	 */
	public int getFrontLine() {
		return m_FrontLine;
	}
}
