/*
 * Builds an RA discovery request that carries one string. PopulateData stores the string, then
 * Serialize sizes the buffer with size(), writes the 12-byte header and appends the string as
 * zero-terminated UTF-16.
 */
package OLQ;

class CDiscoveryProtocolV1RequestRA extends CDiscoveryProtocolBase
{
	//-----------------------------
	// Data
	//-----------------------------
	public String		m_olqEmailID = null;
	
	//-----------------------------
	// Fns.
	//-----------------------------
	CDiscoveryProtocolV1RequestRA( )
	{
		super( DISCOVERY_FLAG_REQUEST_RA );
	}

	/**
	 * For example, a 5-char string gives 12 + (5+1)*2 = 24 bytes. PopulateData must run first, or
	 * m_olqEmailID is null here.
	 */
	int size()
	{
		int ret = super.Size();
		ret += (( m_olqEmailID.length() + 1 ) * 2);
		return ret;
	}
	
	int PopulateData( String olqEmailID )
	{
		m_olqEmailID = olqEmailID;
		return 0;
	}
	
	int Serialize()
	{
		//-------------------------------------------------
		// Int Fields To Buffer
		//-------------------------------------------------
		int insertPoint = super.Serialize( size() );
		
		//-------------------------------------------------
		// String Fields To Buffer
		//-------------------------------------------------
		insertPoint = addStringToBuffer( m_serializedData, insertPoint, m_olqEmailID );
		
		return insertPoint;
	}
}
