/*
 * Carries host version details as one packet type: four ints and an optional version string,
 * serialized after the base packet fields. The constructor fills defaults for sending, including
 * the app's own version string. readState overwrites every field from the stream in the same order
 * writeState emits them. handler then passes the received values to the file manager and the OLQ
 * manager, and starts network authentication.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.CFileManager;
import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdVersion1 extends CEZCmdBase 
{
	static final int
	HOSTBASELINE =1,
	HOSTFRONTLINE=1;
	/**
	 * These defaults are replaced in the constructor, and readState replaces all four ints again
	 * on receipt.
	 */
	int m_BaseLine=0;
	int m_FrontLine=0;
	public int m_Param1=0;
	public int m_Param2=0;
	public String m_strHostVersion=null;

	public CEZCmdVersion1()
	{
		m_BaseLine = HOSTBASELINE;
		m_FrontLine = 3;
		m_Param1 = 0;
		m_Param2 = 0x0205; 
		m_strHostVersion = CCommonData.m_appVersion;
		iType = PktTypeID.INDEX_CEZCmdVersion1;
	}
	public void calculateSize()
	{
		super.calculateSize();
		m_iActualPktSize += 16; 	//for m_BaseLine and m_FrontLine and m_param1 and m_param2

		// A null version string adds nothing. Otherwise it adds 8 bytes plus its length in the
		// platform default charset, so "1.2" adds 8 + 3 = 11.
		if(m_strHostVersion != null){
			m_iActualPktSize += 8; //Object header size.
			m_iActualPktSize += (m_strHostVersion.getBytes()).length; //actual string size.
		}
	}
	public void readState(InputStream in)throws IOException
	{
		super.readState(in);
		// The cast requires the packet's compressed stream; any other InputStream throws
		// ClassCastException. The read order must match writeState exactly.
		CompressedInputStream di = (CompressedInputStream)in;
		m_BaseLine = di.readInt();
		m_FrontLine = di.readInt();
		m_Param1 = di.readInt();
		m_Param2 = di.readInt();
		m_strHostVersion = (String)di.readObject();
		LoggingThread.getLogger().LogDebug("CEZCmdVersion1.readState","CEZCmdVersion1 : readState:  m_BaseLine = " + m_BaseLine + " m_FrontLine" 
													+ m_FrontLine + " m_Param1" + m_Param1 + " m_Param2" + m_Param2 + " m_strHostVersion" 
													+ m_strHostVersion);
		
	}
	public void writeState(OutputStream out) throws IOException
	{
		// The size is recomputed first so m_iActualPktSize matches the current fields by the time
		// super.writeState runs.
		calculateSize();
		super.writeState(out);
		CompressedOutputStream co = (CompressedOutputStream)out;
		co.writeInt(m_BaseLine);
		co.writeInt(m_FrontLine);
		co.writeInt(m_Param1);
		co.writeInt(m_Param2);
		co.writeObject(m_strHostVersion);
		
		LoggingThread.getLogger().LogDebug("CEZCmdVersion1.writeState","CEZCmdVersion1 : writeState:  m_BaseLine = " + m_BaseLine + " m_FrontLine" 
				+ m_FrontLine + " m_Param1" + m_Param1 + " m_Param2" + m_Param2 + " m_strHostVersion" 
				+ m_strHostVersion);
	}
	public Object handler(Object ioClient) throws Exception
	{
	
		// Code to handle the version details from host.
		System.out.println("CEZCmdVersion1::handler() -- received m_BaseLine = "+m_BaseLine);
		System.out.println("CEZCmdVersion1::handler() -- received m_FrontLine = "+m_FrontLine);
		System.out.println("CEZCmdVersion1::handler() -- received m_Param1 = "+m_Param1);
		System.out.println("CEZCmdVersion1::handler() -- received m_Param2 = "+m_Param2);
		System.out.println("CEZCmdVersion1::handler() -- received m_strHostVersion = "+m_strHostVersion);

		((CFileManager)CCommonData.m_FileManager).hostSoftwareDetailsVersion1Packet(m_Param1, m_strHostVersion);
		
		// This runs after the file manager update and before networkAuthenticationEx, which takes
		// no arguments of its own.
		CCommonData.m_OlqManager.updateVersionInfo(m_BaseLine, m_FrontLine, m_Param1, m_Param2, m_strHostVersion);
		
		CCommonData.m_OlqManager.networkAuthenticationEx();
		
		return null;
	}
}
