/*
 * Base for every packet type. It holds the type, the accumulated size and a serial number, written
 * in that order as the header. Subclasses call super.calculateSize and then add their own fields.
 * Their writeState calls calculateSize before super.writeState so that the header carries the
 * total.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdBase {
	public int iType;
	/**
	 * Only grows, because each calculateSize call adds to it. Writing the same object twice
	 * therefore sends a larger size the second time.
	 */
	public int m_iActualPktSize = 0;

	static volatile int CmdSrNo = 0;
	public int CurrentCmdNo = 0;

	public CEZCmdBase() {
		iType = 0;
		// Each new command takes the next number from a static counter shared by all packet types.
		CurrentCmdNo = ++CmdSrNo;
	}

	public void calculateSize() {
		m_iActualPktSize += 4;
	}

	public void writeState(OutputStream os) throws IOException{
		LoggingThread.getLogger().LogProtocol("CEZCmdBase.writeState" , "iType = " + iType + PktTypeID.Name(iType) + " CurrentCmdNo = " + CurrentCmdNo);
		CompressedOutputStream dos = (CompressedOutputStream) os;
		dos.writeInt(iType);
		dos.writeInt(m_iActualPktSize);
		dos.writeInt(CurrentCmdNo);
	}

	/**
	 * The type int is not read here; iType keeps the value its constructor set.
	 */
	public void readState(InputStream is) throws IOException{
		CompressedInputStream dis = (CompressedInputStream) is;
		m_iActualPktSize = dis.readInt();
		CurrentCmdNo = dis.readInt();

    	LoggingThread.getLogger().LogProtocol("CEZCmdBase.readState" , "iType = " + iType + PktTypeID.Name(iType) + " CurrentCmdNo = " + CurrentCmdNo);
	}

	protected void releaseAll() {
	}

	public String Name() {
		return PktTypeID.Name(iType);
	}


	public Object errorHandler(CEZCmdErrorInfo errobj,Object obj) throws Exception {
		return null;
	}
	public Object handler(Object obj) throws Exception {
		return null;
	}

	public Object handler(Object obj, boolean endTime) throws Exception {
		return null;
	}

	public Object responseHandler(Object req, Object resp) throws Exception {
		return null;
	}
}
