/*
 * Single-int packet that carries m_DisconnectGuests after the base header; writeState sizes the
 * packet and writes the int, and readState reads it back.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdDisconnectOLQGuests extends CEZCmdBase
{
    /**
     * Starts at -1. This class has no setter, so the value changes only through a read or through
     * code in the same package.
     */
    int m_DisconnectGuests = -1;

    public CEZCmdDisconnectOLQGuests()
    {
        iType = PktTypeID.INDEX_CmdDisconnectOLQGuests;
    }


    @Override
    public void calculateSize()
    {
        super.calculateSize();
        m_iActualPktSize += 4; // this is 4 for int data type
    }

    @Override
    public void readState(InputStream input) throws IOException
    {
        super.readState(input);
        CompressedInputStream dIn = (CompressedInputStream) input;
        m_DisconnectGuests = dIn.readInt();

    }

    @Override
    public void writeState(OutputStream output) throws IOException
    {
        calculateSize();
        super.writeState(output);
        CompressedOutputStream dOut = (CompressedOutputStream) output;
        // The size already includes the 4 bytes for this int.
        dOut.writeInt(m_DisconnectGuests);
    }

    @Override
    public Object handler(Object Param) throws Exception
    {
        return null;
    }

}
