/*
 * Base class for driver packets with seven ints: size, queue length, height, width, x, y and
 * frames dropped or queued. They are written and read in that order after the base header.
 * calculateSize adds 8 bytes plus m_iSize. readState sets m_iActualPktSize to a fixed 20, and
 * CEZCmdDisplayChange builds on that value to find how many bytes are left to skip.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdDrvBase extends CEZCmdBase
{
    public int m_iUMQLength = 0;
    public int m_iSize = 0;
    public int m_iHeight = 0;
    public int m_iWidth = 0;
    public int m_iX = 0;
    public int m_iY = 0;
    public int m_iFramesDroppedAndInQ = 0;
    
    public void calculateSize()
    {
        super.calculateSize();
        // Adds two ints and then m_iSize as payload; for example, m_iSize 100 adds 108 bytes.
        m_iActualPktSize += 4 * 2;	
        m_iActualPktSize += m_iSize;
    }

    /*
     * Read method
     */
    public void readState(InputStream input) throws IOException
    {
        super.readState(input);
        // m_iSize is read first; subclasses compare it with m_iActualPktSize to decide how many
        // trailing bytes to discard.
        m_iSize=((CompressedInputStream)input).readInt();
        m_iUMQLength=((CompressedInputStream)input).readInt();
        m_iHeight=((CompressedInputStream)input).readInt();
        m_iWidth=((CompressedInputStream)input).readInt();
        m_iX=((CompressedInputStream)input).readInt();
        m_iY=((CompressedInputStream)input).readInt();
        m_iFramesDroppedAndInQ=((CompressedInputStream)input).readInt();
        
        // The value is assigned rather than added, so whatever the base readState left there is
        // replaced.
        m_iActualPktSize = 20;
    }

    /*
     * Write method
     */
    public void writeState(OutputStream output) throws IOException
    {
        calculateSize();
        super.writeState(output);
        ((CompressedOutputStream) output).writeInt(m_iSize);
        ((CompressedOutputStream) output).writeInt(m_iUMQLength);
        ((CompressedOutputStream) output).writeInt(m_iHeight);
        ((CompressedOutputStream) output).writeInt(m_iWidth);
        ((CompressedOutputStream) output).writeInt(m_iX);
        ((CompressedOutputStream) output).writeInt(m_iY);
        ((CompressedOutputStream) output).writeInt(m_iFramesDroppedAndInQ);
        LoggingThread.getLogger().LogDebug("CEZCmdDrvBase.writeState", "CEZCmdDrvBase : writeState: " + " m_iHeight = "
                + m_iHeight + " m_iWidth = " + m_iWidth + " m_iX = " + m_iX + " m_iY = " + m_iY + " m_iFramesDroppedAndInQ = " + m_iFramesDroppedAndInQ );
        
    }
}
