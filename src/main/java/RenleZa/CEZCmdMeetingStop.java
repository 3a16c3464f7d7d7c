/*
 * Packet carrying one int, m_iMeetingEnd, after the base header; the size adds 4 for it,
 * writeState recomputes the size before writing, readState reads the int back, and handler does
 * nothing.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdMeetingStop extends CEZCmdBase 
{
	public int m_iMeetingEnd = 0;
	
	public CEZCmdMeetingStop()
	{
		iType = PktTypeID.INDEX_CEZCmdMeetingStop;
	}
	
	/**
	 * Sets the type itself instead of calling the no-argument constructor, so both must keep the
	 * same type id.
	 */
	public CEZCmdMeetingStop(int iMeetingEnd)
	{
		iType = PktTypeID.INDEX_CEZCmdMeetingStop;
		m_iMeetingEnd = iMeetingEnd;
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
		((CompressedOutputStream)outStream).writeInt(m_iMeetingEnd);
	}
	
	@Override
	public void readState(InputStream inStream) throws IOException
	{
		super.readState(inStream);
		m_iMeetingEnd = ((CompressedInputStream)inStream).readInt();
	}
	
	@Override
	public Object handler(Object ob) throws Exception 
	{				
		return null;
	}

}
