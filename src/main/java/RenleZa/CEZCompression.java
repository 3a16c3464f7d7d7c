/*
 * Wraps one reusable Deflater to zlib-compress a packet, and falls back to the raw input when
 * compression does not help or fails. After each call, callers read isCompressed and
 * getCompressedSize to learn what the returned buffer holds.
 */
package RenleZa;

import java.util.zip.Deflater;

public class CEZCompression {
	byte[] zlibCompressBuff;
	private Deflater deflaterObj = null;
	public boolean isCompress = false;
	public int zlibCompressBufferSize;
	public int compressBufferSize;

	public CEZCompression( int zlibBufSize)
	{
		zlibCompressBufferSize = zlibBufSize;
		deflaterObj =  new Deflater();
		compressBufferSize = 0;
	}

	public byte[] compressDataPkt(byte input[], int length)
	{
		try
		{
			// One deflate call fills at most zlibCompressBufferSize * 2 bytes. The array can be
			// longer than the data, so getCompressedSize gives the valid length.
			zlibCompressBuff = new byte[zlibCompressBufferSize * 2];
			deflaterObj.setInput(input, 0, length);
			deflaterObj.finish();
			compressBufferSize = deflaterObj.deflate(zlibCompressBuff);
			// For a 100-byte input, a 120-byte result returns the input itself with size 0 and
			// isCompress false, while a 40-byte result returns the new buffer with size 40.
			if (compressBufferSize > length){
				isCompress = false;
				zlibCompressBuff =  input;
				compressBufferSize = 0;
			}
			else
			{
				isCompress = true;
			}
		}
		catch(Exception e){
			compressBufferSize = 0;
			isCompress = false;
			zlibCompressBuff =  input;
		}
		finally {
			try {
				// Resetting lets the next call start a fresh stream on the same Deflater.
				deflaterObj.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return zlibCompressBuff;
	}
	
	public boolean isCompressed() {
		return isCompress;
	}

	public void setZlibCompressBuffer(int size)
	{
		zlibCompressBufferSize = size;
	}
	
	public int getCompressedSize()
	{
		return compressBufferSize;
	}
	

}
