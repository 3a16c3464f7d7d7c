/*
 * Carries a key code and a flag as two ints after the base header, 8 extra bytes; writeState
 * recomputes the size first and readState reads both ints in the same order. resetPkt lets one
 * object be reused for successive key events.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdKbdEvent_New extends CEZCmdBase
{
	public int keyCode;
    public int flag;

    public CEZCmdKbdEvent_New()
    {
        iType = PktTypeID.INDEX_CmdKbdEvents_New;
        keyCode = 0;
        flag = 0;
    }
    public CEZCmdKbdEvent_New(int iKey,int iFlag)
    {
        keyCode = iKey;
        flag = iFlag;
        iType = PktTypeID.INDEX_CmdKbdEvents_New;
    }
    public void calculateSize()
    {
        super.calculateSize();
        m_iActualPktSize = m_iActualPktSize + 4 +4;   // 8 because of addition of two integers.
    }

    public void readState( InputStream inputStream  ) throws IOException
    {
        super.readState(inputStream);
        CompressedInputStream xcis = (CompressedInputStream)inputStream;
        keyCode = xcis.readInt();
        flag = xcis.readInt();
    }
    public void writeState( OutputStream outputStream  )  throws IOException
    {
       calculateSize();
       super.writeState( outputStream);
       CompressedOutputStream xcos = (CompressedOutputStream)outputStream;
       xcos.writeInt( keyCode);
       xcos.writeInt( flag);
    }
    /**
     * Parameter order is flag then key code, unlike the constructor; each reset increments the
     * inherited CmdSrNo and copies it to CurrentCmdNo so the resent packet gets a new number.
     */
    public void resetPkt(int iFlag, int iKeyCode)
    {
        flag = iFlag;
        keyCode = iKeyCode;
        CmdSrNo++;
        CurrentCmdNo = CmdSrNo;
    }
    public Object handler(Object obj) throws Exception
    {
        return null;
    }

}
