/*
 * Wraps an output stream so data goes out raw, deflate-compressed or through the m_AESSocket
 * encryptor, with the mode fixed in the constructor. The constructor first writes an uncompressed
 * header: one byte-order byte, then a 4-byte compression flag. After that, the write overloads
 * route each call by CompresionOn first and encryptionType second. writeInt and writeObject build
 * on them to emit ints in the chosen byte order and length-prefixed strings. In compressed mode
 * each flush closes one deflate stream and begins the next, and TimerNotificationCallback, driven
 * by an outside timer, forces a flush on quiet ticks.
 */
package RenleZa;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

public class CompressedOutputStream extends DeflaterOutputStream {


	/**
	 * Stays false until the end of the constructor, so the header bytes bypass the deflater even
	 * when compression is requested.
	 */
	private boolean CompresionOn = false;
	private int flushCounter = 0;
	/**
	 * 0 makes writeInt little-endian. Any other value makes it big-endian.
	 */
	private byte byteOrder = 0;
	/**
	 * The deflater's own counters are zeroed by each flush's reset, so these add up the totals
	 * from finished cycles.
	 */
	public int TotalUnCompData = 0;
	public int TotalComData = 0 ;
	private byte[] intBuffer = new byte[4];
	private byte[] singleByte = new byte[1];
	private OutputStream outStream;
	/**
	 * Deflater counts at the previous timer tick. TimerNotificationCallback compares against them
	 * to measure growth.
	 */
	private int lastOutCnt;
	private int lastInCnt;
	// 2 selects AES encryption of the outgoing data
	private int encryptionType = 0;
	public int m_ChannelType = 0;
	CEZAESEncrypt m_AESSocket = null;
	private boolean enableProfiling = false;
	
		public boolean GetCompressiontype()
		{
			return CompresionOn;
		}
		public void setCompressionType(boolean value){
			CompresionOn = value;
		}
		public byte getByteOrder(){
			return byteOrder;
		}
		public void SetByteOrder(byte byteOrd){
			byteOrder = byteOrd;
		}
	
	public void flush() throws IOException 
	{
		try
		{
			if(CompresionOn)
			{
				// finish() completes the current deflate stream. The counters are added to the
				// running totals before reset() clears them, and the next write then begins a
				// fresh deflate stream.
				finish();
				TotalUnCompData += def.getTotalIn();
				TotalComData += def.getTotalOut();
				def.reset();
				out.flush();
				lastInCnt = 0;
				lastOutCnt = 0;
			}
			else
			{
				if(encryptionType == 2)
				{
					m_AESSocket.Flush();
				}
				else
				{
					outStream.flush();
				}
			}
				
		}catch (IOException ex)
		{
			throw ex;
		}
	}
	
	/**
	 * Example: 0x01020304 goes out as 04 03 02 01 when byteOrder is 0, and as 01 02 03 04
	 * otherwise. The encrypted path packs the bytes into intBuffer so the encryptor receives all
	 * four in one call.
	 */
	public final void writeInt(int inValue) throws IOException
	{
		   try
		    {
			if(byteOrder == 0)
			{
				 if(encryptionType == 2)
				{
					intBuffer[0] = (byte) (inValue >>> 0 & 0xFF);
					intBuffer[1] = (byte) (inValue >>> 8 & 0xFF);
					intBuffer[2] = (byte) (inValue >>> 16 & 0xFF);
					intBuffer[3] = (byte) (inValue >>> 24 & 0xFF);
					
					m_AESSocket.Write(intBuffer, 0, 4);
				}
				else
				{
					write(inValue >>> 0 & 0xFF);
					write(inValue >>> 8 & 0xFF);
					write(inValue >>> 16 & 0xFF);
					write(inValue >>> 24 & 0xFF);
				}
			}
			else
			{
				if(encryptionType == 2)
				{
					intBuffer[0] = (byte) (inValue >>> 24 & 0xFF);
					intBuffer[1] = (byte) (inValue >>> 16 & 0xFF);
					intBuffer[2] = (byte) (inValue >>> 8 & 0xFF);
					intBuffer[3] = (byte) (inValue >>> 0 & 0xFF);
					
					m_AESSocket.Write(intBuffer, 0, 4);
				}
				else
				{
					write(inValue >>> 24 & 0xFF);
					write(inValue >>> 16 & 0xFF);
					write(inValue >>> 8 & 0xFF);
					write(inValue >>> 0 & 0xFF);
				}
			}
	    }catch(IOException ex){
		    // A failed write closes the whole stream before rethrowing, so the stream cannot be
		    // used after any write error.
		    close();
		    throw ex;
	    }
	}
	

	
	   /**
	    * A null and an unsupported type produce the same -1 marker. Command objects serialise
	    * themselves through this stream. The return value is always 0.
	    */
	   public int writeObject(Object object) throws IOException 
	   {
		if(object == null)
		{
			writeInt(-1);
		}
		else 
		{
			if (object instanceof CEZCmdBase)
			{
			     ((CEZCmdBase)object).writeState(this);
			}	
			else if ( object instanceof String)
			{
		            writeInt(PktTypeID.TYPE_STRING);
		            // getBytes() uses the platform default charset, and the length written is the
		            // byte count, not the character count.
		            byte[] byteBuffer = ((String)object).getBytes();
			    writeInt(byteBuffer.length);
			    write(byteBuffer);
	        }
			else
			{
				writeInt(-1);
			}
	 	}
		return 0; 
	   }

	public void write(int b) throws IOException 
	{
		try
		{
			if(CompresionOn)
			{
				super.write(b);
				
			}
			else
			{
				// The cast selects the write(byte) overload, which hands the single byte to the
				// encryptor.
				if(encryptionType == 2)
					write((byte)b);
				else
					outStream.write(b);
			}
		}
		catch(IOException ex)	
		{
			Log.d("AAA", "Write Exceptions");
			close();
			throw ex;
		}
	}
	
	public void write(byte b) throws IOException 
	{
		byte[] oneByte = {b};
		try
		{
			if(CompresionOn)
			{
				super.write(oneByte);
				
			}
			else
			{
				if(encryptionType == 2)
					m_AESSocket.Write(oneByte, 0, 1);
				else
					outStream.write(oneByte);
			}
		}
		catch(IOException ex)	
		{
			Log.d("AAA", "Write Exceptions");
			close();
			throw ex;
		}
	}
	
	public void write(byte[] in) throws IOException 
	{
		try
		{
			if(CompresionOn)
			{
				super.write(in);

			}
			else
			{
				if(encryptionType == 2)
					m_AESSocket.Write(in, 0, in.length);
				else
					outStream.write(in);
			}
		}
		catch(IOException ex)	
		{
			Log.d("AAA", "Write Exceptions");
			close();
			throw ex;
		}
	}
	
	public void write(byte[] in, int offset, int length) throws IOException 
	{
		try
		{
			if(CompresionOn)
			{
				super.write(in, offset, length);

			}
			else
			{
				if(encryptionType == 2)
				{
					m_AESSocket.Write(in, offset, length);
				}
				else
				{
					outStream.write(in, offset, length);
				}
			}
		}
		catch(IOException ex)	
		{
			Log.d("AAA", "Write Exceptions");
			close();
			throw ex;
		}
	}
	
	
   /**
    * Flushes first and holds any flush error until the encryptor and the streams are released,
    * then rethrows it.
    */
   public void close() throws IOException
   {
	try
	{
		IOException flushError = null;
		try
		{
			flush();
		}catch(IOException e)
		{
			flushError = e;
		}catch(Exception e)
		{
			
		}
		
		if(m_AESSocket != null)
		{
			m_AESSocket.close();
			m_AESSocket = null;
		} 
		if(CompresionOn)
		{
			super.close();
		}
		else
		{
			// With compression off, the deflater is ended and the underlying stream is closed
			// directly, so no deflate trailer is written into a stream that was never compressed.
			def.end();
			outStream.close();
		}
		if(flushError != null)
		{
			throw flushError;
		}

	} catch(IOException ex) 
	{
		throw ex;
	}
    }
   
	public CompressedOutputStream(OutputStream out, boolean compressionOn,byte byteOrder,int FlushTimeout,int encryptionAlgo) throws IOException
	{
		super( out);
		outStream = out ;
		boolean compression = false;
		
		if(compressionOn == true)
			compression = true;
		
		this.byteOrder = byteOrder;
		this.encryptionType = encryptionAlgo;
		try	{
			if(encryptionAlgo == 2)
			{
				if(m_AESSocket != null)
				{
					m_AESSocket = null;
				} 
				m_AESSocket = new CEZAESEncrypt(outStream, Constants.ENCRYPTION_KEY, 16);
				if(m_AESSocket == null)
				{
				   System.out.println("Output Stream == m_AESSocket object creation failed.");
				}
			}
			
			// The byte-typed argument selects write(byte). Because CompresionOn is still false
			// here, the header goes out raw or encrypted.
			write(this.byteOrder);

			int intVal = 0;
			if(compression){
				intVal = 1;
			}
			writeInt(intVal);
			if(encryptionAlgo != 2)
				outStream.flush();
		} catch (IOException iex) {
			throw iex;
		}
		
		this.FlushTimeout = FlushTimeout;
		flushCounter = 0;
		CompresionOn = compression;
		
	}
	
	/**
	 * Example: with lastOutCnt 500 and the deflater at 550, growth is 50, which is under 100, so
	 * it flushes. After that flush both counters read 0. Uncompressed streams never feed the
	 * deflater, so their input count stays 0 and this never flushes them.
	 */
	public void TimerNotificationCallback()
	{
		int currentOutCnt = def.getTotalOut();
		int currentInCnt = def.getTotalIn();
		// Flush when data is pending but little compressed output has appeared since the last tick
		if(currentInCnt != 0 && currentInCnt >= lastInCnt && ((currentOutCnt - lastOutCnt) < 100))
		{
			try	{	
				flush();
			} catch (Throwable ex) {}
			flushCounter++;
		}
		lastOutCnt = def.getTotalOut();
		lastInCnt = def.getTotalIn();
	}
	

	public int getFlushTimeout()
	{
		return FlushTimeout;
	}
	
	public void enableDisableProfiling(boolean enable)
	{
		enableProfiling = enable;
	}
	
	private int FlushTimeout;
	/**
	 * Returns finished cycles plus the bytes in the deflate stream still open. getTotalOut below
	 * works the same way for output.
	 */
	public int getTotalIn() {
		
		return TotalUnCompData + def.getTotalIn();
	}

	public int getTotalOut() {
		
		return TotalComData + def.getTotalOut();
	}
}
