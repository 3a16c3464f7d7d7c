/*
 * Packet carrying one mouse event as four ints (event type, button, x and y), written and read in
 * that order after the base header. Callers can reuse an instance through resetPkt and shift its
 * coordinates, while handler does nothing.
 */
package RenleZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdMouseEvents extends CEZCmdBase {

	private int m_iEventType;
	private int m_iButton;
	private int m_iX;
	private int m_iY;
	
	public CEZCmdMouseEvents(int iEvent, int iButton, int iX, int iY){

		m_iEventType = iEvent;
		m_iButton = iButton;
		m_iX = iX;
		m_iY = iY;
		iType = PktTypeID.INDEX_CmdMouseEvents;
		
	}
	
	public CEZCmdMouseEvents(){		
		iType = PktTypeID.INDEX_CmdMouseEvents;
		m_iEventType = 0;
		m_iButton = 0;
		m_iX = 0;
		m_iY = 0;
	}
	
	@Override
	public void calculateSize(){
		
		super.calculateSize();
		// 16 bytes for the four int fields at 4 each.
		m_iActualPktSize = m_iActualPktSize + 16;		
	}
	
	@Override
	public void readState(InputStream inStream) throws IOException{
		
		super.readState(inStream);
		m_iEventType = ((CompressedInputStream)inStream).readInt();
		m_iButton	 = ((CompressedInputStream)inStream).readInt();
		m_iX = ((CompressedInputStream)inStream).readInt();
		m_iY = ((CompressedInputStream)inStream).readInt();
	}
	
	@Override
	public void writeState(OutputStream outStream) throws IOException{	
		
		calculateSize();
		super.writeState(outStream);
		((CompressedOutputStream)outStream).writeInt(m_iEventType);
		((CompressedOutputStream)outStream).writeInt(m_iButton);
		((CompressedOutputStream)outStream).writeInt(m_iX);
		((CompressedOutputStream)outStream).writeInt(m_iY);
		
	}

	@Override
	public Object handler(Object ob) throws Exception{
	
		return null;
	}
	
	/**
	 * Overwrites all four fields but keeps the packet type, letting one object be sent repeatedly.
	 */
	public void resetPkt(int iEvent, int iButton, int iX, int iY){		

		m_iEventType = iEvent;
		m_iButton = iButton;
		m_iX = iX;
		m_iY = iY;		
	}	
	
	public void changeMouseLocationByOffset(int iXOffset, int iYOffset){
		
		// Subtracts the offset, so x 500 with offset 100 becomes 400; a negative offset moves the
		// point the other way.
		m_iX = m_iX - iXOffset;
		m_iY = m_iY - iYOffset;		
	}
	
}
