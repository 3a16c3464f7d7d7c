/*
 * Carries a host's Windows login details as one packet type: a host name, status and count ints,
 * several login strings, and an optional raw image block. writeState emits the fields after the
 * base packet fields, and readState reads them back in the same order, ending with an image size
 * followed by that many raw bytes. calculateSize estimates the packet length from the same fields.
 * handler forwards a received packet to the OLQ manager only under one mode and functionality
 * combination.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdWinUserDetails extends CEZCmdBase 
{
	/**
	 * There are five int fields in total (status, two counts, login status, image size), which
	 * calculateSize counts as 20 bytes.
	 */
	public int m_FUSStatus;
	public int m_DomainNamesCount;
	public int m_UserNamesCount;
	public int m_UserLoginStatus =0;
	public int m_ImageSize =0;
	public byte[] m_ImageData =null;
	
	public String m_HostName;
	public String m_LastLoggedOnUserName;
	public String m_LastLoggedToLocalMCOrDomain;
	public String m_DomainName;
	public String m_UserLoginName;
	public String m_UserDisplayName;
	public String m_LocalMCOrDomainLogin;
    	
	
	/**
	 * Every string is left null and no image is set, so calculateSize counts only the 20 int bytes
	 * plus the base size.
	 */
	public CEZCmdWinUserDetails()
	{
		iType = PktTypeID.INDEX_CmdWinUserDetails;
		m_FUSStatus = 0;
		m_DomainNamesCount = 0;
		m_UserNamesCount = 0;
		m_ImageSize = 0;
		m_ImageData = null;
		
	}
	
	 /**
	  * Arguments are stored as given. When ImageSize is positive it must not exceed ImageData's
	  * length, or writeState fails while writing the image.
	  */
	 public CEZCmdWinUserDetails(String HostName, int FUSStatus,String LastLoggedOnUserName,String LastLoggedToLocalMCOrDomain,
						int domainNamecount,String DomainName, int UserNameCount,String UserLoginName, 
						String UserDisplayName,int UserLoginStatus,String LocalMCOrDomainLogin,int ImageSize ,byte[] ImageData)
	    {
	        iType = PktTypeID.INDEX_CmdWinUserDetails;
	        this.m_HostName = HostName;
	        this.m_FUSStatus = FUSStatus;
	        this.m_LastLoggedOnUserName = LastLoggedOnUserName;
	        this.m_LastLoggedToLocalMCOrDomain = LastLoggedToLocalMCOrDomain;
	        this.m_DomainNamesCount = domainNamecount;
	        this.m_DomainName = DomainName;
	        this.m_UserNamesCount = UserNameCount;
	        this.m_UserLoginName = UserLoginName;
	        this.m_UserDisplayName = UserDisplayName;
	        this.m_UserLoginStatus = UserLoginStatus;
	        this.m_LocalMCOrDomainLogin = LocalMCOrDomainLogin;
	        this.m_ImageSize = ImageSize;
	        this.m_ImageData = ImageData;
	    }
	    
	    public void calculateSize()
	    {
	    	super.calculateSize();
	    	
	    	// 20 = five ints of 4 bytes each.
	    	m_iActualPktSize += 20; //for all integet elements in the packet
	    	
	    	// Each non-null string adds 8 bytes plus its default-charset byte length; for example,
	    	// a host name "PC01" adds 8 + 4 = 12. Null strings add nothing.
	    	if(m_HostName != null)
	    	{
	    		m_iActualPktSize +=8; // object's header size
	    		m_iActualPktSize +=(m_HostName.getBytes()).length; //actual string size
	    	}
	    	if(m_LastLoggedOnUserName != null)
	    	{
	    		m_iActualPktSize +=8; //object' header size
	    		m_iActualPktSize +=(m_LastLoggedOnUserName.getBytes()).length; //actual string size
	    	}
	    	if(m_LastLoggedToLocalMCOrDomain != null)
	    	{
	    		m_iActualPktSize +=8; //object' header size
	    		m_iActualPktSize +=(m_LastLoggedToLocalMCOrDomain.getBytes()).length; //actual string size
	    	}
	    	if(m_DomainName != null)
	    	{
	    		m_iActualPktSize +=8; //object' header size
	    		m_iActualPktSize +=(m_DomainName.getBytes()).length; //actual string size
	    	}
	    	if(m_UserLoginName != null)
	    	{
	    		m_iActualPktSize +=8; //object' header size
	    		m_iActualPktSize +=(m_UserLoginName.getBytes()).length; //actual string size
	    	}
	    	if(m_UserDisplayName != null)
	    	{
	    		m_iActualPktSize +=8; //object' header size
	    		m_iActualPktSize +=(m_UserDisplayName.getBytes()).length; //actual string size
	    	}
			if(m_LocalMCOrDomainLogin != null)
			{
				m_iActualPktSize +=8; //object' header size
				m_iActualPktSize +=(m_LocalMCOrDomainLogin.getBytes()).length; //actual string size
			}
			// Image bytes are counted only when the array is set, and then by m_ImageSize rather
			// than by the array's length.
			if(m_ImageData != null)
			{
				m_iActualPktSize +=m_ImageSize;
			}
	    	
	    }
	    
	    public void readState(InputStream in) throws IOException
	    {
	        super.readState(in);
			Log.d("WINX","------------ CEZCmdWinUserDetails PACKET INCOMMING ------------");
			
			  // The cast requires the compressed stream. Fields are read in the exact order
			  // writeState writes them: host name, status, two last-login strings, domain count
			  // and name, user count, login name, display name, login status, local or domain
			  // string, image size, then raw image bytes.
			  CompressedInputStream di = (CompressedInputStream)in;
			  m_HostName = ((String)di.readObject());
			  Log.d("WINX", "m_HostName = "+m_HostName);
			  
			  
			  
			  m_FUSStatus = di.readInt();
			  Log.d("WINX", "m_FUSStatus = "+m_FUSStatus);
			  
			  
			  
			  m_LastLoggedOnUserName = ((String)di.readObject());
			  Log.d("WINX", "m_LastLoggedOnUserName = "+m_LastLoggedOnUserName);
			  
			  
			  
			  m_LastLoggedToLocalMCOrDomain = ((String)di.readObject());
			  Log.d("WINX", "m_LastLoggedToLocalMCOrDomain = "+m_LastLoggedToLocalMCOrDomain);
			  
			  
			  m_DomainNamesCount = di.readInt();
			  Log.d("WINX", "m_DomainNamesCount = "+m_DomainNamesCount);
			
			  
			  m_DomainName = ((String)di.readObject());
			  Log.d("WINX", "m_DomainName = "+m_DomainName);
			  
			  m_UserNamesCount = di.readInt();
			  Log.d("WINX", "m_UserNamesCount = "+m_UserNamesCount);
			 
			  m_UserLoginName = ((String)di.readObject());
			  Log.d("WINX", "m_UserLoginName = "+m_UserLoginName);
			  
			  m_UserDisplayName = ((String)di.readObject());
			  Log.d("WINX", "m_UserDisplayName = "+m_UserDisplayName);
			  
			  m_UserLoginStatus = di.readInt();
			  Log.d("WINX", "m_UserLoginStatus = "+m_UserLoginStatus);
			  
			  
			  m_LocalMCOrDomainLogin = ((String)di.readObject());
			  Log.d("WINX", "m_LocalMCOrDomainLogin = "+m_LocalMCOrDomainLogin);
			    
			  m_ImageSize = di.readInt();
			  Log.d("WINX", "m_ImageSize = "+m_ImageSize);
			  
			  // A zero or negative size reads no image bytes and leaves m_ImageData as it was,
			  // which is null after the default constructor.
			  if(m_ImageSize > 0)
			  {
				 // Image bytes come straight from the stream after the size int, with no object
				 // framing.
				 m_ImageData = readImageData(in, m_ImageSize);
				
				Log.d("WINX", "m_UserTileImageObj created successfully for UserName = "+m_UserLoginName);
			  }
				    
	  
			  LoggingThread.getLogger().LogDebug("CEZCmdWinUserDetails.readState","CEZCmdWinUserDetails : readState: m_LastLoggedToLocalMCOrDomain" + m_LastLoggedToLocalMCOrDomain +
			  		"m_DomainNamesCount" + m_DomainNamesCount + "m_DomainName" + m_DomainName + "m_UserNamesCount" +
			  		m_UserNamesCount + "m_UserLoginName" + m_UserLoginName + "m_UserDisplayName" + m_UserDisplayName +
			  		"m_UserLoginStatus" + m_UserLoginStatus + "m_LocalMCOrDomainLogin" + m_LocalMCOrDomainLogin + "m_ImageSize" + m_ImageSize + "m_ImageData" +
			  		m_ImageData);
			return;		  
			
	
	        
	    }
	    
	    /**
	     * Reads up to size bytes in 8192-byte chunks; for size 20000 it reads 8192, 8192, then
	     * 3616. A read may return fewer bytes than asked, so the loop counts only what arrived. At
	     * end of stream it stops early, and the returned array is then shorter than size.
	     */
	    private static byte[] readImageData(InputStream in, int size) throws IOException
	    {
	    	// Initial capacity is capped at one chunk, so a large announced size does not allocate
	    	// its whole buffer up front.
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(size, 8192));
	    	byte[] chunk = new byte[8192];
	    	int remaining = size;
	    	while (remaining > 0)
	    	{
	    		int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
	    		if (n < 0)
	    		{
	    			break;
	    		}
	    		bos.write(chunk, 0, n);
	    		remaining -= n;
	    	}
	    	return bos.toByteArray();
	    }
	    
	    public void writeState(OutputStream out) throws IOException
	    {
	    	// The size is recomputed from the current fields before super.writeState runs.
	    	calculateSize();
	        super.writeState(out);
	        CompressedOutputStream co = (CompressedOutputStream)out;
	        co.writeObject(m_HostName);
	        co.writeInt(m_FUSStatus);
	        co.writeObject(m_LastLoggedOnUserName);
	        co.writeObject(m_LastLoggedToLocalMCOrDomain);
	        co.writeInt(m_DomainNamesCount);
	        co.writeObject(m_DomainName);
	        co.writeInt(m_UserNamesCount);
	        co.writeObject(m_UserLoginName);
	        co.writeObject(m_UserDisplayName);
	        co.writeInt(m_UserLoginStatus);
	        co.writeObject(m_LocalMCOrDomainLogin);
	    
	        //user tile image size followed by the image data
	        co.writeInt(m_ImageSize);
	        
	        // Raw image bytes go directly to out after their length int, so m_ImageData must hold
	        // at least m_ImageSize bytes here.
	        if(m_ImageSize>0)
	        {
	        out.write(m_ImageData, 0, m_ImageSize);
	        }
	        
	        LoggingThread.getLogger().LogDebug("CEZCmdWinUserDetails.writeState","CEZCmdWinUserDetails : writeState: m_LastLoggedToLocalMCOrDomain" + m_LastLoggedToLocalMCOrDomain +
			  		"m_DomainNamesCount" + m_DomainNamesCount + "m_DomainName" + m_DomainName + "m_UserNamesCount" +
			  		m_UserNamesCount + "m_UserLoginName" + m_UserLoginName + "m_UserDisplayName" + m_UserDisplayName +
			  		"m_UserLoginStatus" + m_UserLoginStatus + "m_LocalMCOrDomainLogin" + m_LocalMCOrDomainLogin + "m_ImageSize" + m_ImageSize + "m_ImageData" +
			  		m_ImageData);
	    }

	    public Object handler(Object ioClient) throws Exception
	    {
	    	if(m_ImageData != null)
	    	{
	    		Log.d("WIN","UserTile Image, m_ImageData.length = "+m_ImageData.length);
	    	}
	    	
	    	// Login data is processed only in tools mode when the functionality is not
	    	// keyboard-mouse. In every other case the packet is only logged, and null is returned
	    	// either way.
	    	if ((CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS) && 
					(CCommonData.m_OLQFunctionality != CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE))
			{
			CCommonData.m_OlqManager.ProcessLoginData(this);
						
				return null;
			} 
			
			return null;
	        
	    }
}
