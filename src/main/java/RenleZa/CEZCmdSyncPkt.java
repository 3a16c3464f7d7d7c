/*
 * A packet with no payload of its own. It sets type INDEX_CmdSyncPkt, leaves reading and writing
 * wholly to the base class, and its handler only returns null.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSyncPkt extends CEZCmdBase 
{
	public CEZCmdSyncPkt()
	{
		super();
		iType = PktTypeID.INDEX_CmdSyncPkt;
	}
	
	
	public void writeState(OutputStream stream) throws IOException 
	{
		super.writeState(stream);
	}
	
	public void readState(InputStream stream) throws IOException 
	{
		super.readState(stream);
	}
	
	
	public Object handler(Object obj) throws Exception 
	{
		return null;
	}

}
