/*
 * Carries a single int flag, m_SessDisctdByGuest, after the base header, adding 4 bytes to the
 * packet size; writeState recomputes the size before the header is written and readState reads the
 * flag back from the same position. The handler does nothing with a received packet and returns
 * null.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Command packet to unlock the host.
 */
public class CEZCmdHostUnlock extends CEZCmdBase
{
		// whether the session was disconnected from the guest side
		public  int m_SessDisctdByGuest = 0;

        public CEZCmdHostUnlock()
		{
            super();
			iType = PktTypeID.INDEX_CmdHostUnlock ;
            m_SessDisctdByGuest = 0;
		}
		/**
		 * Sets the type and flag for sending; the implicit base constructor still runs first.
		 */
		public CEZCmdHostUnlock(int iSessDisctdByGuest)
		{
			iType = PktTypeID.INDEX_CmdHostUnlock ;
            m_SessDisctdByGuest = iSessDisctdByGuest;
		}
        public void calculateSize()
		{
			super.calculateSize();
			m_iActualPktSize = m_iActualPktSize + 4;
		}
		public void readState( InputStream inputStream  ) throws IOException
        {
           super.readState(inputStream);
           CompressedInputStream xcis = (CompressedInputStream)inputStream;
           m_SessDisctdByGuest = xcis.readInt();
           LoggingThread.getLogger().LogDebug("CEZCmdHostUnlock.readState", "CEZCmdHostUnlock : readState:  m_SessDisctdByGuest = "+ m_SessDisctdByGuest);
        }
		public void writeState( OutputStream outputStream  )  throws IOException
        {
           // Size first, so the base header written next carries the extra 4 bytes.
           calculateSize();
           super.writeState( outputStream);
           CompressedOutputStream xcos = (CompressedOutputStream)outputStream;
           xcos.writeInt(m_SessDisctdByGuest);
           LoggingThread.getLogger().LogDebug("CEZCmdHostUnlock.writeState", "CEZCmdHostUnlock : writeState:  m_SessDisctdByGuest = "+ m_SessDisctdByGuest);
        }

		public Object handler(Object obj) throws Exception
		{
			//shud not b handled here
			return null;
		}
}
