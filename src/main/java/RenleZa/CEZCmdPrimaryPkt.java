/*
 * Wraps a single int, m_primary, as one 4-byte field after the base header; writeState sizes the
 * packet before writing, and readState fills the field back in the same order.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdPrimaryPkt extends CEZCmdBase  {
	public CEZCmdPrimaryPkt(int primary) {
		iType=PktTypeID.INDEX_PRIMARY;
		m_primary = primary;
	}


	public CEZCmdPrimaryPkt() {
		iType=PktTypeID.INDEX_PRIMARY;
		m_primary = 0;
	}
	
	public void calculateSize() {
		super.calculateSize();
		m_iActualPktSize += 4;
	}

	public void writeState(OutputStream ostream) throws IOException {
	    calculateSize();
	    super.writeState(ostream);
	    ((CompressedOutputStream) ostream).writeInt(m_primary);
		
	}
	
	public void readState(InputStream istream) throws IOException {
		super.readState(istream);
		m_primary = ((CompressedInputStream) istream).readInt();
	}

	public Object handler(Object session) throws Exception {
		return null;
	}

	/**
	 * Set to 0 by the no-argument constructor until readState overwrites it.
	 */
	public int m_primary;
}
