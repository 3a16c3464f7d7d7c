/*
 * Packet carrying a single client count as an int after the base header. The count is logged on
 * every read and every write. Its handler only logs the count and returns null.
 */
package RenleZa;

import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdClientCount extends CEZCmdBase {

	public int m_iClientCount;

	public CEZCmdClientCount(int iClCntNo){
		iType = PktTypeID.INDEX_CmdClientCount;
		m_iClientCount = iClCntNo;
	}

	/**
	 * The count starts at 0 until readState fills it from the stream.
	 */
	public CEZCmdClientCount() {
		iType = PktTypeID.INDEX_CmdClientCount;
		m_iClientCount = 0;
	}
	
	public void calculateSize(){
		super.calculateSize();
		// Adds 4 bytes for m_iClientCount to the size accumulated by the base class.
		m_iActualPktSize+=4;
	}

	public void writeState(OutputStream os) throws IOException {
		calculateSize();
		super.writeState(os);
		CompressedOutputStream dos = (CompressedOutputStream) os;

		dos.writeInt(m_iClientCount);
    	LoggingThread.getLogger().LogDebug("CEZCmdClientCount.writeState","m_iClientCount = "+m_iClientCount);

	}

	public void readState(InputStream is) throws IOException {
		super.readState(is);
		CompressedInputStream dis = (CompressedInputStream) is;
		m_iClientCount = dis.readInt();
    	LoggingThread.getLogger().LogDebug("CEZCmdClientCount.readState","CEZCmdClientCount : readState: m_iClientCount = "+m_iClientCount);
	}
	
	
   public Object handler(Object obj) throws Exception {
      // Logs the count and does nothing else with it.
      Log.d("CEZCmdClientCount: ", Integer.toString(m_iClientCount ));
      return null;
   }

}
