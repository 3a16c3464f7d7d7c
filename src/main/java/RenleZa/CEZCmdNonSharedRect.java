/*
 * Carries a non-shared rectangle packet whose length field m_sizeOfPkt counts 8 bytes beyond its
 * payload. Reading decodes the payload into int coordinates, while writing sends m_iPktData as raw
 * bytes.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdNonSharedRect extends CEZCmdBase{
	public byte m_iPktData[];
	public int m_iRectCoordinated[];

	public int m_sizeOfPkt;// Actual size allocated to PktData

	public CEZCmdNonSharedRect() {
		iType=PktTypeID.INDEX_CEZCmdNonSharedRect;
	}


	/**
	 * Adds 4 for the length field and m_sizeOfPkt - 8 for the payload, so a size of 24 adds 4 + 16
	 * bytes.
	 */
	public void calculateSize() {
	    	super.calculateSize();
		m_iActualPktSize += 4; // for size_t size
		m_iActualPktSize += m_sizeOfPkt - 8; // m_iPktData
	}

	public void readState(InputStream istream) throws IOException {
		super.readState(istream);
		m_sizeOfPkt = ((CompressedInputStream) istream).readInt();
		if (m_sizeOfPkt < 8) {
			throw new IOException("Invalid packet size: " + m_sizeOfPkt);
		}
		// Integer division sets the coordinate count: a size of 24 gives 4 ints, and a size of 26
		// also gives 4.
		m_iRectCoordinated = new int[((m_sizeOfPkt) -8 )/4];

		for(int i = 0; i < m_iRectCoordinated.length; i++)
		{
			try{
				m_iRectCoordinated[i] = ((CompressedInputStream) istream).readInt();
			}catch(Throwable r){
				throw new IOException("Failed to read rectangle coordinates", r);
			}
		}

	}

	

	// gets Command's bytes to Output Stream

	public void writeState(OutputStream ostream) throws IOException {
		calculateSize();
		super.writeState(ostream);
		((CompressedOutputStream) ostream).writeInt(m_sizeOfPkt);
		// m_iPktData must hold at least m_sizeOfPkt - 8 bytes; they go straight to the stream,
		// bypassing the compressed int encoding.
		ostream.write(m_iPktData ,0 , m_sizeOfPkt - 8);
	}

	  public boolean isSuperwindowModified(CEZCmdNonSharedRect pkt) {
		// Exceptions from null arrays or from fewer than four coordinates are swallowed, and the
		// result does not depend on the comparison.
		try {
		if(	m_iRectCoordinated[0] == pkt.m_iRectCoordinated[0] && 
			m_iRectCoordinated[1] == pkt.m_iRectCoordinated[1] && 
			m_iRectCoordinated[2] == pkt.m_iRectCoordinated[2] && 
			m_iRectCoordinated[3] == pkt.m_iRectCoordinated[3] ) {
		    // equal rectangles are still reported as modified
		}
		}
		catch(Exception e) {
		    // just to be on safe side
		}

		return true;
	    }

	public Object handler(Object session, CEZCmdNonSharedRect cmd) throws Exception {
		return null;
	}
}
