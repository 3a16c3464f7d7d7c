/*
 * Parses a share-code discovery response. After the 12-byte header come a 4-byte tag, a
 * zero-terminated UTF-16 ip:port text and a machine name. Handler works like the RA handler:
 * refList must hold the host name and a callback, and a complete reply becomes a ProfileRecord
 * with port, name, mode 8 and host group 2. This record has no machine id and no last-seen time.
 */
package OLQ;

import android.util.Log;

import java.util.ArrayList;

class CDiscoveryProtocolV2ResponseShareCode extends CDiscoveryProtocolBaseV2
{
	//-----------------------------
	// Data
	//-----------------------------
	public String	m_olqIpPort			= null;
	public String	m_olqMachineName	= null;
	public int		m_tag				= 0;
	
	//-----------------------------
	// Fns.
	//-----------------------------
	CDiscoveryProtocolV2ResponseShareCode( )
	{
		super( DISCOVERY_FLAG_RESPONSE_SHARECODE_V2 );
	}
	
	/**
	 * Adds each non-null string with its terminator, plus fixed 2 and 4 byte counts.
	 */
	int Size()
	{
		int ret = super.Size();
		if( m_olqIpPort != null ) ret += (( m_olqIpPort.length() + 1 ) * 2);
		ret += 2;
		if( m_olqMachineName != null ) ret += (( m_olqMachineName.length() + 1 ) * 2);
		ret += 4;
		return ret;
	}
	
	int ReadData( byte[] Buffer, int startIp )
	{
		int beginIp = startIp;
		
		//-------------------------------------------------
		// Header Fields From Buffer
		//-------------------------------------------------
		beginIp = super.ReadData( Buffer, beginIp );
		// Also ensures the 4 tag bytes exist before byteArrayToInt reads them.
		if( beginIp<0 || Buffer.length<beginIp+4 ) return -1;
		
		//-------------------------------------------------
		// Int Fields From Buffer
		//-------------------------------------------------
		m_tag = byteArrayToInt( Buffer, beginIp );
		beginIp += 4;
		
		//-------------------------------------------------
		// String Fields From Buffer
		//-------------------------------------------------
		m_olqIpPort = getStringFromBuffer( Buffer, beginIp );
		if( m_olqIpPort==null ) return -1;
		// For example, a 13-char ip:port moves the offset from 16 to 44 before the name is read.
		beginIp += (( m_olqIpPort.length() + 1 ) * 2);

		m_olqMachineName = getStringFromBuffer( Buffer, beginIp );
		if( m_olqMachineName==null ) return -1;
		beginIp += (( m_olqMachineName.length() + 1 ) * 2);
		
		return beginIp;
	}
	
	int Handler( ArrayList refList )
	{
		if( refList!=null )
		{
			if( refList.size() != 2 )
			{
				Log.d( "OLQDISCO", "CDiscoveryProtocolV2ResponseShareCode Reference Invalid" );
				return 0;
			}
			
			final String hostName = (String)refList.get( 0 );
			OlqMachineCallbackInterface machineCallback = (OlqMachineCallbackInterface)refList.get( 1 );
			
			if( hostName!=null && m_olqIpPort!=null && m_olqMachineName!=null )
			{
				ProfileRecord mrec = new ProfileRecord();
				
				// Only the port is taken from the text; the host is the one passed in refList.
				final String splitStrings[] = m_olqIpPort.split( ":" );
				if( splitStrings.length==2 )
				{
					mrec.m_HostName = hostName;
					mrec.m_HostPort = Integer.parseInt( splitStrings[1] );
					mrec.m_MachineName = m_olqMachineName;
					mrec.m_Mode = 8;
					mrec.m_HostGroup = 2;
					
					Log.d( "OLQDISCO", "Share Code Host Available On LAN: " + m_olqMachineName + " @ " + hostName + ":" + splitStrings[1] );
					if( machineCallback != null ) machineCallback.CallBackDiscoveryMachine( mrec );
				}
			}
			else Log.d( "OLQDISCO", "CDiscoveryProtocolV2ResponseShareCode Data Invalid" );
		}
		else Log.d( "OLQDISCO", "CDiscoveryProtocolV2ResponseShareCode Reference Invalid" );

		return 0;
	}

}
