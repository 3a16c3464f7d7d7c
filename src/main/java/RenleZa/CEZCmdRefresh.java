/*
 * Describes a rectangular area by four int edges sent after the base header in the order left,
 * top, right, bottom. writeState sizes the packet before the base header is written, readState
 * restores the four edges in the same order, and both log the values at debug level.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdRefresh extends CEZCmdBase {

    public  CEZCmdRefresh()
	{
	    
    }
	
	public void calculateSize()
	{
		super.calculateSize();
		m_iActualPktSize += 16; // For 4 integers
	}
	
	
	public void readState(InputStream istream) throws IOException
	{
	    super.readState(istream);
	    // This read order must mirror writeState, or the edges would be swapped on arrival.
	    m_iLeft = ((CompressedInputStream) istream).readInt();
	    m_iTop =  ((CompressedInputStream) istream).readInt();
	    m_iRight =  ((CompressedInputStream) istream).readInt();
	    m_iBottom =  ((CompressedInputStream) istream).readInt();
	    LoggingThread.getLogger().LogDebug("CEZCmdRefresh.readState", " CEZCmdRefresh Thread - CEZCmdRefresh : readState:  m_iLeft = " + m_iLeft + " m_iTop" + m_iTop +
	            " m_iRight" + m_iRight + " m_iBottom" + m_iBottom);
	}
	
	public void writeState(OutputStream ostream) throws IOException
	{
	    calculateSize();
	    super.writeState(ostream);
	    ((CompressedOutputStream) ostream).writeInt(m_iLeft);
	    ((CompressedOutputStream) ostream).writeInt(m_iTop);
	    ((CompressedOutputStream) ostream).writeInt(m_iRight);
	    ((CompressedOutputStream) ostream).writeInt(m_iBottom);
	    LoggingThread.getLogger().LogDebug("CEZCmdRefresh.writeState","CEZCmdRefresh Thread - CEZCmdRefresh : writeState:  m_iLeft = " + m_iLeft + " m_iTop" + m_iTop +
	            " m_iRight" + m_iRight + " m_iBottom" + m_iBottom);
	}
	
	
	
	/**
	 * Edges are stored as given, with no check that left is below right or top below bottom.
	 */
	public CEZCmdRefresh(int left, int top, int right, int bottom)
	{
		m_iLeft = left;
		m_iTop = top;
		m_iRight = right;
		m_iBottom = bottom;
	    iType=PktTypeID.INDEX_CmdRefresh;
	}
	
	public Object handler(Object session) throws Exception
	{
		return null;
	}

	public int m_iLeft; // Top left of a rectangular area
	public int m_iTop;
	public int m_iRight;
	public int m_iBottom;
}
