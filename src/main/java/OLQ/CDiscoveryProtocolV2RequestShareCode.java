/*
 * Builds a share-code discovery request. PopulateData hashes a fresh random UUID salt followed by
 * the share code into an MD5 hex string. Serialize then writes the header, tag, app type, hash and
 * salt. PopulateData must run before size() or Serialize, because both read the two strings.
 */
package OLQ;

import java.util.UUID;

class CDiscoveryProtocolV2RequestShareCode extends CDiscoveryProtocolBaseV2
{
	//-----------------------------
	// Data
	//-----------------------------
	public int		m_tag							= 0;
	public int		m_AppType						= 0;
	public String	m_olqWcharShareCodeHash			= null;
	public String	m_salt							= null;
	
	//-----------------------------
	// Fns.
	//-----------------------------
	CDiscoveryProtocolV2RequestShareCode( )
	{
		super( DISCOVERY_FLAG_REQUEST_SHARECODE_V2 );
	}

	/**
	 * With a 32-char MD5 hex and a 36-char UUID: 12 + 8 + 66 + 74 + 4 = 164 bytes. Serialize
	 * writes up to byte 160, and the last 4 stay zero.
	 */
	int size()
	{
		int ret = super.Size();
		ret += 8;
		ret += ( m_olqWcharShareCodeHash.toCharArray().length + 1 ) * 2;
		ret += ( m_salt.toCharArray().length + 1 ) * 2;
		ret += 4;
		return ret;
	}
	
	int PopulateData( int tag, int appType, String wcharShareCode )
	{
		//--------------------------------
		// Obtain Local Sharecode Computation
		//--------------------------------
		m_tag = tag;
		m_AppType = appType;
		// A new salt on each call, so the same share code gives a different hash every time.
		m_salt = UUID.randomUUID().toString();
		String saltedShareCode = m_salt + wcharShareCode;
		m_olqWcharShareCodeHash = stringToMD5( saltedShareCode );
		return 0;
	}
	
	int Serialize()
	{
		//-------------------------------------------------
		// Header Fields To Buffer
		//-------------------------------------------------
		int insertPoint = super.Serialize( size() );
		
		//-------------------------------------------------
		// Int Fields To Buffer
		//-------------------------------------------------
		insertPoint = addIntToBuffer( m_serializedData, insertPoint, m_tag );
		insertPoint = addIntToBuffer( m_serializedData, insertPoint, m_AppType );
		
		//-------------------------------------------------
		// String Fields To Buffer
		//-------------------------------------------------
		insertPoint = addStringToBuffer( m_serializedData, insertPoint, m_olqWcharShareCodeHash );
		insertPoint = addStringToBuffer( m_serializedData, insertPoint, m_salt );
		
		return insertPoint;
	}
}
