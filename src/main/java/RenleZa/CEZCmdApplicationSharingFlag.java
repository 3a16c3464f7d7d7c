/*
 * Packet holding a 4-byte length field followed by a single sharing-state byte. The byte is read
 * and written on the raw stream rather than as an int.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdApplicationSharingFlag extends CEZCmdBase {

	public byte m_appSharingState;
    public
    int m_sizeOfPkt = 4 + 4 + 1;

	public CEZCmdApplicationSharingFlag()
	{
		iType = PktTypeID.INDEX_CEZCmdApplicationSharingFlag;
	}

	public void calculateSize () {
		super.calculateSize();
		m_iActualPktSize += 4; // for m_sizeOfPkt
		m_iActualPktSize += 1; // for m_appSharingState
	}

	public void readState(InputStream is) throws IOException {
		super.readState(is);
		CompressedInputStream dis = (CompressedInputStream) is;
		m_sizeOfPkt = dis.readInt();
		// At end of stream read() returns -1, which is stored here as (byte) -1.
		m_appSharingState = (byte)is.read();
	}

	public void writeState(OutputStream os) throws IOException {
		calculateSize();
		super.writeState(os);
		CompressedOutputStream dos = (CompressedOutputStream) os;
		dos.writeInt(m_sizeOfPkt);
		os.write(new byte[]{m_appSharingState});
	}

	public Object handler(Object obj) throws Exception {
		return null;
	}
}
