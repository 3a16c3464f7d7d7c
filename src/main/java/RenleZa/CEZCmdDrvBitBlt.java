/*
 * Reads a bitmap screen-update packet. After the base fields it takes three ints (image ID, bits
 * per pixel, scan-line size), then copies up to m_iSize minus 32 bytes of pixel data into one
 * 307200-byte buffer shared by every instance. Bytes past that buffer, or left unread, are skipped
 * so the stream lands on the next packet. The skip runs here only while iType is still
 * INDEX_DrvBitBlt, so subclasses do their own skip after their reads.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdDrvBitBlt extends CEZCmdDrvBase {
    public byte [] Data;
    public int m_iScanLineSize;
    public int m_iBPP;
    public int m_iImageID;
	/**
	 * Allocated on the first read and then reused, so Data of every instance points at the same
	 * bytes and a later read overwrites an earlier packet's pixels.
	 */
	static byte[] staticDataByteArray;

    public CEZCmdDrvBitBlt(){
        Data = null;
        iType = PktTypeID.INDEX_DrvBitBlt;
    }

    public void readState(InputStream is) throws IOException {
        super.readState(is);
    	CompressedInputStream dis = (CompressedInputStream) is;
        int bytestoread = 0;
        m_iImageID = dis.readInt();
        m_iBPP = dis.readInt();
        m_iScanLineSize = dis.readInt();
        bytestoread = m_iSize -32;
		if (staticDataByteArray == null) {
	        //allocate buffer to use for first time
			staticDataByteArray = new byte[307200];
		}
        Data = staticDataByteArray;
		// Clamps the count to 0..307200; e.g. m_iSize 400000 gives 399968, cut to 307200, and the
		// rest is skipped below.
		if (bytestoread < 0) {
			bytestoread = 0;
		} else if (bytestoread > Data.length) {
			bytestoread = Data.length;
		}
		int totalRead = 0;
		// read may return fewer bytes than asked, so this loops until the count is met or the
		// stream yields no data.
		while (totalRead < bytestoread) {
			int n = is.read(Data, totalRead, bytestoread - totalRead);
			if (n <= 0) {
				break;
			}
			totalRead += n;
		}
		bytestoread = totalRead;
		// m_iActualPktSize now counts what was consumed; it is compared with m_iSize to find what
		// is left in the packet.
		m_iActualPktSize += (bytestoread+12);
		if(m_iSize > m_iActualPktSize  && iType == PktTypeID.INDEX_DrvBitBlt) // Get only the remaining data for the packet that is just read and leave al others
		{
		    skipRemaining(is, m_iSize- m_iActualPktSize);
		}

    }

    private static void skipRemaining(InputStream is, int count) throws IOException {
        byte tempbuf [] = new byte[Math.min(count, 8192)];
        while (count > 0) {
            int n = is.read(tempbuf, 0, Math.min(count, tempbuf.length));
            if (n <= 0) {
                break;
            }
            count -= n;
        }
    }

    public void writeState(OutputStream os) throws IOException {
        super.writeState(os);
    }

    public void releaseAll() {
    	Data = null;
    	super.releaseAll();
  	}

    public Object handler(Object param) throws Exception { return null;}
}
