package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * KBD Events - derived classes implement resetPkt.
 */
public class CEZCmdKBDEvents extends CEZCmdBase
{
	/* These two member contain virtual key code and its corresponding status*/
    public int m_iKeyCode;
    public int m_iFlag;

    /**
     * Unlike the two-argument constructor, this one does not set iType.
     */
    public CEZCmdKBDEvents()
    {
    }
    public CEZCmdKBDEvents(int iKey,int iFlag)
    {
        m_iKeyCode = iKey;
        m_iFlag = iFlag;
        iType = PktTypeID.INDEX_CmdKBDEvents;
    }
    /**
     * The 8 extra bytes match the two ints that writeState appends.
     */
    public void calculateSize()
    {
        super.calculateSize();
        m_iActualPktSize = m_iActualPktSize + 4 +4;   // 8 because of addition of two integers.
    }

    public void readState( InputStream inputStream  ) throws IOException
    {
        super.readState(inputStream);
        CompressedInputStream xcis = (CompressedInputStream)inputStream;
        m_iKeyCode = xcis.readInt();
        m_iFlag = xcis.readInt();
    }
    /**
     * Writes the key code, then the flag, the order readState expects.
     */
    public void writeState( OutputStream outputStream  )  throws IOException
    {
       super.writeState( outputStream);
       CompressedOutputStream xcos = (CompressedOutputStream)outputStream;
       xcos.writeInt( m_iKeyCode);
       xcos.writeInt( m_iFlag);
    }
    public Object handler(Object obj) throws Exception
    {
        //inherit class wud implement m
        return null;
    }
    public void resetPkt(int Param1,Object Param2)
    {
        //shud b implemented in derived
    }
    public void resetPkt(int Param1,int Param2)
    {
        //shud b implemented in derived
    }
}
