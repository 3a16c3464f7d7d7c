/*
 * Carries a security type and, when type 1 is read, a key whose length arrives in bits. writeState
 * sends only the type as one int, matching the 4 bytes calculateSize adds. readState also consumes
 * the key length and the raw key bytes when the type is 1.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSecurityType  extends CEZCmdBase{
	/**
	 * Defaults to 2 until SetSecurityType or readState changes it.
	 */
	int m_iSecurityType=2;
	int m_iKeyLength=0;
	byte m_pSecurityKey[]=null;

	public  CEZCmdSecurityType()
	{
	    iType=PktTypeID.INDEX_CmdSecurityType;
	}
	
	public void calculateSize()
	{
	    super.calculateSize();
	    m_iActualPktSize += 4; 
	}
	
	public void writeState(OutputStream ostream) throws IOException
	{
	  calculateSize();
	  super.writeState(ostream);
	  ((CompressedOutputStream) ostream).writeInt(m_iSecurityType);
	  LoggingThread.getLogger().LogDebug("CEZCmdSecurityType.writeState","CEZCmdSecurityType : writeState:  m_iSecurityType = " + m_iSecurityType);
	}
	
	public void readState(InputStream istream) throws IOException
	{
	    super.readState(istream);
	    m_iSecurityType=((CompressedInputStream) istream).readInt();
	    if(m_iSecurityType==1)
	    {
		    // key length is given in bits
		    m_iKeyLength=((CompressedInputStream) istream).readInt();
		    if(m_iKeyLength < 0)
		    {
			    throw new IOException("Invalid key length: " + m_iKeyLength);
		    }
		    // Bits become whole bytes by integer division: 128 gives 16 bytes, and 100 gives 12.
		    m_pSecurityKey=new byte[m_iKeyLength/8];
		    int iRead = 0;
		    // A single read may return fewer bytes than asked, so the loop continues until the key
		    // is full; a key length below 8 skips the loop entirely.
		    while(iRead < m_pSecurityKey.length)
		    {
			    int n = istream.read(m_pSecurityKey, iRead, m_pSecurityKey.length - iRead);
			    if(n < 0)
			    {
				    throw new IOException("Unexpected end of stream while reading key");
			    }
			    iRead += n;
		    }
	    }
	    LoggingThread.getLogger().LogDebug("CEZCmdSecurityType.readState","CEZCmdSecurityType : readState:  m_iSecurityType = " + m_iSecurityType);
	}
	
	public void SetSecurityType(int Type)
	{
	    m_iSecurityType = Type;
	}

	/**
	 * sKey must hold at least KeyLengthInBytes bytes or arraycopy throws; the bytes are copied, so
	 * later changes to sKey do not affect this command.
	 */
	public void setSecurityKey(byte sKey[], int KeyLengthInBytes)
	{
		m_iKeyLength = KeyLengthInBytes*8;
		m_pSecurityKey = new byte[KeyLengthInBytes];
		System.arraycopy(sKey,0,m_pSecurityKey,0,KeyLengthInBytes);
	}
	
	public Object responseHandler(Object Resp, Object session)
	{
		return null;
	}
	public Object handler(Object session) throws Exception
	{
		return null;
	}
}
