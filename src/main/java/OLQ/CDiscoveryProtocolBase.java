/*
 * Defines the wire format and dispatch for LAN discovery packets. Every packet starts with a
 * 12-byte header of three big-endian ints: id1, id2 and the flag. Strings follow as big-endian
 * UTF-16 with a two-byte zero terminator. Incoming bytes go through
 * CreateAndProcessPacketBasedOnType, which picks a subclass by flag, then calls ReadData and then
 * Handler. Outgoing packets call Serialize(totalSize) to allocate the buffer and write the header,
 * append their own fields at the returned offset, and expose the bytes through FetchWriteData.
 */
package OLQ;

import android.util.Log;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;

class CDiscoveryProtocolBase
{
	/**
	 * These values sit in bytes 8..11 of the header. Only 3 and 106 are turned into packet objects
	 * below.
	 */
	static public final int DISCOVERY_FLAG_NONE							=0;
	static public final int DISCOVERY_FLAG_REQUEST_RA					=1;
	static public final int DISCOVERY_FLAG_REQUEST_MEETING				=2;
	static public final int DISCOVERY_FLAG_RESPONSE_RA					=3;
	static public final int DISCOVERY_FLAG_RESPONSE_MEETING				=4;
	
	static public final int DISCOVERY_FLAG_REQUEST_SHARECODE_V2			=105;	//	ShareCode Protocols
	static public final int DISCOVERY_FLAG_RESPONSE_SHARECODE_V2		=106;
	
	/**
	 * Equals the number of refList entries the response handlers demand: the sender host name,
	 * then the callback.
	 */
	static public final int TOTAL_REF_SIZE								=2;
	
	/**
	 * Reads the flag at fixed offset 8. A buffer shorter than 12 yields -1, which matches no case,
	 * so no packet is built.
	 */
	static public int DetectType( byte[] buffer, int startIp )
	{
		if( buffer.length >= 12 )
		{
			return byteArrayToInt( buffer, 8 );				// Flag
		}
		return -1;
	}
	
	static public int CreateAndProcessPacketBasedOnType( byte[] buffer, int startIp, ArrayList refList )
	{
		//-----------------------------
		// Detect Packet Type
		//-----------------------------
		int beginIp = startIp;
		int flag = DetectType( buffer, beginIp );
		
		//-----------------------------
		// Create Packet
		//-----------------------------
		CDiscoveryProtocolBase ciflBasePkt = null;
		
	    switch( flag )
	    {
	    	case DISCOVERY_FLAG_NONE			:
	    		break;
	    	case DISCOVERY_FLAG_REQUEST_RA		:
	    		break;
	    	case DISCOVERY_FLAG_REQUEST_MEETING	:
	    		break;
	    	case DISCOVERY_FLAG_RESPONSE_RA		:
	    		Log.d( "[OLQDISCO]", "Packet Created: DISCOVERY_FLAG_RESPONSE_RA" );
	    		ciflBasePkt = new CDiscoveryProtocolV1ResponseRA( );
	    		break;
	    	case DISCOVERY_FLAG_RESPONSE_MEETING:
	    		break;
	    	case DISCOVERY_FLAG_REQUEST_SHARECODE_V2:
	    		break;
	    	case DISCOVERY_FLAG_RESPONSE_SHARECODE_V2:
	    		Log.d( "[OLQDISCO]", "Packet Created: DISCOVERY_FLAG_RESPONSE_SHARECODE_V2" );
	    		ciflBasePkt = new CDiscoveryProtocolV2ResponseShareCode( );
	    		break;
	    }
	    
	    if( ciflBasePkt != null )
	    {
	    	Log.d( "[OLQDISCO]", "Packet Created" );
	    	// Handler runs even if ReadData returned -1. The handlers check their string fields
	    	// for null before building a record.
	    	ciflBasePkt.ReadData( buffer, beginIp );
	    	ciflBasePkt.Handler( refList );
	    }
	    else
	    	Log.d( "[OLQDISCO]", "Packet NOT Created" );
	    
	    // The flag is returned whether or not a packet was created.
	    return flag;
	}
	
	 
	
	//-----------------------------
	// Data
	//-----------------------------
	public int			m_id1;
	public int    		m_id2;
	public int    		m_flag;
	
	public byte[] 		m_serializedData;
	public int 	  	m_serializedDataSize;

	
	//-----------------------------
	// Fns.
	//-----------------------------
	CDiscoveryProtocolBase( int flag )
	{
		m_id1 = 0;
		m_id2 = 0;
		m_flag = flag;
		m_serializedData = null;
		m_serializedDataSize = 0;
	}
	
	/**
	 * Reads the header at fixed offsets 0, 4 and 8, and returns 12, the offset where subclass
	 * fields begin.
	 */
	int ReadData( byte[] buffer, int startIp )
	{
		//-----------------------------
		// id1
		//-----------------------------
		if( buffer.length < 12 )	// 4 + 4 + 4 = 12
			return -1;
		
		m_id1 = byteArrayToInt( buffer, 0 ); 
		
		//-----------------------------
		// id2
		//-----------------------------
		m_id2 = byteArrayToInt( buffer, 4 );
		
		//-----------------------------
		// flag
		//-----------------------------
		m_flag = byteArrayToInt( buffer, 8 );
		
		return 12;
	}

	int PopulateData()
	{
		
		return 0;
	}

	/**
	 * The new array is zero-filled, and addStringToBuffer relies on that for string terminators.
	 * The return value Size() is 12 unless a subclass overrides Size(), and the request classes
	 * use it as their next insert point.
	 */
	int Serialize( int totalSize )
	{
	    //-----------------------------
	    // Save Buffer Size
	    //-----------------------------
		m_serializedDataSize = totalSize;
	    
	    //-----------------------------
	    // Create Buffer
	    //-----------------------------
		m_serializedData = new byte[totalSize];
	    
	    //-----------------------------
	    // Fill Buffer
	    //-----------------------------
		int insertPoint = 0;
		
	    //-----------------------------
	    // id1
	    //-----------------------------
		insertPoint = addIntToBuffer( m_serializedData, insertPoint, m_id1 );
		
		//-----------------------------
	    // id2
	    //-----------------------------
		insertPoint = addIntToBuffer( m_serializedData, insertPoint, m_id2 );
		
	    //-----------------------------
	    // flag
	    //-----------------------------
		insertPoint = addIntToBuffer( m_serializedData, insertPoint, m_flag );
		
		return Size();
	}
	
	byte[] FetchWriteData()
	{
		return m_serializedData;
	}
	
	int Handler(ArrayList refList)
	{
		
		return 0;
	}
	
	int Size()
	{
		return 4+4+4;
	}
	
	//-----------------------------
	// Conversion Functions
	//-----------------------------
	static public int byteArrayToInt( byte[] b, int bOffset ) 
	{
		int value = 0;
		for( int i=0; i<4; i++ ) 
		{
			int shift = ( 4 - 1 - i ) * 8;
			value += ( b[i + bOffset] & 0x000000FF ) << shift;
		}
		return value;
	}

	/**
	 * Writes the high byte then the low byte of each char, then skips two bytes without writing
	 * them, so the terminator is whatever zeros are already there. For example, "AB" written at 12
	 * fills bytes 12..15 and returns 18.
	 */
	public int addStringToBuffer( byte[] byteBuffer, int insertPoint, String str )
	{
		char[] charr = str.toCharArray( );
		
	    for( int i=0; i<charr.length; i++ )
	    {
			byteBuffer[( i * 2 )		+ insertPoint] = (byte)( ( charr[i] >> 8 ) & 0xff );
			byteBuffer[( i * 2 ) + 1	+ insertPoint] = (byte)( charr[i] & 0xff );
	    }
	    
		return ( insertPoint + ( charr.length + 1 ) * 2 );
	}

	public int addIntToBuffer( byte[] byteBuffer, int insertionPoint, int integerToAdd )
	{
		byte[] intBytes = intToByteArray( integerToAdd );
		System.arraycopy( intBytes, 0, byteBuffer, insertionPoint, intBytes.length );
		
		return ( insertionPoint + intBytes.length );
	}

	/**
	 * Most significant byte first: 2018 becomes 00 00 07 E2.
	 */
	public byte[] intToByteArray( int value )
	{
		byte[] b = new byte[4];
		for( int i=0; i<4; i++ ) 
		{
			int offset = ( b.length - 1 - i )*8;
			b[i] = (byte)( ( value >>> offset ) & 0xFF );
		}
		return b;
	}
	
	static private final int SHORT_SIZE = Short.SIZE / Byte.SIZE; 
	
	/**
	 * Reads chars in the ByteBuffer's byte order until a zero char and returns the text before it.
	 * It returns null if fewer than two bytes remain before a zero, or if more than 255 chars come
	 * first.
	 */
	private String getStringFromByteBuffer( ByteBuffer msg )
	{
		final char[] testStrChars = new char[ 255 ];
		char testChar;
		int index = 0;
		
		String strippedStr = null;
		
		while( msg!=null && msg.remaining( )>=SHORT_SIZE )
		{
			testChar = msg.getChar( );
			
			if( testChar!= 0x0000 )
			{
				if( index>=testStrChars.length ) break;
				testStrChars[ index++ ] = testChar;
			}
			else
			{
				final char[] strippedStrChars = new char[ index ];
				System.arraycopy( testStrChars, 0, strippedStrChars, 0, strippedStrChars.length );
				strippedStr = new String( strippedStrChars );
				break;
			}
		}
		
		return strippedStr;
	}
	
	String getStringFromBuffer( byte[] msgBuff, int startPos )
	{
		if( msgBuff==null||msgBuff.length==0||startPos<0 ) return null;
		
		final char[] testStrChars = new char[ 255 ];
		char testChar;
		int index = 0;
		
		String strippedStr = null;
		
		// Runs only while both bytes of the next code unit are inside the array. Running off the
		// end without a zero leaves the result null.
		while( msgBuff.length>startPos+1 )
		{
			// big-endian UTF-16 code unit
			testChar = (char)( ( ( msgBuff[ startPos ] & 0x00FF) << 8 ) + (msgBuff[ startPos+1 ] & 0x00FF) );
			
			if( testChar!= 0x0000 )
			{
				// More than 255 non-zero chars also leave the result null.
				if( index>=testStrChars.length ) break;
				testStrChars[ index++ ] = testChar;
				startPos+=SHORT_SIZE;
			}
			else
			{
				final char[] strippedStrChars = new char[ index ];
				System.arraycopy( testStrChars, 0, strippedStrChars, 0, strippedStrChars.length );
				strippedStr = new String( strippedStrChars );
				break;
			}
		}
	    
	    return strippedStr;
	}
	
	 /**
	  * Hashes the string's bytes in the platform default charset and returns lowercase hex, or
	  * null on any exception.
	  */
	 public String stringToMD5(String stringToConvert){
		  
		   try {
		 
		           byte[] bytesOfMessage = stringToConvert.getBytes();
		 
		           MessageDigest md = MessageDigest.getInstance("MD5");
		           md.update(bytesOfMessage, 0, bytesOfMessage.length);
		           return convertHashToString(md.digest());
		   } catch (Exception e) {
		           return null;
		   }
	 }
		 
	 private String convertHashToString(byte[] md5Bytes) {
		           StringBuilder returnVal = new StringBuilder();
		           for (byte md5Byte : md5Bytes) 
		           {
		        	   // Adding 0x100 forces three hex digits and substring(1) keeps the last two,
		        	   // so 0x0A gives "10a", then "0a".
		        	   returnVal.append(Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1));
		           }
		           return returnVal.toString();
	 }
}
