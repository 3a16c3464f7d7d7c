/*
 * Parses an RA discovery response. After the 12-byte header come three zero-terminated UTF-16
 * strings in order: an ip:port text, a machine name and a machine id. Handler expects refList to
 * hold the sender's host name and a callback. It turns a complete reply into a ProfileRecord for
 * the callback.
 */
package OLQ;

import android.util.Log;

import java.util.ArrayList;

class CDiscoveryProtocolV1ResponseRA extends CDiscoveryProtocolBase
{
	//-----------------------------
	// Data
	//-----------------------------
	public String		m_olqIpPort		= null;
	public String		m_olqMachineName= null;
	public String		m_olqMachineId	= null;
	
	//-----------------------------
	// Fns.
	//-----------------------------
	CDiscoveryProtocolV1ResponseRA( )
	{
		super( DISCOVERY_FLAG_RESPONSE_RA );
	}
	
	int Size()
	{
		int ret = super.Size();
		if( m_olqIpPort != null ) ret += (( m_olqIpPort.length() + 1 ) * 2);
		if( m_olqMachineName != null ) ret += (( m_olqMachineName.length() + 1 ) * 2);
		if( m_olqMachineId != null ) ret += (( m_olqMachineId.length() + 1 ) * 2);
		return ret;
	}
	
	int ReadData( byte[] Buffer, int startIp )
	{
		int beginIp = startIp;
		
		//-------------------------------------------------
		// Int Fields From Buffer
		//-------------------------------------------------
		beginIp = super.ReadData( Buffer, beginIp );
		// A short header stops parsing before any string is read.
		if( beginIp<0 ) return beginIp;
		
		//-------------------------------------------------
		// String Fields From Buffer
		//-------------------------------------------------
		m_olqIpPort = getStringFromBuffer( Buffer, beginIp );
		if( m_olqIpPort==null ) return -1;
		beginIp += (( m_olqIpPort.length() + 1 ) * 2);

		m_olqMachineName = getStringFromBuffer( Buffer, beginIp );
		if( m_olqMachineName==null ) return -1;
		beginIp += (( m_olqMachineName.length() + 1 ) * 2);
		
		m_olqMachineId = getStringFromBuffer( Buffer, beginIp );
		if( m_olqMachineId==null ) return -1;
		beginIp += (( m_olqMachineId.length() + 1 ) * 2);
		
		return beginIp;
	}
	
	int Handler( ArrayList refList )
	{
		if( refList!=null )
		{
			if( refList.size() != 2 )
			{
				Log.d( "OLQDISCO", "CDiscoveryProtocolV1ResponseRA Reference Invalid" );
				return 0;
			}
			
			final String hostName = (String)refList.get( 0 );
			OlqMachineCallbackInterface machineCallback = (OlqMachineCallbackInterface)refList.get( 1 );
			
			if( hostName!=null && m_olqIpPort!=null && m_olqMachineName!=null && m_olqMachineId!=null )
			{
				ProfileRecord mrec = new ProfileRecord();
				// Wall-clock milliseconds at the time the reply was handled.
				mrec.m_LastSeenOnLAN = System.currentTimeMillis();

				// Only the port part is used; the host comes from refList. Text without exactly
				// one ":" makes no record.
				final String splitStrings[] = m_olqIpPort.split( ":" );
				if( splitStrings.length==2 )
				{
					mrec.m_HostName = hostName;
					Log.d("DISCO", "ip address = " + hostName);

					mrec.m_HostPort = Integer.parseInt(splitStrings[1]);
					Log.d("DISCO", "port = " + Integer.parseInt(splitStrings[1]));

					mrec.m_MachineName = m_olqMachineName;
					Log.d("DISCO", "machineName = " + m_olqMachineName);

					mrec.m_MachineId = m_olqMachineId;
					Log.d("DISCO", "machineId = " + m_olqMachineId);

					mrec.m_Mode = 8;
					// Host group 2 differs from the group 1 that syncDBMachinesFromNetwork prunes.
					mrec.m_HostGroup = 2;
					
					if( machineCallback != null ) machineCallback.CallBackDiscoveryMachine( mrec );
				}
			}
			else Log.d( "OLQDISCO", "CDiscoveryProtocolV1ResponseRA Data Invalid" );
		}
		else Log.d( "OLQDISCO", "CDiscoveryProtocolV1ResponseRA Reference Invalid" );

		return 0;
	}

}
