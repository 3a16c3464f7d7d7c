/*
 * Sends a header-only keep-alive packet with no payload; on receipt the handler passes the current
 * time in milliseconds to the shared manager, and any Throwable from that call is swallowed so it
 * cannot break packet handling.
 */
package RenleZa;

import OLQ.CCommonData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * KeepAlive packet
 */
public class CEZCmdKeepAlive extends CEZCmdBase
{

	/** Default constructor **/
	public CEZCmdKeepAlive()
	{
		super();
		iType = PktTypeID.INDEX_CmdKeepAlive ;
	}

	public void calculateSize()
	{
		super.calculateSize();
	}

	public void writeState( OutputStream outputStream  )  throws IOException
    {
		calculateSize();
		super.writeState( outputStream);

    }
	public void readState( InputStream inputStream  ) throws IOException
    {
		super.readState(inputStream);
    }

    public Object handler(Object obj) throws Exception
	{
	 	//Pass the receive time to CEZCmdMgr
		try
        {
			CCommonData.m_OlqManager.passDataToCEZCmdMgr(System.currentTimeMillis());       
        }
		catch (Throwable ex) 
        {   
        	
        }
        
        return null;
	}
}
