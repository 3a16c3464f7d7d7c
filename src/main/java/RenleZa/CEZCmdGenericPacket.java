/*
 * Carries a typed, variable-length byte payload inside the command packet framing: after the base
 * header it puts a payload type int, a payload size int, then the raw payload bytes. Setter
 * methods pick a type number, size m_Data exactly and fill it through writeInt and writeString, so
 * a setter must run before writeState, which recomputes the packet size and streams the fields
 * out. On receipt readState fills the same three fields and handler dispatches on the type,
 * decoding m_Data with readInt and readString for OS version, hashcode and host monitor-name
 * payloads. Both directions share the byteOrder field.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.CEZClient;
import OLQ.CFileManager;
import OLQ.LoggingThread;
import OLQ.Status;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdGenericPacket extends CEZCmdBase
{
    /**
     * Payload type number that both the setters and handler key on; the values used here are 1, 2,
     * 3, 4, 5, 7, 8, 9, 10, 11 and 13.
     */
    public int m_iPacketDataType;
    /**
     * Payload length in bytes; writeState sends exactly this many bytes of m_Data, so it must not
     * exceed m_Data.length.
     */
    public int m_iPacketDataSize;
    public byte[] m_Data;

    public CEZCmdGenericPacket()
    {
        super();
        iType = PktTypeID.INDEX_CEZCmdGenericPacket;
        m_iPacketDataType = 0;
        m_iPacketDataSize  =0;
        m_Data = null;
    }
    public void calculateSize()
    {
        super.calculateSize();
        // Example: a 24-byte OS version payload grows the base size by 32.
        m_iActualPktSize = m_iActualPktSize + m_iPacketDataSize + 8;//Packet Type and  packet data size are integers , so 8 bytes are added
    }
    public void readState(InputStream inputStream) throws IOException
    {
        // The base header must be consumed first so the stream sits at the payload type.
        super.readState(inputStream);
        CompressedInputStream xcis = (CompressedInputStream)inputStream;
        m_iPacketDataType = xcis.readInt();
        m_iPacketDataSize = xcis.readInt();

        // A size of zero or less skips the read and leaves m_Data as it was, so a reused object
        // keeps its previous payload.
        if (m_iPacketDataSize > 0)
        {
            m_Data = null;
            m_Data     = readPacketData(inputStream, m_iPacketDataSize);
        }
        LoggingThread.getLogger().LogProtocol("CEZCmdGenericPacket::readState", "CEZCmdGenericPacket.m_iPacketDataType = " + m_iPacketDataType);
    }
    /**
     * Reads exactly iSize bytes, looping because one read may return fewer; the chunk is capped at
     * 8192 bytes and the output buffer grows as data arrives. Example: iSize 20000 needs at least
     * three reads of up to 8192, 8192 and 3616 bytes.
     */
    private static byte[] readPacketData(InputStream inputStream, int iSize) throws IOException
    {
        byte[] chunk = new byte[Math.min(iSize, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int iRemaining = iSize;
        while (iRemaining > 0)
        {
            int iRead = inputStream.read(chunk, 0, Math.min(chunk.length, iRemaining));
            // A negative count means end of stream; throwing stops a truncated payload from being
            // accepted as complete.
            if (iRead < 0)
            {
                throw new EOFException("CEZCmdGenericPacket: stream ended before packet data was complete");
            }
            buffer.write(chunk, 0, iRead);
            iRemaining -= iRead;
        }
        return buffer.toByteArray();
    }
    public void writeState( OutputStream outputStream  )  throws IOException
    {
        LoggingThread.getLogger().LogProtocol("CEZCmdGenericPacket::writeState", "CEZCmdGenericPacket.m_iPacketDataType = " + m_iPacketDataType);
        // Size must be computed before the base header is written, since the header carries it.
        calculateSize();
        super.writeState( outputStream);
        CompressedOutputStream xcos = (CompressedOutputStream)outputStream;
        xcos.writeInt(m_iPacketDataType);
        xcos.writeInt(m_iPacketDataSize);

        if (m_iPacketDataSize > 0)
        {
            // The payload follows the two ints directly; each setter sizes m_Data to exactly
            // m_iPacketDataSize, which keeps this write within the array.
            outputStream.write(m_Data,0,m_iPacketDataSize);
        }
        outputStream.flush();
    }
    /**
     * Fixed payload sizes in bytes, each a count of four-byte ints; the OS version payload is six
     * ints, 24 bytes, matching the six reads in readOSVersionInfo.
     */
    public static final int SIZE_FOR_OS_VERSION_PACKET 	= 6 * 4;
    public static final int SIZE_FOR_CURSOR_FLAG_PACKET 	= 2 * 4;
    /**
     * A fixed 2048-byte buffer: four bytes of position, four of string length, leaving 2040 bytes
     * for the hashcode text.
     */
    public static final int SIZE_FOR_BACKUP_HASHCODE_PACKET 	= 512*4;
    public static final int SIZE_FOR_HORIZONTAL_SCROL_PACKET 	= 3 * 4;
    public static final int SIZE_FOR_LOCATION_INFO_PACKET 	= 512*4;
	public static final int SIZE_FOR_SET_RESOLUTION_PACKET	= 4 * 4;

    /**
     * Builds an 8-byte type 2 payload: iValue at offset 0, iMMState at offset 4.
     */
    public void SetCursorFlag(int iValue,int iMMState )
    {
        m_iPacketDataType = 2; // cursor flag
        m_iPacketDataSize = SIZE_FOR_CURSOR_FLAG_PACKET;
        if(null != m_Data)
            m_Data = null;
        m_Data = new byte[m_iPacketDataSize];
        int iOffset = 0;
        iOffset = iOffset+writeInt(iValue,iOffset);
        writeInt(iMMState,iOffset);
    }
    /**
     * Builds a type 7 payload: position at offset 0, then the hashcode as a length-prefixed string
     * from offset 4; the string's byte length must stay within 2040 for the copy to fit.
     */
    public void getHashcodeToVerifyBackup( int position, String sInputHashcode)
    {

        m_iPacketDataType = 7; // get hashcode
        m_iPacketDataSize = SIZE_FOR_BACKUP_HASHCODE_PACKET;
        if(null != m_Data)
            m_Data = null;
        m_Data = new byte[m_iPacketDataSize];

        int iOffset = 0;
        iOffset = iOffset+writeInt(position,iOffset);
        writeString(sInputHashcode,iOffset);
    }

    /**
     * Type 4 payload of three ints, 12 bytes, in the order x position, action, vertical slider
     * position.
     */
    public void SetHorizontalScrollData( int iXPosition, int iHozAction,int iVSliderPos )
    {
        m_iPacketDataType = 4; // horizontal action
        m_iPacketDataSize = SIZE_FOR_HORIZONTAL_SCROL_PACKET;
        if(null != m_Data)
            m_Data = null;
        m_Data = new byte[m_iPacketDataSize];
        int iOffset = 0;
        iOffset = iOffset+writeInt(iXPosition,iOffset);
        iOffset = iOffset+writeInt(iHozAction,iOffset);
        writeInt(iVSliderPos,iOffset);
    }
    /** int[0] Source
     *   int[1] action
     *   string[] url
     *   string[] title**/

    public void setURLInfo(int iSource,int iAction, String sURL,String sTitle)
    {
        int urlLen ;
        int titleLen ;
        int iOffset = 0;
        m_iPacketDataType = 5; // URL info
        if(sURL == null)
        {
        	urlLen = 0;
        }
        else
        {
        	// Byte length in the default charset, not character count, since writeString copies
        	// the getBytes output.
        	urlLen = sURL.getBytes().length;
        }
        if(sTitle == null)
        {
        	titleLen = 0;
        }
        else
        {
        	titleLen = sTitle.getBytes().length;
        }
        // Each string costs four length bytes plus its byte count, matching writeString. Example:
        // URL "ab" and null title give 12 + 2 + 4 + 0 = 18 bytes: source, action, length 2, the
        // two bytes, then length 0.
        m_iPacketDataSize = 12 + urlLen + 4 + titleLen ; // 12 bytes for 3 integer( action, source and urlLen), additional 4 bytes for Title length.
        if(null != m_Data)
            m_Data = null;
        m_Data = new byte[m_iPacketDataSize];

        iOffset = iOffset+writeInt(iSource,iOffset);
        iOffset = iOffset+writeInt(iAction,iOffset);
        iOffset = iOffset+ writeString(sURL,iOffset);
        writeString(sTitle,iOffset);

    }

    /**
     * Type 8 payload of four length-prefixed strings followed by horizontal and vertical accuracy
     * ints; a null string is sent as length 0 with no bytes.
     */
    public void sendLocationPacket(String sLocation,String sLatitude,String sLongitude,String sAltitude, int iHAccuracy, int iVAccuracy)
    {
        int iOffset = 0;
        m_iPacketDataType = 8; // location info

        int locLen,latiLen,longiLen,alitLen;
        if(sLocation == null)
        {
        	locLen = 0;
        }
        else
        {
        	locLen = sLocation.getBytes().length;
        }
        if(sLatitude == null)
        {
        	latiLen = 0;
        }
        else
        {
        	latiLen = sLatitude.getBytes().length;
        }
        if(sLongitude == null)
        {
        	longiLen = 0;
        }
        else
        {
        	longiLen = sLongitude.getBytes().length;
        }
        if(sAltitude == null)
        {
        	alitLen = 0;
        }
        else
        {
        	alitLen = sAltitude.getBytes().length;
        }

        // 4 is added for length indication of Location, latitude, longitude  Altitude strings.
        // And last 2 ints are Horizontal accuracy and Vertical accuracy.
        m_iPacketDataSize = locLen + latiLen + longiLen + alitLen + 4*4 + 2*4;
        if(null != m_Data)
            m_Data = null;
        m_Data = new byte[m_iPacketDataSize];

        // Example: location "ab" with the other three strings null gives 2 + 16 + 8 = 26 bytes;
        // the offset advances 6, 4, 4, 4, so the accuracy ints land at 18 and 22.
        iOffset = iOffset + writeString(sLocation,iOffset);
        iOffset = iOffset + writeString(sLatitude,iOffset);
        iOffset = iOffset + writeString(sLongitude,iOffset);
        iOffset = iOffset + writeString(sAltitude,iOffset);
        iOffset = iOffset + writeInt(iHAccuracy,iOffset);
        writeInt(iVAccuracy,iOffset);
    }

	/**
	 * Type 11 payload holding only the share code as a length-prefixed string; a null code yields
	 * a 4-byte payload containing length 0.
	 */
	public void sendShareCodeInfoPacket(String sShareCode)
	{
		 int iOffset = 0;
        m_iPacketDataType = 11; // share code info

        int shareCodeLen;
		if(sShareCode == null)
        {
        	shareCodeLen = 0;
        }
        else
        {
        	shareCodeLen = sShareCode.getBytes().length;
        }

        m_iPacketDataSize = shareCodeLen+4;
        if(null != m_Data)
            m_Data = null;
        m_Data = new byte[m_iPacketDataSize];

        writeString(sShareCode,iOffset);
	}

   /**
    * Stores iValue as four bytes at iOffset in the order set by byteOrder and always returns 4, so
    * callers chain offsets by adding the result. Example with byteOrder 0: 0x01020304 at offset 0
    * becomes bytes 04, 03, 02, 01. An index outside m_Data is caught and only printed, and 4 is
    * still returned.
    */
   public final int writeInt( int iValue,int iOffset )
    {
        try
        {
            if(0 == byteOrder)
            {
                // little-endian: lowest order byte at the lowest offset
                m_Data[iOffset+3] = (byte)((iValue >>> 24) & 0xff);
                m_Data[iOffset+2] = (byte)((iValue >>> 16) & 0xff);
                m_Data[iOffset+1] = (byte)((iValue >>>  8) & 0xff);
                m_Data[iOffset+0] = (byte)((iValue >>>  0) & 0xff);
            }
            else
            {
                m_Data[iOffset+0] = (byte)((iValue >>> 24) & 0xff);
                m_Data[iOffset+1] = (byte)((iValue >>> 16) & 0xff);
                m_Data[iOffset+2] = (byte)((iValue >>> 8) & 0xff);
                m_Data[iOffset+3] = (byte)((iValue >>> 0) & 0xff);
            }
        }
        catch(Exception e)
        {
            System.out.println("CEZCmdGenericPacket: Exception in WriteInt() Method");
        }
        return (4);
    }
//  write string
    public final int writeString(String iString, int iOffset)
    {
    	// Writes a four-byte length then the string's default-charset bytes and returns the total
    	// used, so null costs 4 and "abc" costs 7.
    	if(iString == null)  /** If String is null then just write the length 0 and return. **/
    	{
    		return( writeInt(0,iOffset));
    	}
    	else /** If String is not null, then first append length then bytes of String. **/
    	{
	        int iPos=0;
	        byte[] stringBytes = iString.getBytes();
	        int iEnd = writeInt(stringBytes.length,iOffset);
	        iPos = iOffset + iEnd;
	        System.arraycopy(stringBytes, 0, m_Data, iPos, stringBytes.length);
	        return iEnd+stringBytes.length; // It basically returns size in bytes of whole string (length of string + the contents of string)
    	}
    }
    /**
     * Decodes the six-int payload from offset 0 and keeps only the major version (second int),
     * minor version (third int) and major architecture (fifth int); the rest are read but not
     * kept. Returns 1 when m_Data exists and 0 otherwise; a payload shorter than 24 bytes makes
     * readInt throw instead.
     */
    public final int readOSVersionInfo() throws IOException
    {
        int iOsVersion=0;
        int iOffset=0;
        int iMinorOsVersion = 0;
        int OsArchType = 0;
        if(m_Data != null )
        {
            int iProductType = readInt(iOffset);
            iOffset+=4;

            int iMajorVersion = readInt(iOffset);
            iOffset+=4;

            int iMinorVersion = readInt(iOffset);
            iOffset+=4;

            iOsVersion = iMajorVersion;

            int iBuildNumber = readInt(iOffset);
            iOffset+=4;

            int iMajorArch  = readInt(iOffset);
            iOffset+=4;

            int iMinorArch =  readInt(iOffset);
            iOffset+=4;

            OsArchType = iMajorArch;

            iMinorOsVersion = iMinorVersion;

            m_0sVersion = iOsVersion;
            minor_OsVersion = iMinorOsVersion;
            m_0SArchType = OsArchType;
            return 1;
        }
        return 0;
    }
    /**
     * Reads a four-byte length at iOffset, then that many bytes, turning each byte into one char
     * by a plain cast rather than charset decoding. A negative length becomes 0 and a length past
     * the end of m_Data is cut to the bytes available, e.g. length 10 with 6 bytes left yields 6
     * chars. Returns null when m_Data is null.
     */
    public final String readString(int iOffset) throws IOException
    {
        String sString = null;
        char[] ch;
        if(m_Data != null)
        {
            int len = readInt(iOffset);
            iOffset=iOffset+4;
            int iAvailable = Math.max(m_Data.length - iOffset, 0);
            if (len < 0)
            {
                len = 0;
            }
            else if (len > iAvailable)
            {
                len = iAvailable;
            }
            ch = new char[len];
            int j=0;
            for(int i = iOffset; i<(len+iOffset);i++ )
            {
                // check if we are going beyond the bound
                if(len+iOffset <= m_Data.length)
                {
                    ch[j] =(char)m_Data[i];
                }
                j++;
                 
            }
            sString = new String(ch);
        }
        return sString;
    }
    /**
     * The file id is the first int of the hashcode payload; the string follows at offset 4.
     */
    public final int readFileId() throws IOException
    {
        int val = 0;
        if( m_Data != null )
        {
            val = readInt(0);
        }
        return val;
    }
    /**
     * Inverse of writeInt under the same byteOrder; adding the shifted bytes equals OR-ing them
     * because they do not overlap. Masking with 0xff stops sign extension, so byte 0xFF
     * contributes 255, not -1.
     */
    public final int readInt(int iOffset)
    {
        int a,b,c,d;
        a = m_Data[iOffset+0] & 0xff;
        b = m_Data[iOffset+1] & 0xff;
        c = m_Data[iOffset+2] & 0xff;
        d = m_Data[iOffset+3] & 0xff;
        if(0 == byteOrder)
        {
            return ( (a << 0) +(b<<8)+ (c<<16)+(d<<24));
        }
        else
        {
            return ( (a << 24) +(b<<16)+ (c<<8)+(d<<0));
        }
    }

    /**
     * Runs after readState with the client object and dispatches on the payload type; only types
     * 1, 7 and 13 decode m_Data, the rest are just logged, and null is always returned.
     */
    public Object handler(Object obj) throws Exception
    {
        CEZClient m_Client = (CEZClient)obj;

        System.out.println("CEZCmdGenericPacket::handler() -- received m_iPacketDataType = "+m_iPacketDataType);
        System.out.println("CEZCmdGenericPacket::handler() -- received m_iPacketDataSize = "+m_iPacketDataSize);
        if( m_iPacketDataType == 1 ) // OS version
        {
            //Some Operation which will give HOST OS Version

            try
            {
                // Failures here, including a too-short payload, are caught below so a bad version
                // packet does not escape the handler.
                int retVal = readOSVersionInfo();
                CFileManager cFileManeger ;
                if (retVal == 1)
                {
                    cFileManeger = (CFileManager)CCommonData.m_FileManager;
                    // The decoded values reach the shared file manager before the interface is
                    // notified.
                    cFileManeger.hostOSDetailsGenericPacket(m_0sVersion,minor_OsVersion,m_0SArchType);
                    Log.d("Version","Version Packet read :  m_0sVersion = "+m_0sVersion+", minor_OsVersion = "+minor_OsVersion+", m_0SArchType = "+m_0SArchType);
                    // tell the UI thread that the version packet was read
                    CCommonData.m_CInterface.sendHostOSVersionReceived();
                }
                else
                {
                    System.out.println("CEZCmdGenericPacket::handler() - HOST OS Version is null");
                }
            }
            catch (IOException exp)
            {
                System.out.println("CEZCmdGenericPacket::handler() - HOST OS Version IO Exp : "+exp.toString());
            }
            catch(Exception exp)
            {
                System.out.println("CEZCmdGenericPacket::handler() - HOST OS Version Exception : "+exp.toString());
            }
        }
        else if( m_iPacketDataType == 2 ) // cursor flag
        {
            System.out.println("CEZCmdGenericPacket::handler() - HOST Cursor Flag");
        }
        else if( m_iPacketDataType == 3 ) // multi touch data
        {
            System.out.println("CEZCmdGenericPacket::handler() - Multi Touch Data");
        }
        else if(m_iPacketDataType == 8) // location info
        {
			 System.out.println("CEZCmdGenericPacket::handler() - Location data");
        }
        else if( m_iPacketDataType == 7 ) // hashcode
        {
            System.out.println("CEZCmdGenericPacket::handler() - HashCodeData");
            // The id and string are passed on joined by a colon, e.g. id 3 and "abc" become
            // "3:abc".
            int retVal = readFileId();
            String sTempStr = this.readString(4);

            CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(Status.OLQ_STATUS_HCODE_RECIEVD,retVal+":"+sTempStr);
        }
        else if(  m_iPacketDataType == 9 ) // set display resolution
        {
            System.out.println("CEZCmdGenericPacket::handler() -GEN_PACKET_TYPE_SET_DISPLAY_RESOLUTION");
        }
		else if(m_iPacketDataType == 13) // To handle the Host display count received.
		{
			System.out.println("CEZCmdGenericPacket::handler() - GEN_PACKET_TYPE_SEND_MONITOR_NAMES_TO_GUEST received");
			StoreHostMonitorNames();
		}
        else if( m_iPacketDataType == 5 ) // URL info
        {
            System.out.println("CEZCmdGenericPacket::handler() - GEN_PACKET_TYPE_URL_INFO received");
        }
        else if( m_iPacketDataType == 11 ) // share code info
        {
            System.out.println("CEZCmdGenericPacket::handler() - GEN_PACKET_TYPE_SHARECODE_INFO received");
        }
        else
        {
            System.out.println("CEZCmdGenericPacket::handler() - Unknown Packet");
        }
        return null;
    }


    /**
     * Type 10 payload holding the device name as a length-prefixed string; a null name leaves the
     * type, size and data as they were.
     */
    public void SetDeviceName(String sDeviceName)
    {
        if( null != sDeviceName )
        {
            m_iPacketDataType = 10; // device name
            m_iPacketDataSize = sDeviceName.getBytes().length+4;
            if(null != m_Data)
                m_Data = null;
            m_Data = new byte[m_iPacketDataSize];
            int iOffset = 0;
            writeString(sDeviceName,iOffset);
        }
    }
	/**
	 * Type 9 payload of four ints, 16 bytes, written as horizontal, vertical, multi-monitor flag,
	 * then colour depth, which differs from the parameter order.
	 */
	public void SetResolutionData(int iHorizontalRes, int iVerticalRes, int iColorDepth, int iMultiMonitorSupport)
	{
		//1) Horizontal Resolution(X Axis Resolution)
        //2) Vertical Resolution(Y Axis  Resolution)
        //3) Multi Mon support Flag
        //4) colorFormat
        m_iPacketDataType = 9; // set display resolution
        m_iPacketDataSize = SIZE_FOR_SET_RESOLUTION_PACKET;
        if(null != m_Data)
            m_Data = null;
        m_Data = new byte[m_iPacketDataSize];
        int iOffset = 0;
        iOffset = iOffset+writeInt(iHorizontalRes,iOffset);
        iOffset = iOffset+writeInt(iVerticalRes,iOffset);
        iOffset = iOffset+writeInt(iMultiMonitorSupport,iOffset);
        writeInt(iColorDepth,iOffset);
	}

	/**
	 * Parses a count int, then per display an index int and a length-prefixed name, and publishes
	 * to the static fields of CEZCmdMultiMonInfo only after every entry parsed, so an exception or
	 * a rejected count leaves the previous values in place.
	 */
	public void StoreHostMonitorNames()
	{
	        int iOffset = 0;
		try
		{
			
			if(m_Data != null )
			{
				iOffset = 0;
				int iDisplayCount = readInt( iOffset );
				// every display entry carries at least an index and a name length
				if (iDisplayCount < 0 || iDisplayCount > (m_Data.length - 4) / 8)
				{
					// Reached for a negative count or one too large; e.g. a 36-byte payload allows
					// at most (36 - 4) / 8 = 4 displays.
					System.out.println("CEZCmdGenericPacket: Invalid host display count " + iDisplayCount);
					return;
				}
				iOffset += 4;
				String[] sNames = new String[iDisplayCount];
				int[] iIndexes = new int[iDisplayCount];
				for(int iPos = 0; iPos < iDisplayCount; iPos++ )
				{
					// The index int precedes each name; iOffset then points at the name's length
					// prefix, which readString reads itself.
					iIndexes[iPos] = readInt( iOffset );
					iOffset += 4;
					Log.d("DISPNAME", "m_DisplayMonitorNames["+iPos+"] offset: "+iOffset);
					sNames[iPos] = readString( iOffset );
					LoggingThread.getLogger().LogDebug("CEZCmdGenericPacket.StoreHostMonitorNames", "CEZCmdMultiMonInfo.m_DisplayMonitorNames[index] = " + sNames[iPos]);
					Log.d("DISPNAME", "CEZCmdMultiMonInfo.m_DisplayMonitorNames[index] = " + sNames[iPos]);
					// The offset advances by the number of chars in the name. readString makes
					// one char per byte read, so this equals the bytes consumed on the wire.
					int len = sNames[iPos].length();
					Log.d("DISPNAME", "m_DisplayMonitorNames["+iPos+"] String Length: "+len);
					iOffset = iOffset+4+len; // additional 4 is for MonitorName String length 
				}
				CEZCmdMultiMonInfo.m_DisplayMonitorNames = sNames;
				CEZCmdMultiMonInfo.m_iDisplayIndexArray = iIndexes;
				CEZCmdMultiMonInfo.m_HostDisplayCount = iDisplayCount;
				Log.d("DISPA-120", "CEZCmdMultiMonInfo.m_HostDisplayCount: "+CEZCmdMultiMonInfo.m_HostDisplayCount+"  -------------------------");
			}
		}
		catch(Exception e)
        {
            System.out.println("CEZCmdGenericPacket: Exception in WriteInt() Method");
        }				
	}
		
    /**
     * Any value other than 0 selects big-endian in writeInt and readInt; nothing in this class
     * assigns it, so both stay little-endian.
     */
    private  byte byteOrder = 0; // 0: little-endian
   /**
    * Filled by readOSVersionInfo and read back in handler when host OS details are passed on.
    */
   private int m_0sVersion = 0;
   private int minor_OsVersion = 0;
   private int m_0SArchType = 0;
}
