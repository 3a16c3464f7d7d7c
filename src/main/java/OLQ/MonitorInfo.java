/*
 * Plain data holder for one monitor's index, name, number and sharing flags.
 */
package OLQ;

public class MonitorInfo {
	public int m_IsWiresess;
	public int m_monitorIndex;
	public String m_monitorName;
	public int m_monitorNo;
	public int m_SharedMonitor; //sharableMonitor
}
