/*
 * Packet whose whole body is one int, written and read after the base header.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdBlank extends CEZCmdBase {
	int blank;

	/**
	 * The value is stored in blank and sent as the packet's 4-byte body.
	 */
	public CEZCmdBlank(int block){
		iType = PktTypeID.INDEX_CmdBlank;
		blank=block;
	}

	public void calculateSize(){
		super.calculateSize();
		m_iActualPktSize+=4;
	}
	public void writeState(OutputStream os) throws IOException{
		calculateSize();
		super.writeState(os);
		CompressedOutputStream dos = (CompressedOutputStream) os;
		dos.writeInt(blank);
	}

	public void readState(InputStream  is) throws IOException{
		super.readState(is);
		CompressedInputStream dis = (CompressedInputStream) is;
		blank=dis.readInt();
	}

	public Object handler(Object obj) throws Exception{
		return null;
	}
}
