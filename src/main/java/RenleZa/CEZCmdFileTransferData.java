package RenleZa;

import OLQ.LoggingThread;

import java.io.InputStream;
import java.io.OutputStream;

 public class CEZCmdFileTransferData extends CEZCmdBase 
{
	
	int m_len;	
	
	static byte[] DataBufferOne= new byte[1024*1024]; 
	
	static int iWriteIndex;

	byte [] buffer = null;
	
	int m_FileSize = 0;
	
	int m_TotalLengthSend = 0;
	
	String m_FileName = null;
	
	int m_iWriteToFile = 0;
	
	public int m_iCompressedDataSize = 0;
	
	
	
	
	CEZCmdFileTransferData()	
	{
		
	}	
	
	CEZCmdFileTransferData(byte [] buf)
	{
		this.iType=PktTypeID.INDEX_CmdFileTransferData;
		buffer = buf;
		m_iWriteToFile = 0;
		m_len = 0;
		m_TotalLengthSend = 0;
		m_FileSize = 0;
		
		
		
		
	}
	public void calculateSize() 
	{
		super.calculateSize();
		m_iActualPktSize +=20;
		if ( m_FileName != null ) 
		{
			m_iActualPktSize += 8 ;		
			m_iActualPktSize += m_FileName.getBytes().length;
		}
		m_iActualPktSize += (m_iCompressedDataSize == 0) ? m_len : m_iCompressedDataSize ;		
	}

	/**
	 * readState
	 */
	public void readState(InputStream is) throws java.io.IOException 
	{
		try
		{
			super.readState(is);
			m_iWriteToFile = ((CompressedInputStream)is).readInt();
			m_iCompressedDataSize = ((CompressedInputStream)is).readInt();
			m_len = ((CompressedInputStream)is).readInt();			
			m_TotalLengthSend = ((CompressedInputStream)is).readInt();			
			m_FileSize = ((CompressedInputStream)is).readInt();
			m_FileName=(String)((CompressedInputStream)is).readObject();
			LoggingThread.getLogger().LogDebug("CEZCmdFileTransferData.readState","CEZCmdFileTransferData : readState:  m_iWriteToFile = "+m_iWriteToFile + " m_iCompressedDataSize" + this.m_iCompressedDataSize +" m_len"+m_len+" m_TotalLengthSend"+m_TotalLengthSend+" m_FileSize"+m_FileSize+" m_FileName"+m_FileName);
			int iBufferSize = ( m_iCompressedDataSize != 0 ) ? m_iCompressedDataSize : m_len;
			buffer = new byte[iBufferSize];
			int iRead = 0;
			while ( iRead < iBufferSize )
			{
				int n = is.read(buffer, iRead, iBufferSize - iRead );
				if ( n < 0 ) throw new java.io.EOFException("CEZCmdFileTransferData.readState: end of stream");
				iRead += n;
			}
		}
		catch(Exception e)
		{
			if ( e instanceof java.io.IOException ) throw (java.io.IOException)e;
			throw (java.io.IOException) new java.io.IOException(e.toString()).initCause(e);
		}
	}
	/**
	 * writeState
	 */
	public void writeState(OutputStream os) throws java.io.IOException
	{
		try
		{
			calculateSize();
			super.writeState(os);
			((CompressedOutputStream)os).writeInt(m_iWriteToFile);
			((CompressedOutputStream)os).writeInt(m_iCompressedDataSize);
			((CompressedOutputStream)os).writeInt(m_len);
			((CompressedOutputStream)os).writeInt(m_TotalLengthSend);
			((CompressedOutputStream)os).writeInt(m_FileSize);
			((CompressedOutputStream)os).writeObject(m_FileName);
			LoggingThread.getLogger().LogDebug("CEZCmdFileTransferData.writeState","CEZCmdFileTransferData : writeState:  m_iWriteToFile = "+m_iWriteToFile +" m_iCompressedDataSize" +m_iCompressedDataSize +" m_len"+m_len+" m_TotalLengthSend"+m_TotalLengthSend+" m_FileSize"+m_FileSize+" m_FileName"+m_FileName);
			int iBufferSize = (m_iCompressedDataSize != 0 ) ? m_iCompressedDataSize : m_len;
			os.write(buffer, 0, iBufferSize );
		}
		catch(Exception e)
		{
			if ( e instanceof java.io.IOException ) throw (java.io.IOException)e;
			throw (java.io.IOException) new java.io.IOException(e.toString()).initCause(e);
		}		
	}
	
	
	public Object handler(Object arg) throws Exception 
	{
	
	
		return null;
	}
	
	

	public Object responseHandler(Object arg,Object hInstance) 
	{
		
		return null;		
	}


	
	

	
	
	
	
	
	
}
