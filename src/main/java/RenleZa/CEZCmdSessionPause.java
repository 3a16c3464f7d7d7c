/*
 * Carries three int settings for pausing the session, written after the base header in a fixed
 * order that readState repeats. Both directions log the values at debug level. The fields are
 * private, so they can only be set through the three-argument constructor or by reading a packet.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSessionPause extends CEZCmdBase {

	public CEZCmdSessionPause(int ClearRect, int pauseAll, int ForceAction) {
		m_iClearDroppedRect = ClearRect;
		m_pauseAll = pauseAll;
		m_ForceAction = ForceAction;
		iType = PktTypeID.INDEX_CmdSessionPause;
	}

	public CEZCmdSessionPause()
	{
		// Delegates so that the type ID is set and all three settings start at 0.
		this(0,0,0);
	}
	public void calculateSize() {
		super.calculateSize();
		m_iActualPktSize += 12; // 3 integers
	}

	public void readState(InputStream istream) throws IOException {
		super.readState(istream);
		// Read order must match writeState: cleared-rect flag, then pause-all flag, then force
		// action.
		m_iClearDroppedRect = ((CompressedInputStream) istream).readInt();
		m_pauseAll = ((CompressedInputStream) istream).readInt();
		m_ForceAction = ((CompressedInputStream) istream).readInt();
		LoggingThread.getLogger().LogDebug("CEZCmdSessionPause.readState","CEZCmdSessionPause : readState:  m_iClearDroppedRect = " + m_iClearDroppedRect + " m_pauseAll" + m_pauseAll 
                                         + " m_ForceAction" + m_ForceAction);
	}

	public void writeState(OutputStream ostream) throws IOException {
		calculateSize();
		super.writeState(ostream);
		((CompressedOutputStream) ostream).writeInt(m_iClearDroppedRect);
		((CompressedOutputStream) ostream).writeInt(m_pauseAll);
		((CompressedOutputStream) ostream).writeInt(m_ForceAction);
		LoggingThread.getLogger().LogDebug("CEZCmdSessionPause.writeState","CEZCmdSessionPause : writeState:  m_iClearDroppedRect = " + m_iClearDroppedRect + " m_pauseAll" + m_pauseAll 
                                         + " m_ForceAction" + m_ForceAction);
	}

	public Object handler(Object session) throws Exception {
		return null;
	}

	private int m_iClearDroppedRect; // When non-zero : We do not clear the
										// dropped rect of the pause.
	private int m_pauseAll = 0; // When non-zero: Pause All(Team Based), When
								// zero, pause all except host session
	private int m_ForceAction = 0;
}
