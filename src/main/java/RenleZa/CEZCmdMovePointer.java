/*
 * Moves the pointer and optionally changes its image: the packet holds x, y, an image byte count
 * and that many raw bytes. readState reads them in that order, handler decodes any bytes into a
 * bitmap and draws the cursor on the shared off-screen buffer, and writeState sends the same
 * layout.
 */
package RenleZa;

import OLQ.CCommonData;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdMovePointer extends CEZCmdBase 
{
	public int  m_iX = 0;
	public int  m_iY = 0;
	int		    m_ImageSize = 0;   
	public byte[]   m_ImageData = null;
	
	//Host sends image data for different cursor. so need to set the cursor data
	public CEZCmdMovePointer(){
		iType = PktTypeID.INDEX_DrvMovePointer;		
	}
	
	public void SetCursorParams(int iCursorType, int iCursorWidth, int iCursorHeight){
	}

	@Override 
	public Object handler(Object ob) throws Exception 
	{
		// Without an off-screen buffer the packet is dropped.
		if(CCommonData.m_offScreenBuffer== null)
			return null;
		
		Bitmap CanvasImage=null;
		// With no image bytes, DrawCursor is called with a null bitmap.
		if(m_ImageSize>0)
			CanvasImage = BitmapFactory.decodeByteArray(m_ImageData, 0, m_ImageData.length);
		
		CCommonData.m_offScreenBuffer.DrawCursor(CanvasImage, m_iX, m_iY);
		
		return null;
	}

	@Override
	public void calculateSize()
	{
        super.calculateSize();
        // 12 covers x, y and the size int; the raw image bytes follow.
        m_iActualPktSize += 12;
        m_iActualPktSize += m_ImageSize;
	}	
	@Override
	public void readState(InputStream inStream) throws IOException 
	{
		super.readState(inStream);
		m_iX =((CompressedInputStream)inStream).readInt();
		m_iY =((CompressedInputStream)inStream).readInt();
		m_ImageSize =((CompressedInputStream)inStream).readInt();
		if(m_ImageSize>0)
		{
			m_ImageData = readImageData(inStream, m_ImageSize);
		}	
	}
	
	private static byte[] readImageData(InputStream inStream, int iSize) throws IOException
	{
		// Reads exactly iSize bytes through a buffer of at most 8192, looping because read may
		// return fewer. For example, 20000 bytes take at least three reads (8192, 8192, 3616), and
		// an end of stream before that throws EOFException.
		byte[] chunk = new byte[Math.min(iSize, 8192)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
		int iRemaining = iSize;
		while(iRemaining > 0)
		{
			int iRead = inStream.read(chunk, 0, Math.min(iRemaining, chunk.length));
			if(iRead < 0)
				throw new EOFException();
			buffer.write(chunk, 0, iRead);
			iRemaining -= iRead;
		}
		return buffer.toByteArray();
	}
	@Override
	public void writeState(OutputStream outStream) throws IOException 
	{
		calculateSize();
		super.writeState(outStream);
		((CompressedOutputStream)outStream).writeInt(m_iX);
		((CompressedOutputStream)outStream).writeInt(m_iY);
		((CompressedOutputStream)outStream).writeInt(m_ImageSize);
		if(m_ImageSize > 0)
			outStream.write(m_ImageData, 0, m_ImageSize);
	}	
}
