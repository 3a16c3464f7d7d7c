/*
 * A packet command that exchanges four version ints: baseline, frontline and two parameters.
 * writeState refreshes the size, writes the base part and then the four ints, and readState reads
 * them back in the same order. handler prints the received values. It then passes m_Param1 to the
 * file manager's hostSoftwareDetailsVersionPacket, and after that passes all four values to
 * CCommonData.m_OlqManager.updateVersionInfo.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.CFileManager;
import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdVersion extends CEZCmdBase
{
static final int HOSTBASELINE = 1;
static final int HOSTFRONTLINE = 1;
/**
 * m_BaseLine and m_FrontLine start at 0 and, within this class, change only in readState. A packet
 * built here and sent unchanged writes 0 for both.
 */
int m_BaseLine = 0;
int m_FrontLine = 0;
 public int m_Param1 = 0;
 public int m_Param2 = 0;

public CEZCmdVersion()
{
  super();
  m_BaseLine = 0;
  m_FrontLine = 0;
  m_Param1 = 0;
  m_Param2 = 0;
  iType = PktTypeID.INDEX_CEZCmdVersion;
}

@Override
public void calculateSize()
{
  super.calculateSize();
  // Four ints of Integer.SIZE/8 = 4 bytes each add 16 bytes to the base size.
  m_iActualPktSize += Integer.SIZE/8 + Integer.SIZE/8 + Integer.SIZE/8 + Integer.SIZE/8;
}

@Override
public void readState(InputStream stream) throws  IOException
{
  super.readState(stream);
  CompressedInputStream DataStream = ((CompressedInputStream)stream);
  
  // The reads must match writeState's order: baseline, frontline, m_Param1, m_Param2.
  m_BaseLine = DataStream.readInt();
  m_FrontLine = DataStream.readInt();
  m_Param1 = DataStream.readInt();
  m_Param2 = DataStream.readInt();
  
  LoggingThread.getLogger().LogDebug("CEZCmdVersion.readState","CEZCmdVersion Thread - CEZCmdVersion : readState:  m_BaseLine = "+ m_BaseLine+" m_FrontLine"+ m_FrontLine+ " m_Param1"+m_Param1+" m_Param2"+m_Param2);
}

@Override
public void writeState(OutputStream stream) throws IOException{
  // The size is refreshed before the base part is written, so m_iActualPktSize includes the 16
  // payload bytes.
  calculateSize();
  super.writeState(stream);

  CompressedOutputStream DataStream = (CompressedOutputStream)stream;
  DataStream.writeInt(m_BaseLine);
  DataStream.writeInt(m_FrontLine);
  DataStream.writeInt(m_Param1);
  DataStream.writeInt(m_Param2);
  LoggingThread.getLogger().LogDebug("CEZCmdVersion.writeState","CEZCmdVersion : writeState:  m_BaseLine = "+ m_BaseLine+" m_FrontLine"+ m_FrontLine+ " m_Param1"+m_Param1+" m_Param2"+m_Param2);
}

@Override
public Object handler(Object obj) throws Exception {
      
      System.out.println("CEZCmdVersion::handler() -- received m_BaseLine = " + m_BaseLine);
      System.out.println("CEZCmdVersion::handler() -- received m_FrontLine = " + m_FrontLine);
      System.out.println("CEZCmdVersion::handler() -- received m_Param1 = " + m_Param1);
      System.out.println("CEZCmdVersion::handler() -- received m_Param2 = " + m_Param2);
      
      ((CFileManager)CCommonData.m_FileManager).hostSoftwareDetailsVersionPacket(m_Param1);
      
      // All four received values are passed on, with null as the last argument. The file manager
      // has already received m_Param1 before this call.
      CCommonData.m_OlqManager.updateVersionInfo(m_BaseLine, m_FrontLine, m_Param1, m_Param2, null);

return null;
}

}
