/*
 * Reads packets from a socket stream and turns each one into a command object. The four-argument
 * constructor picks one of three read modes. In mode 1, run fills a 262144-byte ring buffer on its
 * own thread and CopyDataFromBuffer drains it; the two sides coordinate through a shared lock
 * object and the volatile ReadIndex and WriteIndex. In mode 2, bytes come through a CEZAESDecrypt
 * wrapper. In any other mode they come straight from the wrapped stream. readObject reads an int
 * type tag with readInt, whose byte order is set by ReadFirstFivebytes, builds the matching
 * CEZCmdBase subclass and lets it read its own body through this stream, or skips packets it does
 * not recognise. doRead and fill add an Inflater path that is used only when CompressionOn is set.
 */
package RenleZa;

import OLQ.LoggingThread;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Runnable is implemented for the mode-1 reader thread, which the four-argument constructor
 * creates with this as its target.
 */
public class CompressedInputStream extends FilterInputStream implements Runnable
{

    /**
     * Checks to make sure that this stream has not been closed
     */
    protected void ensureOpen() throws IOException
    {
        // Only close sets _closed, so every read, skip or fill after close fails here.
        if (_closed)
        	throw new IOException("Stream closed");
    }
  
    /**
     * Stays -1 unless a constructor or setID assigns it, and it is used only to tag log lines with
     * the channel.
     */
    private int m_ID_OF_CLASS = -1;
    
    public void setID (int socketID)
    {
    		m_ID_OF_CLASS = socketID;
    }
    
    public int getID ()
    {
    	return m_ID_OF_CLASS;
    }
    
    /**
     * Creates a new input stream with a default buffer size.
     * @param in the input stream
     * @param inflater the decompressor used to decompress data read from the 
     *				input stream
     * @param ID the id of this stream
     */
    public CompressedInputStream(InputStream in, Inflater inflater, int ID)
    {
	// A 512-byte input buffer is what fill reads compressed chunks into.
	this(in, inflater, 512, ID);
    }
    

    /**
     * Creates a new input stream with the specified buffer size.
     * @param in the input stream
     * @param inf the decompressor used to decompress data read from the 
     *			input stream
     * @param size the input buffer size
     * @param ID the id of this stream
     * @exception IllegalArgumentException if <tt>size <= 0</tt>
     */
    public CompressedInputStream(InputStream in, Inflater inf, int size, int ID)
    {
        super(in);
        m_ID_OF_CLASS = ID;
        // throw null raises a NullPointerException, so a missing stream or inflater fails before
        // any buffer is allocated.
        if (in == null || inf == null) 
        {
            throw null;
        }
        // The size becomes the length of _buf, which fill hands to every underlying read.
        if (size <= 0) 
        {
            throw new IllegalArgumentException("buffer size <= 0");
        }
        _inf = inf;
        _buf = new byte[size];
    }
    
    /**
     * Creates a new input stream that reads the socket in the given mode:
     * <ul>
     * <li>1 - a separate thread fills a ring buffer from the socket
     * <li>2 - data is read through an AES decryptor
     * <li>otherwise - data is read directly from the socket
     * </ul>
     */
    public CompressedInputStream(InputStream in, int StartDiffThreadToRead, Object ignoreThis, int ID) 
    {
    	// A default Inflater and a 512-byte buffer are created in every mode, even when nothing is
    	// ever inflated.
    	this(in, new Inflater(),ID);
    	
        // This lock object is shared by run, CopyDataFromBuffer and close for wait and notify.
        PktdataBufferSynchObj = new Integer(0);
    	
    	
    	// Overrides the field default of true, so compression stays off until ReadFirstFivebytes
    	// or SetCompressiontype turns it on.
    	CompressionOn = false;
    	StartDiffThreadToReadFrNet = StartDiffThreadToRead;
    	if (StartDiffThreadToRead == 1)
    		{
    		// The array is one byte larger than the 262144 used in all index arithmetic, so
    		// indices from the modulo always fall inside it.
    		PktdataBuffer = new byte[262145];
    		ThreadReadingFrNet = new Thread(this);
        	try
        		{
        			// If the priority cannot be set, the failure is only printed and the thread is
        			// still started.
        			ThreadReadingFrNet.setPriority(Thread.MAX_PRIORITY);        			
        		}
        	catch (Throwable t)
        		{
        			System.out.println("Failed to set the priority of the thread. Exception: "+t.toString());
        		}
        	// The thread starts inside the constructor; the buffer and lock object are already
        	// assigned above, so run can use them at once.
        	ThreadReadingFrNet.start();
    		}
    	else if (StartDiffThreadToRead == 2)
    	{
    		if (m_AESSocket != null)
    			m_AESSocket = null;
    		
    		// From here on read, doRead and fill read through m_AESSocket instead of in.
    		m_AESSocket = new CEZAESDecrypt (in, Constants.ENCRYPTION_KEY, 16);
    		
    		if (m_AESSocket == null)
    			System.out.println("Input Stream == m_AESSocket object creation failed.");
    			
    	}
    }
    
    public CompressedInputStream(InputStream in, int StartDiffThreadToRead, int ID) throws IOException
    {
    	// Passing null for ignoreThis only selects the four-argument overload.
    	this(in, StartDiffThreadToRead,null, ID);
    }

    
    /**
     * Reads a one-byte order flag, then a four-byte flag in that order, so readInt must run after
     * byteOrder is set. Bytes 01 00 00 00 01 give byteOrder 1, big-endian, compression value 1,
     * and compression on. It always returns true; a failed read propagates as IOException.
     */
    public boolean ReadFirstFivebytes () throws IOException
    {
    	/**in order of :
	     * byteOrder       - 1B
	     * compressiononoff - 4B
	     */
    	
    	int compression;
    	
    	try
    	{
	    	byteOrder = (byte) read ();
	        compression = readInt ();
    	}
    	catch (IOException i)
    	{
    		throw i;
    	}
            
        // Any positive value turns compression on, while zero or a negative value turns it off.
        CompressionOn = compression > 0 ? true : false;
        
        return true;
    }
    /**
     * Supplies the decompressor with more input data.
     * @exception EOFException if the end of the input stream is reached
     */
    protected void fill() throws Throwable
    {
        // Called from doRead only when the inflater needs input.
        ensureOpen();  
        // _remaining is set by doRead when a compressed stream ends with input left over; those
        // bytes belong to the next stream and are fed again before any new read.
        if (_remaining > 0) {
            // feed the part of the current buffer the decompressor left unused
            _len = _remaining;
            // Moves the window past the bytes already consumed. With begin 0, length 512 and 100
            // remaining, the inflater gets _buf[412..511] and _curBufLen becomes 100.
            _curBufBegin += (_curBufLen - _remaining); 
            _inf.setInput(_buf, _curBufBegin, _len);
            _curBufLen = _remaining;
            _remaining = 0;        
              
        } else {
        	//get the next buffer from the inputstream
        	if (StartDiffThreadToReadFrNet == 1)
        		_len = CopyDataFromBuffer(_buf, 0, _buf.length);
        	else if (StartDiffThreadToReadFrNet == 2)
        		_len = m_AESSocket.read(_buf, 0, _buf.length);
        	else
        		_len = in.read(_buf, 0, _buf.length);
	        
            // A Throwable recorded by the reader thread or CopyDataFromBuffer is rethrown in place
            // of the generic EOFException, and it is cleared first so it is reported only once.
            if (_len == -1) 
            {
            	//reached the end of the compressed stream
            	Throwable t = thSockException;
            	thSockException = null;
            	throw t == null ? new EOFException("Unexpected end of ZLIB input stream") : t;
            }
            // Records the new window so the leftover arithmetic above works on the next call.
            _curBufLen = _len;
            _curBufBegin = 0;
            _inf.setInput(_buf, 0, _len);
        }
    }
    
    /**
     * Number of bytes most recently handed to the inflater by fill.
     */
    protected int  _len;

    /**
     * Closed flag of the input stream
     */
    protected boolean _closed = false;
    
    /** 
     * EOF flag indicates that the input is actually at the EOF 
     */
    protected boolean _reachEOF = false;
    
    /**
     * Single byte buffer for read()
     */
    protected byte[] _b = new byte[1];
     
    /**
     * Returns 0 after EOF has reached, otherwise always return 1.
     * <p>
     * Programs should not count on this method to return the actual number
     * of bytes that could be read without blocking. 
     *
     * @return     1 before EOF and 0 after EOF.
     * @exception  IOException  if an I/O error occurs.
     * 
     */
    public int available() throws IOException 
    {
        ensureOpen();
		if (_reachEOF) 
		{
		    return 0;
		} 
		else 
		{
		    return 1;
		}
    }
    
    /**
     * Reads data blocking 
     * @return byte read
     * @exception IOException if an I/O error occurs or the end of the stream is reached.
     */
    public int read() throws IOException
	{
		// Clears the one-byte buffer so no value from an earlier call is left in it.
		_b[0] = 0;
		int nb = read(_b, 0, 1);
		if (nb != -1) 
		{
		    // Masking maps bytes to 0..255, so a 0xFF byte returns 255 and is not confused with
		    // end of stream.
		    return (_b[0] & 0xff);
		}
		return -1;
    }
    
    /**
     * Reads into an array of bytes blocking 
     * @param b the buffer into which the data is read
     * @return the actual number of bytes read
     * @exception IOException if an I/O error occurs or the end of the stream is reached.
     */
    public int read(byte[] b) throws IOException 
    {
        return read(b, 0, b.length);
    }
    
    /**
     * Reads into an array of bytes blocking 
     * @param b the buffer into which the data is read
     * @param off the start offset of the data
     * @param len the maximum number of bytes read
     * @return the actual number of bytes read
     * @exception IOException if an I/O error occurs or the end of the stream is reached.
     */
    public int read(byte[] b, int off, int len)  throws IOException  
    {
    	int Result;
    	
    	
    	ensureOpen();   
        // The OR is negative whenever any of the four terms is, and that includes off+len
        // overflowing. With off 2, len 5 and b.length 6, the last term is -1, so it throws.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) 
        {
            throw new IndexOutOfBoundsException();
        } 
        else if (len == 0) 
        {
            return 0;
        } 
		
        // This path never inflates, even when CompressionOn is set; decompression happens only in
        // doRead. In mode 1 it may return fewer than len bytes, because CopyDataFromBuffer copies
        // only one contiguous run.
        if ( StartDiffThreadToReadFrNet == 1)
        	 Result = CopyDataFromBuffer (b, off, len);
        else if (StartDiffThreadToReadFrNet == 2)
        	 Result = m_AESSocket.read(b, off, len);
        else
        	 Result = directRead (b, off,len); 
        

        // End of stream becomes an exception, so callers such as readInt and readObject never
        // receive -1 from here.
        if (Result == -1) {
        	throw new IOException("Unexpected end of ZLIB input stream");
        }
        
        return Result;
    }
    
    /**
     * Loops until len bytes are in b and then returns len. At end of stream it returns -1, even if
     * part of the request was already copied.
     */
    public int directRead(byte[]b, int off, int len)  throws IOException
    {
        int read_len = len;
        
    	int ret_val=0;
        while(read_len > 0)
        {
        	try
        	{
        		// in.read may return fewer bytes than asked for; off and read_len then advance so
        		// the next call continues where this one stopped.
        		ret_val=in.read(b,off,read_len);	
        	}
        	catch (IOException e){
        	 // IOExceptions pass through unchanged, while any other exception is logged and turned
        	 // into an IOException.
        	 throw e;
        	} catch (Exception e)
            {
        		LoggingThread.getLogger().LogError("CompressedInputStream.directRead", "Unexpected end of ZLIB input stream" + e.toString());
        		throw new IOException("Unexpected end of ZLIB input stream");
            }
            
            if(ret_val==-1)
            	break;
            
            off = off + ret_val;
            read_len = read_len - ret_val;
        }
        
        if(ret_val==-1)
        	return -1;
        return len;
        
    }
    
    public int doRead(byte[] b, int off, int len)  throws Throwable  
    {
    	int res;
    	
        ensureOpen();        
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) 
        {
        	throw new IndexOutOfBoundsException();
        } 
        else if (len == 0) 
        {
            return 0;
        } 

		if (CompressionOn) 
		{
     	    try 
     	    {
     	    	// Totals are captured before inflating, so the counters below grow only by what
     	    	// this call consumed and produced.
     	    	long _curIn = _inf.getTotalIn();
     	    	long _curOut = _inf.getTotalOut();
     	        
     	        for (;;) 
     	        {
     		    	// inflate returns 0 when it needs input, needs a dictionary, or has finished a
     		    	// stream; the loop checks which of these applies.
     		    	res = _inf.inflate(b, off, len);
     		    	if (res == 0) 
     		    	{
     			    	// This marks the end of a compressed stream. Leftover input is saved in
     			    	// _remaining for fill, and -1 is returned to the caller.
     			    	if (_inf.finished() || _inf.needsDictionary()) 
     			    	{
     			    	    _reachEOF = true;
     			    	    _compIn += (_inf.getTotalIn() - _curIn);
     			    	    _totalIn += (_inf.getTotalOut() - _curOut);
     			    	    _remaining = _inf.getRemaining();
     			    	    // Reset happens only on finish, so the next call starts a fresh
     			    	    // stream; in the dictionary case the inflater keeps its state.
     			    	    if (_inf.finished())
     			    	    	_inf.reset();
     			    	    return -1;
     			    	} 
     			    	else if (_inf.needsInput()) 
     			    	{
     			    	    // fill either re-feeds saved leftover bytes or reads a new chunk, and
     			    	    // then the inflate is retried.
     			    	    fill();
     			    	}
     		    	} 
     		    	else 
     		    	{
     		    	    break;
     		    	}
     	        }
     	        // _totalIn accumulates inflater output, which getUncompressedTotalIn reports.
     	        _compIn += (_inf.getTotalIn() - _curIn);
     	        _totalIn += (_inf.getTotalOut() - _curOut);
     	        
     	    } 
     	    catch (DataFormatException e) 
     	    {
     	    	String s = e.getMessage();
     	    	// ZipException is an IOException, so format errors reach callers as ordinary I/O
     	    	// failures.
     	    	throw new ZipException(s != null ? s : "Invalid ZLIB data format");
     	    }
     	    return res;
     	}
		else 
		{
			// Uncompressed data passes straight through from the current mode's source.
			if (StartDiffThreadToReadFrNet == 1)
    			res = CopyDataFromBuffer(b, off, len);
    		else if (StartDiffThreadToReadFrNet == 2)
    			res = m_AESSocket.read(b, off, len);
			else {				
				res =in.read(b, off, len);
			}
    			
     	    // Unlike read, this path rethrows any exception the reader thread stored, falling back
     	    // to EOFException.
     	    if (res == -1) 
     	    {
     	    	Throwable t = thSockException;
        		thSockException = null;
        		throw t == null ? new EOFException("Unexpected end of ZLIB input stream") : t;
     	    }
		
     	    return res;
		}
    }
    
    /**
     * Skips specified number of bytes
     * @param n the number of bytes to skip
     * @exception IOException if an I/O error occurs.
     */
    public long skip(long n) throws IOException 
    {
        if (n < 0) 
        {
            throw new IllegalArgumentException("negative skip length");
        }
        ensureOpen();
        
        // Clamps to int because the running total and the read lengths are ints.
        int max = (int)Math.min(n, Integer.MAX_VALUE);        
        int total = 0;
        byte[] buf = new byte[512];
        while (total < max) 
        {
            int len = max - total;
            if (len > buf.length) 
            {
            	len = buf.length;
            }
            // Bytes are read and discarded through read, so each step may consume fewer than len
            // bytes in mode 1.
            len = read(buf, 0, len);
            if (len == -1) 
            {
                _reachEOF = true;
                break;
            }
            total += len;
        }
        return total;
    }
    
    /**
     * Closes the input stream
     * @exception IOException if an I/O error occurs.
     */
    public void close() throws IOException 
    {
    	// end releases the inflater's native resources; the inflater cannot be used afterwards.
    	_inf.end();

        // The wrapped stream is closed before the flags change, so a reader thread blocked in
        // in.read gets an exception rather than new data.
        in.close();
        _closed = true;
	if(m_AESSocket!=null){
		m_AESSocket.close();
	    m_AESSocket=null;
	}
        // Stops the run loop, and makes CopyDataFromBuffer return -1 once the ring buffer is
        // empty.
        bReadFromNetwork = false;
        
        if (PktdataBufferSynchObj != null)
        {
        synchronized (PktdataBufferSynchObj)
			{
        	// Wakes a consumer waiting in CopyDataFromBuffer and a reader thread waiting for free
        	// space, so they can observe the flags.
        	PktdataBufferSynchObj.notifyAll();
			}
        }
        
        if (ThreadReadingFrNet != null)
        	{
        	if (ThreadReadingFrNet.isAlive())
        		{
        		// Interrupting breaks a wait in run; the resulting InterruptedException goes to
        		// run's general handler, which ends the loop.
        		ThreadReadingFrNet.interrupt();
        		}
       		}
        
        ThreadReadingFrNet = null;
        
    }
    
    /**
     * The four-argument constructor sets this to false, so the true default matters only for the
     * stream-and-inflater constructors.
     */
    private boolean CompressionOn = true;
    /**
     * 1 selects the ring buffer, 2 the decryptor, and anything else a direct read from in.
     */
    private int StartDiffThreadToReadFrNet = 0;
    private Integer PktdataBufferSynchObj;
    public byte[]  PktdataBuffer;
    /**
     * Only CopyDataFromBuffer advances ReadIndex and only run advances WriteIndex; volatile makes
     * each thread see the other's updates. Equal indices mean empty.
     */
    private volatile int ReadIndex = 0, WriteIndex = 0;
    
    protected Inflater _inf;        //Decompressor object for decompressing the incoming stream
    protected byte[] _buf;  		// Read buffer      
    protected long _compIn = 0; 	// Number of bytes read from this compressed stream so far 
    protected long _totalIn = 0; // Number of uncompressed bytes produced so far
    protected boolean _forcedEOF = false;  
    protected int _remaining = 0; // input bytes left unused by the decompressor at the end of a stream
    protected int _curBufLen = 0;
    protected int _curBufBegin = 0;
    Thread ThreadReadingFrNet;
    private CEZAESDecrypt m_AESSocket = null;
    /**
     * Cleared by close, or by run after a non-interrupt exception.
     */
    private volatile boolean bReadFromNetwork = true;
    /**
     * Set by run or CopyDataFromBuffer, and consumed once by fill or doRead.
     */
    private volatile Throwable thSockException = null;

    /**
     * 0 means little-endian for readInt and copyToInt; any other value means big-endian.
     */
    private byte byteOrder = 0x0;

    public boolean GetCompressiontype ()
    {
    	return CompressionOn;
    }
    
    public void SetCompressiontype (boolean SetOnOrOff)
    {
    	CompressionOn = SetOnOrOff;
    }
    

    public byte GetByteOrder ()
    {
    	return byteOrder;
    }
    
    public void SetByteOrder (byte byteOrder)
    {
    	this.byteOrder = byteOrder;
    }

    /**
     * 
     * @return  The total number of bytes of compressed data read so far
     */
    public long getCompressedTotalIn() 
    {
    	return _compIn;
    }
    
    /**
     * 
     * @return The total number of bytes of uncompressed data read so far
     */
    public long getUncompressedTotalIn() 
    {
    	return _totalIn;
    }
 
    //Reads a 4-byte int, little endian when byteOrder is 0, big endian otherwise
	public final int readInt() throws IOException 
	{
	    // read throws at end of stream, so -1 never mixes into the result. With byteOrder 0, bytes
	    // 01 02 03 04 give 0x04030201.
	    int ch1 = read(); 
	    int ch2 = read();
	    int ch3 = read();
	    int ch4 = read();
	    if (byteOrder == 0x0)
	    	return (int)((ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
	    else
	    	return (int)((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}
	
	public int	copyToInt(byte[] Buf, int[] iBuf)
	{
		int i, j;
	    int ch1 = 0, ch2 = 0, ch3 = 0, ch4 = 0;
	
		i = 0;
		j=0;
		
		// Packs four bytes per int. When Buf.length is not a multiple of 4, the missing bytes are
		// read as 0 through the caught index exception, so a 5-byte Buf yields two ints, the
		// second built from Buf[4] and three zeros. iBuf needs ceil(length/4) slots, and the
		// return value is the byte count, not the int count.
		while (i < Buf.length)
		{
			try { ch1 = Buf[i++] & 0xff;}catch (Exception e){ch1 = 0;}
			try {ch2 = Buf[i++] & 0xff;}catch (Exception e){ch2 = 0;}
			try {ch3 = Buf[i++] & 0xff;}catch (Exception e){ch3 = 0;}
			try {ch4 = Buf[i++] & 0xff;}catch (Exception e){ch4 = 0;}
			
		    if (byteOrder == 0x0)
		    	iBuf[j++] = (int)((ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
		    else
		    	iBuf[j++] = (int)((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
		}
		
		return Buf.length;
	}

	/**
	 * Holds the tag of the packet being read; it is set back to null only after a successful
	 * readObject.
	 */
	Integer iType = null;

	public Object readObject() throws IOException
    {
		
		Object ReturningObjOfCmd = null;
		boolean bNamePrintCommand = true;
		boolean bUnknownPacket = false;
		try
		{
		
			// Every packet starts with an int type tag in the current byte order.
			iType = new Integer(readInt());

			// Tags from 0 to INDEX_LAST go to command classes, while other values are checked
			// against INDEX_ERROR, TYPE_STRING and -5.
			if (iType.intValue()  >= 0 && iType.intValue() <= PktTypeID.INDEX_LAST)
	        {
				
				// These two types skip both the start and the end protocol log lines, which cuts
				// per-packet logging.
				if (iType.intValue() == PktTypeID.INDEX_ZLIBCOMPRESS || iType.intValue() == PktTypeID.INDEX_DrvMovePointer)
					bNamePrintCommand = false; 
				else
					bNamePrintCommand = true;
				
				if (bNamePrintCommand == true)
					{
						LoggingThread.getLogger().LogProtocol("CompressedInputStream.readObject", "CompressedInputStream Receiving Command: PROTOCOL PKT Receive Start:iType = " + iType + PktTypeID.Name  (iType)+ " DATA_CH = " + m_ID_OF_CLASS);
					}
				
				CEZCmdBase CurrentPktObj = null;
				
				// An in-range tag that matches no branch falls to the final else and is skipped as
				// unknown.
				if (this.iType.intValue() == PktTypeID.INDEX_CmdBlank)
		        	{CurrentPktObj = new CEZCmdBlank(this.iType);}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdConnect)
					{CurrentPktObj = new CEZCmdConnect ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdDisconnect)
					{CurrentPktObj = new CEZCmdDisconnect ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdErrorInfo)
					{CurrentPktObj = new CEZCmdErrorInfo ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdKBDEvents)
					{CurrentPktObj = new CEZCmdKBDEvents ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdMouseEvents)
					{CurrentPktObj = new CEZCmdMouseEvents ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdRefresh)
					{CurrentPktObj = new CEZCmdRefresh ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdResponse)
					{CurrentPktObj = new CEZCmdResponse ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdSessionPause)
					{CurrentPktObj = new CEZCmdSessionPause ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdSessionResume)
					{CurrentPktObj = new CEZCmdSessionResume ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdSessionStart)
					{CurrentPktObj = new CEZCmdSessionStart ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdSessionStop)
					{CurrentPktObj = new CEZCmdSessionStop ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdSystemInfo)
					{CurrentPktObj = new CEZCmdSystemInfo ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdUserSettings)
					{CurrentPktObj = new CEZCmdUserSettings ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdStuffKeyCombo)
					{CurrentPktObj = new CEZCmdStuffKeyCombo ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdFileTransfer)
					{CurrentPktObj = new CEZCmdFileTransfer ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdFileTransferData)
					{CurrentPktObj = new CEZCmdFileTransferData ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdFileTransferEnd)
					{CurrentPktObj = new CEZCmdFileTransferEnd ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_JPEG)
				{
					{CurrentPktObj = new CEZCmdDrvJPEG ();}
				}
				else if (this.iType.intValue() == PktTypeID.INDEX_ZLIBCOMPRESS)
					{CurrentPktObj = new CEZCmdDrvZLIBCompress ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_PRIMARY)
					{CurrentPktObj = new CEZCmdPrimaryPkt ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdFileTransferCanceled)
					{CurrentPktObj = new CEZCmdFileTransferCanceled ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdClientCount)
					{CurrentPktObj = new CEZCmdClientCount ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdMultiMonInfo)
					{CurrentPktObj = new CEZCmdMultiMonInfo ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdMultiMonSettings)
					{CurrentPktObj = new CEZCmdMultiMonSettings ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdDesktopDisplayProfilesInfo)
					{CurrentPktObj = new CEZCmdDesktopDisplayProfilesInfo ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdDesktopDisplayProfiles)
					{CurrentPktObj = new CEZCmdDesktopDisplayProfiles ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdSyncPkt)
					{CurrentPktObj = new CEZCmdSyncPkt ();}
				else if (this.iType.intValue () == PktTypeID.INDEX_CmdSessionStartAuthentication)
					{CurrentPktObj = new CEZCmdSessionStartAuthentication();}
				else if (this.iType.intValue () == PktTypeID.INDEX_CmdSessionStartAuthentication1)
					{CurrentPktObj = new CEZCmdSessionStartAuthentication1();}
				else if (this.iType.intValue () == PktTypeID.INDEX_CmdSessionStartAuthentication_Ext)
				{CurrentPktObj = new CEZCmdSessionStartAuthenticationExt();}
				else if (this.iType.intValue () == PktTypeID.INDEX_CmdSecurityType)
					{CurrentPktObj = new CEZCmdSecurityType();}
				else if (this.iType.intValue () == PktTypeID.INDEX_CmdClipboardData)
					{CurrentPktObj = new CEZCmdClipboardData();}
				else if (this.iType.intValue () == PktTypeID.INDEX_CEZCmdClipboardInfo)
					{CurrentPktObj = new CEZCmdClipboardInfo();}
				else if (this.iType.intValue () == PktTypeID.INDEX_CEZCmdNonSharedRect)
					{CurrentPktObj = new CEZCmdNonSharedRect();}
				
				else if (this.iType.intValue () == PktTypeID.INDEX_CEZCmdApplicationSharingFlag)
					{CurrentPktObj = new CEZCmdApplicationSharingFlag ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdMeetingAttendeeName)
					{CurrentPktObj = new CEZCmdMeetingAttendeeName ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdShareFileName)
					{CurrentPktObj = new CEZCmdShareFileName ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdMeetingInfo)
					{CurrentPktObj = new CEZCmdMeetingInfo ();} 
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdMeetingStop)
					{CurrentPktObj = new CEZCmdMeetingStop ();} 
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdFileListQuery)
					{CurrentPktObj = new CEZCmdFileListQuery ();}  
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdMirrorDriverStatus)
					{CurrentPktObj = new CEZCmdMirrorDriverStatus ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdApplSharingStatus)
					{CurrentPktObj = new CEZCmdApplSharingStatus ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdSuperWindowRect)
					{CurrentPktObj = new CEZCmdSuperWindowRect ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdFileTransferStart)
				{
					CurrentPktObj = new CEZCmdFileTransferStart(); 
				}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdFileTransferResponse)
				{
					CurrentPktObj = new CEZCmdFileTransferResponse(); 
				}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdFileTransferX)
				{
					CurrentPktObj = new CEZCmdFileTransferX();
				}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdKeepAlive)
				{  
					  CurrentPktObj = new CEZCmdKeepAlive();
				}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdKbdEvents_New)
					{CurrentPktObj = new CEZCmdKbdEvent_New ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdHostUnlock)
				{
					  CurrentPktObj = new CEZCmdHostUnlock();
				}
				else if(this.iType.intValue() == PktTypeID.INDEX_DrvMovePointer)
				{
					CurrentPktObj = new CEZCmdMovePointer();
				}
				else if(this.iType.intValue() == PktTypeID.INDEX_CmdReqHostForWinUserDetails){
					CurrentPktObj = new CEZCmdReqHostForWinUserDetails();
				}
				else if(this.iType.intValue() == PktTypeID.INDEX_CmdWinUserDetails){
					CurrentPktObj = new CEZCmdWinUserDetails();
				}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdStartStopFileManagerOnHost)
				{CurrentPktObj = new CEZCmdStartStopFileManagerOnHost ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CmdDisconnectOLQGuests)
				{CurrentPktObj = new CEZCmdDisconnectOLQGuests ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdVersion)
					{Log.d("INDEX_CEZCmdVersion","Received....");CurrentPktObj = new CEZCmdVersion ();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdVersion1)
					{Log.d("INDEX_CEZCmdVersion1","Received....");CurrentPktObj = new CEZCmdVersion1 ();}
				else if (this.iType.intValue() == 3)
					{CurrentPktObj = new CEZCmdDisplayChange();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdMeetingManagerAction)
					{CurrentPktObj = new CEZCmdMeetingManagerAction();}
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdMeetingManagerActionResponse)
					{CurrentPktObj = new CEZCmdMeetingManagerActionResponse();}	
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdApplicationList)
					{CurrentPktObj = new CEZCmdApplicationList();}	
				else if (this.iType.intValue() == PktTypeID.INDEX_CEZCmdGenericPacket)
					{CurrentPktObj = new CEZCmdGenericPacket();}	
				else 
				{
					Log.d("CIS","Read Object: Other Value of IType= "+iType.toString());
					CurrentPktObj = null;
					bUnknownPacket = true;
				}
				
				// readState receives this stream, so the body is read with read and readInt in the
				// same byte order as the tag.
				if (CurrentPktObj != null)
				{
					CurrentPktObj.readState(this);
					ReturningObjOfCmd = CurrentPktObj;
				}
			}
		    else if(iType.intValue() == PktTypeID.INDEX_ERROR){
				// INDEX_ERROR returns null without reading anything more.
				Log.d("CIS","Read Object Cmd == INDEX_ERROR");
		    }
		    else if (iType.intValue() == PktTypeID.TYPE_STRING)
		    {
		    
		    	// A string packet is a length prefix followed by that many bytes.
		    	int iLengthOfString = this.readInt ();
		    	
		    	if (iLengthOfString < 0)
		    		throw new IOException("Invalid crash data length: " + iLengthOfString);
		    	
		    	// collect the data in chunks so memory grows only with what actually arrives
		    	int iChunkLen = Math.min(iLengthOfString, 65536);
		    	// With length 100000, the chunk size is 65536; the first read asks for up to 65536
		    	// bytes and the rest asks for the remaining 34464.
		    	ByteArrayOutputStream bStringData = new ByteArrayOutputStream(iChunkLen);
		    	byte[] bChunk = new byte[iChunkLen];
		    	int iBytesRead = 0;
		    	while (iBytesRead < iLengthOfString)
		    	{
		    		// read may return fewer bytes than asked for, so only iRead bytes are appended
		    		// and counted.
		    		int iRead = read (bChunk, 0, Math.min(iChunkLen, iLengthOfString - iBytesRead));
		    		bStringData.write(bChunk, 0, iRead);
		    		iBytesRead += iRead;
		    	}
		    
		    	// new String(byte[]) decodes with the platform default charset.
		    	ReturningObjOfCmd = new String (bStringData.toByteArray());
		    }
		    else if (iType.intValue() == -5)
		    {
		    	// -5 returns null and reads no body.
		    	;
		    }
			else
			{
				bUnknownPacket = true;
		    }
			
			if (bUnknownPacket == true)
			{
				Log.d("CIS","Unknown Packet Received: " + Integer.toString(iType.intValue()));
				LoggingThread.getLogger().LogProtocol("CompressedInputStream.readObject", "Unknown Packet Received: iType = " + iType + PktTypeID.Name (iType) + " DATA_CH = " + m_ID_OF_CLASS);
				
				// read the common header to learn the packet size, then skip the rest of the packet
				CEZCmdBase UnknownPktObj = new CEZCmdBase();
				// The base class reads the common header; the size field minus 4 is treated as the
				// count of body bytes left to discard.
				UnknownPktObj.readState(this);
				int BytesToSkip = UnknownPktObj.m_iActualPktSize - 4;
				if (BytesToSkip < 0)
					throw new IOException("Invalid packet size: " + UnknownPktObj.m_iActualPktSize);
				Log.d("CIS","Skipping Bytes: " + Integer.toString(BytesToSkip));
				LoggingThread.getLogger().LogProtocol("CompressedInputStream.readObject", "Unknown Packet Received: Skipping Bytes: " + Integer.toString(BytesToSkip));
				
				// The skip buffer is capped at 65536 bytes. A 10-byte skip uses a 10-byte buffer
				// and one read, and a skip of 0 allocates an empty buffer and never loops.
				int ChunkSize = 65536;
				if (BytesToSkip <= 65536)
					ChunkSize = BytesToSkip;
				
				byte[] bSkipBuf = new byte[ChunkSize];
				int BytesSkipped = 0;
				while (BytesSkipped < BytesToSkip)
				{
					int BytesToRead = BytesToSkip - BytesSkipped;
					if (ChunkSize <= BytesToRead)
						BytesToRead = ChunkSize;
					
					Log.d("CIS","Going to Read Bytes: " + Integer.toString(BytesToRead));
					LoggingThread.getLogger().LogProtocol("CompressedInputStream.readObject", "Unknown Packet Received: Going to Read Bytes: " + Integer.toString(BytesToRead));
					// The actual count returned is added, so a short read just adds loop
					// iterations.
					BytesSkipped += read (bSkipBuf, 0, BytesToRead);
					LoggingThread.getLogger().LogProtocol("CompressedInputStream.readObject", "Unknown Packet Received: Read Bytes: " + Integer.toString(BytesSkipped) + " of " + Integer.toString(BytesToSkip));
					Log.d("CIS","Read Bytes: " + Integer.toString(BytesSkipped) + " of " + Integer.toString(BytesToSkip));
				}
			}
			
			if (bNamePrintCommand == true)
			{
				// A failure in the end-of-packet log line is swallowed so that it cannot discard a
				// packet that was read successfully.
				try
				{
					LoggingThread.getLogger().LogProtocol("CompressedInputStream.readObject", "CompressedInputStream Receiving Command: PROTOCOL PKT Receive End:iType = " + iType + PktTypeID.Name (iType) + " DATA_CH = " + m_ID_OF_CLASS);
				}
				catch (Exception ex)
				{
					Log.d("CIS" , "Exception in LogProtocol: "+ex.toString());
				}
			}
        }
		catch(IOException e)
		{
			// Both exception kinds are logged and rethrown, and iType keeps the failed packet's
			// tag.
			Log.d("CIS","IO exception in compressedinputstream: "+e.toString());
			LoggingThread.getLogger().LogError("CompressedInputStream.ReadObject", "IO exception in compressedinputstream: "+e.toString());
			throw e;
		}
		catch(Exception e)
		{
			Log.d("CIS","Non IO Exception in Compressed Input Stream: "+e.toString());
			LoggingThread.getLogger().LogError("CompressedInputStream.ReadObject", "Non IO exception in compressedinputstream: "+e.toString());
			throw e;
		}
		
		iType = null;
		return ReturningObjOfCmd;
    }


public Object readImageIconObj()
{
	try{
	// The ObjectInputStream constructor reads a serialization header directly from in, bypassing
	// the ring buffer and decryptor; the object is discarded and null is always returned.
	new ObjectInputStream(in);
	}
	catch(Exception e){
	System.out.println(e);
	}
	return null;
}

	// Waits until the reader thread has put data in the ring buffer, then copies it out
	int CopyDataFromBuffer(byte[] tmpBuffer, int off, int len){

		int availableInBuffer = 0, dataLen = 0;
		boolean noDataInBuffer = true;

		while(noDataInBuffer)
		{
			// When the writer is ahead, everything between the indices is readable. After a wrap,
			// only the bytes up to the end of the array are readable, so each copy stays
			// contiguous. With ReadIndex 262000 and WriteIndex 100, this call returns at most 144
			// bytes and the next call starts at 0.
			if(WriteIndex >= ReadIndex)
				availableInBuffer = WriteIndex - ReadIndex;
			else 
				availableInBuffer = 262144 - ReadIndex;

			if (availableInBuffer !=0)
			{
				noDataInBuffer = false;
				
				try
				{
					dataLen = (availableInBuffer > len)? len :availableInBuffer;
		
					System.arraycopy(PktdataBuffer,ReadIndex,tmpBuffer,off,dataLen);
						
					// Wraps to 0 when the end of the ring is reached.
					ReadIndex=(ReadIndex+dataLen)%262144;
					
					// Wakes run if it was waiting for free space.
					synchronized (PktdataBufferSynchObj)
					{
						PktdataBufferSynchObj.notify();
					}	
					return dataLen;	
				}
				catch (Throwable t)
				{
					// The exception is stored so that fill or doRead can rethrow it once -1
					// reaches them.
					thSockException = t;			
					return -1;
				}
			}
			else
			{
				synchronized (PktdataBufferSynchObj)
				{
					// Re-checked under the lock because run may have advanced WriteIndex after the
					// test above; run notifies under the same lock, so a wakeup cannot be lost
					// between this check and wait.
					if (WriteIndex == ReadIndex)
					{
						// Returns -1 only when the buffer is empty and either reading has stopped
						// or the stream is closed, so data already buffered is still delivered.
						if (!bReadFromNetwork || _closed)
							return -1;
						try
						{
							PktdataBufferSynchObj.wait();
						}
						catch (InterruptedException e)
						{
							// Restores the interrupt flag for the caller before reporting end of
							// stream.
							Thread.currentThread().interrupt();
							return -1;
						}
					}
				}
			}
		}
		return dataLen;
	}

	public void run()
	{
		Thread.currentThread().setName("CompressedInputStream");

		while (bReadFromNetwork == true)
			{
			
			int BytesAvailableForReading = 0 ;
			
			// the writer stops one byte behind the reader
			int ReadIndexInBufAlloc = (ReadIndex + 262144 - 1 ) % 262144;
			try
			{
				if (ReadIndexInBufAlloc  == WriteIndex )
					{
					BytesAvailableForReading = 0;
					}
				else if (ReadIndexInBufAlloc > WriteIndex)
					{
					// Free space runs from WriteIndex up to the limit.
					BytesAvailableForReading = ReadIndexInBufAlloc - WriteIndex;
					}
				else
					{
					// The limit lies behind the writer, so this read fills only up to the array
					// end. With ReadIndex 10 and WriteIndex 200000, up to 62144 bytes are read,
					// and the next pass starts at 0.
					BytesAvailableForReading = 262144 - WriteIndex;
					}


				if (BytesAvailableForReading > 0 )
					{
					int BytesRead = -1;
					// Blocks until the socket delivers data; the read length never lets WriteIndex
					// pass the limit.
					BytesRead = in.read(PktdataBuffer, WriteIndex, BytesAvailableForReading);
					if (BytesRead == -1)
						{
						throw new EOFException ("The Connection was closed by the remote.");
						}				
					//WriteIndex always chases ReadIndex.
					WriteIndex = (WriteIndex + BytesRead) % 262144;
					// Wakes a consumer waiting in CopyDataFromBuffer.
					synchronized (PktdataBufferSynchObj)
						{
						PktdataBufferSynchObj.notify();
						}
					}
				else
					{
					synchronized (PktdataBufferSynchObj)
						{
						// When the ring is full, it wakes the consumer first and then waits for it
						// to free space and notify back.
						PktdataBufferSynchObj.notify();
						PktdataBufferSynchObj.wait();
						}
					}
			}
			catch (InterruptedIOException t)
			{
				// An InterruptedIOException, such as a socket timeout, is recorded, and the loop
				// continues with bReadFromNetwork unchanged.
				thSockException = t;
				synchronized (PktdataBufferSynchObj)
				{
					PktdataBufferSynchObj.notify();
				}
			}
			catch (Exception t)
			{
				thSockException = t;
				synchronized (PktdataBufferSynchObj)
				{
					// Any other exception, including InterruptedException from wait, stops the
					// loop; the consumer drains what remains and then gets -1, and fill or doRead
					// rethrow the stored exception.
					bReadFromNetwork = false;
					PktdataBufferSynchObj.notify();
				}
			}
			}
		}
}
