/*
 * Display change packet: the driver base fields followed by a bits-per-pixel int. Its type is the
 * literal 3 rather than a PktTypeID constant. After reading BPP, readState skips any bytes left
 * before the size the driver base read, so the next packet starts at the right place.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdDisplayChange extends CEZCmdDrvBase
{
    public int BPP = 0; // bit per pixel

    public CEZCmdDisplayChange()
    {
        iType = 3;
    }

    public CEZCmdDisplayChange(int iX, int iY, int iWidth, int iHeight)
    {
        iType = 3;
        
        // The geometry goes into the inherited driver fields; BPP stays 0 unless set later.
        m_iX = iX;
        m_iY = iY;
        m_iWidth = iWidth;
        m_iHeight = iHeight;
    }

    /*
     * Calculate the size of this packet to be sent
     */
    public void calculateSize()
    {
        super.calculateSize();
        m_iActualPktSize += 1 * 4; //this is 4 for int data type
    }

    /*
     * Write method
     */
    public void writeState(OutputStream output) throws IOException
    {
        calculateSize();
        super.writeState(output);
        ((CompressedOutputStream) output).writeInt(BPP);
        LoggingThread.getLogger().LogDebug("CEZCmdDisplayChange.readState", "writeState : writeState: " + " BPP = " + BPP);
    }

    /*
     * Read method
     */
    public void readState(InputStream input) throws IOException
    {
        super.readState(input);
        BPP = ((CompressedInputStream) input).readInt();
        
        // The driver base readState sets m_iActualPktSize to 20, so the total becomes 24. For
        // example, if m_iSize is 100, the next block discards 76 bytes.
        m_iActualPktSize += 4;// this is the size of bpp field
        
        // discard any remaining bytes of this packet
        if(m_iSize > m_iActualPktSize)
        {
        	int iRemaining = m_iSize - m_iActualPktSize;
        	// The scratch buffer is capped at 4096 bytes. If the stream ends before the remaining
        	// count is reached, the loop stops without raising an error.
        	byte[] pTrash = new byte[Math.min(iRemaining, 4096)];
        	while (iRemaining > 0)
        	{
        		int iRead = input.read(pTrash, 0, Math.min(pTrash.length, iRemaining));
        		if (iRead < 0)
        			break;
        		iRemaining -= iRead;
        	}
        	pTrash = null;
        }
        
        LoggingThread.getLogger().LogDebug("CEZCmdDisplayChange.readState", "CEZCmdDisplayChange : readState: " + " BPP = " + BPP);
    }

	@Override
	public Object handler(Object Param) throws Exception {
		return null;
	}
}
