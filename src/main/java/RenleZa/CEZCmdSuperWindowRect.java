/*
 * A packet command that carries one rectangle as four ints: width, height, X and Y. To send it,
 * writeState refreshes m_iActualPktSize with calculateSize, lets the base class write its part,
 * and then appends the four ints. readState reads the base part and then the same four ints in the
 * same order. When a received packet is handled, handler passes the whole packet to the shared
 * off-screen buffer's SuperWindow method.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSuperWindowRect  extends CEZCmdBase
{
	
	public CEZCmdSuperWindowRect()
	{
		
		iType = PktTypeID.INDEX_CEZCmdSuperWindowRect;
	}
	
	public CEZCmdSuperWindowRect(int width,int height,int X,int Y)
	{
		
		iType = PktTypeID.INDEX_CEZCmdSuperWindowRect;
		m_iWidth = width;
		m_iHeight = height ;
		m_iXCordinate = X ;
		m_iYCordinate = Y;
		

	}
	
	
	public void calculateSize()
	{
		super.calculateSize();
		// Each of the four ints is Integer.SIZE/8 = 4 bytes, so this adds 16 bytes to whatever the
		// base class counted.
		m_iActualPktSize += Integer.SIZE/8 + Integer.SIZE/8 + Integer.SIZE/8 + Integer.SIZE/8;//// For Width,Height, XCorinate, YCorinate
	}
	
	public void writeState(OutputStream stream) throws IOException
	{
		// The size is refreshed first so that m_iActualPktSize is current when super.writeState
		// runs.
		calculateSize();
		super.writeState(stream);

		// The stream must really be a CompressedOutputStream, or this cast throws
		// ClassCastException. The four writes must keep readState's order.
		CompressedOutputStream DataStream = (CompressedOutputStream)stream;
		DataStream.writeInt(m_iWidth);
		DataStream.writeInt(m_iHeight);
		DataStream.writeInt(m_iXCordinate);
		DataStream.writeInt(m_iYCordinate);
		LoggingThread.getLogger().LogDebug("CEZCmdSuperWindowRect.writeState"," m_iWidth = "+ m_iWidth+" m_iHeight"+ m_iHeight+ " m_iXCordinate"+m_iXCordinate+" m_iYCordinate"+m_iYCordinate);
	}
	
	public void readState(InputStream stream) throws  IOException
	{		 
		super.readState(stream);
		CompressedInputStream DataStream = ((CompressedInputStream)stream);
        m_iWidth = DataStream.readInt();
        m_iHeight = DataStream.readInt();
        m_iXCordinate  = DataStream.readInt();
        m_iYCordinate= DataStream.readInt();
        LoggingThread.getLogger().LogDebug("CEZCmdSuperWindowRect.readState","CEZCmdSuperWindowRect : readState:  m_iWidth = "+ m_iWidth+" m_iHeight"+ m_iHeight+ " m_iXCordinate"+m_iXCordinate+" m_iYCordinate"+m_iYCordinate);
        
	}
	
	
	public Object handler(Object obj) throws Exception	{
		// The packet object itself is passed, so the buffer takes the four values from its public
		// fields. The handler always returns null.
		CCommonData.m_offScreenBuffer.SuperWindow(this);
		Log.d("SSS", "SuperWindowRectm_iWidth= "+m_iWidth+"m_iHeight=  "+m_iHeight+"m_iXCordinate= "+m_iXCordinate+"m_iYCordinate = "+m_iYCordinate);
		return null;
	}
	public int m_iWidth ;
	public int m_iHeight;
	public int m_iXCordinate;
	public int m_iYCordinate;
	public static int m_min_Canvas_Height=150;
	public static int m_min_Canvas_Width=150;
	
	public static boolean IsShareWindowMinimized = false;
}
