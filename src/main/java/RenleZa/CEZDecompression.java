/*
 * Inflates zlib packets with one reusable Inflater, growing the output array until the inflater
 * finishes or needs more input or a dictionary. getDecompressSize gives the valid byte count, or
 * -1 after an exception, and end releases the inflater for good.
 */
package RenleZa;

import java.util.Arrays;
import java.util.zip.Inflater;

public class CEZDecompression {

	private Inflater inflaterObj = null;
	public int bufferSize = 0;
	public int decomressedBufferSize = 0;
	private byte[] zlibDecompressBuff;

	public CEZDecompression( int bufSize) {
		bufferSize = bufSize;
		inflaterObj =  new Inflater();

	}

	public void setBufferSize(int size)
	{
		bufferSize = size;
	}

	public int getDecompressSize()
	{
		return decomressedBufferSize;
	}

	public byte[] decompressDataPkt(byte[] input, int length)
	{
		try
		{
			// Output starts in bufferSize * 2 bytes and the buffer grows when more output is pending.
			zlibDecompressBuff = new byte[bufferSize * 2];

			inflaterObj.setInput(input,0,length);
			decomressedBufferSize = inflaterObj.inflate(zlibDecompressBuff);
			// The array grows as (length + 1) * 2, so with bufferSize 512 it goes 1024, 2050,
			// 4102. Each inflate writes after the bytes already produced.
			while (!inflaterObj.finished() && !inflaterObj.needsInput() && !inflaterObj.needsDictionary()) {
				zlibDecompressBuff = Arrays.copyOf(zlibDecompressBuff, (zlibDecompressBuff.length + 1) * 2);
				decomressedBufferSize += inflaterObj.inflate(zlibDecompressBuff, decomressedBufferSize, zlibDecompressBuff.length - decomressedBufferSize);
			}
		}
		catch(Exception e){
			// On failure the partly filled buffer is still returned, so callers must check for -1.
			decomressedBufferSize = -1;
			e.printStackTrace();
		}
		finally {
			try {
				inflaterObj.reset();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return zlibDecompressBuff;
	}

	public void end()
	{
		// After end the inflater cannot be used, so decompressDataPkt must not be called again on
		// this object.
		inflaterObj.end();
	}
}
