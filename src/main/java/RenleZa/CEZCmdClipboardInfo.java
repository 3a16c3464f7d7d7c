/*
 * Carries one clipboard info event as two ints: an index telling which event it is, and a length.
 * writeState sizes the packet, writes the base header, then the index and length, and flushes;
 * readState reads them back in the same order.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//this packet notifies the clipboard data transfer related information
public class CEZCmdClipboardInfo extends CEZCmdBase
{
	int m_Index = 0;
	int m_CBDataLen = 0;
	
	/**
	 * Values for m_Index. They are static but not final, so they can be reassigned at run time.
	 */
	static int CBINDEX_StartTransfer = 0;
	static int CBINDEX_Length = 1; // global CB data Len
	static int CBINDEX_Cancel = 2;
	static int CBINDEX_CloseProgressBar = 3;
	static int CBINDEX_UpdateProgressBar = 4;
	
	
    //Construction and initialization
    public CEZCmdClipboardInfo ()
    {
        iType     		= PktTypeID.INDEX_CEZCmdClipboardInfo;
        m_Index 		= CBINDEX_StartTransfer;
        m_CBDataLen 	= 0;
    }
    
    public CEZCmdClipboardInfo(int index, int iCBDataLen)            
    {
        iType 			= PktTypeID.INDEX_CEZCmdClipboardInfo;
        m_Index 		= index;
        m_CBDataLen 	= iCBDataLen; // global CB data Len 
        
    }
    
    public void calculateSize()
    {
        super.calculateSize();
        
        // Two ints of 4 bytes each, matching the two writeInt calls.
        m_iActualPktSize += (2*4);
       
    }

    public void writeState(OutputStream output) throws IOException
    {
        calculateSize();
        super.writeState(output);
        CompressedOutputStream dOut = (CompressedOutputStream) output;
        dOut.writeInt(m_Index);
        dOut.writeInt(m_CBDataLen);
        
        LoggingThread.getLogger().LogDebug("CEZCmdClipboardInfo.writeState", "CEZCmdClipboardInfo : writeState: " +
        		"m_Index = " + m_Index + " m_CBDataLen = " + m_CBDataLen);
        
        dOut.flush();
    }

    public void readState(InputStream input) throws IOException
    {
        super.readState(input);

        CompressedInputStream dIn = (CompressedInputStream) input;
        // The read order matches writeState: index first, then length.
        m_Index 		= dIn.readInt();
        m_CBDataLen 	= dIn.readInt();
    
        
        LoggingThread.getLogger().LogDebug("CEZCmdClipboardInfo.readState", "CEZCmdClientCount : readState: " +
        		"m_Index = " + m_Index + " m_CBDataLen = " + m_CBDataLen);
        
    }

    
    @Override
   	public Object handler(Object Param) throws Exception {
   		return null;
   	}
}
