/*
 * Carries the list of connected monitors: a count, then for each monitor a name, a numeric ID and
 * a dynamic-switch flag. writeState calls calculateSize and the base header first, then writes the
 * count and the interleaved per-monitor entries. readState reverses that order and rebuilds the
 * three parallel arrays, so index i in each array describes the same monitor.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class CEZCmdMultiMonSettings extends CEZCmdMultiMonInfo {
	public int m_iMonitorsConnected; // Number of monitors present
	public String m_sNameOfMonitor[]; // name of i'th monitor
	public int m_iIDOfMonitor[]; // Number associated with i'th monitor
	public int m_iCanSwitchDyn[]; // Is i'th monitor able to switch to any of the other monitor(s) dynamically

	/**
	 * The arrays are stored as given, not copied; writeState needs each one to hold at least
	 * iMonitorsConnected entries.
	 */
	public CEZCmdMultiMonSettings(int seqId, int iMonitorsConnected, int flags, 
                                       String[] sNameOfMonitor, int [] iIDOfMonitor, int [] iCanSwitchDyn) {
		super(seqId, flags);
		m_iMonitorsConnected = iMonitorsConnected;
		m_sNameOfMonitor = sNameOfMonitor;
		m_iIDOfMonitor = iIDOfMonitor;
		m_iCanSwitchDyn = iCanSwitchDyn;
		iType=PktTypeID.INDEX_CmdMultiMonSettings;
	}

	public CEZCmdMultiMonSettings() {
		m_iMonitorsConnected=1; // By default we will always have atleast one monitor
		iType=PktTypeID.INDEX_CmdMultiMonSettings;
	}

	/**
	 * Adds 4 for the count, then for each monitor 8 plus the name's byte length in the platform
	 * default charset, and 4 per ID and per flag when those arrays are present. Example: two
	 * monitors named "A" and "BC" give 4 + (8 + 1) + (8 + 2) + 8 + 8 = 39 bytes on top of the base
	 * size.
	 */
	public void calculateSize() {
		super.calculateSize();
		m_iActualPktSize += 4;
		if(m_sNameOfMonitor != null){
			for(int i = 0; i < m_iMonitorsConnected; i++) {
				m_iActualPktSize += 8;
				m_iActualPktSize += m_sNameOfMonitor[i].getBytes().length;
			}
		}
		if(m_iIDOfMonitor != null) {
			m_iActualPktSize += m_iMonitorsConnected * 4;
		}
		if(m_iCanSwitchDyn != null){
				m_iActualPktSize += m_iMonitorsConnected * 4;
		}
	}

	public void writeState(OutputStream ostream) throws IOException {
		calculateSize();
		super.writeState(ostream);
		((CompressedOutputStream) ostream).writeInt(m_iMonitorsConnected);
		for(int i = 0; i < m_iMonitorsConnected; i++) {
			((CompressedOutputStream) ostream).writeObject(m_sNameOfMonitor[i]);

			((CompressedOutputStream) ostream).writeInt(m_iIDOfMonitor[i]);

			((CompressedOutputStream) ostream).writeInt(m_iCanSwitchDyn[i]);
		}
	}
	
	public void readState(InputStream istream) throws IOException {
		super.readState(istream);
		m_iMonitorsConnected = ((CompressedInputStream) istream).readInt();
		if (m_iMonitorsConnected < 0) {
			throw new IOException("Invalid monitor count: " + m_iMonitorsConnected);
		}
		// arrays grow as entries arrive, so their size follows the data actually received
		int capacity = Math.min(m_iMonitorsConnected, 16);
		m_sNameOfMonitor = new String[capacity];
		m_iIDOfMonitor = new int[capacity];
		m_iCanSwitchDyn = new int[capacity];
		for(int i = 0; i < m_iMonitorsConnected; i++) {
			if (i == capacity) {
				// The long arithmetic keeps the doubling from overflowing int before it is clamped
				// to the count.
				capacity = (int) Math.min((long) capacity * 2, (long) m_iMonitorsConnected);
				m_sNameOfMonitor = Arrays.copyOf(m_sNameOfMonitor, capacity);
				m_iIDOfMonitor = Arrays.copyOf(m_iIDOfMonitor, capacity);
				m_iCanSwitchDyn = Arrays.copyOf(m_iCanSwitchDyn, capacity);
			}
			m_sNameOfMonitor[i] = (String)((CompressedInputStream) istream).readObject();

			m_iIDOfMonitor[i] = ((CompressedInputStream) istream).readInt();

			m_iCanSwitchDyn[i] = ((CompressedInputStream) istream).readInt();
		}
	}

	public Object handler(Object session) throws Exception {
		return null;
	}
}
