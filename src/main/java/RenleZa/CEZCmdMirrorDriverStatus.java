/*
 * Packet carrying one mirror-driver status int after the base header, logged at debug level on
 * each write and read; the size adds 4 for the int, and handler does nothing.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdMirrorDriverStatus extends CEZCmdBase 
{
	public int m_iMirrorDriverStatus = 0;
	
	public CEZCmdMirrorDriverStatus()
	{
		iType = PktTypeID.INDEX_CEZCmdMirrorDriverStatus;
	}
	
	public CEZCmdMirrorDriverStatus(int iMirrorDriverStatus)
	{
		iType = PktTypeID.INDEX_CEZCmdMirrorDriverStatus;
		m_iMirrorDriverStatus = iMirrorDriverStatus;
	}
	
	@Override
	public void calculateSize()
	{
        super.calculateSize();
        m_iActualPktSize+=4;
	}
	
	@Override
	public void writeState(OutputStream outStream) throws IOException
	{
		calculateSize();
		super.writeState(outStream);
		((CompressedOutputStream)outStream).writeInt(m_iMirrorDriverStatus);
		// Logged after the int is written, so a failed write throws before any log line appears.
		LoggingThread.getLogger().LogDebug("CEZCmdMirrorDriverStatus.writeState ", " m_iMirrorDriverStatus = " + m_iMirrorDriverStatus);
	}
	
	@Override
	public void readState(InputStream inStream) throws IOException
	{
		super.readState(inStream);
		// Read after the base header, matching the order writeState uses.
		m_iMirrorDriverStatus = ((CompressedInputStream)inStream).readInt();
		LoggingThread.getLogger().LogDebug("CEZCmdMirrorDriverStatus.readState ", "CEZCmdMirrorDriverStatus : readState:  m_iMirrorDriverStatus = " + m_iMirrorDriverStatus);
	}
	
	@Override
	public Object handler(Object ob) throws Exception 
	{
		return null;
	}

}
