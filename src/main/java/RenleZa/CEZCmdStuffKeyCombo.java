/*
 * Sends a single key-combination code; resetPkt lets one instance be reused with a new code and a
 * new command number.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdStuffKeyCombo extends CEZCmdBase {

	public int m_iKeyCombo;

	public CEZCmdStuffKeyCombo()
	{
		iType = PktTypeID.INDEX_CmdStuffKeyCombo ;
	}
	
	public void calculateSize() {
		super.calculateSize();
		// Four bytes for m_iKeyCombo.
		m_iActualPktSize += 4;
	}

	public void readState(InputStream ins) throws IOException
	{
		super.readState(ins);
		m_iKeyCombo = ((CompressedInputStream)ins).readInt();
		m_iActualPktSize += 4;
	}
	
	public void writeState(OutputStream os) throws IOException
	{
		calculateSize();
		super.writeState(os);
		((CompressedOutputStream)os).writeInt(m_iKeyCombo);
	}
	
	public void resetPkt(int in_iKeyCombo)
	{
		m_iKeyCombo = in_iKeyCombo;
		// Pre-increments CmdSrNo and copies the result, so a value of 7 becomes 8 in both fields.
		CurrentCmdNo = ++CmdSrNo;
	}
	
	public Object handler(Object in_Obj) throws Exception{
		return null;
	}
}
