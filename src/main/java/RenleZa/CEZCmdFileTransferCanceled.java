package RenleZa;

import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdFileTransferCanceled extends CEZCmdBase 
{
	CEZCmdFileTransferCanceled()
	{
		this.iType=PktTypeID.INDEX_CmdFileTransferCanceled;
	}
	public void calculateSize() 
	{
		super.calculateSize();
	}

	/**
	 * readState
	 */
	public void readState(InputStream is) throws java.io.IOException 
	{
		try
		{
			super.readState(is);
		}
		catch(Exception e)
		{
			if(e instanceof java.io.IOException) throw (java.io.IOException)e;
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
		}
		catch(Exception e)
		{
			if(e instanceof java.io.IOException) throw (java.io.IOException)e;
			throw new java.io.IOException(e.toString());
		}		
	}
	public Object handler(Object arg) throws Exception 
	{
	
		return null;
	}	

}
