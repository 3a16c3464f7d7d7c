/*
 * Carries three int settings for resuming the session, sent after the base header in the order
 * refresh, resume-all, force action, and read back in that order. Both directions log the values
 * at debug level. The private fields are set only through the three-argument constructor or
 * readState.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSessionResume extends CEZCmdBase {

	public CEZCmdSessionResume() {

	}

	/**
	 * CEZCmdSessionStart sends this with Refreash set to 1 and the other two values at 0 once a
	 * meeting-mode session starts.
	 */
	public CEZCmdSessionResume(int Refreash, int resumeAll, int ForceAction) {
		m_iRefreash = Refreash;
		m_resumeAll = resumeAll;
		m_ForceAction = ForceAction;
		iType = PktTypeID.INDEX_CmdSessionResume;
	}

	public void calculateSize() {
		super.calculateSize();
		m_iActualPktSize += 12; // 3 integers
	}

	public void readState(InputStream istream) throws IOException {
		super.readState(istream);

		m_iRefreash = ((CompressedInputStream) istream).readInt();
		m_resumeAll = ((CompressedInputStream) istream).readInt();
		m_ForceAction = ((CompressedInputStream) istream).readInt();
		LoggingThread.getLogger().LogDebug("CEZCmdSessionResume.readState","CEZCmdSessionResume : readState:  m_iRefreash = " + m_iRefreash + " m_resumeAll" + m_resumeAll 
                                         + " m_ForceAction" + m_ForceAction);
	}

	public void writeState(OutputStream ostream) throws IOException {
		calculateSize();
		super.writeState(ostream);
		((CompressedOutputStream) ostream).writeInt(m_iRefreash);
		((CompressedOutputStream) ostream).writeInt(m_resumeAll);
		((CompressedOutputStream) ostream).writeInt(m_ForceAction);
		LoggingThread.getLogger().LogDebug("CEZCmdSessionResume.writeState","CEZCmdSessionResume : writeState:  m_iRefreash = " + m_iRefreash + " m_resumeAll" + m_resumeAll 
                                         + " m_ForceAction" + m_ForceAction);
	}

	public Object handler(Object session) throws Exception {
		return null;
	}

	/**
	 * Carries the first int of the payload; the meeting-mode start path sets it to 1.
	 */
	private int m_iRefreash;
	private int m_resumeAll = 0; // When non-zero, Resume All(Team Based), When
								// zero, resume all except host session
	private int m_ForceAction = 0;
}
