/*
 * Fixes header ids 2018 and 2 for every version-two discovery packet.
 */
package OLQ;

class CDiscoveryProtocolBaseV2 extends CDiscoveryProtocolBase
{
	public CDiscoveryProtocolBaseV2( int flag )
	{
		super( flag );
		m_id1 = 2018;
		m_id2 = 2;
	}
}
