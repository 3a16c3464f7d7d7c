package RenleZa;

import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdFileTransferEnd extends CEZCmdBase 
{
	int m_DeleteFile = 0;
	CEZCmdFileTransferEnd()
	{
		
		this.iType=PktTypeID.INDEX_CmdFileTransferEnd;
	}
	public void calculateSize() 
	{
		super.calculateSize();
		m_iActualPktSize +=4;		
	}

	/**
	 * readState
	 */
	public void readState(InputStream is) throws java.io.IOException 
	{
		try
		{
			super.readState(is);
			m_DeleteFile = ((CompressedInputStream)is).readInt();
		}
		catch(Exception e)
		{
			if (e instanceof java.io.IOException)
				throw (java.io.IOException)e;
			throw new java.io.IOException(e.toString());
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
		    ((CompressedOutputStream)os).writeInt(m_DeleteFile);
		}
		catch(Exception e)
		{
			;
		}		
	}
	public Object handler(Object arg) throws Exception 
	{
		
		return null; 
		
	}
	

}
