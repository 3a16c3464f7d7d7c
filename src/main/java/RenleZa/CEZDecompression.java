package RenleZa;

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
			// Decompressed output must fit in bufferSize * 2 bytes.
			zlibDecompressBuff = new byte[bufferSize * 2];

			inflaterObj.setInput(input,0,length);
			decomressedBufferSize = inflaterObj.inflate(zlibDecompressBuff);
		}
		catch(Exception e){
			// -1 marks failure. The returned buffer is then the newly allocated, unfilled array.
			decomressedBufferSize = -1;
			e.printStackTrace();
		}
		finally {
			try {
				// The reset makes each call start a new zlib stream.
				inflaterObj.reset();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return zlibDecompressBuff;
	}

	public void end()
	{
		// After end this object cannot decompress again.
		inflaterObj.end();
	}
}
