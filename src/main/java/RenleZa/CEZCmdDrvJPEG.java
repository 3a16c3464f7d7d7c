/*
 * Reads a JPEG screen-update packet with the same layout as its parent. Because iType is
 * INDEX_JPEG, the parent skips nothing, so this readState skips whatever m_iSize still exceeds
 * m_iActualPktSize after the parent's read.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdDrvJPEG extends CEZCmdDrvBitBlt {
	
    public CEZCmdDrvJPEG() {
        iType = PktTypeID.INDEX_JPEG;
    }

    public void readState(InputStream is) throws IOException {
         super.readState(is);
         
         // Together with the parent's clamp, this drops the bytes of a packet larger than the
         // shared buffer, so the next read starts at the next packet.
         if(m_iSize > m_iActualPktSize && iType == PktTypeID.INDEX_JPEG) // Get only the remaining data for the packet that is just read and leave al others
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
		super.releaseAll();
	}
    public Object handler(Object param) throws Exception { return null;}    
}
