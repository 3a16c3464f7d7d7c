/*
 * Packet carrying an application-sharing status, an error flag, an application handle, height,
 * width and bits per pixel. writeState first sizes the packet, then writes the base header and the
 * six ints. readState reads them back in the same order after the base fields. The handler passes
 * the packet to the off-screen buffer in meeting mode.
 */
package RenleZa;

import OLQ.CCommonData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdApplSharingStatus extends CEZCmdBase {
	/**
	 * Static, so every instance shares the status from the most recent construction or read.
	 */
	public static int m_iApplSharingStatus;
	public int m_BPP = 0;
	public int m_iWidth, m_iHeight;
	public int m_errorFlag = 0;
	public int m_iShareAppHwnd = 0;
	static int PrevAppShareStatus = 0;

	public CEZCmdApplSharingStatus() {
		iType = PktTypeID.INDEX_CEZCmdApplSharingStatus;
		m_iApplSharingStatus = 0;
	}

	/**
	 * Leaves the error flag, handle and BPP at 0.
	 */
	public CEZCmdApplSharingStatus(int iState, int w, int h) {
		iType = PktTypeID.INDEX_CEZCmdApplSharingStatus;
		m_iApplSharingStatus = iState;
		m_iWidth = w;
		m_iHeight = h;

	}

	public void calculateSize() {
		super.calculateSize();
		m_iActualPktSize += 4 * 6; // status, error flag, app handle, height, width and BPP
	}

	public void writeState(OutputStream os) throws IOException {
		calculateSize();
		super.writeState(os);
		CompressedOutputStream dos = (CompressedOutputStream) os;
		dos.writeInt(m_iApplSharingStatus);
		dos.writeInt(m_errorFlag);
		dos.writeInt(m_iShareAppHwnd);
		// On the wire height comes before width, although the constructor takes width first.
		dos.writeInt(m_iHeight);
		dos.writeInt(m_iWidth);
		dos.writeInt(m_BPP);
	}

	public void readState(InputStream is) throws IOException {
		super.readState(is);
		CompressedInputStream dis = (CompressedInputStream) is;
		m_iApplSharingStatus = dis.readInt();
		m_errorFlag = dis.readInt();
		m_iShareAppHwnd = dis.readInt();
		m_iHeight = dis.readInt();
		m_iWidth = dis.readInt();
		m_BPP = dis.readInt();
	}

	public Object handler(Object obj) throws Exception {
		try {
			// The packet is forwarded only in meeting mode; any throwable from the buffer is
			// swallowed.
			if (CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_MEETING)
			{
				CCommonData.m_offScreenBuffer.SharingStatus(this);
			}
		} catch (Throwable t) {

		}
		// Recorded in every mode, after the forwarding attempt.
		PrevAppShareStatus = m_iApplSharingStatus;
		return null;
	}
}
