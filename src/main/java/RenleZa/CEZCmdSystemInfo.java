/*
 * A packet command carrying six display ints: width, height, alignment, depth, and a visible X and
 * Y offset. A sender fills it with SetSystemInfo and calls writeState, which refreshes the size,
 * writes the base part and then the six ints. The receiver's readState reads them back in the same
 * order. On receipt, handler logs each value and publishes this object as
 * CCommonData.m_ServerSetting.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSystemInfo extends CEZCmdBase
{
    public int m_iWidth;
    public int m_iHeight;
    public int m_iAlignment;
    public int m_iDepth;
    public int m_iVisibleX;
    public int m_iVisibleY;
 
	public CEZCmdSystemInfo()
	{
		super();
		iType = PktTypeID.INDEX_CmdSystemInfo;
	}
	
	/**
	 * Sets four values and zeroes both visible offsets, so a packet built here sends 0 and 0 for
	 * them. It also sets iType again, to the same value the constructor uses.
	 */
	public void SetSystemInfo(int width, int height, int algn , int depth)
	{
	     m_iWidth = width;
	     m_iHeight = height;
	     m_iAlignment = algn;
	     m_iDepth = depth;
	     m_iVisibleX = 0;
	     m_iVisibleY = 0;
	     iType = PktTypeID.INDEX_CmdSystemInfo;
	} 
	
	public void calculateSize()
	{
		super.calculateSize();
		// 24 bytes is six ints of 4 bytes each, counted on top of the base part.
		m_iActualPktSize += 24;
	}
	
	public void readState(InputStream stream) throws  IOException{
		
		super.readState(stream);
		// The reads must follow writeState's order exactly. If two reads were swapped, the two
		// values would be exchanged without any error.
		CompressedInputStream in = ((CompressedInputStream)stream);
        m_iWidth = in.readInt();
        m_iHeight = in.readInt();
        m_iAlignment = in.readInt();
        m_iDepth = in.readInt();
        m_iVisibleX = in.readInt();
        m_iVisibleY = in.readInt();

        LoggingThread.getLogger().LogDebug("SetSystemInfo.readState","SetSystemInfo : readState:  m_iWidth = "+ m_iWidth+" m_iHeight"+ m_iHeight+ " m_iAlignment"+m_iAlignment+" m_iDepth"+m_iDepth+" m_iDepth"+m_iVisibleX+" m_iDepth"+m_iVisibleY);
	}
	
	public void writeState(OutputStream stream) throws IOException{ 
		// The size is refreshed before the base part is written, so m_iActualPktSize already
		// includes the 24 payload bytes.
		calculateSize();
		super.writeState(stream);

		CompressedOutputStream DataStream = (CompressedOutputStream)stream;
		DataStream.writeInt(m_iWidth);
		DataStream.writeInt(m_iHeight);
		DataStream.writeInt(m_iAlignment);
		DataStream.writeInt(m_iDepth);
		DataStream.writeInt(m_iVisibleX);  
		DataStream.writeInt(m_iVisibleY);
		LoggingThread.getLogger().LogDebug("SetSystemInfo.writeState","SetSystemInfo : writeState:  m_iWidth = "+ m_iWidth+" m_iHeight"+ m_iHeight+ " m_iAlignment"+m_iAlignment+" m_iDepth"+m_iDepth+" m_iDepth"+m_iVisibleX+" m_iDepth"+m_iVisibleY);
	}
	
	public Object handler(Object obj)
	{	
		Log.d("CEZSI", "CEZCmdSystemInfo object handler m_iWidth: " + Integer.toString(this.m_iWidth));
		Log.d("CEZSI", "CEZCmdSystemInfo object handler m_iHeight: " + Integer.toString(this.m_iHeight));
		Log.d("CEZSI", "CEZCmdSystemInfo object handler m_iAlignment: " + Integer.toString(this.m_iAlignment));
		Log.d("CEZSI", "CEZCmdSystemInfo object handler m_iDepth: " + Integer.toString(this.m_iDepth));
		Log.d("CEZSI", "CEZCmdSystemInfo object handler m_iVisibleX: " + Integer.toString(this.m_iVisibleX));
		Log.d("CEZSI", "CEZCmdSystemInfo object handler m_iVisibleY: " + Integer.toString(this.m_iVisibleY));
		// The reference itself is stored, not a copy, so any code that reads m_ServerSetting sees
		// this packet's fields.
		CCommonData.m_ServerSetting= this;
		return null;
	}	
}// End of Class
