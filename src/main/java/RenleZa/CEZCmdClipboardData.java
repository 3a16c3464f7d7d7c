/*
 * Serializes one clipboard transfer packet: eight int header fields followed by an optional
 * payload of clipboard bytes. writeState sizes the packet with calculateSize, writes the base
 * header, writes the eight ints and then the payload, and finally drops the payload reference.
 * readState reads the same eight ints in the same order. It then reads a payload whose length is
 * the compressed size when that is positive, and otherwise this packet's own size. The two static
 * fields are shared by every instance in the process.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// class for clipboard session to share data with the client
public class CEZCmdClipboardData extends CEZCmdBase
{
    /**
     * Static, so there is one buffer for the whole process; every instance reads and replaces the
     * same array.
     */
    public static byte[] m_pCompleteCBData = null;
    /**
     * Static like the buffer above, so the offset is shared by all instances.
     */
    public static int m_iCompleteCBDataOffset = 0; // used to keep a track of the offset for total CB data being transferred
    private int m_iCompleteDataSize = 0;
    private int m_iMultiplePackets = 0;
    private int m_ithisPacketSize = 0;
    private int m_iCompressedDataSize = 0;
   	private int m_iAllCBDataTransferred = 0;
    private int m_iServerToClientTransfer = 1;
    private int m_iClientType = 1;
    public int m_iDataFlavour = 0;
   	
   	private byte[] m_pClipboardDataPkt = null;
    
    
    //Construction and initialization
    public CEZCmdClipboardData()
    {
        iType               		= PktTypeID.INDEX_CmdClipboardData;
        m_iServerToClientTransfer 	= 1;
        m_iClientType 				= 1;
        m_iDataFlavour 				= 0;
        // The default constructor marks the transfer as complete (1), while the sized constructor
        // below starts it at 0.
        m_iAllCBDataTransferred 	= 1;
        m_iCompressedDataSize 		= 0;
        m_iCompleteDataSize 		= 0;
        m_iMultiplePackets 			= 0;
        m_ithisPacketSize 			= 0;
        
        m_pClipboardDataPkt 		= null;
    }
    
  //Used for sending different sized packets across the network
    public CEZCmdClipboardData(int iClientType, 
    						   int iServerToClientTransfer, int iDataFlavour, int iCompleteDataSize, int iMultiplePackets, int ithisPacketSize,
                               byte[] pclipboardData)            
    {
        iType = PktTypeID.INDEX_CmdClipboardData;
        m_iServerToClientTransfer 	= iServerToClientTransfer;
        m_iClientType 				= iClientType;
        m_iDataFlavour 				= iDataFlavour;
        m_iAllCBDataTransferred 	= 0; // Client has not received complete data yet 
        
        m_iCompressedDataSize 		= 0;
        m_iCompleteDataSize 		= iCompleteDataSize;
        m_iMultiplePackets 			= iMultiplePackets;
        m_ithisPacketSize 			= ithisPacketSize;
        m_pClipboardDataPkt 		= pclipboardData;
        
        
        // Packets built by this constructor never carry a compressed size, so writeState sends the
        // raw ithisPacketSize bytes.
        if(m_ithisPacketSize <= 0)
        	m_iCompressedDataSize 	= 0;
        
    }
    
    public void calculateSize()
    {
        super.calculateSize();
        
        // The 4*8 covers the eight writeInt calls in writeState. The payload length is chosen the
        // same way writeState chooses it: for example, a 1000 byte packet with compressed size 0
        // adds 32 + 1000 = 1032.
        m_iActualPktSize += 4*8;
        if (m_iCompressedDataSize <= 0)
        	m_iActualPktSize += m_ithisPacketSize;
        else
        	m_iActualPktSize += m_iCompressedDataSize;   
    }

    public void writeState(OutputStream output) throws IOException
    {
        calculateSize();
        super.writeState(output);
        // The caller must pass a CompressedOutputStream; any other stream type throws
        // ClassCastException here.
        CompressedOutputStream dOut = (CompressedOutputStream) output;
        dOut.writeInt(m_iServerToClientTransfer);
        dOut.writeInt(m_iClientType);
        dOut.writeInt(m_iAllCBDataTransferred);
       
        dOut.writeInt(m_iDataFlavour);
        dOut.writeInt(m_iCompleteDataSize);
        dOut.writeInt(m_iMultiplePackets);
        dOut.writeInt(m_ithisPacketSize);
        dOut.writeInt(m_iCompressedDataSize);
        LoggingThread.getLogger().LogDebug("CEZCmdClipboardData.writeState", "CEZCmdClipboardData : writeState: " +
        		"m_iServerToClientTransfer = " + m_iServerToClientTransfer + " m_iClientType = " + m_iClientType + " m_iAllCBDataTransferred = " +
        		m_iAllCBDataTransferred + " m_iDataFlavour = " + m_iDataFlavour  + " m_iCompleteDataSize = " + m_iCompleteDataSize + 
        		" m_iMultiplePackets" + m_iMultiplePackets + " m_ithisPacketSize" + m_ithisPacketSize + " m_iCompressedDataSize" + m_iCompressedDataSize);
       
        
        // A zero or negative packet size writes no payload. Otherwise the array must hold at least
        // as many bytes as the length chosen, or write throws.
        if(m_ithisPacketSize > 0)
        {
        	if(m_iCompressedDataSize > 0)
        		output.write(m_pClipboardDataPkt, 0, m_iCompressedDataSize);
        	else
        		output.write(m_pClipboardDataPkt, 0, m_ithisPacketSize);
        }
        	
        dOut.flush();
        // The payload is released after writing, so an instance carries its bytes through one
        // write only.
        m_pClipboardDataPkt = null;
    }

    public void readState(InputStream input) throws IOException
    {
        super.readState(input);

        CompressedInputStream dIn = (CompressedInputStream) input;
        
        // Fields must be read in exactly the order writeState writes them, or every later value
        // shifts.
        m_iServerToClientTransfer 		= dIn.readInt();
        m_iClientType 					= dIn.readInt();
        m_iAllCBDataTransferred			= dIn.readInt();
        m_iDataFlavour 					= dIn.readInt();
        m_iCompleteDataSize 			= dIn.readInt();
        m_iMultiplePackets				= dIn.readInt();
        m_ithisPacketSize				= dIn.readInt();
        m_iCompressedDataSize			= dIn.readInt();
        
        LoggingThread.getLogger().LogDebug("CEZCmdClipboardData.readState", "CEZCmdClientCount : readState: " +
        		"m_iServerToClientTransfer = " + m_iServerToClientTransfer + " m_iClientType = " + m_iClientType + " m_iAllCBDataTransferred = " +
        		m_iAllCBDataTransferred + " m_iDataFlavour = " + m_iDataFlavour  + " m_iCompleteDataSize = " + m_iCompleteDataSize + 
        		" m_iMultiplePackets" + m_iMultiplePackets + " m_ithisPacketSize" + m_ithisPacketSize + " m_iCompressedDataSize" + m_iCompressedDataSize);
        
        // Uses the same length choice as writeState, so a packet with a non-positive size leaves
        // the previous payload reference in place.
        if(m_ithisPacketSize > 0)
        {
        	m_pClipboardDataPkt = null;
        	
        	if(m_iCompressedDataSize > 0)
        	{
	        	m_pClipboardDataPkt = readPacketData(input, m_iCompressedDataSize);
        	}
        	else
        	{
        		m_pClipboardDataPkt = readPacketData(input, m_ithisPacketSize);
        	}
        }
    }

    // reads the packet payload in chunks so memory grows only with the bytes actually received
    private static byte[] readPacketData(InputStream input, int iLength) throws IOException
    {
        // The buffer is capped at 8192 bytes, so a large declared length does not allocate its
        // full size up front. For example, 20000 bytes are read as 8192, 8192 and 3616, or in
        // smaller pieces if read returns less.
        byte[] chunk = new byte[Math.min(iLength, 8192)];
        ByteArrayOutputStream data = new ByteArrayOutputStream(chunk.length);
        int iRemaining = iLength;
        while (iRemaining > 0)
        {
            // read may return fewer bytes than asked; the loop subtracts what arrived and asks
            // again until the declared length is met.
            int iRead = input.read(chunk, 0, Math.min(chunk.length, iRemaining));
            // A stream that ends before the declared length throws EOFException instead of
            // returning a short array.
            if (iRead < 0)
                throw new EOFException();
            data.write(chunk, 0, iRead);
            iRemaining -= iRead;
        }
        return data.toByteArray();
    }

    public void setClientType(int iClientType)
    {
        m_iClientType = iClientType;
    }

	@Override
	public Object handler(Object Param) throws Exception {
		return null;
	}

	@Override
	public Object errorHandler(CEZCmdErrorInfo pErrObj, Object Param) {
		return null;
	}
}
